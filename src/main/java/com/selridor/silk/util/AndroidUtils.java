/*
 * Static helpers over the Android SDK: dp-to-pixel conversion, a 15-character device id derived
 * from the build fingerprint, manifest meta-data lookup, status bar styling, image picking,
 * activity launching and theme and display queries. The methods keep no state and read what they
 * need from the Context or Activity passed in. Two of them delegate: getChannel calls
 * getMetaValue, and startActivity calls startActivitySafely.
 */
package com.selridor.silk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Android 手机SDK 提供的一些类工具
 */
public final class AndroidUtils {

    public static int dpToPx(final Context context, final float dp) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies dp by the display density, and the int cast truncates. For
        // example, 10 dp at density 2.625 gives 26.25, which is returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static String getDeviceId() {
        final String id = Build.FINGERPRINT;
        // With no fingerprint, the fixed fallback digits are returned unchanged.
        if (TextUtils.isEmpty(id)) {
            return "864279031919439";
        }
        // The hash may be negative, so the string can start with '-'. An int prints to at most 11
        // characters, so the padding below always runs and substring(0, 15) never goes out of
        // range. For example, a 10-character hash keeps the first five fallback digits.
        String value = String.valueOf(id.hashCode());
        if (value.length() < 15) {
            value += "864279031919439";
        }
        return value.substring(0, 15);
    }

    public static String getChannel(final Context context) {
        return getMetaValue(context, "APP_CHANNEL", "official");
    }

    /**
     * Returns def when the key is absent or holds a non-string value. It also returns def when the
     * lookup throws, for example when the manifest declares no meta-data and the bundle is null.
     * Exceptions are logged and swallowed.
     */
    public static String getMetaValue(final Context context, final String name, final String def) {
        try {
            final String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            final String meta = metaData.getString(name);
            if (meta != null) {
                return meta;
            }
        } catch (Exception e) {
            Logger.logError("fail to get meta value ,error = %s", e);
        }
        return def;
    }

    public static void setTransparentStatusBar(final Activity activity) {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        // These layout flags let content draw beneath the status bar while keeping insets stable.
        // They are set on every API level; only the colour handling below differs.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(visibility);
        // On API 21 and above the bar is painted transparent, on 19 and 20 it is made translucent,
        // and on older levels only the layout flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void pickImage(final Activity activity, final int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // 确保获取到的是我们可以打开的uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream. The
            // grant flags request read access, and persistable access on API 19 and above.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setType("image/*");

        // The chosen image's URI comes back to the activity's onActivityResult under the same
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivitySafely(final Context context, final Intent intent) {
        // A non-Activity context has no task to launch into, so NEW_TASK is required. Note that
        // the caller's intent is modified in place.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(final Context context, final Class activityClazz) {
        final Intent intent = new Intent(context, activityClazz);
        startActivitySafely(context, intent);
    }

    public static Drawable getSelectableBackground(final Context context) {
        // recycle() returns the TypedArray for reuse, so it must come after getDrawable. The
        // drawable can be null if the theme does not define the attribute.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        final Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    public static int getScreenWidth(final Context context) {
        // Width in pixels for the current configuration, so it changes with screen orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
