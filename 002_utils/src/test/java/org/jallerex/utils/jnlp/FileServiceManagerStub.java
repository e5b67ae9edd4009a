/*
 * Lets tests run the Web Start code paths outside javaws by handing ServiceManager this stub.
 * lookup builds a new service object per call: a basic service with a fixed code base that reports
 * itself offline, a clipboard service that forwards to the AWT system clipboard, and a persistence
 * service. Each persistence URL maps to one flat file in the storage folder. create records the
 * entry's maximum length in maxLengths, and every Contents output stream checks that map on each
 * write. install must run before code looks services up, and setAccessControl changes a private
 * static field of SystemStatus by reflection.
 */
package org.jallerex.utils.jnlp;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.jnlp.BasicService;
import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.JNLPRandomAccessFile;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;

import org.jallerex.utils.lang.SystemStatus;

/**
 * Stands in for the Web Start host (javaws) in tests: the basic, clipboard and persistence
 * services, the persistence entries kept as files of a temporary folder with their maximum length
 * enforced, and the access control it imposes. ServiceManager takes one stub per JVM, so
 * install() sets it once.
 */
class FileServiceManagerStub implements ServiceManagerStub {
	/**
	 * Tests build persistence URLs by appending names to this base, and the basic service returns
	 * it as the code base.
	 */
	static final String CODE_BASE = "http://localhost/app/";

	/**
	 * Null until the first install, and set only once after that.
	 */
	private static FileServiceManagerStub instance;

	private final File storage;

	/**
	 * Maximum lengths keyed by storage file. create and setMaxLength fill it, and getMaxLength
	 * reads it on every write. Access is synchronized on the map itself because Persistence and
	 * Contents objects share it.
	 */
	private final Map<File, Long> maxLengths = new HashMap<File, Long>();

	private FileServiceManagerStub() throws IOException {
		// deleteOnExit removes a folder only if it is empty at exit. Because deletions run in
		// reverse order of registration, the entry files that create registers later are deleted
		// before this folder.
		storage = Files.createTempDirectory("jnlp").toFile();
		storage.deleteOnExit();
	}

	/**
	 * The null check and the assignment happen under the class lock, so concurrent callers create
	 * and register exactly one stub.
	 */
	static synchronized void install() throws IOException {
		if (instance == null) {
			instance = new FileServiceManagerStub();
			ServiceManager.setServiceManagerStub(instance);
		}
	}

	/**
	 * Code under Web Start runs under access control; the test sets or clears that (null: as
	 * found).
	 */
	static void setAccessControl(Boolean accessControl) throws ReflectiveOperationException {
		// The field is static, which is why set is called with a null target. Tests call this
		// again in a finally block with null, so later tests do not inherit the setting.
		Field field = SystemStatus.class.getDeclaredField("accessControl");
		field.setAccessible(true);
		field.set(null, accessControl);
	}

	/**
	 * Lists exactly the three names that lookup accepts; any other name makes lookup throw
	 * UnavailableServiceException.
	 */
	public String[] getServiceNames() {
		return new String[] { BasicService.class.getName(), ClipboardService.class.getName(),
				PersistenceService.class.getName() };
	}

	public Object lookup(String name) throws UnavailableServiceException {
		if (name.equals(BasicService.class.getName())) {
			return new BasicService() {
				public URL getCodeBase() {
					try {
						// MalformedURLException is an IOException. The constant is a well-formed
						// URL, so the unchecked wrapper only satisfies the compiler.
						return new URL(CODE_BASE);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}

				public boolean isOffline() {
					// The service reports offline and no browser support, which is why
					// showDocument below always returns false.
					return true;
				}

				public boolean isWebBrowserSupported() {
					return false;
				}

				public boolean showDocument(URL url) {
					return false;
				}
			};
		}
		if (name.equals(ClipboardService.class.getName())) {
			return new ClipboardService() {
				public Transferable getContents() {
					return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
				}

				public void setContents(Transferable contents) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
				}
			};
		}
		if (name.equals(PersistenceService.class.getName())) {
			// The inner class shares this stub's storage folder and maxLengths map.
			return new Persistence();
		}
		throw new UnavailableServiceException(name);
	}

