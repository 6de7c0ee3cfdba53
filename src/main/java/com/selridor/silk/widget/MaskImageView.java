/*
 * Draws the drawable into an offscreen layer and masks it with a bitmap from the subclass's
 * createMask, using DST_IN so image pixels survive only where the mask is opaque. The mask is
 * built on the first draw, cached, and rebuilt after clearMask recycles it.
 */
package com.selridor.silk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.selridor.silk.util.Logger;

public abstract class MaskImageView extends AppCompatImageView {
    
    private final Paint maskPaint = new Paint();
    private Bitmap maskBitmap;
    
    public MaskImageView(Context context) {
        this(context, null);
    }
    
    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setFilterBitmap(false);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
    
    public void clearMask() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        try {
            // The layer confines DST_IN to the drawable, so the mask does not erase what is
            // already on the canvas beneath this view.
            canvas.saveLayer(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
            drawable.draw(canvas);
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                maskBitmap = createMask();
            }
            if (maskBitmap != null) {
                canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, maskPaint);
            }
            canvas.restore();
        } catch (Exception e) {
            Logger.logDebug("Attempting to draw with recycled bitmap.");
            // Undoes the saveLayer if drawing failed partway.
            canvas.restoreToCount(saveCount);
        }
    }
    
    /**
     * May return null; the image then draws unmasked and creation is retried on the next draw.
     */
    public abstract Bitmap createMask();
}
