/*
 * Rotates pages in the screen plane by -15 degrees per unit position, so position 1 gives -15
 * degrees and position -1 gives 15.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

/**
 * Rotate up transformation around the top centre of the page
 *
 */
public class RotateUpTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0f);
        // Pins the horizontal translation at zero before rotating, so only the rotation moves the
        // page.
        view.setTranslationX(0f);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
