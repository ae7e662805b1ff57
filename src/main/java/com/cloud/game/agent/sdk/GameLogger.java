/*
 * Writes the SDK's debug and error logs under one fixed tag, passing any Throwable on to Log.e.
 */
package com.cloud.game.agent.sdk;

import android.util.Log;

public final class GameLogger {

    private static final String TAG = "CloudGameSDK";

    private GameLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
