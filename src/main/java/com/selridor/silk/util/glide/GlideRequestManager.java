package com.selridor.silk.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.d_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.request.e;

public class GlideRequestManager extends h {

  public GlideRequestManager(@NonNull d_2 glide, @NonNull com.bumptech.glide.c.h lifecycle, @NonNull m treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void a(@NonNull e options) {
    // Options that are not already a GlideOptions are wrapped in a new one, so super always
    // receives a GlideOptions.
    e applyOptions = (options instanceof GlideOptions)
        ? options
        : new GlideOptions().withOptions(options);
    super.a(applyOptions);
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.a(string);
  }

  @Override
  @CheckResult @NonNull
  public g_2 a(@Nullable String string) {
    return loadString(string);
  }

  /**
   * Builds the builder directly from a and b, so the result is always a GlideRequestBuilder.
   */
  @CheckResult @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  @Override
  @CheckResult @NonNull
  public g_2 a(@NonNull Class resourceClass) {
    return asType(resourceClass);
  }

  @Override
  @CheckResult @NonNull
  public g_2 f() {
    return asBitmap();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Bitmap> asBitmap() {
    return (GlideRequestBuilder<Bitmap>) super.f();
  }

  @Override
  @CheckResult @NonNull
  public g_2 g() {
    return asDrawable();
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.g();
  }

}
