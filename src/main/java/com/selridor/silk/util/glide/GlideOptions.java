package com.selridor.silk.util.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.e;

/**
 * Each override below forwards to a typed method, which calls the superclass version and casts the
 * result. This lets chained calls keep the GlideOptions type. Every cast throws ClassCastException
 * if the superclass returns an instance of another class.
 */
public final class GlideOptions extends e implements Cloneable {

  @CheckResult
  public final GlideOptions cloneOptions() {
    // Must call super explicitly, because calling a() here would dispatch back to the override and
    // recurse forever.
    return (GlideOptions) super.a();
  }

  @Override
  @CheckResult
  public e a() {
    // Forwards to the typed method so that callers holding an e still get a GlideOptions back.
    return cloneOptions();
  }

  @CheckResult
  @NonNull
  public final GlideOptions cloneDontAnimate() {
    return (GlideOptions) super.d();
  }

  @Override
  @CheckResult @NonNull
  public e d() {
    return cloneDontAnimate();
  }

  @CheckResult
  @NonNull
  public final GlideOptions cloneDontTransform() {
    return (GlideOptions) super.e();
  }

  @Override
  @CheckResult @NonNull
  public e e() {
    return cloneDontTransform();
  }

  @CheckResult
  @NonNull
  public final GlideOptions cloneLocked() {
    return (GlideOptions) super.f();
  }

  @Override
  @CheckResult @NonNull
  public e f() {
    return cloneLocked();
  }

  @NonNull
  public final GlideOptions cloneUnlocked() {
    return (GlideOptions) super.g();
  }

  @Override
  @NonNull
  public e g() {
    return cloneUnlocked();
  }

  @NonNull
  public final GlideOptions cloneDefault2() {
    return (GlideOptions) super.h();
  }

  @Override
  @NonNull
  public e h() {
    return cloneDefault2();
  }

  /**
   * Per the annotation, only 0.0 to 1.0 is accepted.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideOptions) super.a(sizeMultiplier);
  }

  @Override
  @CheckResult @NonNull
  public e a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return withSizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withPlaceholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.a(resourceId);
  }

  @Override
  @CheckResult @NonNull
  public e a(@DrawableRes int resourceId) {
    return withPlaceholder(resourceId);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withOverrideSize(int width, int height) {
    return (GlideOptions) super.a(width, height);
  }

  @Override
  @CheckResult @NonNull
  public e a(int width, int height) {
    return withOverrideSize(width, height);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withPriority(@NonNull Priority priority) {
    return (GlideOptions) super.a(priority);
  }

  @Override
  @CheckResult @NonNull
  public e a(@NonNull Priority priority) {
    return withPriority(priority);
  }

  @CheckResult
  @NonNull
  public final <T> GlideOptions withOption(@NonNull com.bumptech.glide.load.d<T> option, @NonNull T value) {
    return (GlideOptions) super.a(option, value);
  }

  @Override
  @CheckResult @NonNull
  public <T> e a(@NonNull com.bumptech.glide.load.d<T> option, @NonNull T value) {
    return withOption(option, value);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withTransformation(@NonNull h<Bitmap> transformation) {
    return (GlideOptions) super.a(transformation);
  }

  @Override
  @CheckResult @NonNull
  public e a(@NonNull h<Bitmap> transformation) {
    return withTransformation(transformation);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.a(strategy);
  }

  @Override
  @CheckResult @NonNull
  public e a(@NonNull DownsampleStrategy strategy) {
    return withDownsampleStrategy(strategy);
  }

  /**
   * The argument may be any e, including one that is not a GlideOptions; the result is still cast
   * to GlideOptions.
   */
  @CheckResult
  @NonNull
  public final GlideOptions withOptions(@NonNull e options) {
    return (GlideOptions) super.a(options);
  }

  @Override
  @CheckResult @NonNull
  public e a(@NonNull e options) {
    return withOptions(options);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withSkipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.a(skipMemoryCache);
  }

  @Override
  @CheckResult @NonNull
  public e a(boolean skipMemoryCache) {
    return withSkipMemoryCache(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withSignature(@NonNull com.bumptech.glide.load.c signature) {
    return (GlideOptions) super.b(signature);
  }

  @Override
  @CheckResult @NonNull
  public e b(@NonNull com.bumptech.glide.load.c signature) {
    return withSignature(signature);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h diskCacheStrategy) {
    return (GlideOptions) super.b(diskCacheStrategy);
  }

  @Override
  @CheckResult @NonNull
  public e b(@NonNull com.bumptech.glide.load.engine.h diskCacheStrategy) {
    return withDiskCacheStrategy(diskCacheStrategy);
  }

  @CheckResult
  @NonNull
  public final GlideOptions withResourceClass(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.b(resourceClass);
  }

  @Override
  @CheckResult @NonNull
  public e b(@NonNull Class<?> resourceClass) {
    return withResourceClass(resourceClass);
  }

  /**
   * Returns cloneOptions() instead of Object.clone(), which is why the super-clone lint warning is
   * suppressed.
   */
  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public Object clone() {
    return cloneOptions();
  }

  @CheckResult
  @NonNull
  public final GlideOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideOptions) super.b(onlyRetrieveFromCache);
  }

  @Override
  @CheckResult @NonNull
  public e b(boolean onlyRetrieveFromCache) {
    return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
  }

}
