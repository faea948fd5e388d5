/*
 * Turns beans into JSON text and parses them back with fastjson's static JSON helpers; empty input
 * returns null without reaching the parser.
 */
package com.minonix.iportal.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON mapping of the message content beans through their getters and setters (fastjson).
 */
public class ReflectUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * Null for null or empty text.
     */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        // Null and "" both give null without calling the parser.
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
