package com.zalvonex.main;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedLinkedMap extends LinkedHashMap {
	  final MainActivity activity;
	  private final int maxEntries;
	  BoundedLinkedMap(final MainActivity activity, final int len, final float lf, final boolean flag, final int maxEntries) {
	    super(len, lf, flag);
	    this.activity = activity;
	    this.maxEntries = maxEntries;	    
	  }
	  // MAX_ENTRIES -- checked each put()
	  @SuppressWarnings("rawtypes")
	  @Override
    public boolean removeEldestEntry(Map.Entry eldest)
	  {
	    return size() > this.maxEntries;
	  }
}
