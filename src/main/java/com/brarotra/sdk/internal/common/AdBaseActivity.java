/*
 * Base for ad activities. The listener cannot travel in an intent, so startWithListener registers
 * it with the BraroTraActivityBroadcastListener instance and passes the returned id as an extra.
 * The activity later reports shown, clicked, closed or failed as broadcasts that carry the same id
 * back.
 */
package com.brarotra.sdk.internal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivityBroadcastListener;
import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.internal.util.BroadcastHelper;

/**
 * An ad activity that tells its listener, through BraroTraActivityBroadcastListener, what happens
 * to it
 */
public abstract class AdBaseActivity extends Activity {

    /**
     * Registers the listener and starts the activity with the listener's id
     */
    protected static void startWithListener(Context context, Intent intent, IBraroTraActivityListener listener) {
        intent.putExtra(BraroTraActivityBroadcastListener.EXTRA_ID,
                BraroTraActivityBroadcastListener.getInstance(context).addListener(listener));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void notifyListener(String action) {
        // setPackage keeps the broadcast inside the host app; the action is qualified by
        // BroadcastHelper before sending.
        sendBroadcast(new Intent(BroadcastHelper.qualifyAction(this, action))
                .setPackage(getPackageName())
                .putExtra(BraroTraActivityBroadcastListener.EXTRA_ID,
                        getIntent().getIntExtra(BraroTraActivityBroadcastListener.EXTRA_ID, -1)));
    }

    protected void notifyShown() {
        notifyListener(BraroTraActivityBroadcastListener.ACTION_SHOWN);
    }

    protected void notifyClicked() {
        notifyListener(BraroTraActivityBroadcastListener.ACTION_CLICKED);
    }

    protected void notifyClosed() {
        notifyListener(BraroTraActivityBroadcastListener.ACTION_CLOSED);
    }

    protected void notifyFailed() {
        notifyListener(BraroTraActivityBroadcastListener.ACTION_FAILED);
    }
}
