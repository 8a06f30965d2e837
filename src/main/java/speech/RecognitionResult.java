package speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of the recognizer, parsed from the JSON of its asr.partial and asr.finish events:
 * results_recognition, result_type (partial_result, final_result or nlu_result), error, sub_error
 * and desc.
 */
public class RecognitionResult {

    private String[] results = new String[0];

    private String resultType = "";

    private int errorCode;

    private int subErrorCode;

    private String description = "";

    /**
     * The exception is printed, not thrown. Any field not read before a parse failure or a missing
     * key keeps its default: no texts, no type and error 0.
     */
    public static RecognitionResult parse(String json) {
        RecognitionResult result = new RecognitionResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.errorCode = jsonObject.optInt("error");
            result.subErrorCode = jsonObject.optInt("sub_error");
            result.description = jsonObject.optString("desc");
            result.resultType = jsonObject.optString("result_type");
            JSONArray texts = jsonObject.optJSONArray("results_recognition");
            if (texts != null) {
                result.results = new String[texts.length()];
                for (int i = 0; i < texts.length(); i++) {
                    result.results[i] = texts.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String[] getResults() {
        return results;
    }

    public boolean isFinalResults() {
        return "final_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public boolean isPartialAudio() {
        return "partial_result".equals(resultType);
    }

    public boolean isError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getDescription() {
        return description;
    }
}
