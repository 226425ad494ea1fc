/*
 * Static registry mapping each receiver to the set of actions it listens to. send builds an intent
 * and posts its delivery to the main looper. When the delivery runs, matching receivers are
 * collected under the map's lock and then called outside it. Registration, removal and delivery
 * may come from any thread.
 */
package com.talsaza.femas.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-process broadcasts: receivers listen to actions and get each sent intent on the main thread;
 * the text sent rides as the extra {@link #EXTRA_DATA}.
 */
public final class FmBroadcastManager {
    public static final String EXTRA_DATA = "data";
    /**
     * Insertion-ordered, so receivers get an intent in the order they first listened; listening
     * again keeps a receiver's original place. Every access locks on this map.
     */
    private static final Map<BroadcastReceiver, Set<String>> receivers = new LinkedHashMap<>();

    private FmBroadcastManager() {
    }

    public static void listen(Context context, String[] actions, BroadcastReceiver receiver) {
        synchronized (receivers) {
            // Listening again with the same receiver replaces its actions rather than adding to
            // them. For example, listening to {A} and then {B} leaves only B.
            receivers.put(receiver, new HashSet<>(Arrays.asList(actions)));
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public static void send(Context context, String action, String data) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(action);
        // With null data no extra is set, and a receiver reading EXTRA_DATA gets null.
        if (data != null) intent.putExtra(EXTRA_DATA, data);
        // Delivery is always posted, even from the main thread, so whoever is registered when the
        // task runs receives the intent, not whoever was registered at the time of send.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Copying the matches first lets a receiver call listen or unregisterReceiver inside
            // onReceive without disturbing the loop, and keeps the lock from being held while
            // receivers run.
            List<BroadcastReceiver> targets = new ArrayList<>();
            synchronized (receivers) {
                for (Map.Entry<BroadcastReceiver, Set<String>> entry : receivers.entrySet()) {
                    if (entry.getValue().contains(action)) targets.add(entry.getKey());
                }
            }
            for (BroadcastReceiver receiver : targets) {
                // Every receiver gets the application context, never the sender's context.
                receiver.onReceive(appContext, intent);
            }
        });
    }
}
