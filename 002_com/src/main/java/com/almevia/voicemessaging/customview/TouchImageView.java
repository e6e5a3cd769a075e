/*
 * Each touch goes to a scale detector. Its listener multiplies a running scale by each pinch step
 * and applies the result as the view's own scaleX and scaleY, pivoted at the fingers' focus point.
 */
package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers, between its own size and four times it.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale is clamped to the range 1 to MAX_SCALE. Example: 3.5 × 1.5 = 5.25,
				// kept at 4.
				scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Every event is consumed and super is never called, so the detector sees the whole
		// gesture, and ImageView's own click handling does not run.
		return true;
	}
}
