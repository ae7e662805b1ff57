package com.cloud.game.agent.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainExecutor {

    private MainExecutor() {
    }

    /**
     * Posts to the main thread, even when called on it, so the caller returns first.
     */
    public static void runOnMainThread(Runnable runnable) {
        // A new Handler on every call; posts to the main looper run in the order they were made.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs on the main thread after delayMs.
     */
    public static void runOnMainThread(long delayMs, Runnable runnable) {
        // delayMs counts from this call; 0 behaves like the plain post.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
