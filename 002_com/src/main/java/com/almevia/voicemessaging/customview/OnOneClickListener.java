/*
 * Debounces clicks. onClick forwards to onOneClick only when clicks are not disabled and at least
 * INTERVAL ms of elapsedRealtime have passed since the last forwarded click.
 */
package com.almevia.voicemessaging.customview;

import android.os.SystemClock;
import android.view.View;

public abstract class OnOneClickListener implements View.OnClickListener{
    private static final long INTERVAL = 1200;

    private long mLastClickTime = 0;
    private boolean disabledClick = false;

    public abstract void onOneClick(View v);

    @Override
    public void onClick(View v) {
        if(!disabledClick && SystemClock.elapsedRealtime() - mLastClickTime >= INTERVAL) {
            mLastClickTime = SystemClock.elapsedRealtime();
            onOneClick(v);
        }
    }

    public void setDisableClick(boolean isDisable) {
        disabledClick = isDisable;
    }

    /**
     * Zeroing the timestamp lets the very next click through.
     */
    public void reset() {
        mLastClickTime = 0;
        disabledClick = false;
    }
}
