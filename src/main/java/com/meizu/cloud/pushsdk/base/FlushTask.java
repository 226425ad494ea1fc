package com.meizu.cloud.pushsdk.base;

import java.util.ArrayList;
import java.util.List;

class FlushTask implements Runnable {
    final BatchSender owner;

    FlushTask(BatchSender owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<PendingMessage> messageList;
        synchronized(this.owner.pendingMessages) {
            // Cancels every queued callback on the handler, so a flush already scheduled does not
            // run again after this one drains the queue.
            owner.handler.removeCallbacksAndMessages (null);
            // Copy and clear under the lock so the slow writes happen outside it and new messages
            // can keep queuing.
            messageList = new ArrayList<PendingMessage>(owner.pendingMessages);
            owner.pendingMessages.clear ();
        }
        try {
            owner.writer.open(owner.destination);
            for (PendingMessage message : messageList) {
                owner.writer.write(message.prefix, message.tag, message.message);
            }
        } catch (Exception ignored) {
            // A failed write drops the rest of this batch.
        } finally {
            try {
                owner.writer.close();
            } catch (Exception ignored) {
                // This Exception throws from `finally` block, make sure to consume
               // it to avoid crash!
            }
        }
    }
}
