// Stand-in for the Baidu speech SDK's EventManager: commands go in with send(), events come back to the listeners.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
