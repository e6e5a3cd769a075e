/*
 * Moves pages at positive positions left by width times position; a 400 px page at 0.5 shifts -200
 * px.
 */
package com.almevia.voicemessaging.customview.viewpager.transforms;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0f ? 0f : -view.getWidth() * position);
    }

}
