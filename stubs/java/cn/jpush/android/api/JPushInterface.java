/*
 * Stand-in for the JPush client (a push service, not rebuilt): the registration id is a stable
 * id made once for this install; a pushed message reaches the app as the client's broadcast.
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The push client's entry points and the names of the broadcast a push message arrives in.
 */
public final class JPushInterface {
    /** Action of the broadcast that carries a custom push message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extra of that broadcast holding the message text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    /** Page-shown hook for the push statistics; nothing to count here. */
    public static void onResume(Context context) {
    }

    /** Page-hidden hook for the push statistics; nothing to count here. */
    public static void onPause(Context context) {
    }

    /**
     * The id the back end addresses pushes to: made once from a random UUID and kept in
     * SharedPreferences, so it stays the same for this install.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // In this stub the id is made on the device at the first call; the real client gets it
            // from its server after registering.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /**
     * Hands a custom message to the app, as the push client does when one arrives: the broadcast
     * ACTION_MESSAGE_RECEIVED in the app's category, with the text in EXTRA_MESSAGE.
     */
    public static void deliver(Context context, String message) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
