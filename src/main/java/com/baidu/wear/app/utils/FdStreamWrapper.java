/*
 * Exposes an InputStream as a readable ParcelFileDescriptor through a pipe. The constructor
 * creates the pipe, and openReadPipe starts a thread that copies the stream into the write end
 * while the caller reads from the returned read end. The wrapper serves one read: the copy thread
 * closes the source stream and the write end when it finishes, which the reader sees as end of
 * stream.
 */
package com.baidu.wear.app.utils;

import android.os.ParcelFileDescriptor;

import com.baidu.wear.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class FdStreamWrapper {

    private ParcelFileDescriptor readEnd;

    private ParcelFileDescriptor writeEnd;

    private InputStream inputStream;

    public FdStreamWrapper (InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("inputStream argument cannot be null");
        }
        this.inputStream = inputStream;
        // If pipe creation fails, both ends stay null, and openReadPipe then copies nothing and
        // returns null.
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            if (pipe != null) {
                readEnd = pipe[0];
                writeEnd = pipe[1];
            }
        } catch (IOException ex) {
            Logger.logErrorWithThrowable("FdStreamWrapper", "Could not create a pipe.", ex);
        }
    }

    public ParcelFileDescriptor openReadPipe() {
        // copy the input stream into the pipe on a background thread
        new Thread() {
            @Override
            public void run() {
                if (writeEnd != null) {
                    try {
                        ParcelFileDescriptor.AutoCloseOutputStream out =
                                new ParcelFileDescriptor.AutoCloseOutputStream(writeEnd);
                        byte[] buffer = new byte[4096];
                        int bytes;
                        // Writes block once the pipe buffer is full, so the caller must read the
                        // returned descriptor while this thread runs.
                        while ((bytes = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, bytes);
                        }
                        out.flush();
                        out.close();
                    } catch (IOException ex) {
                        Logger.logErrorWithThrowable("FdStreamWrapper", "Could not write to pipe",
                                ex);
                    } finally {
                        // Cleanup runs after success or failure, so the reader sees end of stream
                        // even if the copy stopped early.
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Logger.logWarningWithThrowable("FdStreamWrapper", "exception error", e);
                        }
                        try {
                            writeEnd.close();
                        } catch (IOException e) {
                            Logger.logWarningWithThrowable("FdStreamWrapper", "exception error", e);
                        }
                    }
                }
            }
        }.start();
        // Returned at once, before the copy finishes.
        return readEnd;
    }

}
