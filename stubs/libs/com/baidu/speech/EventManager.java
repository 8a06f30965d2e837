// Stand-in for Baidu speech recognition's EventManager (com.baidu.speech), the engine that takes
// commands by name with JSON parameters; see EventManagerFactory for the stand-in engine.
package com.baidu.speech;

public interface EventManager {

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
