package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

public class VibratorManager {

    /**
     * Each array alternates off and on durations in ms, starting with off. This one lasts 200 ms
     * in total.
     */
    public static final long[] PATTERN_START_RECORDING =  {   //off, on, off, on, ...
            0,200
    };

    /**
     * Total length is 700 ms.
     */
    public static final long[] PATTERN_CANCEL_RECORDING =  {   //off, on, off, on, ...
            0,500,0,200
    };

    /**
     * Total length is 1000 ms.
     */
    public static final long[] PATTERN_OUT_OF_SYNC =  {   //off, on, off, on, ...
            0,500,0,500
    };

    /**
     * Total length is 470 ms.
     */
    public static final long[] PATTERN_STOP_RECORDING =  {   //off, on, off, on, ...
            0,200,70,200
    };

    /**
     * Built from the dot, dash and gap lengths below. It lasts 5900 ms in total.
     */
    public static final long[] PATTERN_SOS =  {   //off, on, off, on, ...
            0,200,200,200,200,200,
            500,500,200,500,200,500,
            500,200,200,200,200,200,1000

    };



    private static final int dot=200;      // Length of a Morse Code "dot" in milliseconds
    private static final int dash=500;     // Length of a Morse Code "dash" in milliseconds
    private static final int short_gap=200;    // Length of Gap Between dots/dashes
    private static final int medium_gap=500;   // Length of Gap Between Letters
    private static final int long_gap=1000;    // Length of Gap Between Words
    private static final int very_short_gap=70;


    private static final int NO_REPEAT = -1;

    private Vibrator mVibrator;

    public VibratorManager(Context context) {
        // Get instance of Vibrator from current Context
        initVibrator(context);
    }

    public void initVibrator(Context context) {
        mVibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    public boolean hasVibrator() {
        return (mVibrator != null && mVibrator.hasVibrator());
    }

    public interface VibratorListener{
        void onCompleted();
    }

    /**
     * Vibrates, then calls the listener once the pattern's total duration has passed. Without a
     * vibrator, the listener is called at once on the calling thread.
     */
    public void vibrate(long[] listPeriodPattern, int repeat, final VibratorListener listener) {

        // If vibrate throws, the exception is swallowed and the listener is never called.
        if (hasVibrator()) {
            try {
                /*
                 * -1 - don't repeat
                 * 0 - loop through pattern
                 */

                mVibrator.vibrate(listPeriodPattern, repeat);

                if(listener != null) {
                    // Sums every off and on period. For PATTERN_STOP_RECORDING that is
                    // 0+200+70+200 = 470 ms. With repeat 0 the listener still fires after one
                    // pass.
                    int totalWaitingMilliSeconds = 0;
                    for(long period : listPeriodPattern) {
                        totalWaitingMilliSeconds += period;
                    }

                    // The Handler binds to the calling thread's Looper, so this must run on a
                    // thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted();
                        }
                    }, totalWaitingMilliSeconds);
                }

            } catch (Exception e) {}
        } else {
            if(listener != null) {
                listener.onCompleted();
            }
        }
    }

    public void vibrateForStartRecording(VibratorListener listener) {
        vibrate(PATTERN_START_RECORDING,NO_REPEAT, listener);
    }

    public void vibrateForStopRecording(VibratorListener listener) {
        vibrate(PATTERN_STOP_RECORDING,NO_REPEAT, listener);
    }

    public void vibrateForCancelRecording(VibratorListener listener) {
        vibrate(PATTERN_CANCEL_RECORDING,NO_REPEAT, listener);
    }

    public void vibrateForWatchIsOutOfSync(VibratorListener listener) {
        vibrate(PATTERN_OUT_OF_SYNC,NO_REPEAT, listener);
    }
}
