/*
 * Stores files as entries of the JNLP PersistenceService, using each path string as the entry URL.
 * Every entry starts with an 8-byte long holding a millisecond timestamp. createOutputStream
 * writes it on a fresh write, or overwrites it in place before an append. lastModified reads it
 * back, setLastModified overwrites it, and createInputStream and renameTo skip it.
 * GrowingOutputStream wraps each write stream and raises the entry's maximum length before a write
 * could pass it. Directories are not supported.
 */
package org.jallerex.utils.jnlp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.jnlp.FileContents;
import javax.jnlp.JNLPRandomAccessFile;
import javax.jnlp.PersistenceService;

import org.jallerex.utils.io.IFileSystem;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.Exceptions;

public class JnlpFileSystem implements IFileSystem {

    /**
     * Tracks the write position itself, because the persistence service only keeps a fixed maximum
     * length per entry.
     */
    private static class GrowingOutputStream extends OutputStream {
        protected long position = 0;
        private FileContents fc;
        private OutputStream inner;
        private long length;

        public GrowingOutputStream(OutputStream inner, FileContents fc, long position) throws IOException {
            this.inner = inner;
            this.position = position;
            this.fc = fc;
            this.length = fc.getMaxLength();
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            ensureSpace(position + len);
            inner.write(b, off, len);
            position += len;
        }

        @Override
        public void write(int b) throws IOException {
            ensureSpace(position + 1);
            inner.write(b);
            position++;
        }

        /**
         * Grows by a tenth, at least one byte, until the limit lies above the requested end. The
         * test is >=, so one spare byte always stays. Example: limit 5, position 5, one byte
         * written: requested 6 gives limit 6, then 7.
         */
        private void ensureSpace(long requested) throws IOException {
            while (requested >= length) {
                // grow by at least one byte so small files cannot stall
                length += Math.max(length / 10, 1);
                fc.setMaxLength(length);
            }
        }

        @Override
        public void close() throws IOException {
            inner.close();
        }
    }

    private static JnlpFileSystem INSTANCE = new JnlpFileSystem();

    /**
     * Any IOException, including a malformed path, reports the entry as missing.
     */
    public boolean fileExists(String path) {
        try {
            ps.get(new URL(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns -1 when the entry is missing or shorter than the 8-byte header.
     */
    public long lastModified(String path) {
        try {
            FileContents fc = ps.get(new URL(path));
            InputStream in = fc.getInputStream();
            try {
                return IOUtils.readLong(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    public void mkdirs(String path) {
        //NOOP... maybe throw exception
    }

    public OutputStream createOutputStream(String path, long maxLength) throws IOException {
        return createOutputStream(path, false, maxLength);
    }

    /**
     * The local length is the header size, added to maxLength when a new entry is created. An
     * existing entry opened without append is truncated by getOutputStream(true). A missing entry
     * asked for append is created and gets the fresh-header path.
     */
    public OutputStream createOutputStream(String path, boolean append, long maxLength) throws IOException {
        URL url = new URL(path);
        long length = 8;
        FileContents fc;
        boolean appending = false;
        try {
            fc = ps.get(url);
            if (append) {
                modifyTimeStamp(fc);
                appending = true;
            }
        } catch (FileNotFoundException e) {
            ps.create(url, maxLength + length);
            fc = ps.get(url);
        }
        if (appending) {
            // the header is already renewed, the data goes after the existing data
            return new GrowingOutputStream(fc.getOutputStream(false), fc, fc.getLength());
        }
        // The position starts at zero, and the header written next moves it to the header size.
        OutputStream stream = new GrowingOutputStream(fc.getOutputStream(true), fc, 0);
        IOUtils.writeLong(stream, System.currentTimeMillis());
        return stream;
    }

    /**
     * The random access file starts at offset 0, so writeLong replaces only the header and leaves
     * the data.
     */
    private void modifyTimeStamp(FileContents fc) throws IOException {
        JNLPRandomAccessFile f = null;
        try {
            f = fc.getRandomAccessFile("rw");
            f.writeLong(System.currentTimeMillis());
        } finally {
            if (f != null) {
                f.close();
            }
        }

    }

    private static final PersistenceService ps = JnlpManagerImpl.getPersistentService();

    public InputStream createInputStream(String path) throws IOException {
        InputStream inputStream = ps.get(new URL(path)).getInputStream();
        inputStream.skip(8);
        return inputStream;
    }

    /**
     * Returns false if the entry cannot be opened or written. A failing close is thrown unchecked
     * instead.
     */
    public boolean setLastModified(String path, long lastModified) {
        JNLPRandomAccessFile stream = null;
        try {
            stream = ps.get(new URL(path)).getRandomAccessFile("rw");
            stream.writeLong(lastModified);
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    throw Exceptions.wrap(e);
                }
            }
        }
        return true;
    }

    public boolean delete(String path) {
        try {
            ps.delete(new URL(path));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Copies the data after the header into a new entry with the source's maximum length, then
     * deletes the source. The copy gets a fresh timestamp from createOutputStream, not the
     * source's. The result is delete's result.
     */
    public boolean renameTo(String source, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            FileContents inContents = ps.get(new URL(source));
            in = inContents.getInputStream();
            //skip the timestamp header
            in.skip(8);
            out = createOutputStream(dest, inContents.getMaxLength());
            IOUtils.copyStream(out, in);
            in.close();
            return delete(source);

        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Path parts are joined with "-" because entries form a flat namespace.
     */
    public String separator() {
        return "-";
    }

    public boolean supportsDirectories() {
        return false;
    }

    public static JnlpFileSystem getInstance() {
        return INSTANCE;
    }
}
