/*
 * Animates a set of square child views that slide across the layout, each starting a little later
 * than the one before, and repeats until stopped. Each measure pass creates any missing bars, sets
 * the measured width as each bar's base position and builds the looping animator once. A bar's x
 * is that base scaled by an animated 0 to 1 factor. The loop restarts whenever it ends unless
 * cancel was called, which happens on detach or when the window becomes GONE.
 */
package com.selridor.silk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * An indeterminate progress layout with sliding blobs.
 */
public class ProgressLayout extends FrameLayout {

  private int barCount;
  private Drawable barBackground;
  private int barSize;

  private AnimatedView[] bars;

  private LoopAnimatorListener loopAnimator;

  private void startLoop() {
    if (loopAnimator != null) {
      loopAnimator.start();
    }
  }

  /**
   * Runs on every measure pass; bars and the animator are built only on the first call, and later
   * calls only update base positions that changed.
   */
  private void layoutBars(int width) {
    if (bars == null) {
      bars = new AnimatedView[barCount];
    }
    for (int i = 0; i < bars.length; i++) {
      if (bars[i] == null) {
        AnimatedView view = new AnimatedView(getContext());
        view.setBackgroundDrawable(barBackground);
        view.setXFactor(-1);
        addView(view, barSize, barSize);
        bars[i] = view;
      }

      if (bars[i].getBaseX() == width) {
        continue;
      }
      bars[i].setBaseX(width);
    }
    if (loopAnimator == null) {
      loopAnimator = new LoopAnimatorListener(createAnimators());
    }
  }

  private void stopLoop() {
    if (loopAnimator != null) {
      loopAnimator.cancel();
    }
  }

  private Animator[] createAnimators() {
    Animator[] animators = new Animator[barCount];
    // Start delays stagger the bars by 150 ms: with 3 bars they start at 0, 150 and 300 ms, so one
    // pass of the set lasts 1800 ms.
    for (int i = 0; i < bars.length; i++) {
      Animator animator = ObjectAnimator.ofFloat(bars[i], "xFactor", 0, 1);
      animator.setDuration(1500);
      animator.setInterpolator(new CircleInterpolator());
      animator.setStartDelay(i * 150);
      animators[i] = animator;
    }

    return animators;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopLoop();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // startLoop must follow layoutBars, since the animator exists only after layoutBars has run;
    // start is ignored while the set is still running.
    layoutBars(getMeasuredWidth());
    startLoop();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    if (visibility == VISIBLE) {
      startLoop();
    } else if (visibility == GONE) {
      stopLoop();
    }
  }

  public ProgressLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private static class LoopAnimatorListener extends AnimatorListenerAdapter {

    private boolean cancelled = false;
    private final AnimatorSet animatorSet = new AnimatorSet();

    LoopAnimatorListener(Animator[] animators) {
      animatorSet.playTogether(animators);
      animatorSet.addListener(this);
    }

    private void restartAnimation() {
      cancelled = false;
      animatorSet.start();
    }

    void start() {
      if (animatorSet.isRunning()) {
        return;
      }
      restartAnimation();
    }

    void cancel() {
      // The flag must be set before cancel, because AnimatorSet.cancel also fires onAnimationEnd,
      // which would otherwise restart the set.
      cancelled = true;
      animatorSet.cancel();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
      if (!cancelled) {
        restartAnimation();
      }
    }
  }

  private static class AnimatedView extends View {

    private int baseX;

    public AnimatedView(Context context) {
      super(context);
    }

    public int getBaseX() {
      return baseX;
    }

    public void setBaseX(int baseX) {
      this.baseX = baseX;
    }

    @Keep
    public void setXFactor(float xFactor) {
      setX(baseX * xFactor);
    }
  }

  private static class CircleInterpolator implements Interpolator {

    private static double exponent = 0.5;

    /**
     * Mirrors square-root curves around 0.5: t = 0.25 gives about 0.354, t = 0.5 gives 0.5 and t =
     * 0.75 about 0.646, so bars move fast near the edges and slowly through the middle.
     */
    @Override
    public float getInterpolation(float t) {
      if (t < 0.5) {
        return (float) Math.pow(t * 2, exponent) * 0.5f;
      }
      return (float) Math.pow(((1 - t) * 2), exponent) * -0.5f + 1.0f;
    }
  }

}
