/*
 * Shrinks pages toward the edge nearest the centre page, scaling by 1 minus the distance from
 * position 0; position -0.25 gives 0.75.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? 0f : view.getWidth());
        view.setPivotY(view.getHeight() / 2f);
        float scale = position < 0f ? position + 1f : 1f - position;
        view.setScaleX(scale);
        view.setScaleY(scale);

    }
}
