package common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular countdown: an arc from the top, clockwise, that grows with progress / max and is full
 * at max. Progress may be set from any thread.
 */
public class CustomCirleProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	public CustomCirleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(10f);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		postInvalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		paint.setStrokeWidth(strokeWidth);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (max <= 0)
			return;
		// The stroke is centred on the arc, so the arc is inset by half its width to stay whole.
		float inset = paint.getStrokeWidth() / 2f;
		arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		float sweep = 360f * Math.min(Math.max(progress, 0), max) / max;
		canvas.drawArc(arcBounds, -90f, sweep, false, paint);
	}
}
