/*
 * Wraps the "resultStatus" and "result" entries of the map that PayTask.payV2 returns.
 */
package com.draletia.buildingexam.bean;

import java.util.Map;

/**
 * Result map of PayTask.payV2; resultStatus "9000" means paid.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        // A missing key leaves the field null.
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
