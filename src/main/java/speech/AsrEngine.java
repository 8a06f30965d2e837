/*
 * Wraps one recognition event manager. The public constructor wraps the caller's SpeechCallback in
 * an AsrEventAdapter and registers it. start, stop and cancel send named commands with JSON
 * payloads. release cancels any session, unregisters the listener and drops the manager; repeated
 * release calls return early on the null check.
 */
package speech;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.Map;

import org.json.JSONObject;

import speech2.SpeechCallback;

/**
 * 说明：语音识别封装类。
 */
public class AsrEngine {

    private final EventListener listener;
    private EventManager eventManager;
    /**
     * Static, so this flag is shared by every instance in the process; release sends the unload
     * command only while it is set, then clears it.
     */
    private static boolean kwsLoaded = false;

    public AsrEngine(Context context, SpeechCallback callback) {
        this(context, new AsrEventAdapter(callback));
    }

    public void cancel() {
        if (eventManager != null) {
            eventManager.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    public void release() {
        if (eventManager == null) {
            return;
        }
        cancel();
        if (kwsLoaded) {
            eventManager.send("asr.kws.unload", null, null, 0, 0);
            kwsLoaded = false;
        }
        eventManager.unregisterListener(listener); // 注销事件监听
        eventManager = null;
    }

    public void start(Map<String, Object> params) {
        // The map becomes JSON text, e.g. one entry "k" -> 1 becomes {"k":1}, sent as the start
        // command's payload.
        JSONObject json = new JSONObject(params);
        final String jsonText = json.toString();
        eventManager.send("asr.start", jsonText, null, 0, 0);
    }

    public void stop() {
        eventManager.send("asr.stop", "{}", null, 0, 0);
    }

    /**
     * Creates the manager for "asr" and registers the listener, so every event reaches it until
     * release unregisters it.
     */
    private AsrEngine(Context context, EventListener listener) {
        this.listener = listener;
        eventManager = EventManagerFactory.create(context, "asr");
        eventManager.registerListener(listener); // 注册事件监听
    }


}
