/*
 * A screen that decodes the image behind the launching intent's URI, shows it, and on confirm
 * crops it and saves it in the cache folder before finishing. initContent reads the bitmap once.
 * When decoding fails it shows a toast and closes the screen before the confirm listener is set,
 * so clip only ever runs with a non-null bitmap. The caller gets RESULT_OK only when saving
 * succeeds; otherwise the screen finishes without setting a result.
 */
package com.selridor.silk.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.util.FileUtils;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.util.Logger;
import com.selridor.silk.widget.ToastUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Shows a picked image and, on confirm, clips the largest centred square from it. The clipped
 * JPEG's path is returned under "clip_file_path".
 */
public class ImageClipActivity extends BaseActivity {
    private Bitmap bitmap;

    public static void start(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, ImageClipActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clip);
        bitmap = readBitmap(getIntent().getData());
        if (bitmap == null) {
            ToastUtil.showResId(R.string.image_read_fail);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
        findViewById(R.id.confirm).setOnClickListener(v -> clip());
    }

    private Bitmap readBitmap(Uri uri) {
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and initContent treats that the
            // same as a read error.
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Logger.logError("fail to read image, uri = %s, error = %s", uri, e);
            return null;
        } finally {
            FileUtils.closeQuietly(stream);
        }
    }

    private void clip() {
        // For a 400×300 image, side is 300 and the crop starts at x = 50, y = 0. When the
        // difference is odd, integer division drops the leftover pixel.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The millisecond timestamp gives each clip its own file name in the cache folder.
        File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        if (ImageUtils.saveBitmap(file, square, 90)) {
            setResult(RESULT_OK, new Intent().putExtra("clip_file_path", file.getAbsolutePath()));
        }
        finish();
    }
}
