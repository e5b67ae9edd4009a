/*
 * Reads files under a single directory at dir + "/" + localPath, with no existence check before
 * opening. Modifications go through a DirectoryOutputStreamFactory on the same directory, and
 * deleteFile removes files directly. getAllFiles and cancelModification throw.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DirectoryInputStreamFactory implements IInputStreamFactory {
    private File dir;

    public DirectoryInputStreamFactory(String dir) {
        this.dir = new File(dir);
    }

    public DirectoryInputStreamFactory(File dir) {
        this.dir = dir;
    }

    public InputStream getInputStream(String localPath) throws IOException {
        // A missing file surfaces as FileNotFoundException from FileInputStream.
        return new FileInputStream(dir + "/" + localPath);
    }

    public boolean hasInputStream(String localPath) {
        return new File(dir + "/" + localPath).isFile();
    }

    public void closeStream(InputStream stream) throws IOException {
        stream.close();
    }

    public void close() {
    }

    public String[] getFiles(String localPath) {
        // Null when localPath is not a directory, as File.list returns.
        return new File(dir + "/" + localPath).list(new FileFilter());
    }

    public String[] getAllFiles() {
        throw new UnsupportedOperationException();
    }

    public String getFilePath(String localPath) {
        // The path is built whether or not the file exists.
        return dir + "/" + localPath;
    }

    public long getLastModified(String localPath) {
        // 0 for a missing file.
        return new File(dir + "/" + localPath).lastModified();
    }

    public void releaseFilePath(String localPath) {
    }

    @Override public String toString() {
        return "[dir] " + dir;
    }

    public IOutputStreamFactory createModificationFactory() throws IOException {
        // Each call makes a new output factory on the same directory; it creates the directory if
        // needed and erases nothing.
        return new DirectoryOutputStreamFactory(dir);
    }

    public void deleteFile(String localName) {
        new File(dir + "/" + localName).delete();
    }

    public void finishModification() throws IOException {
    }

    public void cancelModification() throws IOException {
        throw new UnsupportedOperationException();
    }
}
