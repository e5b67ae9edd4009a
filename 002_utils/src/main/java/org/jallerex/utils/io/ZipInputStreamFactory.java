package org.jallerex.utils.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;

/**
 * Reads the entries of one ZIP archive and supports an in-place update. A modification factory
 * writes new entries to a "~1" sibling file, and finishModification merges those entries with the
 * old ones into "~2", which then replaces the archive.
 */
public class ZipInputStreamFactory implements IInputStreamFactory {
	private File            zipName;
	private ZipFile         zipFile;
	/**
	 * maping local path -> file names (without path)
	 */
	private Hashtable<String,String[]> localPathToFiles;

	/**
	 * Constuctor by the ZIP-file name.
	 * @param zipName a name of the ZIP file which will be opened
	 * @throws IOException if the ZIP file exists and cannot be opened 
	 */
	public ZipInputStreamFactory(String zipName) throws IOException {
		this.zipName = new File(zipName);
		this.zipFile = new ZipFile(zipName);
	}

	/**
	 * Constuctor by the ZIP-file.
	 * @param zipFile the file which will be opened
	 * @throws IOException if the ZIP file cannot be opened 
	 */
	public ZipInputStreamFactory(File zipFile) throws IOException {
		this.zipName = zipFile;
		this.zipFile = new ZipFile(zipFile);
	}

	/**
	 * Constuctor by the ZIP-file stream.
	 * @param zipFile a stream get a stream from
	 * @throws IOException if the ZIP file cannot be opened 
	 */
	public ZipInputStreamFactory(ZipFile zipFile) throws IOException {
		// zipName is taken from the archive's own path, since toString, getBasePath and the
		// modification methods all read it.
		this.zipName = new File(zipFile.getName());
		this.zipFile = zipFile;
	}

	/**
	 * Gets a stream for a ZIP entry.
	 * @param localPath a local path of the entry
	 * @return a stream to read from the entry data
	 * @throws IOException if the entry cannot be opened
	 */
	public InputStream getInputStream(String localPath) throws IOException {
		ZipEntry ze = zipFile.getEntry(localPath);
		if (ze == null)
			throw new FileNotFoundException(this.zipName + "/" + localPath);
		return this.zipFile.getInputStream(ze);
	}
	
	/**
	 * Checks if a ZIP file has a specified entry.
	 * @param localPath the local path to use to serch the entry
	 * @return <code>true</code> if the entry is found; otherwise <code>false</code>
	 */
	public boolean hasInputStream(String localPath) {
		if (this.zipFile.getEntry(localPath)!= null)
			return true;
		return false;
	}
	
	/**
	 * Close a data stream.
	 * @param inputStream the stream to close
	 */
	public void closeStream(InputStream inputStream) {
	}

	/**
	 * Closes the factory.
	 * @throws IOException in case of I/O error
	 */
	public void close() throws IOException {
		if (this.zipFile != null)
			this.zipFile.close();
	}

	/**
	 * Gets a list of the files located in a specified local path.
	 * @param localPath the local path to enumerate
	 * @return an array of file names (w/o paths)
	 */
	public String[] getFiles(String localPath) {
		buildIndex();
		String [] list = localPathToFiles.get(StringUtils.normalizePath(localPath));
		return list != null ? list : new String[0];
	}

