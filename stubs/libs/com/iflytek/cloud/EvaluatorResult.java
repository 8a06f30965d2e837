// Stand-in for iFlytek's EvaluatorResult (com.iflytek.cloud): the result text of an evaluation,
// the XML that SpeechEvaluator writes.
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
