// Stand-in for Baidu TTS's SpeechSynthesizer (com.baidu.tts.client): one engine that makes no
// sound. initTts returns 0; speak(text) returns 0 and queues, for the listener on the main looper,
// onSynthesizeStart, onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged once for each
// character (the count of characters spoken) and onSpeechFinish, one callback every 100 ms, the
// first one posted at once but never delivered inside speak. Utterances queue one after another;
// pause holds the queue until resume; stop and release empty it and end a pause. Every method
// returns 0.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    /** Time between two callbacks of an utterance, in milliseconds. */
    private static final long STEP = 100;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Runnable> steps = new ArrayDeque<>();
    private final Runnable next = this::runNextStep;
    private SpeechSynthesizerListener listener;
    private boolean paused;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public synchronized int speak(String text) {
        String id = String.valueOf(utterances++);
        boolean idle = steps.isEmpty();
        steps.add(() -> listener.onSynthesizeStart(id));
        steps.add(() -> listener.onSynthesizeFinish(id));
        steps.add(() -> listener.onSpeechStart(id));
        for (int i = 1; i <= text.length(); i++) {
            int spoken = i;
            steps.add(() -> listener.onSpeechProgressChanged(id, spoken));
        }
        steps.add(() -> listener.onSpeechFinish(id));
        if (idle && !paused) {
            handler.post(next);
        }
        return 0;
    }

    public synchronized int pause() {
        paused = true;
        handler.removeCallbacks(next);
        return 0;
    }

    public synchronized int resume() {
        paused = false;
        handler.removeCallbacks(next);
        handler.post(next);
        return 0;
    }

    public synchronized int stop() {
        paused = false;
        steps.clear();
        handler.removeCallbacks(next);
        return 0;
    }

    public int release() {
        return stop();
    }

    private void runNextStep() {
        Runnable step;
        synchronized (this) {
            step = steps.poll();
            if (!steps.isEmpty()) {
                handler.postDelayed(next, STEP);
            }
        }
        if (step != null) {
            step.run();
        }
    }
}
