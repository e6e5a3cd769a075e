/*
 * Wraps the system vibrator with fixed millisecond patterns for recording events and an optional
 * callback once a pattern's total time has passed. Each pattern follows Vibrator.vibrate(long[],
 * int): entries alternate off and on durations, starting with an off period. When the device has
 * no vibrator, the callback runs at once, so callers can chain work on onCompleted either way.
 */
package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

public class VibratorManager {
    private Vibrator mVibrator;
    private static final int NO_REPEAT = -1;

    /**
     * Durations in milliseconds, shared by the patterns below.
     */
    private static final int smooth = 100;
    private static final int dot = 200;
    private static final int dash = 500;

    private static final int short_gap = 200;
    private static final int medium_gap = 500;
    private static final int long_gap = 1000;

    private static final int very_short_gap = 70;

    public static final long[] PATTERN_COUNT_DOWN_START = {0, smooth};
    public static final long[] PATTERN_START_RECORDING = {0, dot};
    public static final long[] PATTERN_CANCEL_RECORDING = {0, dash, 0, dot};
    public static final long[] PATTERN_OUT_OF_SYNC = {0, dash, 0, dash};

    public static final long[] PATTERN_STOP_RECORDING = {0, dot, very_short_gap, dot};

    // Morse code SOS
    public static final long[] PATTERN_SOS = {0,
            // S
            dot, short_gap, dot, short_gap, dot,
            // O
            medium_gap, dash, short_gap, dash, short_gap, dash,
            // S
            medium_gap, dot, short_gap, dot, short_gap, dot,

            // End of transmission
            long_gap};

    public VibratorManager(Context context) {
        initVibrator(context);
    }

    /**
     * getSystemService may return null, which hasVibrator treats as no vibrator.
     */
    public void initVibrator(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean hasVibrator() {
        return (mVibrator != null && mVibrator.hasVibrator());
    }

    public void vibrate(long[] pattern, int repeat, final VibratorListener listener) {
        if (hasVibrator()) {
            try {
                // NO_REPEAT (-1) plays the pattern once.
                mVibrator.vibrate(pattern, repeat);

                if (listener != null) {
                    // The delay is the sum of every entry, off and on alike.
                    // PATTERN_STOP_RECORDING gives 0+200+70+200 = 470 ms, and PATTERN_SOS gives
                    // 5900 ms, including its trailing 1000 ms off period. With a repeating index,
                    // the callback still fires after one pass.
                    int length = pattern.length;
                    int time = 0;
                    for (int i = 0; i < length; i++) {
                        time += pattern[i];
                    }

                    // new Handler() binds to the calling thread's Looper, so call this from a
                    // thread that has one, such as the main thread. Any exception in this block is
                    // swallowed, and the listener is then not notified.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted();
                        }
                    }, time);
                }
            } catch (Exception e) {
            }
        } else if (listener != null) {
            // Runs synchronously on the caller's thread, before vibrate returns.
            listener.onCompleted();
        }
    }

    public void vibrateForStartRecording(final VibratorListener listener) {
        vibrate(PATTERN_START_RECORDING, NO_REPEAT, listener);
    }

    public void vibrateForStopRecording(final VibratorListener listener) {
        vibrate(PATTERN_STOP_RECORDING, NO_REPEAT, listener);
    }

    public void vibrateForCancelRecording(final VibratorListener listener) {
        vibrate(PATTERN_CANCEL_RECORDING, NO_REPEAT, listener);
    }

    public void vibrateForWatchIsOutOfSync(final VibratorListener listener) {
        vibrate(PATTERN_OUT_OF_SYNC, NO_REPEAT, listener);
    }

    public void vibrateForCountDownStart() {
        vibrate(PATTERN_COUNT_DOWN_START, NO_REPEAT, null);
    }

    public interface VibratorListener {
        public void onCompleted();
    }
}
