/*
 * Scales pages down as they leave the centre and hides any page outside -1 to 1; position 0.25
 * scales to 0.75, and position 2 gets alpha 0.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha((position < -1f || position > 1f) ? 0f : 1f - (scale - 1f));
    }

}
