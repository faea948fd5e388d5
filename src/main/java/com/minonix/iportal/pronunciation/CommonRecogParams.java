/*
 * Collects speech recognition parameters from SharedPreferences. A fixed list of string, integer
 * and boolean keys is read, and only the keys that are actually set go into the map, typed for the
 * engine.
 */
package com.minonix.iportal.pronunciation;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 识别参数: 按类型列出可接受的键, 从设置 (SharedPreferences) 中取出已设置的值
 */
public class CommonRecogParams {

    protected List<String> stringParams = new ArrayList<String>();
    protected List<String> intParams = new ArrayList<String>();
    protected List<String> boolParams = new ArrayList<String>();

    public CommonRecogParams(Activity context) {
        stringParams.addAll(Arrays.asList("vad", "infile"));
        intParams.addAll(Arrays.asList("pid", "vad.endpoint-timeout"));
        boolParams.addAll(Arrays.asList("accept-audio-volume", "accept-audio-data"));
    }

    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : stringParams) {
            // An empty string counts as not set, so the key is left out of the map.
            String value = sp.getString(key, "");
            if (value.length() > 0) {
                map.put(key, value);
            }
        }
        for (String key : intParams) {
            // Integer settings are stored as strings and parsed; for example, "3000" becomes
            // Integer 3000. A non-numeric value throws NumberFormatException out of fetch.
            String value = sp.getString(key, "");
            if (value.length() > 0) {
                map.put(key, Integer.parseInt(value));
            }
        }
        for (String key : boolParams) {
            // Booleans are included only when the key exists, because getBoolean alone cannot tell
            // false from unset.
            if (sp.contains(key)) {
                map.put(key, sp.getBoolean(key, false));
            }
        }
        return map;
    }
}
