/*
 * Rotates pages about their vertical axis through the vertical centre, hinged on the right edge
 * for negative positions; position -0.5 gives -45 degrees.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
