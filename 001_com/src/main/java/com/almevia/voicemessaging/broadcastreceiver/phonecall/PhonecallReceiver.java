/*
 * Base receiver that a subclass extends to get call events. onReceive keeps the dialled number
 * from an outgoing-call broadcast. It maps each phone-state broadcast's state string to a
 * TelephonyManager constant. onCallStateChanged then compares that state with the previous one and
 * calls one of the five abstract hooks. The static fields carry the number, the start time and the
 * direction from one broadcast to the next.
 */
package com.almevia.voicemessaging.broadcastreceiver.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone-state broadcasts (android.intent.action.PHONE_STATE and
 * android.intent.action.NEW_OUTGOING_CALL) into call events. A new receiver object handles each
 * broadcast, so the call in progress is kept in static fields.
 * <ul>
 * <li>idle → ringing: an incoming call starts;</li>
 * <li>idle → off-hook: an outgoing call starts (ringing → off-hook answers the incoming one);</li>
 * <li>ringing → idle: a missed call; off-hook → idle: the incoming or outgoing call ends.</li>
 * </ul>
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so the first ringing or off-hook broadcast counts as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // The dialled number arrives only in this broadcast. It is kept for the off-hook and
            // idle events that follow, and nothing else happens here.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }

        String stateString = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Used only in the ringing case; later events report savedNumber instead.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateString)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateString)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateString)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            // A missing or unknown state is dropped and lastState stays as it was.
            return;
        }
        onCallStateChanged(context, state, number);
    }

    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);

    private void onCallStateChanged(Context context, int state, String number) {
        // A broadcast that repeats the current state fires no event.
        if (state == lastState) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook after ringing means the incoming call was answered. isIncoming stays
                // true and the start time stays at the ring time, so no new event fires.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Straight from ringing to idle means nobody answered; onMissedCall gets the
                // number and the time ringing began.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Saved last, so the next broadcast is compared with this one.
        lastState = state;
    }
}
