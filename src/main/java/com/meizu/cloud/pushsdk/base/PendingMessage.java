/*
 * Unchanging holder for the three parts of one line until its batch is written.
 */
package com.meizu.cloud.pushsdk.base;

/** One queued log line. */
class PendingMessage {
    final String prefix;
    final String tag;
    final String message;

    PendingMessage(String prefix, String tag, String message) {
        this.prefix = prefix;
        this.tag = tag;
        this.message = message;
    }
}
