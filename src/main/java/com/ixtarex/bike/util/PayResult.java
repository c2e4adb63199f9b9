/*
 * Splits a raw payment result string on semicolons and keeps the text inside the braces of its
 * resultStatus and result entries. Other entries, such as memo, are dropped, and a null input
 * leaves both fields null.
 */
package com.ixtarex.bike.util;

/**
 * Description : 支付宝支付结果解析，格式 resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // resultStatus is tested first because it also starts with "result"; swapping the
            // branches would send it into result.
            if (item.startsWith("resultStatus")) {
                resultStatus = value(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = value(item, "result");
            }
        }
    }

    private static String value(String item, String key) {
        String prefix = key + "={";
        // Takes the text between the key's opening brace and the item's last closing brace, so
        // "result={a}" gives "a".
        return item.substring(item.indexOf(prefix) + prefix.length(), item.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
