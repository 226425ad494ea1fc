package com.meizu.cloud.pushsdk.base;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues log lines and writes them to the destination file in batches: each line posts a delayed
 * FlushTask, and the first one to run writes every queued line.
 */
public class BatchSender {
    private static final long FLUSH_DELAY_MS = 1000;

    final List<PendingMessage> pendingMessages = new ArrayList<>();
    final Handler handler;
    final LogFileWriter writer = new LogFileWriter();
    final String destination;

    public BatchSender(Looper looper, String destination) {
        this.handler = new Handler(looper);
        this.destination = destination;
    }

    public void send(String prefix, String tag, String message) {
        synchronized (pendingMessages) {
            pendingMessages.add(new PendingMessage(prefix, tag, message));
        }
        handler.postDelayed(new FlushTask(this), FLUSH_DELAY_MS);
    }
}
