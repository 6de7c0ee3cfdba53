/*
 * Makes each fluent RequestOptions setter hand back a GlideOptions instead of the base type. Each
 * setting comes as a pair. A final method calls the matching RequestOptions method through super
 * and casts the result, and an override of that base method just forwards to the final one.
 * Because of this forwarding, code that holds only a RequestOptions reference still gets a
 * GlideOptions from any chained call. The casts succeed only while the superclass returns this
 * object or a clone of it, since both are GlideOptions.
 */
package com.selridor.silk.util.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Declares no fields of its own, so all state lives in RequestOptions and the subclass adds only
 * return types.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  @CheckResult
  public final GlideOptions cloneOptions() {
    // Must call super explicitly, because calling clone() here would dispatch back to the override
    // and recurse forever.
    return (GlideOptions) super.clone();
  }

  @Override
  @CheckResult
  public RequestOptions clone() {
    // Forwards to the typed method so that callers holding a RequestOptions still get a
    // GlideOptions back.
    return cloneOptions();
  }

  /**
   * Applies RequestOptions.dontAnimate and returns the result typed as GlideOptions; the
   * dontAnimate override below funnels into here, so both names end in the same super call.
   */
  @CheckResult
  @NonNull
  public final GlideOptions cloneDontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions dontAnimate() {
    return cloneDontAnimate();
  }

  @CheckResult
  @NonNull
  public final GlideOptions cloneDontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions dontTransform() {
    return cloneDontTransform();
  }

  /**
   * Delegates to RequestOptions.lock; because the lock override calls back here, locking through
   * either name reaches this one super call.
   */
  @CheckResult
  @NonNull
  public final GlideOptions cloneLocked() {
    return (GlideOptions) super.lock();
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions lock() {
    return cloneLocked();
  }

  @NonNull
  public final GlideOptions cloneUnlocked() {
    return (GlideOptions) super.autoClone();
  }

  @Override
  @NonNull
  public RequestOptions autoClone() {
    return cloneUnlocked();
  }

  /**
   * Calls RequestOptions.optionalFitCenter and casts the result; the optionalFitCenter override
   * routes here as well.
   */
  @NonNull
  public final GlideOptions cloneDefault2() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  @NonNull
  public RequestOptions optionalFitCenter() {
    return cloneDefault2();
  }

  /**
   * The 0 to 1 range is a lint annotation only; this method passes the value through with no
   * runtime check of its own.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return withSizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withPlaceholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions placeholder(@DrawableRes int resourceId) {
    return withPlaceholder(resourceId);
  }

  /**
   * Width and height go to RequestOptions.override unchanged; zero or negative sizes are not
   * checked here.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withOverrideSize(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions override(int width, int height) {
    return withOverrideSize(width, height);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withPriority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions priority(@NonNull Priority priority) {
    return withPriority(priority);
  }

  /**
   * Generic over the option's value type, so the compiler ties the value to its option; for
   * example, an Option<Boolean> only accepts a Boolean.
   */
  @CheckResult
  @NonNull
  public final <T> GlideOptions withOption(@NonNull Option<T> option, @NonNull T value) {
    return (GlideOptions) super.set(option, value);
  }

  @Override
  @CheckResult @NonNull
  public <T> RequestOptions set(@NonNull Option<T> option, @NonNull T value) {
    return withOption(option, value);
  }

  /**
   * Only Bitmap transformations are accepted, matching the single-argument transform it overrides.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return withTransformation(transformation);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return withDownsampleStrategy(strategy);
  }

  /**
   * The argument may be any RequestOptions, including one that is not a GlideOptions; the result
   * is still cast to GlideOptions.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withOptions(@NonNull RequestOptions options) {
    return (GlideOptions) super.apply(options);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions apply(@NonNull RequestOptions options) {
    return withOptions(options);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withSkipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return withSkipMemoryCache(skipMemoryCache);
  }

  /**
   * The signature key is handed to RequestOptions.signature as given; this class adds nothing to
   * it.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withSignature(@NonNull Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions signature(@NonNull Key signature) {
    return withSignature(signature);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return withDiskCacheStrategy(diskCacheStrategy);
  }

  /**
   * Class<?> accepts any resource class; it reaches RequestOptions.decode unchanged and the result
   * is cast like the rest.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withResourceClass(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions decode(@NonNull Class<?> resourceClass) {
    return withResourceClass(resourceClass);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @Override
  @CheckResult @NonNull
  public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
  }

}
