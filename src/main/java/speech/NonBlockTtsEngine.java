/*
 * Runs TtsEngine's initialization and release on its own HandlerThread instead of the caller's
 * thread. The constructor starts the thread and queues an init message carrying the params, and
 * release queues a release message. Both go through the same looper in order, so release runs
 * after a pending initialization.
 */
package speech;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 说明：在后台HandlerThread中完成初始化和释放的语音合成引擎。
 */
public class NonBlockTtsEngine extends TtsEngine {

    private HandlerThread workerThread;
    private Handler workerHandler;

    public NonBlockTtsEngine(Context context, TtsParams params, Handler handler) {
        // Uses the constructor that skips initialization, so initialization happens only on the
        // worker thread.
        super(context, handler);
        startWorkerThread();
        postMessage(1, params);
    }

    /**
     * 启动后台HandlerThread。
     */
    private void startWorkerThread() {
        workerThread = new HandlerThread("NonBlockSynthesizer-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Code 1 carries TtsParams and runs initialize; code 11 runs the base release and
                // quits this looper; other codes are ignored.
                switch (message.what) {
                    case 1:
                        TtsParams params = (TtsParams) message.obj;
                        NonBlockTtsEngine.this.initialize(params);
                        break;
                    case 11:
                        // Calls TtsEngine.release directly, because this class's release override
                        // only posts messages.
                        NonBlockTtsEngine.super.release();
                        getLooper().quit();
                        break;
                }
            }
        };
    }

    private void requestRelease() {
        postMessage(11, null);
    }

    /**
     * 发送一个消息，至handlerThread中的Looper中
     *
     * @param message 消息
     * @param desc    消息内容
     */
    private void postMessage(int message, Object desc) {
        Message msg = Message.obtain();
        msg.what = message;
        msg.obj = desc;
        workerHandler.sendMessage(msg);
    }

    /**
     * 释放，退出Looper，线程销毁。
     */
    @Override
    public void release() {
        requestRelease();
        // quitSafely still delivers messages already queued, so the release message posted just
        // above is handled before the thread ends.
        workerThread.quitSafely();
    }
}
