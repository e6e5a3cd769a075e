/*
 * Draws a rim circle and, while spinning, a turning arc whose length follows a time-based cosine.
 * The constructor reads the XML attributes over dp defaults and sets up the two paints.
 * onSizeChanged fits circleBounds into the padded area. onDraw moves the angle on by the time
 * since the last frame and calls invalidate for the next one, so the animation runs only while
 * isSpinning is true.
 */
package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.almevia.voicemessaging.R;

/**
 * A spinning wheel: an arc that turns around a thin rim while it grows and shrinks, for "please
 * wait". From XML it takes (all optional) progressIndeterminate (spin at once), barColor, rimColor,
 * barWidth, rimWidth, circleRadius, fillRadius (use all the room the view has instead of
 * circleRadius), spinSpeed (turns per second) and barSpinCycleTime (ms for the arc to grow and
 * shrink once).
 */
public class ProgressWheel extends View {

    /**
     * Limits of the arc's sweep in degrees: it never shrinks below 16 or grows past 270.
     */
    private static final float MIN_SWEEP = 16f;
    private static final float MAX_SWEEP = 270f;

    /**
     * The default bar is black with alpha 0xAA. The default rim has alpha 0, so onDraw skips it
     * unless a colour is set.
     */
    private int barColor = 0xAA000000;
    private int rimColor = 0x00FFFFFF;
    private int barWidth;
    private int rimWidth;
    private int circleRadius;
    private boolean fillRadius = false;
    /**
     * Turns per second: 0.64 is 0.64 × 360 ≈ 230 degrees per second.
     */
    private float spinSpeed = 0.64f;
    /**
     * Milliseconds for the arc to grow from MIN_SWEEP to MAX_SWEEP; shrinking back takes the same
     * time again.
     */
    private int barSpinCycleTime = 460;

    private boolean isSpinning = false;
    /**
     * spinStartTime anchors the phase of the sweep; lastDrawTime marks the previous frame, for the
     * rotation step.
     */
    private long spinStartTime;
    private long lastDrawTime;
    private float startAngle = 0f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults in dp are set before the attributes are read, so any attribute left out keeps
        // its default.
        barWidth = dp(4);
        rimWidth = dp(4);
        circleRadius = dp(28);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        try {
            barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
            rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
            barWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, barWidth);
            rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, rimWidth);
            circleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_circleRadius, circleRadius);
            fillRadius = a.getBoolean(R.styleable.ProgressWheel_fillRadius, fillRadius);
            spinSpeed = a.getFloat(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
            barSpinCycleTime = a.getInt(R.styleable.ProgressWheel_barSpinCycleTime, barSpinCycleTime);
            if (a.getBoolean(R.styleable.ProgressWheel_progressIndeterminate, false)) {
                spin();
            }
        } finally {
            // A TypedArray must be recycled after use; finally does this even if reading throws.
            a.recycle();
        }
        setupPaints();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        setupPaints();
        invalidate();
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        // Refits the bounds at the current size at once; requestLayout lets onMeasure pick a size
        // for the new radius.
        setupBounds(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public boolean isSpinning() {
        return isSpinning;
    }

    public void spin() {
        spinStartTime = SystemClock.uptimeMillis();
        lastDrawTime = spinStartTime;
        isSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        isSpinning = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the circle plus the wider stroke, half on each side. Example: a 28 dp radius
        // and 4 dp strokes give 60 dp, before padding.
        int size = 2 * circleRadius + Math.max(barWidth, rimWidth);
        // resolveSize keeps this size unless the parent's spec is exact or caps it lower.
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBounds(w, h);
    }

    private void setupBounds(int width, int height) {
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(barWidth, rimWidth);
        // Half the shorter inner side, less half the stroke, so the stroke stays inside the view.
        // Example: a 100×80 inner area with an 8 px stroke gives radius 36.
        float radius = Math.min(innerWidth, innerHeight) / 2f - stroke / 2f;
        if (!fillRadius) {
            // Without fillRadius the radius is also capped at circleRadius; the circle stays
            // centred in the padded area either way.
            radius = Math.min(radius, circleRadius);
        }
        float centreX = getPaddingLeft() + innerWidth / 2f;
        float centreY = getPaddingTop() + innerHeight / 2f;
        circleBounds.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
    }

    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(rimColor);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rim is drawn even when the wheel is not spinning. It is skipped when its width is
        // zero or its colour is fully transparent.
        if (rimWidth > 0 && Color.alpha(rimColor) > 0) {
            canvas.drawArc(circleBounds, 0f, 360f, false, rimPaint);
        }
        if (!isSpinning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Advances by elapsed time, not by frame count, so the speed holds when frames are
        // dropped. Example: 16 ms at 0.64 turns/s adds 16 × 0.64 × 0.36 ≈ 3.7 degrees.
        startAngle = (startAngle + (now - lastDrawTime) * spinSpeed * 360f / 1000f) % 360f;
        lastDrawTime = now;

        // The arc grows and shrinks once per cycle, following half a cosine each way.
        float sweep = MIN_SWEEP;
        if (barSpinCycleTime > 0) {
            // phase runs from 0 to 2 over two cycle times. The sweep is MIN_SWEEP at 0, MAX_SWEEP
            // at 1 and MIN_SWEEP again at 2. Example: 230 ms into a 460 ms cycle gives phase 0.5,
            // so the sweep is 16 + 254 × 0.5 = 143 degrees.
            double phase = ((now - spinStartTime) % (2L * barSpinCycleTime)) / (double) barSpinCycleTime;
            sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * (float) ((1 - Math.cos(Math.PI * phase)) / 2);
        }
        // Subtracting 90 moves angle 0 from the right-hand side to the top of the circle.
        canvas.drawArc(circleBounds, startAngle - 90f, sweep, false, barPaint);
        // Requests the next frame. The loop ends once isSpinning is false and onDraw returns
        // early.
        invalidate();
    }

    private int dp(float value) {
        // Converts dp to pixels for this display, dropping the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
