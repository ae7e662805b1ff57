/*
 * Opens an asset stream by name, decodes it into a Bitmap and closes the stream whatever happens;
 * getImageDrawable wraps that bitmap with the context's resources.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the speed tool's images from assets by file name, e.g. "speed_up_icon.png". A missing or
 * unreadable file gives null.
 */
public class ResUtil {

    public static Bitmap getBitmap(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // decodeStream can itself return null for bytes it cannot decode, and callers see that
            // the same way as a missing file.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when open failed, so the close is skipped; a close error is dropped
            // because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Drawable getImageDrawable(Context context, String fileName) {
        Bitmap bitmap = getBitmap(context, fileName);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
