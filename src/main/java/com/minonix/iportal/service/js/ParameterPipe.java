/*
 * Holds objects, such as JsCall callbacks, under random UUID keys, so an activity started with
 * only a string extra can find them. Taking an entry does not remove it. Entries expire 20 minutes
 * after insertion, but they are purged only when a put finds more than 500 entries.
 */
package com.minonix.iportal.service.js;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ParameterPipe {

    private static Map<String, XParam> PIPE = new HashMap<>();
    private static final long OVER_TIME = 1000 * 60 * 20;//参数存活20分钟
    private static final int MAX_SIZE = 500;

    public static String putParam(Object obj) {
        String paramKey = UUID.randomUUID().toString();
        // Cleanup runs only when the map already holds 501 or more entries, and it removes only
        // entries past their deadline, so the map can stay above 500.
        if (PIPE.size() > MAX_SIZE) {//管道长度大于500则开始清理无用参数
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<String, XParam>> it = PIPE.entrySet()
                    .iterator();
            while (it.hasNext()) {
                if (now > it.next().getValue().overTime) {
                    it.remove();
                }
            }
        }
        PIPE.put(paramKey, new XParam(obj));
        return paramKey;
    }

    /**
     * Reading does not remove the entry, so a key can be taken repeatedly until a purge drops it.
     */
    public static Object takeParam(String paramKey) {
        XParam param = PIPE.get(paramKey);
        return param == null ? null : param.param;
    }


    private static class XParam {
        private Object param;
        private long overTime;

        public XParam(Object param) {
            this.param = param;
            // OVER_TIME is 1,200,000 ms, so an entry put at time t becomes removable once the
            // clock passes t + 1,200,000.
            overTime = System.currentTimeMillis() + OVER_TIME;
        }
    }
}
