/*
 * Rotates pages in the screen plane about their bottom centre, so each page swings like a pendulum
 * hanging from above.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class RotateDownTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        // -15 times -1.25 makes 18.75 degrees per unit position, so position 1 gives 18.75 and
        // position -1 gives -18.75.
        final float rotation = ROT_MOD * position * -1.25f;


        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