	private File file(URL url) {
		return new File(storage, URLEncoder.encode(url.toString(), StandardCharsets.UTF_8));
	}

	private class Persistence implements PersistenceService {
		public long create(URL url, long maxSize) throws IOException {
			File file = file(url);
			// createNewFile is atomic and returns false when the file already exists. A second
			// create for the same URL therefore fails instead of resetting the entry or its
			// maximum length.
			if (!file.createNewFile()) {
				throw new IOException("exists: " + url);
			}
			file.deleteOnExit();
			synchronized (maxLengths) {
				maxLengths.put(file, maxSize);
			}
			// The requested size is granted unchanged.
			return maxSize;
		}

		public FileContents get(URL url) throws IOException {
			File file = file(url);
			if (!file.isFile()) {
				throw new FileNotFoundException(url.toString());
			}
			return new Contents(file);
		}

		public void delete(URL url) throws IOException {
			// A missing entry makes delete return false, which is reported as
			// FileNotFoundException. The entry's maxLengths record is left in place.
			if (!file(url).delete()) {
				throw new FileNotFoundException(url.toString());
			}
		}

		public String[] getNames(URL url) {
			throw new UnsupportedOperationException();
		}

		public int getTag(URL url) {
			throw new UnsupportedOperationException();
		}

		public void setTag(URL url, int tag) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The JNLPRandomAccessFile methods are satisfied by those this class inherits from
	 * RandomAccessFile.
	 */
	private static class Access extends RandomAccessFile implements JNLPRandomAccessFile {
		Access(File file, String mode) throws FileNotFoundException {
			super(file, mode);
		}
	}

	/**
	 * get creates a new Contents on every call. All Contents for the same URL see the same maximum
	 * length, because the map is keyed by the file.
	 */
	private class Contents implements FileContents {
		private final File file;

		Contents(File file) {
			this.file = file;
		}

		public String getName() {
			return file.getName();
		}

		public InputStream getInputStream() throws IOException {
			return new FileInputStream(file);
		}

		/**
		 * Writes past the maximum length fail, as in the host.
		 */
		public OutputStream getOutputStream(boolean overwrite) throws IOException {
			// A one-element array lets the anonymous stream update the count. On overwrite,
			// FileOutputStream truncates the file and counting starts at 0. On append, counting
			// starts at the current length: with 16 bytes present and a maximum of 20, a 10-byte
			// write checks 16 + 10 = 26 > 20 and fails.
			final long[] position = { overwrite ? 0 : file.length() };
			return new FilterOutputStream(new FileOutputStream(file, !overwrite)) {
				@Override
				public void write(int b) throws IOException {
					// The single byte goes through the array form so that the same length check
					// applies to it.
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// The check runs before any byte is written, so a refused write leaves the
					// file unchanged. The maximum is read again on every write, so a setMaxLength
					// call made while the stream is open takes effect for later writes.
					if (position[0] + len > getMaxLength()) {
						throw new IOException("maximum length exceeded: " + getName());
					}
					out.write(b, off, len);
					// The position advances only after the underlying write has succeeded.
					position[0] += len;
				}
			};
		}

		public long getLength() {
			return file.length();
		}

		public boolean canRead() {
			return true;
		}

		public boolean canWrite() {
			return true;
		}

		public JNLPRandomAccessFile getRandomAccessFile(String mode) throws IOException {
			return new Access(file, mode);
		}

		public long getMaxLength() {
			synchronized (maxLengths) {
				// For a file that neither create nor setMaxLength recorded, the map returns null
				// and unboxing it throws NullPointerException.
				return maxLengths.get(file);
			}
		}

		/**
		 * Any value is accepted and returned as given.
		 */
		public long setMaxLength(long maxLength) {
			synchronized (maxLengths) {
				maxLengths.put(file, maxLength);
			}
			return maxLength;
		}
	}
}
