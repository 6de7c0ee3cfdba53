/*
 * Gives Glide loads a typed RequestBuilder, so chained calls keep returning GlideRequestBuilder
 * rather than the base builder. It pairs methods the same way as the options class: the load,
 * apply and clone overrides forward to named methods that call super and cast. placeholder is the
 * exception. It edits the builder's stored request options directly and makes sure they are a
 * GlideOptions before setting the placeholder on them.
 */
package com.selridor.silk.util.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Package-private, so only code in this package, such as the request manager, can create one.
   */
  GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    return cloneBuilder();
  }

  @CheckResult
  public GlideRequestBuilder<TranscodeType> cloneBuilder() {
    // Calls super.clone() explicitly, because clone() is overridden and would recurse.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * Object overload; a null model is passed to RequestBuilder.load unchanged.
   */
  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
    return loadObject(model);
  }

  /**
   * Needs its own String overload because load(String) is a separate overload in RequestBuilder
   * and would otherwise return the base type.
   */
  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> loadString(@Nullable String string) {
    return (GlideRequestBuilder<TranscodeType>) super.load(string);
  }

  @Override
  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
    return loadString(string);
  }

  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull RequestOptions options) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(options);
  }

  @Override
  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> apply(@NonNull RequestOptions options) {
    return applyOptions(options);
  }


  @CheckResult @NonNull
  public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // If getMutableOptions() already yields a GlideOptions it is used as is; otherwise a new
    // GlideOptions is built from requestOptions first.
    GlideOptions options =
        getMutableOptions() instanceof GlideOptions
            ? ((GlideOptions) getMutableOptions())
            : new GlideOptions().withOptions(requestOptions);
    // The result is stored back into requestOptions and this same builder is returned.
    requestOptions = options.withPlaceholder(resourceId);
    return this;
  }

}
