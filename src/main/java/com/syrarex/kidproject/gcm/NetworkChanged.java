/*
 * Reacts to connectivity broadcasts by starting the Alarm heartbeat when the active network is
 * connected and cancelling it otherwise.
 */
package com.syrarex.kidproject.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * Network changes listener
 *
 * Every time that network changes this class sets or cancels the heartbeat
 * Alarm.
 *
 */
public class NetworkChanged extends BroadcastReceiver {

    private Alarm alarm;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("", "===================================================================================");

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, so the null test
            // has to come before isConnected.
            if ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected())) {

                Log.e("yy", "Network connected");

                // A fresh Alarm works in both branches because the schedule lives in the
                // PendingIntent, not in the Alarm object.
                alarm = new Alarm();
                alarm.setAlarm(context.getApplicationContext());

            } else {

                Log.e("yy", "Network not connected");

                alarm = new Alarm();
                alarm.cancelAlarm(context.getApplicationContext());

            }

        } catch (Exception e) {
            // Exceptions are only logged here rather than thrown out of onReceive.
            Log.e("yy", "Error on network changed handler: " + e);
        }

    }

}
