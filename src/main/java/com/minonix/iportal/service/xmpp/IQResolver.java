/*
 * Tracks pending IQ requests by id so a reply can be matched to its IQResponseHandler, and fails
 * any request whose deadline passes. register adds a handler and starts a Timer sweep every 2
 * seconds. The sweep removes expired handlers and calls doFailure with code 101. Once the map is
 * empty and more than 10 minutes have passed since the timer started, the timer cancels itself and
 * clears running, so the next register starts a fresh timer.
 */
package com.minonix.iportal.service.xmpp;

import com.minonix.iportal.util.SeuLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IQResolver {

    private Timer timer;

    private volatile boolean running;

    private Map<String, IQResponseHandler> resolver = new HashMap<String, IQResponseHandler>();

    private static IQResolver instance = new IQResolver();

    public static IQResolver getInstance() {
        return instance;
    }

    private void start() {
        if (running)
            return;
        // running is set before the timer is created, so further registers return early while a
        // sweep is active. Because the field is volatile, the timer thread's reset to false is
        // seen by later callers.
        running = true;
        timer = new Timer();
        final long startTime = System.currentTimeMillis();
        //每2秒清理超时的请求，空闲超过10分钟后停止定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    removeOverTimer();
                    if (resolver.isEmpty()) {
                        // The 10-minute limit counts from the timer's start, not from the last
                        // request. For example, a timer started at 0 whose map is empty at 11
                        // minutes stops on that sweep.
                        if (System.currentTimeMillis() - startTime > 1000 * 60 * 10) {
                            timer.cancel();
                            running = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }

            }
        }, 0, 1000 * 2);
    }

    public void register(String id, IQResponseHandler handler) {
        resolver.put(id, handler);
        start();
    }

    public void unregister(String id) {
        resolver.remove(id);
    }

    public IQResponseHandler getIQResponseHandler(String id) {
        return resolver.get(id);
    }

    private void removeOverTimer() {
        if (resolver.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, IQResponseHandler>> iterator = resolver.entrySet().iterator();
        long cur = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Map.Entry<String, IQResponseHandler> next = iterator.next();
            IQResponseHandler responseHandler = next.getValue();
            // Iterator.remove drops the entry without breaking the loop. The failure is then
            // delivered through the handler's own Handler rather than on this timer thread.
            if (cur > responseHandler.getOverTime()) {
                iterator.remove();
                responseHandler.doFailure(101, "响应超时");
            }
        }
    }
}
