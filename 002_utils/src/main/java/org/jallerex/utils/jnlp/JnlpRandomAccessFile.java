/*
 * Adapts a JNLP random access file to IRandomAccessFileBase by passing each call to the wrapped
 * file. sync does nothing, and getChannel returns null, so callers needing a FileChannel must
 * handle null.
 */
package org.jallerex.utils.jnlp;

import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.jnlp.JNLPRandomAccessFile;

import org.jallerex.utils.db.IRandomAccessFileBase;

public class JnlpRandomAccessFile implements IRandomAccessFileBase {
    private JNLPRandomAccessFile inner;

    public JnlpRandomAccessFile(JNLPRandomAccessFile inner) {
        this.inner = inner;
    }

    public void seek(long pos) throws IOException {
        inner.seek(pos);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        inner.write(b, off, len);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return inner.read(b, off, len);
    }

    public long length() throws IOException {
        return inner.length();
    }

    public void close() throws IOException {
        inner.close();
    }

    public void setLength(long newLength) throws IOException {
        inner.setLength(newLength);
    }

    /**
     * No flush reaches the wrapped file, so data persists only as the JNLP file itself does.
     */
    public void sync() {
        //NOOP
    }

    public long getFilePointer() throws IOException {
        return inner.getFilePointer();
    }

    public FileChannel getChannel() {
        //TODO implement sth more clever
        return null;
    }
}
