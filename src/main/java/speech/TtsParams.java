/*
 * Holds everything initialize needs: app id, API key, secret key, synthesis mode, extra key-value
 * parameters and the listener. The constructor stores the references as given, with no checks, so
 * null values pass through. The map is kept by reference, so later changes by the caller show up
 * when it is read.
 */
package speech;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 封装合成参数
 */
public class TtsParams {

    private final String appId;

    private final String apiKey;

    private final String secretKey;

    private final Map<String, String> params;

    private final TtsMode ttsMode;

    private final SpeechSynthesizerListener listener;

    public TtsParams(String appId, String apiKey, String secretKey, TtsMode ttsMode,
                     Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getMode() {
        return ttsMode;
    }


}
