/*
 * Collects a request's parameters in insertion order and encodes them as one string, for either a
 * POST body or a GET query.
 */
package com.calribex.asynchttp.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request's parameters in the order they were put, sent form-encoded in UTF-8. */
public class ParamsWrapper {

	/**
	 * Putting a key again replaces its value but keeps the key's first position in the encoded
	 * string.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** A null value is sent as an empty one. */
	public void put(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	public void put(String key, boolean value) {
		// Booleans are sent as "true" or "false".
		params.put(key, String.valueOf(value));
	}

	/** key=value pairs joined by '&', both sides URL-encoded: a POST body or a GET query. */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
