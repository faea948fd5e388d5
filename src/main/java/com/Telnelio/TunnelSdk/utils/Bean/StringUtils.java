/*
 * Offers a null-tolerant string check and a lenient Gson parse, so stored or received JSON can be
 * read without exceptions reaching the caller.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The JSON text as an object of the class, or null when it is empty or not that JSON.
     */
    public static <T> T writeJsonToObject(String json, Class<T> clazz) {
        // Null and the empty string both return null here, before Gson is reached.
        if (isEmpty(json)) {
            return null;
        }
        try {
            // A new Gson is made per call; syntax errors and wrong shapes, such as an array where
            // an object is expected, both end in null below.
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
