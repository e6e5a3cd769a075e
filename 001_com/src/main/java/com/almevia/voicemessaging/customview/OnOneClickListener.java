/*
 * Click listener that forwards a click to onOneClick only when clicks are enabled and at least
 * prepareTimeForNextTouch milliseconds have passed since the last forwarded click.
 */
package com.almevia.voicemessaging.customview;

import android.os.SystemClock;
import android.view.View;

public abstract class OnOneClickListener implements View.OnClickListener {

    private long mLastClickTime = 0;
    private boolean disabledClick = false;
    private long prepareTimeForNextTouch = 1200;

    public long getPrepareTimeForNextTouch() {
        return prepareTimeForNextTouch;
    }

    public void setPrepareTimeForNextTouch(long prepareTimeForNextTouch) {
        this.prepareTimeForNextTouch = prepareTimeForNextTouch;
    }

    @Override
    public void onClick(View v) {
        // Preventing multiple clicks within prepareTimeForNextTouch milliseconds
        if (disabledClick
                || SystemClock.elapsedRealtime() - mLastClickTime < prepareTimeForNextTouch) {
            return;
        }

        // Only accepted clicks move the timestamp, so ignored taps don't extend the window. For
        // example, with a click accepted at 5000 ms, a tap at 5800 is dropped and a tap at 6300
        // passes.
        mLastClickTime = SystemClock.elapsedRealtime();

        onOneClick(v);
    }

    public abstract void onOneClick(View v);

    public void setDisableClick(boolean isDisable) {
        disabledClick = isDisable;
    }

    /**
     * Lets the next click through at once, whatever the timing.
     */
    public void reset() {
        mLastClickTime = 0;
        disabledClick = false;
    }
}
