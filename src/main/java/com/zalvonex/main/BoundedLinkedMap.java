package com.zalvonex.main;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedLinkedMap extends LinkedHashMap {
	  final MainActivity activity;
	  private final int maxEntries;
	  BoundedLinkedMap(final MainActivity activity, final int initialCapacity, final float loadFactor, final boolean accessOrder, final int maxEntries) {
	    super(initialCapacity, loadFactor, accessOrder);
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
