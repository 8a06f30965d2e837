package speech2;

import speech.RecognitionResult;

/**
 * Listener for one recognition session. Every method must be implemented, so NoOpSpeechCallback
 * can serve as a base that overrides only some.
 */
public interface SpeechCallback {

    void onReadyForSpeech();

    void onError(int error, int vadId, String partialResult, String finalResult, RecognitionResult recognitionResult);

    void onResults(String[] results, RecognitionResult recognitionResult);

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onStart();

    void onBufferReceived(byte[] buffer, int offset, int length);

    void onEvent(String event);

    void onStop();

    void onCancel();

    void onPartialResult(RecognitionResult recognitionResult);

    void onVolumeChanged(int vad, int volume);

    void onAbort();

    void onPartialResults(String[] results, RecognitionResult recognitionResult);

}
