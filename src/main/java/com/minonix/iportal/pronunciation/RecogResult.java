/*
 * Parses the JSON that a recognition event carries into one object holding the text candidates,
 * result type, error and sub-error codes, and description. parseJson is the only place the fields
 * are set. Callers then use hasError and the is...Result checks to decide what to do with the
 * text.
 */
package com.minonix.iportal.pronunciation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别事件携带的参数 (json): 识别文字, 结果类型, 错误码与描述
 */
public class RecogResult {

    private static final int ERROR_NONE = 0;

    private String origalJson;
    private String[] resultsRecognition;
    private String resultType = "";
    /**
     * Starts at -1, but parseJson always overwrites it: 0 when the key is absent, -1 when the text
     * can't be parsed.
     */
    private int error = -1;
    private int subError = -1;
    private String desc;

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        result.origalJson = jsonStr;
        try {
            // Null or empty input is parsed as an empty object, so it yields error 0 and no text
            // rather than a failure.
            JSONObject json = new JSONObject(jsonStr == null || jsonStr.length() == 0 ? "{}" : jsonStr);
            result.error = json.optInt("error", ERROR_NONE);
            result.subError = json.optInt("sub_error", ERROR_NONE);
            result.desc = json.optString("desc");
            result.resultType = json.optString("result_type");
            JSONArray arr = json.optJSONArray("results_recognition");
            if (arr != null) {
                result.resultsRecognition = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    // The array is assigned before the loop, so an exception here leaves it partly
                    // filled and sets error to -1.
                    result.resultsRecognition[i] = arr.getString(i);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON counts as an error, so hasError is true. The raw text is still
            // available from getOrigalJson.
            result.error = -1;
        }
        return result;
    }

    public boolean hasError() {
        return error != ERROR_NONE;
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public String getOrigalJson() {
        return origalJson;
    }

    public String[] getResultsRecognition() {
        // Null when the JSON has no results_recognition array.
        return resultsRecognition;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDesc() {
        return desc;
    }
}
