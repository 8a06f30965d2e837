// Stand-in for iFlytek's EvaluatorListener (com.iflytek.cloud): the callbacks of one evaluation;
// see SpeechEvaluator for the ones the stand-in sends.
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
