/*
 * Works out which CPU ABIs an APK ships native libraries for, by scanning the lib/ entries of its
 * zip file. isX86 and isApkSupport64Bit each cache their answer in preferences under their own
 * key, so the APK is scanned only while that key is absent. Both methods lock on the class, so
 * concurrent first calls do not scan or write the same key twice.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppBitTools {
    private static Set<String> getPackageAbiList(String apkPath) {
        Set<String> set;
        // try-with-resources closes the zip even when reading the entries throws.
        try (ZipFile apkFile = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> enumeration = apkFile.entries();
            Set<String> supportedABIs = new HashSet<>();
            set = supportedABIs;
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                String entryName = zipEntry.getName();
                // Entries containing "../" are skipped entirely.
                if (!entryName.contains("../")) {
                    if (entryName.startsWith("lib/")
                            && !zipEntry.isDirectory()
                            && entryName.endsWith(".so")) {
                        // Takes the text between the first and last slash; for example,
                        // "lib/arm64-v8a/libx.so" gives "arm64-v8a", while a deeper path such as
                        // "lib/a/b/x.so" gives "a/b", which matches no ABI check.
                        String supportedAbi = entryName
                                .substring(entryName.indexOf("/") + 1,
                                        entryName.lastIndexOf("/"));
                        supportedABIs.add(supportedAbi);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives an empty set, which callers cannot tell apart from an APK with no
            // native libraries.
            set = Collections.emptySet();
        }
        return set;
    }

    public static boolean isX86(Context context) {
        synchronized (AppBitTools.class) {
            boolean x86bitapp;
            // A stored value always wins, so a cached result stays in place until the preference
            // is removed.
            if (PreferenceUtil.containsKey(context, "isx86bitapp")) {
                x86bitapp = PreferenceUtil.getBoolean(context, "isx86bitapp",
                        false);
            } else {
                try {
                    String apkPath = context.getApplicationInfo().sourceDir;
                    Set<String> abiSet = getPackageAbiList(apkPath);
                    if (!abiSet.isEmpty()) {
                        // For example, the set {"armeabi-v7a", "x86"} gives true and caches it.
                        x86bitapp = containx86Abi(abiSet);
                        PreferenceUtil.put(context, "isx86bitapp", x86bitapp);
                    } else {
                        PreferenceUtil.put(context, "isx86bitapp", false);
                        x86bitapp = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceUtil.put(context, "isx86bitapp", false);
                    x86bitapp = false;
                }
            }
            return x86bitapp;
        }
    }

    public static boolean isApkSupport64Bit(Context context) {
        synchronized (AppBitTools.class) {
            // Defaults to true, so an APK with no .so entries counts as 64-bit capable.
            boolean apkSupport64BitApp = true;

            if (PreferenceUtil.containsKey(context, "support64bitapp")) {
                apkSupport64BitApp = PreferenceUtil.getBoolean(context, "support64bitapp",
                        true);
            } else {
                try {
                    String apkPath = context.getApplicationInfo().sourceDir;
                    Set<String> abiSet = getPackageAbiList(apkPath);
                    // An empty set, including one caused by a failed zip read, is cached as true,
                    // while an exception thrown in this method is cached as false.
                    if (abiSet.isEmpty()) {
                        PreferenceUtil
                                .put(context, "support64bitapp", true);
                    } else {
                        apkSupport64BitApp = contain64bitAbi(abiSet);
                        PreferenceUtil.put(context,
                                "support64bitapp", apkSupport64BitApp);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceUtil.put(context, "support64bitapp", false);
                    apkSupport64BitApp = false;
                }
            }
            return apkSupport64BitApp;
        }
    }

    private static boolean contain64bitAbi(Set<String> supportedABIs) {
        for (String supportedABI : supportedABIs) {
            if (is64bitAbi(supportedABI)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containx86Abi(Set<String> supportedABIs) {
        for (String supportedABI : supportedABIs) {
            if (isx86Api(supportedABI)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any one 64-bit ABI is enough; mips64 counts alongside arm64-v8a and x86_64.
     */
    private static boolean is64bitAbi(String supportedABI) {
        return "arm64-v8a".equals(supportedABI)
                || "x86_64".equals(supportedABI)
                || "mips64".equals(supportedABI);
    }

    /**
     * x86_64 also counts as x86 here.
     */
    private static boolean isx86Api(String supportedABI) {
        return "x86".equals(supportedABI)
                || "x86_64".equals(supportedABI);
    }
}
