/*
 * Draws barCount rounded bars standing on the bottom padding. Their heights follow |sin(phase +
 * index)| while playing and stay at half the content height otherwise. Each draw advances phase by
 * 0.2, and while playing it posts message 1 after interval milliseconds; the handler turns that
 * message into invalidate, so drawing schedules its own next frame. setPlaying and setBarColor
 * invalidate to apply their change, and after playing is turned off the loop ends with the pending
 * message.
 */
package com.selridor.silk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.selridor.silk.R;

public class VoiceVisualizerView extends View {
    
    private final Paint   barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private       int     barCount;
    private       float   phase  = 0;
    private       boolean playing = false;
    private final int     interval;
    private final RectF   barRect = new RectF();
    /**
     * Bound to the looper of the thread that builds the view, so invalidate runs on that thread.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == 1) {
            invalidate();
            return true;
        }
        return false;
    });
    
    public VoiceVisualizerView(Context context) {
        this(context, null);
    }
    
    public VoiceVisualizerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public VoiceVisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceVisualizerView, 0, 0);
        barCount = typedArray.getInt(R.styleable.VoiceVisualizerView_vvv_count, 4);
        interval = typedArray.getInt(R.styleable.VoiceVisualizerView_vvv_interval, 100);
        playing = typedArray.getBoolean(R.styleable.VoiceVisualizerView_vvv_playing, false);
        setBarColor(typedArray.getColor(R.styleable.VoiceVisualizerView_vvv_color, Color.WHITE));
        typedArray.recycle();
    }
    
    private float barHeight(float maxHeight, int index) {
        // Adding the index offsets each bar by one radian, so neighbouring bars peak at different
        // times; heights range from 0 to maxHeight.
        return playing ? maxHeight * (float) Math.abs(Math.sin(phase + index)) : maxHeight / 2;
    }
    
    private void drawBars(Canvas canvas) {
        // barMargin divides by barCount - 1, so fewer than two bars are not drawn.
        if (barCount < 2) return;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        float startY = getHeight() - getPaddingBottom();
        // Gaps take 20% of the width and bars 80%: with 100 px of content and 4 bars, each gap is
        // 20/3, about 6.7 px, and each bar is 20 px, so the last bar ends exactly at the right
        // padding. The corner radius reuses the gap.
        float barMargin = contentWidth * 0.2f / (barCount - 1);
        float barWidth = contentWidth * 0.8f / barCount;
        for (int i = 0; i < barCount; i++) {
            float barHeight = barHeight(contentHeight, i);
            float startX = getPaddingLeft() + i * (barMargin + barWidth);
            barRect.set(startX, startY - barHeight, startX + barWidth, startY);
            canvas.drawRoundRect(barRect, barMargin, barMargin, barPaint);
        }
        phase += 0.2f;
        // hasMessages keeps extra draws from stacking a second pending frame.
        if (playing && !handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }
    
    public void setBarColor(@ColorInt int barColor) {
        barPaint.setColor(barColor);
        invalidate();
    }
    
    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }
}
