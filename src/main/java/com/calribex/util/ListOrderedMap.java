/*
 * Holds string pairs in insertion order, reachable both by key and by index. A list keeps the key
 * order and a hash map keeps the values. Put appends only a key it has not seen, so the two stay
 * in step.
 */
package com.calribex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * String values by key and by position, in the order their keys were first put. Putting a key
 * again replaces its value in place, so maps filled with the same keys stay parallel.
 */
public class ListOrderedMap {

	private final List<String> keys = new ArrayList<String>();
	private final Map<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		// Example: put a=1, put b=2, then put a=3 leaves the order a, b with values 3, 2.
		if (!values.containsKey(key)) {
			keys.add(key);
		}
		values.put(key, value);
	}

	public String getValue(int index) {
		// An index outside 0 to size()-1 throws from the key list.
		return values.get(keys.get(index));
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void remove(String key) {
		keys.remove(key);
		values.remove(key);
	}

	public int size() {
		return keys.size();
	}

	public void clear() {
		keys.clear();
		values.clear();
	}

	/** A copy of the values in order. */
	public List<String> getAllValueList() {
		List<String> list = new ArrayList<String>();
		for (String key : keys) {
			list.add(values.get(key));
		}
		return list;
	}
}
