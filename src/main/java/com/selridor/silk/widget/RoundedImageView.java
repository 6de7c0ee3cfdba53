/*
 * Supplies MaskImageView with a mask bitmap, chosen by the riv_shape attribute: either an oval
 * filling the view or a rectangle with separately sized rounded corners. Corner radii come from
 * XML or from setRadius and setCornerRadii, which call clearMask after storing the new values.
 */
package com.selridor.silk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selridor.silk.R;

/** Displays a rounded image. */
public class RoundedImageView extends MaskImageView {

  private static final int TYPE_ROUND = 0;
  private static final int TYPE_ROUND_RECT = 1;

  private int topLeftRadius;
  private int topRightRadius;
  private int bottomRightRadius;
  private int bottomLeftRadius;
  private int shapeType = 0;
  private float[] radii = null;

  public RoundedImageView(Context context) {
    this(context, null);
  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
    // Shape defaults to TYPE_ROUND, the oval; any value other than 0 or 1 falls to the default
    // case in createMask and leaves the mask bitmap fully transparent.
    shapeType = a.getInt(R.styleable.RoundedImageView_riv_shape, TYPE_ROUND);
    // riv_radius is read first and applied to all four corners, and each per-corner attribute then
    // uses that value as its default. For example, riv_radius=8dp with riv_topLeftRadius=0 rounds
    // every corner but the top left.
    int radius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_radius, topLeftRadius);
    setRadius(radius);
    topLeftRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_topLeftRadius, topLeftRadius);
    topRightRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_topRightRadius, topRightRadius);
    bottomLeftRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_bottomLeftRadius, bottomLeftRadius);
    bottomRightRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_bottomRightRadius, bottomRightRadius);
    a.recycle();
  }

  private void drawRoundRect(Canvas canvas, Paint paint) {
    Path path = new Path();
    RectF rect = new RectF(0, 0, getWidth(), getHeight());
    path.addRoundRect(rect, getRadiusArray(), Path.Direction.CW);
    canvas.drawPath(path, paint);
  }

  private void drawOvalShape(Canvas canvas, Paint paint) {
    RectF rectf = new RectF(0, 0, getWidth(), getHeight());
    canvas.drawOval(rectf, paint);
  }

  /**
   * Path.addRoundRect takes an x and y radius per corner, in the order top-left, top-right,
   * bottom-right, bottom-left, so each radius is written twice for circular corners; the array is
   * reused and refilled on each call.
   */
  private float[] getRadiusArray() {
    if (radii == null) {
      radii = new float[8];
    }
    radii[0] = topLeftRadius;
    radii[1] = topLeftRadius;

    radii[2] = topRightRadius;
    radii[3] = topRightRadius;

    radii[4] = bottomRightRadius;
    radii[5] = bottomRightRadius;

    radii[6] = bottomLeftRadius;
    radii[7] = bottomLeftRadius;
    return radii;
  }

  /**
   * Set the corner radii for each corner
   *
   * @param tl top left radius
   * @param tr top right radius
   * @param bl bottom left radius
   * @param br bottom right radius
   */
  public void setCornerRadii(int tl, int tr, int bl, int br) {
    this.topLeftRadius = tl;
    this.topRightRadius = tr;
    this.bottomLeftRadius = bl;
    this.bottomRightRadius = br;
    this.radii = null;
    clearMask();
  }

  @Override
  public Bitmap createMask() {
    // getWidth and getHeight must both be above zero here, since Bitmap.createBitmap rejects zero
    // sizes.
    Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

    Canvas output = new Canvas(mask);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xFF000000);
    switch (shapeType) {
    case TYPE_ROUND:
      drawOvalShape(output, paint);
      break;
    case TYPE_ROUND_RECT:
      drawRoundRect(output, paint);
      break;
    default:
      break;
    }

    return mask;
  }

  /**
   * Set the same radius for all four corners
   */
  public void setRadius(int radius) {
    setCornerRadii(radius, radius, radius, radius);
  }
}
