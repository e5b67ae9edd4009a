package org.jallerex.utils.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A ZipOutputStream that can append to an existing zip file: the old entries are copied at
 * finish, except those written again, so the newest version of each entry is kept.
 */
public class MyZipOutputStream extends ZipOutputStream {
	private Set<String> names = new HashSet<String>();
	private File old;

	public MyZipOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * @param append whether the entries already in file are kept
	 */
	public MyZipOutputStream(File file, boolean append) throws IOException {
		super(open(file, append));
		File moved = oldFile(file);
		if (append && moved.isFile()) {
			old = moved;
		}
	}

	private static File oldFile(File file) {
		return new File(file.getPath() + "~");
	}

	private static OutputStream open(File file, boolean append) throws IOException {
		if (append && file.isFile()) {
			File moved = oldFile(file);
			moved.delete();
			if (!file.renameTo(moved)) {
				throw new IOException("cannot rename " + file);
			}
		}
		return new BufferedOutputStream(new FileOutputStream(file));
	}

	@Override
	public void putNextEntry(ZipEntry e) throws IOException {
		names.add(e.getName());
		super.putNextEntry(e);
	}

	@Override
	public void finish() throws IOException {
		if (old != null) {
			File file = old;
			old = null;
			ZipFile zip = new ZipFile(file);
			try {
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					if (!names.contains(entry.getName())) {
						ZipEntry copy = new ZipEntry(entry.getName());
						copy.setTime(entry.getTime());
						putNextEntry(copy);
						IOUtils.copyStream(this, zip.getInputStream(entry));
						closeEntry();
					}
				}
			} finally {
				zip.close();
			}
			file.delete();
		}
		super.finish();
	}
}
