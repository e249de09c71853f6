/*
 * Splits the payment SDK's result string on ';' and keeps the values of the resultStatus and
 * result parts. The memo part is ignored.
 */
package com.ellania.toy.pay;

import android.text.TextUtils;

/**
 * The string that Alipay's PayTask.pay returns, "resultStatus={9000};memo={...};result={...}",
 * split into its parts.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null or empty string leaves both fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result". With the tests swapped, the status would be stored in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last '}' of the part, e.g. "resultStatus={9000}"
        // gives "9000". The part must contain a '}'.
        return part.substring(prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
