package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Template of the page transforms: each page is first reset (rotation, scale and pivot cleared,
 * the pager's own horizontal slide cancelled unless isPagingEnabled, pages beyond ±1 hidden when
 * hideOffscreenPages), then the subclass's onTransform runs, then onPostTransform.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param position the page's place relative to the centred one: 0 centred, -1 one page to the
     *                 left, 1 one page to the right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        onPreTransform(view, position);
        onTransform(view, position);
        onPostTransform(view, position);
    }

    protected boolean hideOffscreenPages() {
        return true;
    }

    /**
     * True keeps the pager's slide, so pages move sideways as usual; false holds each page in
     * place, so the transform alone shows the change.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected void onPreTransform(View view, float position) {
        final float width = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        view.setTranslationX(isPagingEnabled() ? 0f : -width * position);

        if (hideOffscreenPages()) {
            view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        } else {
            view.setAlpha(1f);
        }
    }

    protected void onPostTransform(View view, float position) {
    }
}
