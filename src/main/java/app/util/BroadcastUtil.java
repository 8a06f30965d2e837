package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Wraps Context broadcast calls so both sides use one permission string: senders only reach
 * receivers that hold it, and registered receivers only accept broadcasts from senders that hold
 * it.
 */
public class BroadcastUtil {
    private static final String PERMISSION = "pelvibex.permission.ximo.BROADCAST_PERMISSION";

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent, PERMISSION);
    }

    public static void sendBroadcastAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent, PERMISSION);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The null handler makes onReceive run on the main thread.
        context.registerReceiver(receiver, filter, PERMISSION, null);
    }

    public static void registerReceiverForAction(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        context.registerReceiver(receiver, filter, PERMISSION, null);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Throws IllegalArgumentException if the receiver was not registered on this context.
        context.unregisterReceiver(receiver);
    }
}
