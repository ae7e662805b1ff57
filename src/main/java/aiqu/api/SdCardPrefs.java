/*
 * Keeps one encoded key-value store in a preferences file named "data" which, when external
 * storage is available, is placed under the app's external cache directory instead of the usual
 * preferences directory. getInstance calls initSdCardDir, which uses reflection to point the
 * application context's preferences directory at that folder while the file is opened, then points
 * it back. prefs and editor are static and shared by the singleton, so getInstance must run before
 * getValue, putValue or removeValue. Keys and values pass through StringCodec on the way in and
 * out.
 */
package aiqu.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.valnonor.sdk.util.Logger;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Sdcard SharedPreferences
 */

public class SdCardPrefs {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static SdCardPrefs instance;

    private SdCardPrefs() {
    }

    public static SdCardPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SdCardPrefs();
        }
        // Runs on every getInstance call, not only the first, so prefs and editor can be reopened
        // each time.
        initSdCardDir(context.getApplicationContext());
        if (prefs == null) {
            // The directory could not be swapped: the app's own preferences directory is used.
            prefs = context.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
            editor = prefs.edit();
        }
        return instance;
    }

    public static String getAppPackage(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("Should not be null");
        }
        return context.getPackageName();
    }

    private static void initSdCardDir(Context context) {
        Logger.msg("初始化sd卡目录");
        Field field;
        try {
            // mBase is the object an application context wraps; that object's class is where the
            // code then looks for mPreferencesDir.
            field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);
            Object obj = field.get(context);
            // getDeclaredField searches only the runtime class itself, not its superclasses; if
            // the field is absent, NoSuchFieldException is caught below and prefs is left as it
            // was.
            field = obj.getClass().getDeclaredField("mPreferencesDir");
            field.setAccessible(true);
            // The original directory is kept so that it can be put back after the file is opened.
            Object internalDir = field.get(obj);
            // getExternalCacheDir returns null while external storage is unavailable.
            if (context.getExternalCacheDir() == null) {
                return;
            }
            // The folder is external cache dir, then package name, then "data", for example
            // <externalCache>/com.app/data.
            String path = context.getExternalCacheDir().getPath() + File.separator + getAppPackage(context) + File.separator + "data";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The swap must wrap the getSharedPreferences call, and restoring afterwards keeps the
            // app's other preference files in their usual directory.
            field.set(obj, file);
            prefs = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
            editor = prefs.edit();
            field.set(obj, internalDir);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getValue(String key) {
        // A missing key and a stored empty string both give "", and decode is then skipped.
        String value = prefs.getString(StringCodec.encode(key), "");
        if (value.equals("")) {
            return "";
        } else {
            return StringCodec.decode(value);
        }
    }

    public void putValue(String key, String value) {
        // Remove and put each commit synchronously; both target the same entry only if
        // StringCodec.encode gives the same output for the same key.
        editor.remove(StringCodec.encode(key)).commit();
        editor.putString(StringCodec.encode(key), StringCodec.encode(value)).commit();
    }

    public void removeValue(String key) {
        editor.remove(StringCodec.encode(key)).commit();
    }
}
