/*
 * Splits the raw map from the authorisation call into its status and the result_code taken from
 * the result text. Fields stay null when the map, the result text or the key is missing.
 */
package com.minonix.iportal.service.js;

import java.util.Map;

/**
 * Answer of the Alipay SDK's authV2: resultStatus ("9000" done) and, from the result text
 * "k=v&k=v", the result_code ("200" authorised). removeBrackets strips the quotes the SDK may put
 * around values.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Every pair is checked, so a repeated result_code keeps the last one. For example,
        // result_code="200" with removeBrackets set gives 200.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // The length check stops a lone quote character, which both starts and ends with a
                // quote, from reaching substring(1, 0), which would throw.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"")
                        && resultCode.length() > 1) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
