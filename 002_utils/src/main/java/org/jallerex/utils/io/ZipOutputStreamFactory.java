package org.jallerex.utils.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jallerex.utils.lang.PathUtils;

/**
 * Writes entries one after another into a single ZipOutputStream, so only one entry can be open at
 * a time.
 */
public class ZipOutputStreamFactory extends AbstractOutputStreamFactory {
	private ZipOutputStream zipStream;
	private boolean packed;

	/**
	 * Constructor by ZIP file name.
	 * @param pathName a name ZIP file to create
	 * @throws IOException in case of I/O error
	 */
	public ZipOutputStreamFactory(String pathName) throws IOException {
		this(new File(pathName));
	}

	/**
	 * Constructor by ZIP file.
	 * @param file a ZIP file to create
	 * @throws IOException in case of I/O error
	 */
	public ZipOutputStreamFactory(File file) throws IOException {
		IOUtils.mkdirs(file);
		this.zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}

	/**
	 * Constructor by an output stream.
	 * @param outputStream an output stream to place a ZIP file to
	 */
	public ZipOutputStreamFactory(OutputStream outputStream) {
		this.zipStream = new ZipOutputStream(IOUtils.buffer(outputStream));
	}

	/**
	 * Creates a new entry for the stream factory.
	 * @param localPath the file's local path
	 * @return an output stream to write data to
	 * @throws IOException in case of I/O error
	 */
	public OutputStream createFile(String localPath) throws IOException {
		registerLocalPath(localPath);
		ZipEntry entry = new ZipEntry(localPath);
		this.zipStream.putNextEntry(entry);
		// Every createFile returns the shared ZIP stream itself. Callers end the entry with
		// closeStream or closeWriter and must not close the returned stream.
		return this.zipStream;
	}

	/**
	 * Creates a new stored entry for a ZIP file.
	 * You can use the function to copy stored entries from
	 * a source ZIP file, there is no need to calculate the size and CRC.
	 * @param localPath the file's local path
	 * @param size the the size of the entry
	 * @param crc the CRC for the entry's data
	 * @return an output stream to write data to
	 * @throws IOException in case of I/O error
	 */
	public OutputStream createFile(String localPath, long size, long crc) throws IOException {
		registerLocalPath(localPath);
		ZipEntry entry = new ZipEntry(localPath);
		// ZipOutputStream requires the size, compressed size and CRC before a STORED entry is
		// started. Both sizes are equal because stored data is not compressed. The bytes written
		// must match these values, or closing the entry throws.
		entry.setMethod(ZipEntry.STORED);
		entry.setCompressedSize(size);
		entry.setSize(size);
		entry.setCrc(crc);
		this.zipStream.putNextEntry(entry);
		return this.zipStream;
	}

	/**
	 * Creates a new entry with the size, CRC and time stamp of a file.
	 * @param localPath the file's local path
	 * @param path the source data file
	 * @return an output stream to write data to
	 * @throws IOException in case of I/O error
	 */
	public OutputStream createFile(String localPath, File path) throws IOException {
		// The CRC is computed before the path is registered, so a read failure leaves nothing
		// registered.
		CRC32 crc = IOUtils.computeCrc(path);
		registerLocalPath(localPath);
		ZipEntry entry = new ZipEntry(localPath);
		entry.setSize(path.length());
		entry.setCrc(crc.getValue());
		entry.setTime(path.lastModified());
		this.zipStream.putNextEntry(entry);
		return this.zipStream;
	}

	/**
	 * Creates a new entry for the stream factory.
	 * @param localPath the file's local path
	 * @param timeStamp the entry's time stamp, a UNIX time (in milliseconds)
	 * @return an output stream to write data to
	 * @throws IOException in case of I/O error
	 */
	public OutputStream createFile(String localPath, long timeStamp) throws IOException {
		registerLocalPath(localPath);
		ZipEntry entry = new ZipEntry(localPath);
		entry.setTime(timeStamp);
		this.zipStream.putNextEntry(entry);
		return this.zipStream;
	}

	
	public void closeStream(OutputStream outputStream) throws IOException {
		// A null stream still ends the current entry.
		if (outputStream != null)
			outputStream.flush(); // entry finished
		this.zipStream.closeEntry();
	}

