/*
 * Buffered UTF-8 text output to one file at a time: open must run before write, each write adds
 * one line joined by single spaces, and close flushes and releases the stream. After close, open
 * can be called again on the same or another path.
 */
package com.meizu.cloud.pushsdk.base;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/** Appends log lines ("prefix tag message") to a file between open and close. */
class LogFileWriter {
    private BufferedWriter out;

    void open(String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // Append mode keeps lines already in the file across reopenings; missing parent folders
        // are made first, and a bare file name with no parent skips that step.
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
    }

    void write(String prefix, String tag, String message) throws IOException {
        out.write(prefix + " " + tag + " " + message);
        out.newLine();
    }

    /**
     * Clearing out after closing turns a second close into a no-op.
     */
    void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
