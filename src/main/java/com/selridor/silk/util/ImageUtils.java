/*
 * Loads remote images into ImageViews through Glide and writes bitmaps to JPEG files. loadImage
 * turns a name into a file-store URL with ApiManager.buildOssUrl. saveBitmap reports success as a
 * boolean.
 */
package com.selridor.silk.util;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.util.glide.GlideHelper;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {

    private static final int[] sizes = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

    /**
     * A null or empty name shows the placeholder without any request. Otherwise the name is
     * appended to the file store's address and loaded through Glide.
     */
    public static void loadImage(final ImageView v, final String name, @DrawableRes final int placeholder) {
        if (TextUtils.isEmpty(name)) {
            v.setImageResource(placeholder);
            return;
        }
        GlideHelper.getRequestManager(v.getContext())
                .load(ApiManager.buildOssUrl(name))
                .placeholder(placeholder)
                .into(v);
    }

    /**
     * quality is the JPEG compression level from 0 to 100. A null file or bitmap returns false
     * without touching disk. An existing file is overwritten, try-with-resources closes the
     * stream, and any exception is logged and gives false.
     */
    public static boolean saveBitmap(final File outputFile, final Bitmap bitmap, final int quality) {
        // CHECKSTYLE:OFF
        if (outputFile == null || bitmap == null) {
            return false;
        }
        try (FileOutputStream stream = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            Logger.logError("bitmap has been saved successfully");
            return true;
        } catch (Exception e) {
            Logger.logWarn("when saving bitmap, file = %s, error = %s ", outputFile, e);
        }

        return false;
    }
}
