package com.selridor.silk.util.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Helper class for Glide.
 */
public final class GlideHelper {

  @NonNull
  public static GlideRequestManager getRequestManager(@NonNull Context context) {
    // The cast throws ClassCastException unless Glide.with returns a GlideRequestManager.
    return (GlideRequestManager) Glide.with(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // May return null; callers must check.
    return Glide.getPhotoCacheDir(context);
  }

}
