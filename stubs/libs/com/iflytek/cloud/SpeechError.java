// Stand-in for iFlytek's SpeechError (com.iflytek.cloud): an engine error with its text; the
// stand-in SpeechEvaluator reports one when it cannot write the audio file.
package com.iflytek.cloud;

public class SpeechError {

    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }
}
