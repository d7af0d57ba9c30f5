/*
 * Caps a string-to-bitmap map at a fixed size: LinkedHashMap calls removeEldestEntry after every
 * insertion, and returning true drops the eldest entry.
 */
package com.zalvonex.main;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedLinkedMap extends LinkedHashMap<String, Bitmap> {
	  final MainActivity activity;
	  private final int maxEntries;
	  BoundedLinkedMap(final MainActivity activity, final int initialCapacity, final float loadFactor, final boolean accessOrder, final int maxEntries) {
	    // With accessOrder true, "eldest" means least recently accessed, which gives LRU eviction;
	    // with false it means the oldest insertion.
	    super(initialCapacity, loadFactor, accessOrder);
	    this.activity = activity;
	    this.maxEntries = maxEntries;	    
	  }
	  // MAX_ENTRIES -- checked each put()
	  @Override
    public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
	  {
	    // For maxEntries 3, the fourth new key makes size 4, so the eldest entry is removed and
	    // the size goes back to 3.
	    return size() > this.maxEntries;
	  }
}
