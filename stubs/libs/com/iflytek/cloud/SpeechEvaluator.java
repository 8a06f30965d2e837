// Stand-in for iFlytek's SpeechEvaluator (com.iflytek.cloud): a pronunciation evaluator that hears
// silence and takes as read the text of the system property ise.stub.text or, by default, the
// text it was given. startEvaluating posts onBeginOfSpeech; stopEvaluating writes one second of
// silence as a WAV file (16 kHz, 16-bit mono) to the ise_audio_path parameter, if set, and posts
// onEndOfSpeech and one last onResult(result, true), or onError when the file cannot be written.
// The result is the evaluator's XML: xml_result, the category element (the category parameter,
// read_sentence by default), rec_paper, the scored category element, then sentence, word, syll
// and phone. The text is split into sentences at every character that is not a letter or digit,
// each character one word with one syllable and one phone; the characters are compared in order
// with what was read: one read as given scores 100, one read otherwise is marked perr_msg 1 and
// one past the end of what was read is marked left out (dp_message 16); both score 0. Sentence
// and total scores are the means of their characters. Callbacks come on the main looper, never
// inside the call.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {

    /** One second of 16 kHz, 16-bit mono audio. */
    private static final int SECOND_OF_PCM = 16000 * 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    /** The text being evaluated, null when no evaluation runs. */
    private String text;
    private EvaluatorListener listener;

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.handler.post(() -> listener.onInit(0));
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        handler.post(listener::onBeginOfSpeech);
        return 0;
    }

    public void stopEvaluating() {
        if (text == null) {
            return;
        }
        EvaluatorListener target = listener;
        String audioPath = parameters.get("ise_audio_path");
        try {
            if (audioPath != null) {
                writeSilence(audioPath);
            }
            String category = parameters.getOrDefault("category", "read_sentence");
            EvaluatorResult result = new EvaluatorResult(score(text, System.getProperty("ise.stub.text", text), category));
            handler.post(target::onEndOfSpeech);
            handler.post(() -> target.onResult(result, true));
        } catch (IOException e) {
            SpeechError error = new SpeechError(e.toString());
            handler.post(() -> target.onError(error));
        }
        text = null;
    }

    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        text = null;
        return true;
    }

    private static String score(String text, String read, String category) {
        String heard = read.replaceAll("[^\\p{L}\\p{Nd}]", "");
        StringBuilder sentences = new StringBuilder();
        int index = 0;
        int allRight = 0;
        for (String sentence : text.split("[^\\p{L}\\p{Nd}]+")) {
            if (sentence.isEmpty()) {
                continue;
            }
            StringBuilder words = new StringBuilder();
            int right = 0;
            for (int i = 0; i < sentence.length(); i++, index++) {
                char c = sentence.charAt(i);
                boolean leftOut = index >= heard.length();
                boolean readRight = !leftOut && heard.charAt(index) == c;
                right += readRight ? 1 : 0;
                int dp = leftOut ? 16 : 0;
                words.append(String.format(Locale.ROOT,
                        "<word content=\"%c\" total_score=\"%d\"><syll content=\"%c\" dp_message=\"%d\">"
                                + "<phone dp_message=\"%d\" perr_msg=\"%d\"/></syll></word>",
                        c, readRight ? 100 : 0, c, dp, dp, readRight || leftOut ? 0 : 1));
            }
            allRight += right;
            sentences.append(String.format(Locale.ROOT, "<sentence content=\"%s\" total_score=\"%.1f\">%s</sentence>",
                    sentence, mean(right, sentence.length()), words));
        }
        return String.format(Locale.ROOT, "<?xml version=\"1.0\" ?><xml_result><%1$s lan=\"cn\"><rec_paper>"
                        + "<%1$s total_score=\"%2$.1f\" is_rejected=\"false\" except_info=\"0\">%3$s</%1$s>"
                        + "</rec_paper></%1$s></xml_result>",
                category, mean(allRight, index), sentences);
    }

    private static float mean(int right, int count) {
        return count == 0 ? 0 : 100f * right / count;
    }

    private static void writeSilence(String path) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + SECOND_OF_PCM)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(SECOND_OF_PCM)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(SECOND_OF_PCM);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(new byte[SECOND_OF_PCM]);
        }
    }
}
