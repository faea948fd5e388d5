/*
 * Holds query-style parameters as an insertion-ordered map from a name to a list of values,
 * optionally lower-casing names. parseParameters splits a string on the separator ("#" by default)
 * and URL-decodes each value into the map. toString reverses this, URL-encoding each value and
 * joining name=value pairs with the separator. appendParameter adds to a name's list; putParameter
 * replaces the list with a single value.
 */
package com.minonix.iportal.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 参数集合类
 */
public class ParameterMap {

    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String SPLIT_CHAR = "#";

    private String charset;// 字符编码
    private String split;// 分隔符
    /**
     * When true, names are lower-cased on storing and on lookup. It affects only names stored or
     * looked up after it is set.
     */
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

    public void setIgnoreNameCace(boolean ignoreNameCace) {
        this.ignoreNameCace = ignoreNameCace;
    }

    /**
     * 解析queryString参数
     *
     * @param queryString
     */
    public void parseParameters(String queryString) {
        if (queryString == null) {
            return;
        }

        // split() treats the separator as a regular expression. For example "a=1#b=x%20y#c" gives
        // a=["1"], b=["x y"] and c=[""].
        String pairs[] = queryString.split(split);
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            int index = pair.indexOf("=");
            if (index == -1) {
                appendParameter(pair, null);
                continue;
            }
            // Only the first "=" splits the pair, so "k=a=b" stores "a=b" under k. The name is
            // trimmed; the value is only decoded.
            String paraName = pair.substring(0, index).trim();
            String paraValue = pair.substring(index + 1, pair.length());
            try {
                appendParameter(paraName, URLDecoder.decode(paraValue, charset));
            } catch (UnsupportedEncodingException e) {
                SeuLogUtil.error(e);
            }
        }
    }

    /**
     * 根据参数名获取参数值
     *
     * @param name 参数名
     * @return 返回参数名指定的第一个参数值，不存在时返回null
     */
    public String getParameterValue(String name) {
        // Only the first value stored under the name is returned.
        String formatName = ignoreNameCace ? name.toLowerCase() : name;
        List<String> paraValues = parameterValues.get(formatName);
        if (paraValues != null && paraValues.size() > 0) {
            return paraValues.get(0);
        }
        return null;
    }


    /**
     * 添加或设置参数
     *
     * @param paraName  参数名
     * @param paraValue 参数值
     */
    public void putParameter(String paraName, String paraValue) {
        // Blank or null names are ignored and a null value becomes "", as in appendParameter.
        if (paraName == null || paraName.trim().length() == 0) {
            return;
        }
        if (paraValue == null) {
            paraValue = "";
        }
        String formatName = ignoreNameCace ? paraName.toLowerCase() : paraName;
        List<String> paraValues = new ArrayList<String>();
        paraValues.add(paraValue);
        parameterValues.put(formatName, paraValues);
    }

    /**
     * 根据参数名返回参数值数组
     *
     * @param paraName 参数名
     * @return 返回参数名的参数值数组
     */
    public String[] getParameterValues(String paraName) {
        String formatName = ignoreNameCace ? paraName.toLowerCase() : paraName;
        // Returns the values in a new array, or null rather than an empty array for an unknown
        // name.
        List paraValues = parameterValues.get(formatName);
        if (paraValues != null) {
            return (String[]) paraValues.toArray(new String[paraValues.size()]);
        }
        return null;
    }

    /**
     * 添加参数
     *
     * @param paraName
     * @param paraValue
     */
    public void appendParameter(String paraName, String paraValue) {
        if (paraName == null || paraName.trim().length() == 0) {
            return;
        }
        if (paraValue == null) {
            paraValue = "";
        }
        if (ignoreNameCace) {
            paraName = paraName.toLowerCase();
        }
        List<String> paraValues = parameterValues.get(paraName);
        if (paraValues == null) {
            paraValues = new ArrayList<String>();
            parameterValues.put(paraName, paraValues);
        }
        paraValues.add(paraValue);
    }

    /**
     * 返回所有参数名称
     *
     * @return 返回所有参数名
     */
    public Set<String> getAllNames() {
        // Both getters expose live state, so changes made through the returned set or map alter
        // this object.
        return parameterValues.keySet();
    }

    public Map<String, List<String>> getParameterMap() {
        return this.parameterValues;
    }

    @Override
    public String toString() {
        int size = parameterValues.size();
        if (size == 0) {
            return "";
        }
        StringBuilder paraString = new StringBuilder();
        for (Map.Entry<String, List<String>> elem : parameterValues.entrySet()) {
            String key = elem.getKey();
            List<String> paraValues = elem.getValue();
            for (String paraValue : paraValues) {
                paraString.append(key).append("=");
                try {
                    // An unsupported charset logs the error and writes "name=" and the separator
                    // with no value.
                    paraString.append(URLEncoder.encode(paraValue, charset));
                } catch (UnsupportedEncodingException e) {
                    SeuLogUtil.error(e);
                }
                paraString.append(split);
            }
        }
        String result = paraString.toString();
        // Drops the last character to remove the trailing separator. For example a=1 and b=2 give
        // "a=1#b=2".
        result = result.substring(0, result.length() - 1);
        return result;
    }

}
