package com.selridor.silk.util.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.request.e;

/**
 * Each override forwards to a typed method that casts the superclass result, so chained calls keep
 * the GlideRequestBuilder type. A superclass result of another class makes the cast throw.
 */
public class GlideRequestBuilder<TranscodeType> extends g_2<TranscodeType> implements Cloneable {

  GlideRequestBuilder(@NonNull d_2 glide, @NonNull h requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  public g_2 b() {
    return cloneBuilder();
  }

  @CheckResult
  public GlideRequestBuilder<TranscodeType> cloneBuilder() {
    // Calls super.b() explicitly, because b() is overridden and would recurse.
    return (GlideRequestBuilder<TranscodeType>) super.b();
  }

  @Override
  @CheckResult
  public Object clone() {
    return cloneBuilder();
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.a(model);
  }

  @Override
  @CheckResult @NonNull
  public g_2 a(@Nullable Object model) {
    return loadObject(model);
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> loadString(@Nullable String string) {
    return (GlideRequestBuilder<TranscodeType>) super.a(string);
  }

  @Override
  @CheckResult @NonNull
  public g_2 a(@Nullable String string) {
    return loadString(string);
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull e options) {
    return (GlideRequestBuilder<TranscodeType>) super.a(options);
  }

  @Override
  @CheckResult @NonNull
  public g_2 a(@NonNull e options) {
    return applyOptions(options);
  }


  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // If a() already yields a GlideOptions it is used as is; otherwise a new GlideOptions is built
    // from b first.
    GlideOptions requestOptions =
        a() instanceof GlideOptions
            ? ((GlideOptions) a())
            : new GlideOptions().withOptions(b);
    // The result is stored back into b and this same builder is returned.
    b = requestOptions.withPlaceholder(resourceId);
    return this;
  }

}
