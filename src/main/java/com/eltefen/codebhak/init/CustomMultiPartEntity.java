/*
 * Wraps an HttpEntity so that writing it out goes through a counting stream, which reports the
 * running byte total to the ProgressListener after each write.
 */
package com.eltefen.codebhak.init;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a downloaded entity and reports the running count of bytes written out.
 */
public class CustomMultiPartEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public CustomMultiPartEntity(ProgressListener listener, HttpEntity entity) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outStream) throws IOException {
        // A new counting stream is made for each writeTo, so a second write starts again from
        // zero.
        super.writeTo(new FilterOutputStream(outStream) {
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                // Counted only after out.write returns, so bytes of a failed write are not
                // reported. Example: writes of 4096 then 100 bytes report 4096, then 4196.
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                // A single byte adds one before reporting.
                listener.transferred(++transferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
