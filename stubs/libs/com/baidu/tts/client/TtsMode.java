// Stand-in for Baidu TTS's TtsMode (com.baidu.tts.client): the engine mode given to initTts.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
