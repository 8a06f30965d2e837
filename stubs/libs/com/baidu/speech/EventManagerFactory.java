// Stand-in for Baidu speech recognition's EventManagerFactory (com.baidu.speech). create(context,
// "asr") gives an engine that hears silence and recognizes the text of the system property
// asr.stub.text (none by default). "asr.start" posts asr.ready, asr.begin, asr.volume (0, with
// accept-audio-volume) and one partial result per character of the text; "asr.stop" writes one
// second of silence (16 kHz, 16-bit mono PCM) to the start's outfile, if one was given, and posts
// the final result, asr.end, asr.finish (error 7, no match, when the text is empty),
// asr.long-speech.finish (with enable.long.speech) and asr.exit; "asr.cancel" drops the events
// not yet delivered and posts asr.exit. Events go to the listeners on the main looper, never
// inside send. Other commands are ignored.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new Recognizer();
    }

    private static class Recognizer implements EventManager {

        /** One second of 16 kHz, 16-bit mono audio. */
        private static final int SECOND_OF_PCM = 16000 * 2;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        /** The parameters of the running recognition, null when none runs. */
        private JSONObject session;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            try {
                switch (name) {
                    case "asr.start":
                        start(new JSONObject(params));
                        break;
                    case "asr.stop":
                        stop();
                        break;
                    case "asr.cancel":
                        cancel();
                        break;
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private void start(JSONObject params) throws JSONException {
            session = params;
            post("asr.ready", new JSONObject(), null);
            post("asr.begin", new JSONObject(), null);
            if (params.optBoolean("accept-audio-volume")) {
                post("asr.volume", new JSONObject().put("volume-percent", 0).put("volume", 0), null);
            }
            String text = text();
            for (int i = 1; i <= text.length(); i++) {
                String heard = text.substring(0, i);
                post("asr.partial", result("partial_result", heard), heard.getBytes());
            }
        }

        private void stop() throws JSONException {
            if (session == null) {
                return;
            }
            String text = text();
            JSONObject finish = new JSONObject().put("error", 0).put("sub_error", 0).put("desc", "Speech Recognize success.");
            if (!text.isEmpty()) {
                post("asr.partial", result("final_result", text), null);
            } else {
                finish.put("error", 7).put("sub_error", 7001).put("desc", "No recognition result match");
            }
            String outfile = session.optString("outfile");
            if (!outfile.isEmpty()) {
                try (FileOutputStream out = new FileOutputStream(outfile)) {
                    out.write(new byte[SECOND_OF_PCM]);
                } catch (IOException e) {
                    finish.put("error", 3).put("sub_error", 3001).put("desc", e.toString());
                }
            }
            post("asr.end", new JSONObject(), null);
            post("asr.finish", finish, null);
            if (session.optBoolean("enable.long.speech")) {
                post("asr.long-speech.finish", new JSONObject(), null);
            }
            post("asr.exit", new JSONObject(), null);
            session = null;
        }

        private void cancel() {
            handler.removeCallbacksAndMessages(null);
            if (session != null) {
                session = null;
                post("asr.exit", new JSONObject(), null);
            }
        }

        private static String text() {
            return System.getProperty("asr.stub.text", "");
        }

        private static JSONObject result(String type, String text) throws JSONException {
            return new JSONObject().put("result_type", type).put("best_result", text)
                    .put("results_recognition", new JSONArray().put(text)).put("error", 0);
        }

        private void post(String name, JSONObject params, byte[] data) {
            String json = params.toString();
            handler.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onEvent(name, json, data, 0, data == null ? 0 : data.length);
                }
            });
        }
    }
}
