/*
 * Turns raw recognition events, matched by name, into calls on a SpeechCallback. Volume payloads
 * are parsed locally, partial and finish payloads through RecognitionResult, and error codes
 * become text via SpeechErrors. Event names not listed in the switch trigger no callback.
 */
package speech;

import com.baidu.speech.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

import speech2.SpeechCallback;

/**
 * 识别的事件回调的adaptor。
 */
public class AsrEventAdapter implements EventListener {

    private final SpeechCallback callback;

    AsrEventAdapter(SpeechCallback callback) {
        this.callback = callback;
    }

    /**
     * 解析回调字符串的Json。
     *
     * @param params Json字符串
     * @return info
     */
    private VolumeInfo parseVolume(String params) {
        // On malformed JSON or a missing key the exception is printed and the unread fields keep
        // -1, so onVolume may receive -1, -1; a value read before the failure stays set.
        VolumeInfo volumeInfo = new VolumeInfo();
        try {
            JSONObject jsonObject = new JSONObject(params);
            volumeInfo.volumePercent = jsonObject.getInt("volume-percent");
            volumeInfo.volume = jsonObject.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return volumeInfo;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            case "asr.ready":
                callback.onReady();
                break;
            case "asr.begin":
                callback.onBegin();
                break;
            case "asr.audio":
                // Data, offset and length are passed on unchanged; the callback must read only the
                // bytes from offset to offset plus length.
                callback.onAudio(data, offset, length);
                break;
            case "asr.volume":
                VolumeInfo volumeInfo = parseVolume(params);
                callback.onVolume(volumeInfo.volumePercent, volumeInfo.volume);
                break;
            case "asr.partial":
                // 语音识别回调中间结果、最终结果或语义结果。
                RecognitionResult result = RecognitionResult.parse(params);
                String[] resultsRecognition = result.getResults();
                // The checks run in this order, so a payload flagged both final and NLU goes only
                // to onPartialResults; a payload matching none of the three triggers no callback.
                if (result.isFinalResults()) {
                    // 返回最终识别结果
                    callback.onPartialResults(resultsRecognition, result);
                } else if (result.isNluResult()) {
                    // 返回语义理解结果
                    callback.onPartialNlu(resultsRecognition, result);
                } else if (result.isPartialAudio()) {
                    // 解析data中的文本
                    callback.onPartialText(new String(data, offset, length));
                }
                break;
            case "asr.end":
                callback.onEnd();
                break;
            case "asr.finish":
                RecognitionResult rusult = RecognitionResult.parse(params);
                // An error passes the main code both raw and as text from SpeechErrors, e.g. code
                // 2 gives the network-problem message; without an error the whole parsed result
                // goes to onResult.
                if (rusult.isError()) {
                    callback.onError(rusult.getErrorCode(), rusult.getSubErrorCode(), SpeechErrors.getErrorMessage(rusult.getErrorCode()), rusult.getDescription(), rusult);
                } else {
                    // 识别完成
                    callback.onResult(rusult);
                }
                break;
            case "asr.unloaded":
                callback.onUnloaded();
                break;
            case "asr.loaded":
                callback.onLoaded();
                break;
            case "asr.long-speech.finish":
                callback.onLongSpeechFinish();
                break;
            case "asr.exit":
                callback.onExit();
                break;
        }
    }

    /**
     * Holds parsed volume values; -1 marks a value that could not be read.
     */
    private static class VolumeInfo {
        private int volumePercent = -1;
        private int volume = -1;
    }


}
