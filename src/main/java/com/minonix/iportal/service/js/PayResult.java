/*
 * Copies resultStatus and result out of the raw map from the payment call; both stay null when the
 * map is null or lacks the key.
 */
package com.minonix.iportal.service.js;

import java.util.Map;

/**
 * Answer of the Alipay SDK's payV2: resultStatus ("9000" paid) and the result text the merchant
 * server verifies.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
