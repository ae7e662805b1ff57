/*
 * Device and app helpers used across the SDK: a stable device id, title-bar wiring for inflated
 * pages, checks for and launches of installed packages, an asynchronous image loader, the app's
 * label and an APK install request. Each method is static and stateless except getDeviceId, which
 * keeps a fallback id in the app's preferences. loadImage is the only method that leaves the
 * calling thread; it decodes off the main thread and posts the result back to the view.
 */
package aiqu.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class AppUtils {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * The device's ANDROID_ID; when the platform gives none, a random id made once and kept in
     * the app's preferences, so the value stays the same across calls.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // This preferences file is read only when ANDROID_ID is empty, so devices that report an
        // id never create it.
        SharedPreferences prefs = context.getSharedPreferences("aiqu_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            // A UUID is 36 characters with four dashes, so the stored id is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so a call made right after this one already reads the
            // same id instead of making a second random one.
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /**
     * Sets the title of the included title bar (aiqu_title_bar) and attaches the listener to its
     * back and close buttons.
     */
    public static void bindTitleBar(Context context, LinearLayout root, String title, View.OnClickListener listener) {
        // Each view is looked up and null-checked on its own, so a layout that lacks the title,
        // back or close view still gets the parts it has.
        TextView tvTitle = (TextView) root.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View back = root.findViewById(MResource.getIdByName(context, "id", "back"));
        if (back != null) {
            back.setOnClickListener(listener);
        }
        View close = root.findViewById(MResource.getIdByName(context, "id", "close"));
        if (close != null) {
            close.setOnClickListener(listener);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package the package manager cannot
            // see; that exception is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        return isPackageInstalled(context, ALIPAY_PACKAGE);
    }

    public static void launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; that case is logged and nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.msg("no launch intent for " + packageName);
            return;
        }
        // NEW_TASK lets a non-activity context, such as the application context, start the other
        // app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the image on a background thread and shows it in the view. sampleSize is the
     * decoder's inSampleSize (2 = half width and height). The url is kept as the view's tag, so a
     * recycled list view only shows the image it asked for last.
     */
    public static void loadImage(final String url, final ImageView imageView, final int sampleSize) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // The tag is set before the thread starts, so a later call on the same view replaces it
        // and an earlier download that finishes late is dropped by the check in the posted
        // runnable.
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Values below 1 are raised to 1, so 0 or a negative number decodes at full
                    // size; 4 would give a quarter of the width and height.
                    options.inSampleSize = Math.max(1, sampleSize);
                    // decodeStream returns null for data it cannot decode, and the method then
                    // ends without touching the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    if (bitmap == null) {
                        return;
                    }
                    // The bitmap is set through post because the view may only be changed on its
                    // UI thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a timeout or an HTTP error, only logs
                    // and leaves the view as it was.
                    Logger.msg("loadImage failed: " + url + " " + e);
                } finally {
                    if (conn != null) {
                        // Disconnecting in finally frees the connection on both the success and
                        // failure paths.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // The label comes from the application info, so it is whatever the manifest label resolves
        // to for the current locale.
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static void installApk(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read a content Uri owned by this app;
        // NEW_TASK allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
