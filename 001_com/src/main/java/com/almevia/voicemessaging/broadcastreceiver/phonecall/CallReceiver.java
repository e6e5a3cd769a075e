/*
 * Turns each call event passed to these overrides into one broadcast with a fixed action string,
 * carrying the call kind, the number and the start and end dates as extras. Every handler builds
 * its intent through createBroadcastIntent, so a listener reads the same four keys whatever the
 * event.
 */
package com.almevia.voicemessaging.broadcastreceiver.phonecall;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

    /**
     * Broadcasts carry a constant's ordinal rather than its name, so listeners decode with
     * CallType.values()[i]. Reordering or inserting constants changes what sent values mean:
     * INCOMING_CALL_STARTED is 0 and MISSED_CALL is 4.
     */
    public enum CallType {
        INCOMING_CALL_STARTED, OUTGOING_CALL_STARTED, INCOMING_CALL_ENDED, OUTGOING_CALL_ENDED, MISSED_CALL;
    }

    public static final String INTENT_KEY_CALL_TYPE = "intent.key.call.type";
    public static final String INTENT_KEY_NUMBER = "intent.key.number";
    public static final String INTENT_KEY_START_DATE = "intent.key.start.date";
    public static final String INTENT_KEY_END_DATE = "intent.key.end.date";
    public static final String BROADCAST_CALL_RECEIVER = "broadcast.call.receiver";

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        ctx.sendBroadcast(createBroadcastIntent(CallType.INCOMING_CALL_STARTED, number, start, null));
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        ctx.sendBroadcast(createBroadcastIntent(CallType.OUTGOING_CALL_STARTED, number, start, null));
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        ctx.sendBroadcast(createBroadcastIntent(CallType.INCOMING_CALL_ENDED, number, start, end));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        ctx.sendBroadcast(createBroadcastIntent(CallType.OUTGOING_CALL_ENDED, number, start, end));
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        ctx.sendBroadcast(createBroadcastIntent(CallType.MISSED_CALL, number, start, null));
    }

    /**
     * Started and missed events pass a null end, so the end-date extra is present but null. Dates
     * go in through the Serializable overload of putExtra and come back through
     * getSerializableExtra. The intent names only an action, with no component or package.
     */
    private Intent createBroadcastIntent(CallType callType, String number, Date start, Date end) {
        Intent intent = new Intent(BROADCAST_CALL_RECEIVER);
        intent.putExtra(INTENT_KEY_CALL_TYPE, callType.ordinal());
        intent.putExtra(INTENT_KEY_NUMBER, number);
        intent.putExtra(INTENT_KEY_START_DATE, start);
        intent.putExtra(INTENT_KEY_END_DATE, end);

        return intent;
    }
}
