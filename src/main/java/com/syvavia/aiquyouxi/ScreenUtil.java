package com.syvavia.aiquyouxi;

import android.content.Context;

public class ScreenUtil {

    /**
     * The computation of CustomLinearLayout.getPixelWith720: scales n from a 720px-wide reference
     * to the shorter display side; 0 gives 0 and a nonzero input never gives 0.
     */
    public static int getPixelWith720(Context context, int n) {
        if (n == 0) {
            return 0;
        }
        int sw = context.getResources().getDisplayMetrics().widthPixels;
        int sh = context.getResources().getDisplayMetrics().heightPixels;
        // Uses the shorter side, so the result is the same in portrait and landscape.
        int screenW = sh > sw ? sw : sh;
        if (screenW == 720) {
            return n;
        }
        // Truncates: 30 on a 1080 side gives 45. 1 on a 480 side gives 0, which is raised to 1
        // below.
        int result = (int) (screenW * (n / 720f));
        return result == 0 ? 1 : result;
    }
}
