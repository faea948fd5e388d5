/*
 * Builds a new map of load parameters for the offline command-word engine: decoder set to 2 and a
 * grammar file read from the app's assets.
 */
package com.minonix.iportal.pronunciation;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线命令词引擎的加载参数
 */
public class OfflineRecogParams {

    public static Map<String, Object> fetchOfflineParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("decoder", 2);
        map.put("grammar", "assets:///baidu_speech_grammar.bsg");
        return map;
    }
}
