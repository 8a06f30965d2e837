/*
 * Implements every SpeechCallback method with an empty body, so it can be passed where a
 * recognition callback is required but no reaction is wanted, or subclassed to override only the
 * needed events. onAudio is the one method with a body, and it keeps nothing it produces.
 */
package speech2;

import speech.RecognitionResult;

public class NoOpSpeechCallback implements SpeechCallback {
    @Override
    public void onReady() {
    }

    @Override
    public void onError(int error, int vadId, String partialResult, String finalResult, RecognitionResult recognitionResult) {
    }

    @Override
    public void onResults(String[] results, RecognitionResult recognitionResult) {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onAudio(byte[] buffer, int offset, int length) {
        // Runs only when offset is nonzero or length differs from the buffer size. A null buffer
        // throws here, and a negative length or one larger than buffer.length makes the allocation
        // or arraycopy throw.
        if (offset != 0 || buffer.length != length) {
            System.arraycopy(buffer, 0, new byte[length], 0, length);
        }
    }

    @Override
    public void onEvent(String event) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPartialResult(RecognitionResult recognitionResult) {
    }

    @Override
    public void onVolume(int vad, int volume) {
    }

    @Override
    public void onAbort() {
    }

    @Override
    public void onPartialResults(String[] results, RecognitionResult recognitionResult) {
    }

    @Override
    public void onPartialNlu(String[] results, RecognitionResult recognitionResult) {
    }

    @Override
    public void onPartialText(String text) {
    }

    @Override
    public void onResult(RecognitionResult recognitionResult) {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onUnloaded() {
    }

    @Override
    public void onLongSpeechFinish() {
    }

    @Override
    public void onExit() {
    }
}
