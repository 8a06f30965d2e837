// Stand-in for iFlytek's InitListener (com.iflytek.cloud): told the result code once an engine
// is created; the stand-in SpeechEvaluator posts 0.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
