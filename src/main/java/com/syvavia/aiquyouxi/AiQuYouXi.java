/*
 * Static entry point that fetches a speed configuration from a server, then loads native libraries
 * and passes them the chosen time settings. The init overloads store the application context and
 * start initNet, whose asynchronous callback writes maxSpeed, the two time flags and the
 * showSPFloating preference. realInit reads the flags at the moment it runs, so they reflect the
 * server's answer only if the response has arrived first. showFloatingView depends on the
 * preference that the callback sets.
 */
package com.syvavia.aiquyouxi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AiQuYouXi {

    /**
     * Loaded in this order, and a library that fails to load is logged without stopping the next
     * one.
     */
    private static final String[] RUNTIMES = new String[]{"LBenHook",
            "aspruntime"};
    public static Dialog mCacheDialog;
    /**
     * Holds the application context, not an activity, and both init overloads set it; initNet,
     * realInit and showFloatingView read it, so one of the init overloads must run first.
     */
    public static Context ACTIVITY;
    public static int mSpeed = 1;
    /**
     * Stays at 20 until a response with is_js equal to 1 arrives; then optInt writes 0 if the key
     * is missing.
     */
    public static int maxSpeed = 20;
    public static boolean mIsInit = false;
    private static boolean mInit = false;
    public static boolean mIsPlaying = false;

    /**
     * Both flags default to true, and a speedType outside 0 to 3 leaves them unchanged.
     */
    public static boolean NEED_GET_DAY_TIME = true;

    public static boolean NEED_GET_CLOCK_TIME = true;

    private static void initNet() {
        // Cleared before the request, so a failed, unparsable or is_js-less response keeps the
        // floating icon hidden for this run.
        PreferenceUtil.put(ACTIVITY, "showSPFloating", false);
        AndroidSystemNet.get("https://api.speedgame.example/channel/Info/gameAccelerate?" + AndroidSystemNet.getPrarams(ACTIVITY), new AndroidSystemNet.OnNetCallback() {
            @Override
            public void onCallback(String netResult) {
                Log.e("GGTAG", "netResult = " + netResult);
                try {
                    JSONObject jsonObject = new JSONObject(netResult);
                    // An empty or non-JSON result, or a missing "data" object, throws and lands in
                    // the catch below, leaving the flags and preference untouched.
                    if (1 == jsonObject.optJSONObject("data").optInt("is_js")) {
                        // A missing speedType reads as 0, which turns both flags off; for example,
                        // speedType 1 keeps only the day flag.
                        int speedType = jsonObject.getJSONObject("data").optInt("speedType");

                        maxSpeed = jsonObject.getJSONObject("data").optInt("maxSpeed");

                        switch (speedType) {
                            case 0:
                                //不加时
                                NEED_GET_DAY_TIME = false;
                                NEED_GET_CLOCK_TIME = false;
                                break;
                            case 1:
                                //加日历
                                NEED_GET_DAY_TIME = true;
                                NEED_GET_CLOCK_TIME = false;
                                break;
                            case 2:
                                //加时钟
                                NEED_GET_DAY_TIME = false;
                                NEED_GET_CLOCK_TIME = true;
                                break;
                            case 3:
                                //加全部
                                NEED_GET_DAY_TIME = true;
                                NEED_GET_CLOCK_TIME = true;
                                break;
                        }


                        // Written last, so the icon is enabled only after maxSpeed and the flags
                        // have been applied.
                        PreferenceUtil.put(ACTIVITY, "showSPFloating", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void init(Activity context) {
        // The application context is kept rather than the Activity, so the static field does not
        // pin the Activity in memory.
        ACTIVITY = context.getApplicationContext();

        initNet();
    }

    public static void init(Context context) {
        ACTIVITY = context.getApplicationContext();

        initNet();
    }


    /**
     * Runs at most once per process under the class lock. mInit is set even after a caught
     * failure, a missing native library included, so there is no retry.
     */
    public static void realInit() {
        synchronized (AiQuYouXi.class) {
            if (!mInit) {
                try {

                    Log.e("GGTAG", "开始初始化");
                    for (String RUNTIME : RUNTIMES) {
                        try {
                            System.loadLibrary(RUNTIME);
                        } catch (UnsatisfiedLinkError | Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The return value is ignored; if the network callback has not run yet, both
                    // flags are still at their default of true.
                    AiQuYouXiui(
                            ACTIVITY.getApplicationInfo().nativeLibraryDir,
                            NEED_GET_DAY_TIME, NEED_GET_CLOCK_TIME);

                    Log.e("GGTAG", "准备就绪 3");
                } catch (UnsatisfiedLinkError | Exception e) {
                    e.printStackTrace();
                }
                mInit = true;
            }
        }
    }

    public static void showFloatingView(Activity activity) {
        // Since initNet resets this key, the icon appears only if the current run's response has
        // already set it to true.
        if (PreferenceUtil.getBoolean(ACTIVITY, "showSPFloating", false)) {
            new SpeedFloadtingIcon(activity);
        }
    }

    public static native void AiQuYouXis(float speed);


    public static native int AiQuYouXiui(String path,
                                         boolean needGetDayTime,
                                         boolean needGetClockTime);
}
