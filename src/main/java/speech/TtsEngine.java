/*
 * Wraps a speech synthesizer. initialize gives it context, listener, credentials and extra
 * parameters, then calls initTts. Each control method forwards to the synthesizer, and most report
 * a status Message to an optional Handler. The package-private constructor skips initialization so
 * a subclass can run it elsewhere; every other method except applyParams with a null map needs
 * synthesizer set by initialize.
 */
package speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * 说明：语音合成引擎入口类，封装SpeechSynthesizer的使用。
 */
public class TtsEngine {

    private final Handler handler;

    private SpeechSynthesizer synthesizer;

    protected Context context;

    public TtsEngine(Context context, TtsParams params, Handler handler) {
        this(context, handler);
        initialize(params);
    }

    /**
     * Sends what = type and the text plus a newline; the codes used are 0 start, 1 success, 2
     * failure, 7 pause, 8 resume and 10 stop. With a null handler nothing is sent.
     */
    private void sendStatus(int type, String content) {
        if (handler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = type;
        message.obj = content + "\n";
        handler.sendMessage(message);
    }

    /**
     * 合成引擎初始化。合成引擎初始化，鉴权，设置各个参数等。
     *
     * @param params 封装合成所有参数
     * @return 是否成功
     */
    protected boolean initialize(TtsParams params) {
        sendStatus(0, "初始化开始");
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(params.getListener());
        synthesizer.setAppId(params.getAppId());
        synthesizer.setApiKey(params.getApiKey(), params.getSecretKey());
        applyParams(params.getParams());
        // Any nonzero result counts as failure; the synthesizer field stays set in both cases.
        int result = synthesizer.initTts(params.getMode());
        if (result != 0) {
            sendStatus(2, "初始化失败");
            return false;
        }
        sendStatus(1, "合成引擎初始化成功");
        return true;
    }

    /**
     * 合成引擎暂停合成。
     *
     * @return 引擎返回值
     */
    public int pause() {
        int result = synthesizer.pause();
        sendStatus(7, "暂停播放");
        return result;
    }

    /**
     * 合成引擎释放。
     */
    public void release() {
        synthesizer.stop();
        synthesizer.release();
        // After this, the methods that touch synthesizer throw a NullPointerException until
        // initialize runs again.
        synthesizer = null;
    }

    /**
     * 合成引擎恢复合成
     *
     * @return 引擎返回值
     */
    public int resume() {
        int result = synthesizer.resume();
        sendStatus(8, "继续播放");
        return result;
    }

    /**
     * 参数设置。
     *
     * @param params 增加map来设置合成的各个参数
     */
    public void applyParams(Map<String, String> params) {
        // A null map is skipped; each entry becomes one setParam call, in the map's iteration
        // order.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                synthesizer.setParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 合成引擎输入文本内容并合成。
     *
     * @param text 待合成文本
     * @return 引擎返回值
     */
    public int speak(String text) {
        return synthesizer.speak(text);
    }

    /**
     * 合成引擎停止合成。
     *
     * @return 引擎返回值
     */
    public int stop() {
        int result = synthesizer.stop();
        sendStatus(10, "停止播放");
        return result;
    }


    /**
     * Stores the fields only; subclasses call initialize later, e.g. on a worker thread.
     */
    TtsEngine(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }


}
