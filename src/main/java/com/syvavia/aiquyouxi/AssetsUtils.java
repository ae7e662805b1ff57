/*
 * Prefixes an assets folder name with "arm64-v8a/" when the APK counts as 64-bit, else with
 * "armeabi-v7a/".
 */
package com.syvavia.aiquyouxi;

import android.content.Context;

public class AssetsUtils {

    public static String getAssetsPath(Context context, String assetsFolderName) {
        boolean is64bit = AppBitTools.isApkSupport64Bit(context);
        return is64bit ? "arm64-v8a/" + assetsFolderName
                : "armeabi-v7a/" + assetsFolderName;
    }
}