	/**
	 * Closes an entry's writer. 
	 * @param writer the entry's writer to close
	 * @throws IOException in case of I/O error
	 */
	public void closeWriter(Writer writer) throws IOException {
		writer.flush();  // entry finished
		this.zipStream.closeEntry();
	}

	/**
	 * Closes the stream factory and finishes all writings.
	 * @throws IOException in case of I/O error
	 */
	public void close() throws IOException {
		// ZipOutputStream cannot finish an archive with no entries, so an unused factory writes a
		// "-" placeholder.
		if (createdFiles().isEmpty() && !packed)
			this.zipStream.putNextEntry(new ZipEntry("-")); // make not empty
		this.zipStream.close();
	}

	/**
	 * Appends an entry to a ZIP file and saves data to the entry.
	 * @param zip the ZIP file to append
	 * @param localPath local path of the entry to save data to
	 * @param dataProvider the data provider to call for entry data
	 * @throws IOException in case of I/O error
	 */
	public static void append(File zip, String localPath, DataProvider dataProvider) throws IOException {
		// This runs the full modification cycle, so the whole archive is rewritten and any
		// existing entry at localPath is replaced. The archive must already exist, or the
		// constructor throws.
		ZipInputStreamFactory ifac = null;
		try {
			ifac = new ZipInputStreamFactory(zip);
			ZipOutputStreamFactory ofac = ifac.createModificationFactory();
			OutputStream stream = ofac.createFile(localPath);
			dataProvider.provideData(stream);
			ofac.closeStream(stream);
			ifac.finishModification();
		} finally {
			if (ifac != null)
				ifac.close();
		}
	}

	public void addAll(File dir) throws IOException {
		// Entry paths are relative to dir, so dir's own name is not part of them.
		pack(this.zipStream, dir, dir);
		packed = true;
	}
	
	/**
	 * Packages a directory into a ZIP file.
	 * @param dest the ZIP file to create
	 * @param dir the source directory
	 * @throws IOException in case of I/O error
	 */
	public static void pack(File dest, File dir) throws IOException {
		ZipOutputStream stream = null;
		try {
			stream = new MyZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
			pack(stream, dir, dir);
		} finally {
			if (stream != null)
				stream.close();
		}
	}
	
	/**
	 * Packages files in a directory to a ZIP.
	 * @param stream the stream to save the data to
	 * @param main the root directory the entry paths are relative to
	 * @param dir the directory to pack
	 * @throws IOException in case of I/O error
	 */
	public static void pack(ZipOutputStream stream, File main, File dir) throws IOException {
		File [] entries = dir.listFiles();
		// listFiles returns null when dir is not a readable directory, and nothing is written
		// then.
		if (entries == null)
			return;
		if (entries.length == 0) {
			String local = PathUtils.getRelativePath(
					main.getAbsolutePath(), dir.getAbsolutePath());
			// An empty directory becomes a directory entry ending in "/", so it survives
			// unpacking. The next putNextEntry closes it.
			stream.putNextEntry(new ZipEntry(local + "/"));  // make not empty
		}
		for(File e : entries) {
			if (e.isDirectory()) {
				pack(stream, main, e);
			} else  {
				String local = PathUtils.getRelativePath(
						main.getAbsolutePath(), e.getAbsolutePath());
				ZipEntry entry = new ZipEntry(local);
				entry.setTime(e.lastModified());
				entry.setSize(e.length());
				stream.putNextEntry(entry);
				IOUtils.saveBinaryFile(stream, e);
				stream.closeEntry();
			}
		}
	}
}
