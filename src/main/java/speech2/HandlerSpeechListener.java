/*
 * Turns text-to-speech synthesizer callbacks into messages on the given Handler, each event with
 * its own fixed what code, so the Handler's thread can react to each synthesis and playback stage.
 * Start, finish and error events carry the utterance id plus a newline as obj. Progress and data
 * events carry only a number in arg1.
 */
package speech2;

import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechError;

public class HandlerSpeechListener extends SpeechListenerAdapter {

    private final Handler handler;

    public HandlerSpeechListener(Handler handler) {
        this.handler = handler;
    }

    private void sendToHandler(String utteranceId, int what) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            // String concatenation means a null utterance id arrives as the text null followed by
            // a newline.
            message.obj = utteranceId + "\n";
            handler.sendMessage(message);
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        sendToHandler(utteranceId, 12);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendToHandler(utteranceId, 11);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int percentage) {
        // The percentage goes in arg1 with arg2 set to zero and no obj, so the utterance id is not
        // passed on.
        handler.sendMessage(handler.obtainMessage(9, percentage, 0));
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        sendToHandler(utteranceId, 6);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioPiece, int what) {
        // Only the int parameter goes into arg1; the audio bytes and the utterance id are not
        // forwarded.
        handler.sendMessage(handler.obtainMessage(4, what, 0));
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendToHandler(utteranceId, 5);
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendToHandler(utteranceId, 3);
    }

}
