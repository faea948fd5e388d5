package com.minonix.iportal.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it and reports after every write, e.g. for download progress.
 */
public class CountOutputStream extends FilterOutputStream {

    public interface OnDataWrite {
        void onWrite(CountOutputStream out);
    }

    private final OnDataWrite onDataWrite;
    private long writeCount;

    public CountOutputStream(OutputStream out, OnDataWrite onDataWrite) {
        super(out);
        this.onDataWrite = onDataWrite;
    }

    public long getWriteCount() {
        return writeCount;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        written(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        written(len);
    }

    private void written(int len) {
        writeCount += len;
        if (onDataWrite != null) {
            onDataWrite.onWrite(this);
        }
    }
}