	/**
	 * Gets a list of the files in the ZIP archive.
	 * @return an array of full file names
	 */
	public String[] getAllFiles() {
		buildIndex();
		ArrayList<String> list = new ArrayList<String>();
		for(String[] ll : localPathToFiles.values())
			list.addAll(Arrays.asList(ll));
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Builds the local path to file names (w/o pathj) mapping
	 */
	private void buildIndex() {
		// The index is built on first use, from the entries present at that time, and again after a modification.
		if (localPathToFiles != null)
			return;
		localPathToFiles = new Hashtable<String, String[]>();
		Hashtable<String, HashSet<String>> localPathToFilesTmp = new Hashtable<String, HashSet<String>>();
		Enumeration<? extends ZipEntry> eEntry = this.zipFile.entries();
		while (eEntry.hasMoreElements()) {
			ZipEntry entry = eEntry.nextElement();
			String path = entry.getName();
			if (path.endsWith("/")) // skip directories
				continue;
			String dir = PathUtils.getDir(path);
			// Entries at the archive root have no directory, so they are listed under ".".
			if (dir == null)
				dir = ".";
			String shortName = PathUtils.getShortName(path, true);
			// Collecting into sets first drops repeated names within one directory.
			CollectionUtils.addToHashSetMap(localPathToFilesTmp, dir, shortName);
		}
		for(Map.Entry<String, HashSet<String>> entry : localPathToFilesTmp.entrySet()) {
			HashSet<String> set = entry.getValue();
			localPathToFiles.put(entry.getKey(), set.toArray(new String[set.size()]));			
		}
	}

	/**
	 * Gets an actual file path of a file referenced by a local path.
	 * @param localPath the local path to check
	 * @return an actual file path (may be a path to a temporarely unzipped file)
	 * @throws IOException in case of I/O error
	 */
	public String getFilePath(String localPath) throws IOException {
		localPath = StringUtils.normalizePath(localPath);
		// Each normalized path is extracted only once. Later calls return the same temp file until
		// the path is released.
		String tempFile = tempFiles.get(localPath);
		if (tempFile != null)
			return tempFile;
		tempFile = StringUtils.createUniqueToken();
		InputStream inner = getInputStream(localPath);
		FileOutputStream outer = null;
		try {
			outer = new FileOutputStream(tempFile);
			IOUtils.copyStream(outer, inner);
		} finally {
			inner.close();
			if (outer != null)
				outer.close();
		}
		tempFiles.put(localPath, tempFile);
		// The hook is registered only on the first extraction. At JVM exit it deletes every temp
		// file still recorded.
		if (shutDownHook == null) {
			shutDownHook = new Thread() {
				@Override
				public void run() {
					deleteTempFiles();
				}
			};
			Runtime.getRuntime().addShutdownHook(shutDownHook);
		}
		return tempFile;
	}

	/**
	 * Informs factory that a temp file for the entry {@code localPath}
	 * is no more necessary and can be freed.
	 * @param localPath the local path of the file
	 */
	public void releaseFilePath(String localPath) {
		localPath = StringUtils.normalizePath(localPath);
		String tempFile = tempFiles.get(localPath);
		if (tempFile != null) {
			// Removing the mapping keeps the shutdown hook from deleting this file again and lets
			// a later call extract a fresh copy.
			tempFiles.remove(localPath);
			new File(tempFile).delete();
		}
	}

	/**
	 * Deletes all temp files used in the {@code getFilePath} calls.
	 */
	private void deleteTempFiles() {
		for(String tempFile : tempFiles.values()) {
			new File(tempFile).delete();
		}
	}

	/**
	 * Gets a last modification time of the entry {@code localPath}.
	 * @param localPath the local path to check
	 * @return a UNIX time value (in milliseconds) or 0 if the time value cannot be defined
	 */
	public long getLastModified(String localPath) {
		ZipEntry ze = this.zipFile.getEntry(localPath);
		if (ze == null)
			return 0;
		return ze.getTime();
	}

	@Override
	public String toString() {
		return "[zip] " + this.zipName;
	}

	/**
	 * Creates a modification factory for the current input stream.
	 * @return a modification factory bound to the current stream
	 * @throws IOException  in case of I/O error
	 */
	public ZipOutputStreamFactory createModificationFactory() throws IOException {
		// deleteFile and cancelModification rely on the fields set here, so this must be called
		// first. Each call starts a new, empty set of deletions.
		this.filesToDelete = new HashSet<String>();
		return this.outFactory = new ZipOutputStreamFactory(getTempPath(1));
	}

	private String getTempPath(int index) {
		// For an archive "a.zip" this gives "a.zip~1". Index 1 holds the newly written entries and
		// index 2 the merged result.
		return this.zipName + "~" + index; //$Modification Pattern$
	}

	/**
	 * Marks a resource for updater for the further depetion
	 * @param localName local name of the resource to delete
	 */
	public void deleteFile(String localName) {
		this.filesToDelete.add(localName);
	}

	/**
	 * Cancel all modification operations.
	 * Typically this method does't called directly but
	 * {@code finishModification} is used.
	 * @throws IOException in case of I/O error
	 */
	public void cancelModification() throws IOException {
		this.outFactory.close();
		this.outFactory = null;
		this.filesToDelete = null;
		// The modification factory is closed first so that the "~1" file can be deleted.
		new File(getTempPath(1)).delete();
	}

	
	/**
	 * Finishes modification operation performed by a modification
	 * output stream factory acquired from this input stream.
	 * @throws IOException in case of I/O error
	 */
	public void finishModification() throws IOException {
		finishModification(null);
	}


	/**
	 * Finishes modification operation performed by a modification
	 * output stream factory acquired from this input stream.
	 * @param newPartFile a file to put modifed parts
	 * @throws IOException in case of I/O error
	 */
	public void finishModification(File newPartFile) throws IOException {
		// The "~1" archive must be complete before it can be opened as a ZipFile below.
		this.outFactory.close();
		ZipOutputStream os = null;
		ZipOutputStream newPart = null;
		ZipInputStream old = null;
		ZipFile newZip = null;
		
		// This value is kept only if every rewritten entry is byte-identical to its old version.
		// Any difference, any deleted entry, or any entry created without an old counterpart, sets it to 0.
		long restoreMainTimestamp = this.zipName.lastModified(); // will restore if no changes met 
		
		boolean empty = true;
		try {
			// create a temp file
			os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(getTempPath(2))))); //$Modification Pattern$
			if (newPartFile != null) {
				IOUtils.mkdirs(newPartFile);
				try {
					// If the part file cannot be opened, the merge continues without it.
					newPart = new MyZipOutputStream(newPartFile, true);
				} catch (IOException e) {
					e.printStackTrace(); // cannot create output 
				}
			}
			// Open an input stream
			old = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.zipName)));
			// Open a stream on the new zip file
			newZip = new ZipFile(getTempPath(1)); //$Modification Pattern$
			Hashtable<String, Long> preservedTimestamps = new Hashtable<String, Long>(); 
			// First pass over the old archive. Deleted entries, and the old content of changed
			// entries, go to the part file. Untouched entries are copied with their old time.
			for (ZipEntry ze; (ze = old.getNextEntry()) != null;) {
				if (ze.getName().endsWith("/"))
					continue; // directories will be added later
				if (this.filesToDelete.contains(ze.getName())) {
					restoreMainTimestamp = 0;
					if (newPart != null) {
						ZipEntry xe = new ZipEntry(ze.getName());
						xe.setTime(ze.getTime());
						newPart.putNextEntry(xe);
						IOUtils.copyStream(newPart, old);
						newPart.closeEntry();
					}
				} else if (!this.outFactory.fileCreated(ze.getName())) {
					ZipEntry xe = new ZipEntry(ze.getName());
					xe.setTime(ze.getTime());
					os.putNextEntry(xe);
					IOUtils.copyStream(os, old);
					os.closeEntry();
					empty = false;
				} else if (newPart != null) {
					// The old entry is needed twice, once for the comparison and once to copy into
					// the part file, so it is buffered in a temp file.
					File temp = IOUtils.getTempFile();
					try {
						IOUtils.saveBinaryFile(temp, old);
						if (IOUtils.compareStreams(temp, newZip.getInputStream(newZip.getEntry(ze.getName()))) == -1) { // files are equal
							preservedTimestamps.put(ze.getName(), ze.getTime());
						} else {
							restoreMainTimestamp = 0; 
							ZipEntry xe = new ZipEntry(ze.getName());
							xe.setTime(ze.getTime());
							newPart.putNextEntry(xe);
							IOUtils.saveBinaryFile(newPart, temp);
							newPart.closeEntry();
						}
					} finally {
						temp.delete();
					}
				} else if (IOUtils.compareStreams(newZip.getInputStream(newZip.getEntry(ze.getName())), old) == -1) { // files are equal
					preservedTimestamps.put(ze.getName(), ze.getTime());
				} else {
					restoreMainTimestamp = 0;
				}
			}
			newZip.close();
			newZip = null;
			old.close();
			// Second pass: only entries registered as created are added, keeping the old time
			// where the content did not change.
			old = new ZipInputStream(new BufferedInputStream(new FileInputStream(getTempPath(1)))); //$Modification Pattern$
			for (ZipEntry ze; (ze = old.getNextEntry()) != null;) {
				if (!this.outFactory.fileCreated(ze.getName()))
					continue;
				ZipEntry xe = new ZipEntry(ze.getName());
				Long timestamp = preservedTimestamps.get(ze.getName());
				xe.setTime(timestamp != null ? timestamp : ze.getTime());
				if (timestamp == null) 
					restoreMainTimestamp = 0;
				os.putNextEntry(xe);
				IOUtils.copyStream(os, old);
				empty = false;
				os.closeEntry();
			}
			if (empty) { // otherwise an invalid ZIP file is obtained
				os.putNextEntry(new ZipEntry("."));
				os.closeEntry();
			}
		} finally {
			if (os != null)
				os.close();
			if (old != null)
				old.close();
			if (newPart != null)
				newPart.close();
			if (newZip != null)
				newZip.close();
		}
		// delete the temp #1 file
		new File(getTempPath(1)).delete(); //$Modification Pattern$
		// close the old input stream
		this.zipFile.close();
		// delete the original file (yes, it is not good)
		this.zipName.delete();

		// With nothing left to keep, the archive is removed entirely. zipFile then becomes null,
		// which close() tolerates.
		if (empty) {
			new File(getTempPath(2)).delete(); //$Modification Pattern$
			this.zipFile = null;
		} else {
			// rename the temp file
			if (!new File(getTempPath(2)).renameTo(this.zipName)) { //$Modification Pattern$
				this.zipFile = new ZipFile(this.zipName);
				throw new IOException("failed to rename the zip file");
			}
			// A zero means either a change was seen or the original time could not be read. In
			// both cases the new time is kept.
			if (restoreMainTimestamp > 0)
				this.zipName.setLastModified(restoreMainTimestamp);
			// reopen the stream on the updated zip file
			this.zipFile = new ZipFile(this.zipName);
		}
		this.outFactory = null;
		this.filesToDelete = null;
		this.localPathToFiles = null;
	}

	/**
	 * Gets a path to the start of document storage.
	 * @return a file for a ZIP file, a directory for a file system
	 */
	public File getBasePath() {
		return this.zipName;
	}

	private Hashtable<String, String> tempFiles = new Hashtable<String, String>(); 
    private Thread shutDownHook;
    private HashSet<String> filesToDelete;
    private ZipOutputStreamFactory outFactory;

    /**
     * Finishes modification operation performed by a modification
     * output stream factory acquired from an input stream.
     * @param inFactory an input stream factory
     * @param newPartFile a file to put modifed parts
     * @throws IOException  in case of I/O error
     */
    public static void finishModification(
    		IInputStreamFactory inFactory, File newPartFile) throws IOException {
    	// Only a ZIP factory accepts a part file. Any other factory finishes without it.
    	if (inFactory instanceof ZipInputStreamFactory)
    		((ZipInputStreamFactory)inFactory).finishModification(newPartFile);
    	else
    		inFactory.finishModification();
    }

}
