package com.selridor.silk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.selridor.silk.R;
import com.selridor.silk.util.AndroidUtils;

/**
 * A widget, which adds a red badge on the right-top corner of the image.
 */
public class BadgeImageView extends AppCompatImageView {

  private boolean showBadge = false;
  private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float badgeRadius;

  public BadgeImageView(Context context) {
    this(context, null);
  }

  public BadgeImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    badgePaint.setColor(ContextCompat.getColor(context, R.color.red_primary));
    // The radius is 4 dp, converted once at construction.
    badgeRadius = AndroidUtils.dpToPx(context, 4);
  }

  private void drawBadge(Canvas canvas) {
    // The centre sits one radius in from the right and top edges, so the dot touches both. With
    // width 100 and radius 12 px, the centre is (88, 12).
    canvas.drawCircle(getWidth() - badgeRadius, badgeRadius, badgeRadius, badgePaint);
  }

  /**
   * Show the badge on the view.
   *
   * @param show true to show the badge on the view, false otherwise.
   */
  public void setShowBadge(boolean show) {
    // Redraws only when the state actually changes. postInvalidate also allows calls from a non-UI
    // thread.
    if (showBadge != show) {
      showBadge = show;
      postInvalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Drawn after super so the dot sits on top of the image. It is also drawn in edit mode so
    // layout previews show it.
    if (showBadge || isInEditMode()) {
      drawBadge(canvas);
    }
  }

}
