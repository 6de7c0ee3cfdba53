/*
 * Hands out GlideRequestBuilder instances and keeps its default options as GlideOptions.
 * setRequestOptions wraps any plain RequestOptions in a new GlideOptions before storing it. asType
 * builds builders directly, while load, asBitmap and asDrawable cast what RequestManager returns.
 * Those casts succeed only if the superclass builds its builders through the overridden as.
 */
package com.selridor.silk.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

  public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions options) {
    // An options object that is already a GlideOptions is stored as is; any other is merged into a
    // fresh GlideOptions through withOptions, so the stored default is always that type.
    RequestOptions applyOptions = (options instanceof GlideOptions)
        ? options
        : new GlideOptions().withOptions(options);
    super.setRequestOptions(applyOptions);
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @Override
  @CheckResult @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return loadString(string);
  }

  /**
   * Builds the builder directly from glide and context, so the result is always a
   * GlideRequestBuilder.
   */
  @CheckResult @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  @CheckResult @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    return asType(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Bitmap> asBitmap() {
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  @CheckResult @NonNull
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

}
