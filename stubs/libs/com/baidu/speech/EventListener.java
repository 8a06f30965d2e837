// Stand-in for Baidu speech recognition's EventListener (com.baidu.speech), the callback that
// receives the engine's events; see EventManagerFactory for what the stand-in engine sends.
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
