// Stand-in for ByteDance's analytics class com.bytedance.applog.game.GameReportHelper (the real
// library is not on Maven Central). It sends nothing; it only records each event, as text, in a
// list that tests can read.
package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.List;

public class GameReportHelper {

    private static final List<String> EVENTS = new ArrayList<String>();

    public static synchronized void onEventRegister(String method, boolean isSuccess) {
        EVENTS.add("register," + method + "," + isSuccess);
    }

    public static synchronized void onEventPurchase(String contentType, String contentName, String contentId, int num,
                                                    String paymentChannel, String currency, boolean isSuccess, int amount) {
        EVENTS.add("purchase," + contentType + "," + contentName + "," + contentId + "," + num + ","
                + paymentChannel + "," + currency + "," + isSuccess + "," + amount);
    }

    /** For tests: the events recorded so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(EVENTS);
    }

    /** For tests. */
    public static synchronized void clearEvents() {
        EVENTS.clear();
    }
}
