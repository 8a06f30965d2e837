/*
 * Implements all seven SpeechSynthesizerListener callbacks with empty bodies, so subclasses such
 * as HandlerSpeechListener override only the events they need and ignore the rest.
 */
package speech2;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Dummy adapter for {@link SpeechSynthesizerListener}.
 */
public class SpeechListenerAdapter implements SpeechSynthesizerListener {

    @Override
    public void onError(String utteranceId, SpeechError error) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int percentage) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    /**
     * The int here is the value that HandlerSpeechListener forwards as arg1.
     */
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioPiece, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }
}
