// Stand-in for Baidu TTS's SpeechError (com.baidu.tts.client): the error handed to
// SpeechSynthesizerListener.onError. The stand-in synthesizer never fails, so it makes none.
package com.baidu.tts.client;

public class SpeechError {
}
