/*
 * Feeds AsrEventAdapter the events of one recogniser session, each a name with a JSON payload and
 * an optional byte slice. It records which callback each event reaches and with which arguments.
 * The expected list fixes both order and content, so each event must give exactly one call.
 */
package speech;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import speech2.NoOpSpeechCallback;

@RunWith(RobolectricTestRunner.class)
public class AsrEventAdapterTest {

    /** Each event reaches its callback, the JSON parsed: partial text from data, final and error results. */
    @Test
    public void dispatchesEachEventToItsCallbackParsed() {
        List<String> calls = new ArrayList<>();
        AsrEventAdapter adapter = new AsrEventAdapter(new NoOpSpeechCallback() {
            @Override
            public void onReady() {
                calls.add("ready");
            }

            @Override
            public void onVolume(int volumePercent, int volume) {
                calls.add("volume " + volumePercent + " " + volume);
            }

            @Override
            public void onPartialText(String text) {
                calls.add("partial " + text);
            }

            @Override
            public void onPartialResults(String[] results, RecognitionResult result) {
                calls.add("final " + Arrays.toString(results));
            }

            @Override
            public void onEnd() {
                calls.add("end");
            }

            @Override
            public void onResult(RecognitionResult result) {
                calls.add("result");
            }

            @Override
            public void onError(int errorCode, int subErrorCode, String message, String description, RecognitionResult result) {
                calls.add("error " + errorCode + " " + subErrorCode + " " + message + " " + description);
            }

            @Override
            public void onExit() {
                calls.add("exit");
            }
        });
        // The slice starts at offset 2 and runs to the end of the array, so the two leading ASCII
        // bytes fall outside it.
        byte[] partial = "xx床前".getBytes();

        adapter.onEvent("asr.ready", "{}", null, 0, 0);
        adapter.onEvent("asr.volume", "{\"volume-percent\":40,\"volume\":1200}", null, 0, 0);
        adapter.onEvent("asr.partial", "{\"results_recognition\":[\"床前\"],\"result_type\":\"partial_result\",\"error\":0}",
                partial, 2, partial.length - 2);
        // The same event name with result_type final_result goes to onPartialResults with every
        // candidate string, not to onPartialText.
        adapter.onEvent("asr.partial", "{\"results_recognition\":[\"床前明月光\",\"床前明月\"],\"result_type\":\"final_result\",\"error\":0}",
                null, 0, 0);
        adapter.onEvent("asr.end", "{}", null, 0, 0);
        // asr.finish with error 0 becomes onResult. A non-zero error becomes onError with the
        // code, the sub-code, a message chosen for that code and the desc text.
        adapter.onEvent("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}", null, 0, 0);
        adapter.onEvent("asr.finish", "{\"error\":7,\"sub_error\":7001,\"desc\":\"No match\"}", null, 0, 0);
        adapter.onEvent("asr.exit", "{}", null, 0, 0);

        assertEquals(Arrays.asList("ready", "volume 40 1200", "partial 床前", "final [床前明月光, 床前明月]", "end",
                "result", "error 7 7001 没有匹配的识别结果 No match", "exit"), calls);
    }
}
