/*
 * Draws a view into a bitmap and saves a bitmap into the shared Pictures collection. captureView
 * produces the bitmap and saveBitmapToGallery stores it through MediaStore, then tells the user
 * with a toast whether it worked.
 */
package aiqu.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;

import java.io.OutputStream;

public class ScreenshotUtil {

    /**
     * Draws the view, as laid out on screen, into a new bitmap.
     */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out has zero size; measuring it UNSPECIFIED and laying it
        // out at its measured size lets it draw anyway.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Each side is at least 1 because createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG in Pictures/ through MediaStore (API 29 and up; no storage
     * permission needed there) and tells the user whether it worked.
     */
    public static void saveBitmapToGallery(Context context, Bitmap bitmap) {
        // Below Android 10 the method returns without saving and without a toast.
        if (bitmap == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each save its own file name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // IS_PENDING 1 hides the entry from other apps until the bytes are written and the flag is
        // cleared below.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = null;
        boolean saved = false;
        try {
            uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            if (uri != null) {
                OutputStream out = resolver.openOutputStream(uri);
                if (out != null) {
                    // compress returns false when encoding or writing fails; PNG ignores the
                    // quality value 100.
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
                // The values are cleared so that the update changes only IS_PENDING and publishes
                // the entry.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
        } catch (Exception e) {
            Logger.msg("saveBitmapToGallery failed: " + e);
            saved = false;
        }
        // An entry that was created but not written completely is deleted so no broken image stays
        // in the gallery.
        if (!saved && uri != null) {
            resolver.delete(uri, null, null);
        }
        Toast.makeText(context, saved ? "已保存到相册" : "保存失败，请手动截图保存", Toast.LENGTH_SHORT).show();
    }
}
