/*
 * Flips pages about their horizontal centre line by -180 degrees per unit position; past 90
 * degrees, such as at position 0.6 (-108), the page is hidden.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = -180f * position;

        view.setAlpha((rotation > 90f || rotation < -90f) ? 0f : 1f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }

}
