package speech2;

import android.os.Handler;

import speech.RecognitionResult;

/**
 * Turns recognition callbacks into Handler messages identified by their what codes, so the events
 * are handled on the handler's thread: 4 a piece of final text in obj, 6 recognition finished
 * with a result, 7 the engine has exited, 9 an error (error code in arg1, sub error code in arg2,
 * message text in obj) and 10 the volume (percent in arg1, raw volume in arg2). The other
 * callbacks are dropped.
 */
public class AsrMessageListener extends NoOpSpeechCallback {

    private final Handler handler;

    public AsrMessageListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * With long speech every sentence arrives as a final result of its own; the screens append
     * the pieces in arrival order.
     */
    @Override
    public void onPartialResults(String[] results, RecognitionResult recognitionResult) {
        if (results.length > 0) {
            handler.sendMessage(handler.obtainMessage(4, results[0]));
        }
    }

    @Override
    public void onResult(RecognitionResult recognitionResult) {
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onExit() {
        handler.sendEmptyMessage(7);
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String message, String description, RecognitionResult recognitionResult) {
        handler.sendMessage(handler.obtainMessage(9, errorCode, subErrorCode, message));
    }

    @Override
    public void onVolume(int volumePercent, int volume) {
        handler.sendMessage(handler.obtainMessage(10, volumePercent, volume));
    }
}
