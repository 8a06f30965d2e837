/*
 * Declares the events a speech recognizer reports to its client: lifecycle steps such as ready,
 * begin, start, end, stop, cancel, abort and exit; raw audio and volume; partial and final
 * results; and load and unload. NoOpSpeechCallback implements all of them with no action.
 */
package speech2;

import speech.RecognitionResult;

public interface SpeechCallback {

    void onReady();

    void onError(int error, int vadId, String partialResult, String finalResult, RecognitionResult recognitionResult);

    void onResults(String[] results, RecognitionResult recognitionResult);

    void onBegin();

    void onEnd();

    void onStart();

    void onAudio(byte[] buffer, int offset, int length);

    void onEvent(String event);

    void onStop();

    void onCancel();

    void onPartialResult(RecognitionResult recognitionResult);

    void onVolume(int vad, int volume);

    void onAbort();

    void onPartialResults(String[] results, RecognitionResult recognitionResult);

    void onPartialNlu(String[] results, RecognitionResult recognitionResult);

    void onPartialText(String text);

    void onResult(RecognitionResult recognitionResult);

    void onLoaded();

    void onUnloaded();

    void onLongSpeechFinish();

    void onExit();

}
