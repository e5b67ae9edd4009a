/*
 * Reads files from an ordered list of directories, searched first to last, so a file in an earlier
 * directory hides the same local path in later ones. Opening, path lookup, timestamps and deletion
 * use the first directory that holds a regular file at dir + "/" + localPath. getFiles merges the
 * listings of every directory. getAllFiles, createModificationFactory and cancelModification
 * throw, while finishModification and releaseFilePath do nothing.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jallerex.utils.lang.StringUtils;

public class DirectoriesInputStreamFactory implements IInputStreamFactory {
    private File[] dirs;

    public DirectoriesInputStreamFactory(String paths) {
        // Splits on the platform path separator, so on Unix "a:b" gives the directories a and b.
        String[] tokens = paths.split(File.pathSeparator);
        dirs = new File[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            dirs[i] = new File(tokens[i]);
        }
    }

    public DirectoriesInputStreamFactory(File... dirs) {
        // The array is kept as passed; its order sets the search priority.
        this.dirs = dirs;
    }

    @Override
    public InputStream getInputStream(String localPath) throws IOException {
        for (File dir : dirs) {
            File file = new File(dir + "/" + localPath);
            // isFile skips directories, so a folder of the same name in an earlier entry does not
            // hide a file in a later one.
            if (file.isFile()) {
                return new FileInputStream(dir + "/" + localPath);
            }
        }
        // Reached only when no directory holds the file.
        throw new FileNotFoundException(localPath);
    }

    @Override
    public boolean hasInputStream(String localPath) {
        for (File dir : dirs) {
            if (new File(dir + "/" + localPath).isFile()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeStream(InputStream stream) throws IOException {
        stream.close();
    }

    @Override
    public void close() {
    }

    @Override
    public String[] getFiles(String localPath) {
        Set<String> set = new LinkedHashSet<String>();
        for (File dir : dirs) {
            // A directory that is missing or not a directory lists as null and is skipped.
            String[] files = new File(dir + "/" + localPath).list(new FileFilter());
            if (files != null) {
                // The linked set drops names found again in later directories and keeps first-seen
                // order, so x.txt in both a and b is listed once.
                set.addAll(Arrays.asList(files));
            }
        }

        return set.toArray(new String[set.size()]);
    }

    @Override
    public String[] getAllFiles() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFilePath(String localPath) {
        for (File dir : dirs) {
            File file = new File(dir + "/" + localPath);
            if (file.isFile()) {
                return file.getPath();
            }
        }
        // Null, not an exception, when no directory holds the file.
        return null;
    }

    @Override
    public long getLastModified(String localPath) {
        for (File dir : dirs) {
            File file = new File(dir + "/" + localPath);
            if (file.isFile()) {
                return file.lastModified();
            }
        }
        // A missing file fails here with the path as message, unlike getFilePath, which returns
        // null.
        throw new RuntimeException(localPath);
    }

    @Override
    public void releaseFilePath(String localPath) {
    }

    @Override
    public String toString() {
        return "[dirs] " + StringUtils.join(dirs, File.pathSeparator);
    }

    @Override
    public IOutputStreamFactory createModificationFactory() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteFile(String localName) {
        // Only the first match is deleted, so a same-named file in a later directory becomes
        // visible afterwards.
        for (File dir : dirs) {
            File file = new File(dir + "/" + localName);
            if (file.isFile()) {
                file.delete();
                return;
            }
        }
    }

    @Override
    public void finishModification() throws IOException {
    }

    @Override
    public void cancelModification() throws IOException {
        throw new UnsupportedOperationException();
    }
}
