package com.selridor.silk.util.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.d_2;

import java.io.File;

/**
 * Helper class for Glide.
 */
public final class GlideHelper {

  @NonNull
  public static GlideRequestManager getRequestManager(@NonNull Context context) {
    // The cast throws ClassCastException unless d_2.c returns a GlideRequestManager.
    return (GlideRequestManager) d_2.c(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // May return null; callers must check.
    return d_2.a(context);
  }

}
