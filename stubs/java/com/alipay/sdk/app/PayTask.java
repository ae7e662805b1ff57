// Stand-in for Alipay's client SDK class com.alipay.sdk.app.PayTask (the real library is not on
// Maven Central). It never contacts Alipay: payV2 answers "6001" (the user left, the order stays
// unpaid), unless a test set another answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;
    private static String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike Alipay's PayTask, no payment screen opens; the activity and showLoading are ignored.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }

    /** For tests only: the answer of the next payV2 call (used once). */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<String, String>(result);
    }

    /** For tests: the order string of the last payV2 call. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
