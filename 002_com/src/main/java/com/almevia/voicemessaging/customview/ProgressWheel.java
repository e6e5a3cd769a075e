/*
 * The constructor takes dp defaults, overrides them from styled attributes, and then copies
 * colours and widths into the two paints. onMeasure asks for room for the circle, its thicker
 * stroke and the horizontal padding. onDraw fits the circle into the padded area, draws the rim,
 * and while spinning moves the bar by the real time passed. It then calls invalidate, so drawing
 * repeats frame after frame until stopSpinning clears the flag. Any change to colour or width must
 * go through updatePaints before it shows.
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
import android.view.View;

import com.almevia.voicemessaging.R;

/**
 * A circular busy indicator: a rim circle, and while spinning a bar arc that turns around it.
 * Set up from the ProgressWheel attributes; the code may change the bar colour and the radius.
 */
public class ProgressWheel extends View {

	private int barColor = 0xAA000000;
	/**
	 * The alpha is 0, so by default the rim is invisible.
	 */
	private int rimColor = 0x00FFFFFF;
	private int barWidth;
	private int rimWidth;
	private int circleRadius;
	private boolean fillRadius;
	/** Degrees per second. */
	private float spinSpeed = 230f;
	/** How long, in ms, the bar takes to grow and shrink once. */
	private int barSpinCycleTime = 460;
	private boolean spinning;

	private long lastFrameTime;
	private float angle;
	private long cycleStartTime;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Example: at density 2 the defaults are 8 px for each stroke and a 56 px radius; the
		// attributes below may replace them.
		barWidth = (int) (4 * density);
		rimWidth = (int) (4 * density);
		circleRadius = (int) (28 * density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
		rimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
		circleRadius = (int) a.getDimension(R.styleable.ProgressWheel_circleRadius, circleRadius);
		fillRadius = a.getBoolean(R.styleable.ProgressWheel_fillRadius, false);
		// The attribute is in turns per second, and its default is the field's degrees divided by
		// 360. Example: a value of 1.0 gives 360 degrees per second.
		spinSpeed = a.getFloat(R.styleable.ProgressWheel_spinSpeed, spinSpeed / 360f) * 360f;
		barSpinCycleTime = a.getInt(R.styleable.ProgressWheel_barSpinCycleTime, barSpinCycleTime);
		barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
		rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
		// spin only sets fields and invalidates, so calling it before the paints are set up is
		// harmless.
		if (a.getBoolean(R.styleable.ProgressWheel_progressIndeterminate, false)) {
			spin();
		}
		a.recycle();
		updatePaints();
	}

	private void updatePaints() {
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: radius 56, strokes 8, no padding gives 2*56 + 8 = 120 px; resolveSize lets the
		// parent's spec limit or override it.
		int size = 2 * circleRadius + Math.max(barWidth, rimWidth) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float stroke = Math.max(barWidth, rimWidth) / 2f;
		// Half the thicker stroke is taken off so the stroke stays inside the area. Example: a
		// 100×80 area with stroke 4 fits radius 36, so a circleRadius of 56 is cut to 36.
		float radius = fillRadius ? Math.min(width, height) / 2f - stroke : Math.min(circleRadius, Math.min(width, height) / 2f - stroke);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		if (rimColor != Color.TRANSPARENT) {
			canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		}
		if (spinning) {
			long now = SystemClock.uptimeMillis();
			// The angle moves by speed times seconds passed and wraps at 360. Example: 230 deg/s
			// over 16 ms adds 3.68 degrees.
			angle = (angle + spinSpeed * (now - lastFrameTime) / 1000f) % 360f;
			lastFrameTime = now;
			// The bar grows from 20 to 270 degrees and back once a cycle.
			float phase = ((now - cycleStartTime) % (2L * barSpinCycleTime)) / (float) barSpinCycleTime;
			// The phase runs from 0 to 2 over two cycle times: up to 1 it grows, then it shrinks.
			// Example: cycle 460 ms, 690 ms in, phase 1.5, sweep 20 + 250*0.5 = 145.
			float sweep = 20f + 250f * (phase <= 1f ? phase : 2f - phase);
			// drawArc counts 0 degrees at three o'clock, so taking 90 off starts the bar from the
			// top.
			canvas.drawArc(circleBounds, angle - 90f, sweep, false, barPaint);
			invalidate();
		}
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
		updatePaints();
		invalidate();
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
		// The measured size depends on the radius, so a new layout pass is needed, not just a
		// redraw.
		requestLayout();
		invalidate();
	}

	public void spin() {
		// The guard stops repeated calls from resetting the timers and making the bar jump.
		if (!spinning) {
			spinning = true;
			// Restarting the frame time keeps the first frame from counting the time spent
			// stopped.
			lastFrameTime = SystemClock.uptimeMillis();
			cycleStartTime = lastFrameTime;
			invalidate();
		}
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	public boolean isSpinning() {
		return spinning;
	}
}
