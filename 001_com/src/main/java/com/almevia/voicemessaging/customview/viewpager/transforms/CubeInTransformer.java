/*
 * Rotates pages about their vertical axis, pivoting at the top, hinged on the left edge for
 * positive positions; position 0.5 gives -45 degrees.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
