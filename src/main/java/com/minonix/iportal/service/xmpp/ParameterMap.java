/*
 * Holds name/value parameters in insertion order, with each name mapped to a list of values.
 * parseParameters splits text on the separator and URL-decodes values, appendParameter adds to a
 * name's list, putParameter replaces it, and toString URL-encodes everything back into the same
 * text format. When ignoreNameCace is set, names are lowercased on each store and lookup. Names
 * stored before the flag was set keep their case and can then be missed by lowercased lookups.
 */
package com.minonix.iportal.service.xmpp;

import com.minonix.iportal.util.SeuLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Function:参数管理类
 *
 */
public class ParameterMap {

	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * The separator is passed to String.split as a regular expression. "#" matches itself, but
	 * characters such as "|" or "." would need escaping.
	 */
	private static final String SPLIT_CHAR = "#";

	private String charset, split;

	private boolean ignoreNameCace;

	private Map<String, List<String>> parameterValues = new LinkedHashMap<String, List<String>>();

	public ParameterMap(String charset, String split) {
		this.charset = charset;
		this.split = split;
	}

	public ParameterMap() {
		this(DEFAULT_CHARSET, SPLIT_CHAR);
	}

	public ParameterMap(String split) {
		this(DEFAULT_CHARSET, split);
	}

	public boolean isIgnoreNameCace() {
		return ignoreNameCace;
	}

	public void setIgnoreNameCace(boolean ignrnameCace) {
		this.ignoreNameCace = ignrnameCace;
	}

	/**
	 * Example: "a=1#b=x%20y#c" yields a=["1"], b=["x y"], c=[""]. Names are trimmed but values are
	 * not, and a segment whose decoding throws is logged and skipped. A null input leaves the map
	 * unchanged.
	 */
	public void parseParameters(String params) {
		if (params != null) {

			String[] splits = params.split(split);
			String name;
			String value;
			for (String namePair : splits) {

				// Only the first '=' splits the segment, so "k=a=b" gives name "k" and value
				// "a=b".
				int index = namePair.indexOf("=");
				if (index == -1) {
					appendParameter(namePair, null);
				} else {
					name = namePair.substring(0, index).trim();
					value = namePair.substring(index + 1, namePair.length());
					try {
						value = URLDecoder.decode(value, charset);
						appendParameter(name, value);
					} catch (UnsupportedEncodingException e) {
						SeuLogUtil.error(e);
					}

				}
			}
		}
	}

	/**
	 * Returns only the first of a name's values, or null if the name has none. With ignoreNameCace
	 * on, a null name throws because toLowerCase is called on it.
	 */
	public String getParameterValue(String name) {

		String s = ignoreNameCace ? name.toLowerCase() : name;
		List<String> values = parameterValues.get(s);
		return values != null && values.size() > 0 ? values.get(0) : null;

	}

	/**
	 * Drops every earlier value for the name and leaves a single one, stored as "" when the value
	 * is null. Blank names are ignored.
	 */
	public void putParameter(String name, String value) {
		if (name == null || name.trim().length() == 0) {
			return;
		}
		String s = value == null ? "" : value;
		String s1 = ignoreNameCace ? name.toLowerCase() : name;
		List<String> values = new ArrayList<String>();
		values.add(s);
		parameterValues.put(s1, values);
	}

	/**
	 * Returns a new array copied from the list, so writing to the array does not change the map.
	 * Returns null for an unknown name.
	 */
	public String[] getParameterValues(String name) {

		String s = ignoreNameCace ? name.toLowerCase() : name;
		List<String> values = parameterValues.get(s);

		return values != null ? values.toArray(new String[values.size()]) : null;
	}

	/**
	 * Keeps earlier values and duplicates, so appending "1" twice to "a" gives ["1","1"].
	 */
	public void appendParameter(String name, String value) {
		if (name == null || name.trim().length() == 0) {
			return;
		}
		if (value == null) {
			value = "";
		}
		if (ignoreNameCace) {
			name = name.toLowerCase();
		}
		List<String> values = parameterValues.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			parameterValues.put(name, values);

		}

		values.add(value);
	}

	/**
	 * The key set is a live view, so removing a name through it also removes that name from this
	 * map.
	 */
	public Set<String> getAllNames() {
		return parameterValues.keySet();
	}

	/**
	 * 返回key，values格式的参数
	 */
	public Map<String, List<String>> getParameterMap() {
		// Returns the backing map itself, so changes made through it show up in toString and later
		// lookups.
		return parameterValues;
	}

	@Override
	public String toString() {
		// This early return is needed because the final substring would throw on an empty builder.
		if (parameterValues.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<String, List<String>>> iter = parameterValues.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<String>> entry = iter.next();
			String name = entry.getKey();
			List<String> values = entry.getValue();
			// Writes one name=value pair per value, so {a:["1","2"]} becomes "a=1#a=2". URLEncoder
			// writes spaces as '+'.
			for (String value : values) {
				builder.append(name);
				builder.append("=");
				try {
					value = URLEncoder.encode(value, charset);
					builder.append(value);
				} catch (UnsupportedEncodingException e) {
					SeuLogUtil.error(e);
				}
				builder.append(split);
			}
		}
		String params = builder.toString();
		// Cuts the last character, which is the separator appended after the final pair when the
		// separator is one character long.
		return params.substring(0, params.length() - 1);
	}

}
