/*
 * Stand-in for the Wear support library's android.support.wearable.view.WatchViewStub (no registry serves it).
 * It reads the layouts from its app:rectLayout and app:roundLayout attributes (by name: the stand-in has no R of
 * its own), and when it is attached to its window inflates the round one into itself if the screen is round
 * (Configuration.isScreenRound()) and has one, else the rect one, then tells its OnLayoutInflatedListener.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private int rectLayout;
	private int roundLayout;
	private boolean inflated;
	private OnLayoutInflatedListener onLayoutInflatedListener;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("rectLayout".equals(attrs.getAttributeName(i))) {
				rectLayout = attrs.getAttributeResourceValue(i, 0);
			} else if ("roundLayout".equals(attrs.getAttributeName(i))) {
				roundLayout = attrs.getAttributeResourceValue(i, 0);
			}
		}
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		onLayoutInflatedListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (inflated) {
			return;
		}
		inflated = true;
		boolean round = getResources().getConfiguration().isScreenRound();
		int layout = round && roundLayout != 0 ? roundLayout : rectLayout;
		if (layout != 0) {
			LayoutInflater.from(getContext()).inflate(layout, this);
		}
		if (onLayoutInflatedListener != null) {
			onLayoutInflatedListener.onLayoutInflated(this);
		}
	}
}
