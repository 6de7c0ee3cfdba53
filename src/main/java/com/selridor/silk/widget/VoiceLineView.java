/*
 * Animates a voice level in one of two modes picked by the mode attribute: a centre line with
 * twenty layered sine waves, or a row of bars scrolling right. Each onDraw ends in refresh, which
 * invalidates again, so the view redraws continuously. In wave mode, pause stops this loop because
 * onDraw returns before refresh, and resume restarts it. setVolume sets targetHeight and active;
 * advanceWave or advanceScroll then grow amplitude toward the target in steps of height/30 and,
 * once it is reached, shrink it back to a floor of 10.
 */
package com.selridor.silk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selridor.silk.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    
    /**
     * The mode attribute is compared with these, so attribute values 0 and 1 select wave and bar
     * mode.
     */
    private final int      modeWave = 0;
    private final int      modeBar = 1;
    /**
     * A value other than modeWave or modeBar makes onDraw draw nothing and never schedule another
     * frame.
     */
    private       int      mode;
    private       int      lineColor = Color.BLACK;
    private       int      waveColor = Color.BLACK;
    private       float    lineHeight = 4;
    private       float    maxVolume = 100;
    /**
     * Radians subtracted inside the sine; each wave tick adds 1.5, which moves the waves sideways.
     */
    private       float    phase = 0;
    private       Paint    wavePaint;
    private       List<Rect> rects;
    private       Paint          linePaint;
    /**
     * Set by setVolume and cleared once amplitude reaches targetHeight, after which amplitude
     * decays.
     */
    private       boolean        active = false;
    private       float          curve = 1;
    /**
     * Envelope height in pixels; it is clamped back to 10 whenever a tick finds it at or below 10,
     * and bar mode treats exactly 10 as silence.
     */
    private       float          amplitude = 10;
    private       int            sensitivity = 4;
    private       int            sampleStep = 1;
    private       float          targetHeight = 1;
    private       long           scrollOffset = 50;
    private       float          rectWidth = 25;
    private       float          rectSpacing = 5;
    private       float          rectHeight = 4;
    private       long           lastUpdate = 0;
    private       int            updateInterval = 90;
    /**
     * Allocated only in wave mode; bar mode leaves it null, so drawWave must not run there.
     */
    private       List<Path>     wavePaths = null;
    private       boolean        running = true;
    
    /**
     * With no attributes, readAttributes keeps the field defaults and selects wave mode.
     */
    public VoiceLineView(Context context) {
        super(context);
        this.readAttributes(context, null);
    }
    
    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }
    
    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(context, attrs);
    }
    
    /**
     * Mode-specific attributes are read only for the selected mode, so for example a lineColor
     * given in bar mode is ignored.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceLineView);
        this.mode = attrArray.getInt(R.styleable.VoiceLineView_vlv_mode, this.modeWave);
        this.waveColor = attrArray.getColor(R.styleable.VoiceLineView_vlv_waveColor, Color.BLACK);
        this.maxVolume = attrArray.getFloat(R.styleable.VoiceLineView_vlv_maxVolume, 100);
        this.sensitivity = attrArray.getInt(R.styleable.VoiceLineView_vlv_sensitivity, this.sensitivity);
        if (this.mode == this.modeBar) {
            this.rectWidth = attrArray.getDimension(R.styleable.VoiceLineView_vlv_rectWidth, 25);
            this.rectSpacing = attrArray.getDimension(R.styleable.VoiceLineView_vlv_rectSpacing, 5);
            this.rectHeight = attrArray.getDimension(R.styleable.VoiceLineView_vlv_rectHeight, 4);
        } else if (this.mode == this.modeWave) {
            this.lineColor = attrArray.getColor(R.styleable.VoiceLineView_vlv_lineColor, Color.BLACK);
            this.lineHeight = attrArray.getDimension(R.styleable.VoiceLineView_vlv_lineHeight, 4);
            this.updateInterval = attrArray.getInt(R.styleable.VoiceLineView_vlv_updateInterval, this.updateInterval);
            this.sampleStep = attrArray.getInt(R.styleable.VoiceLineView_vlv_sampleStep, this.sampleStep);
            // Twenty paths, one per layered wave; the offset and alpha formulas in drawWave scale
            // with this count.
            this.wavePaths = new ArrayList<>(20);
            
            for(int i = 0; i < 20; ++i) {
                this.wavePaths.add(new Path());
            }
        }
        
        attrArray.recycle();
    }
    
    private void drawLine(Canvas canvas) {
        if (this.linePaint == null) {
            this.linePaint = new Paint();
            this.linePaint.setColor(this.lineColor);
            this.linePaint.setAntiAlias(true);
        }
        
        canvas.save();
        // getHeight() / 2 is integer division, so with odd heights the line sits half a pixel
        // high.
        canvas.drawRect(0.0F, this.getHeight() / 2 - this.lineHeight / 2.0F, this.getWidth(), this.getHeight() / 2 + this.lineHeight / 2.0F, this.linePaint);
        canvas.restore();
    }
    
    private void drawWave(Canvas canvas) {
        // Ticks are throttled by updateInterval, so frames between ticks redraw the same shape.
        this.advanceWave();
        if (this.wavePaint == null) {
            this.wavePaint = new Paint();
            this.wavePaint.setColor(this.waveColor);
            this.wavePaint.setAntiAlias(true);
            this.wavePaint.setStyle(Paint.Style.STROKE);
            this.wavePaint.setStrokeWidth(2);
        }
        
        canvas.save();
        
        for(int i = 0; i < this.wavePaths.size(); ++i) {
            this.wavePaths.get(i).reset();
            this.wavePaths.get(i).moveTo(this.getWidth(), this.getHeight() / 2);
        }
        
        // Each path is traced leftward from the right edge every sampleStep pixels; for width 400
        // the envelope at x = 100 is 4A * 0.25 * 0.75 = 0.75A and peaks at A at x = 200.
        for(float x = this.getWidth() - 1; x >= 0.0F; x -= this.sampleStep) {
            // parabolic envelope: zero at both edges, largest in the middle
            this.curve = 4.0F * this.amplitude * x / this.getWidth() - 4.0F * this.amplitude * x * x / this.getWidth() / this.getWidth();
            
            for(int n = 1; n <= this.wavePaths.size(); ++n) {
                // Path n is shifted by 1.22^n degrees and scaled by (2n - 15) / 20 about the
                // centre, so n = 1 gives -0.65 times the curve (flipped) and n = 20 gives 1.25
                // times, fanning the waves apart.
                float y = this.curve * (float)Math.sin((x - Math.pow(1.22D, n)) * Math.PI / 180.0D - this.phase);
                this.wavePaths.get(n - 1).lineTo(x, n * 2.0F * y / this.wavePaths.size() - y * 15.0F / this.wavePaths.size() + this.getHeight() / 2);
            }
        }
        
        for(int index = 0; index < this.wavePaths.size(); ++index) {
            int alpha;
            // The last path is opaque; index i otherwise gets i * 130 / 20, so index 0 gets 0 and
            // is skipped, index 1 gets 6 and index 18 gets 117.
            if (index == this.wavePaths.size() - 1) {
                alpha = 255;
            } else {
                alpha = index * 130 / this.wavePaths.size();
            }
            
            this.wavePaint.setAlpha(alpha);
            if (this.wavePaint.getAlpha() > 0) {
                canvas.drawPath(this.wavePaths.get(index), this.wavePaint);
            }
        }
        
        canvas.restore();
    }
    
    private void drawRects(Canvas canvas) {
        if (this.wavePaint == null) {
            this.wavePaint = new Paint();
            this.wavePaint.setColor(this.waveColor);
            this.wavePaint.setAntiAlias(true);
            this.wavePaint.setStyle(Paint.Style.STROKE);
            this.wavePaint.setStrokeWidth(2);
        }
        
        if (this.rects == null) {
            this.rects = new LinkedList<>();
        }
        
        // scrollOffset grows by 6 per frame, so this residue test fires once per rectSpacing +
        // rectWidth pixels of scroll when that pitch is at least 6; with the defaults (pitch 30,
        // start 50), bars are added at 62, 92, 122 and so on.
        if (this.scrollOffset % (int)(this.rectSpacing + this.rectWidth) < 6L) {
            // After the translate by scrollOffset, the left edge lands at -rectWidth - 10 +
            // scrollOffset % pitch, just off the left side; the height is rectHeight plus
            // amplitude, or rectHeight alone when amplitude is exactly 10.
            Rect rect = new Rect((int)(-this.rectWidth - 10.0F - this.scrollOffset + this.scrollOffset % (int)(this.rectSpacing + this.rectWidth)), (int)(this.getHeight() / 2 - this.rectHeight / 2.0F - (this.amplitude == 10.0F?0.0F:this.amplitude / 2.0F)), (int)(-10L - this.scrollOffset + this.scrollOffset % (int)(this.rectSpacing + this.rectWidth)), (int)(this.getHeight() / 2 + this.rectHeight / 2.0F + (this.amplitude == 10.0F?0.0F:this.amplitude / 2.0F)));
            // Dropping the oldest before adding bounds the list; with width 300 and pitch 30 the
            // limit is 12, so it settles at 13 rects.
            if (this.rects.size() > this.getWidth() / (this.rectSpacing + this.rectWidth) + 2.0F) {
                this.rects.remove(0);
            }
            
            this.rects.add(rect);
        }
        
        // The stored rects never change; this translation alone moves them 6 pixels right per
        // frame.
        canvas.translate(this.scrollOffset, 0.0F);
        
        for(int i = this.rects.size() - 1; i >= 0; --i) {
            canvas.drawRect(this.rects.get(i), this.wavePaint);
        }
        
        // Runs every frame, so bar heights are not throttled by updateInterval.
        this.advanceScroll();
    }
    
    private void advanceWave() {
        // lastUpdate of 0 lets the first call tick at once.
        if (this.lastUpdate == 0L || System.currentTimeMillis() - this.lastUpdate > this.updateInterval) {
            this.lastUpdate = System.currentTimeMillis();
            this.phase += 1.5F;
            if (this.amplitude < this.targetHeight && this.active) {
                // Integer division: a 200-pixel view steps by 6, and a view under 30 pixels tall
                // never grows.
                this.amplitude += this.getHeight() / 30;
            } else {
                this.active = false;
                // The floor is checked before shrinking, so amplitude can drop below 10 for one
                // tick before being clamped.
                if (this.amplitude <= 10.0F) {
                    this.amplitude = 10.0F;
                    return;
                }
                
                // Matters only when height / 30 exceeds 10, that is, heights of 330 or more;
                // amplitudes between 10 and that step then shrink by half a step.
                if (this.amplitude < this.getHeight() / 30) {
                    this.amplitude -= this.getHeight() / 60;
                } else {
                    this.amplitude -= this.getHeight() / 30;
                }
            }
        }
        
    }
    
    /**
     * The same ramp as advanceWave, without the time check, plus the 6-pixel scroll step.
     */
    private void advanceScroll() {
        this.scrollOffset += 6L;
        if (this.amplitude < this.targetHeight && this.active) {
            this.amplitude += this.getHeight() / 30;
        } else {
            this.active = false;
            if (this.amplitude <= 10.0F) {
                this.amplitude = 10.0F;
                return;
            }
            
            if (this.amplitude < this.getHeight() / 30) {
                this.amplitude -= this.getHeight() / 60;
            } else {
                this.amplitude -= this.getHeight() / 30;
            }
        }
        
    }
    
    /**
     * Only wave mode checks running; bars keep scrolling after pause.
     */
    public void pause() {
        this.running = false;
    }
    
    public void resume() {
        this.running = true;
        this.refresh();
    }
    
    public void refresh() {
        if (this.mode == this.modeBar) {
            // Bars redraw about every 30 ms; waves redraw on the next frame, with their motion
            // paced by updateInterval.
            this.postInvalidateDelayed(30L);
        } else if (this.mode == this.modeWave) {
            this.invalidate();
        }
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mode == this.modeBar) {
            this.drawRects(canvas);
        } else if (this.mode == this.modeWave) {
            this.drawLine(canvas);
            if (!this.running) {
                return;
            }
            
            this.drawWave(canvas);
        }
        
        this.refresh();
    }
    
    public void setVolume(int volume) {
        // With the defaults 100 and 4, only volumes above 16 count, and quieter ones leave the
        // previous target. The target is half the height scaled by volume / maxVolume: volume 50
        // on a 200-pixel view gives 50. getHeight() * volume / 2 is integer arithmetic before the
        // float division.
        if (volume > this.maxVolume * this.sensitivity / 25.0F) {
            this.active = true;
            this.targetHeight = this.getHeight() * volume / 2 / this.maxVolume;
        }
        
    }
}
