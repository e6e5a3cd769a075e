package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

/**
 * Pages slide as usual and shrink (down to 85 %) and fade (down to 50 %) as they leave the centre.
 */
public class ZoomOutPageTransformer extends ABaseTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    protected void onTransform(View view, float position) {
        if (position <= -1f || position >= 1f) {
            return;
        }
        final float width = view.getWidth();
        final float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));

        view.setPivotX(width * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // The shrunk page keeps its edge next to the neighbouring page instead of drifting apart.
        final float horizontalMargin = width * (1f - scale) / 2f;
        view.setTranslationX(position < 0 ? horizontalMargin : -horizontalMargin);
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
