/*
 * Tests writing and reading files through stream factories that map relative paths onto a zip or a
 * folder. write creates a file through createFile and hands the stream back through closeStream;
 * read loads a file as UTF-8 text. entries lists a zip's entry names, sorted. The tests choose zip
 * or folder by name, read through prefix wrappers and update a zip in place. Changes there go
 * through createModificationFactory and end with finishModification. Other tests pack a folder,
 * search several folders in order, and read single files and the class path, while one factory
 * discards what it is given.
 */
package org.jallerex.utils.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamFactoriesTest {
	@TempDir
	File tmp;

	private static void write(IOutputStreamFactory factory, String localPath, String text) throws IOException {
		OutputStream stream = factory.createFile(localPath);
		IOUtils.saveTextFile(new OutputStreamWriter(stream, StandardCharsets.UTF_8), text);
		// The stream goes back to its factory through closeStream, not through a direct close.
		factory.closeStream(stream);
	}

	private static String read(IInputStreamFactory factory, String localPath) throws IOException {
		return IOUtils.loadTextFile(new InputStreamReader(factory.getInputStream(localPath), StandardCharsets.UTF_8));
	}

	private static List<String> entries(File zip) throws IOException {
		try (ZipFile file = new ZipFile(zip)) {
			List<String> names = Collections.list(file.entries()).stream().map(e -> e.getName()).sorted().toList();
			return names;
		}
	}

	@Test
	void zipOrDirectoryIsChosenByNameAndReadBack() throws IOException {
		for (String name : new String[] { "out.zip", "out" }) {
			File target = new File(tmp, name);
			// A name ending in .zip gives a zip and any other name a folder, as isZipFile checks
			// below.
			IOutputStreamFactory out = AbstractOutputStreamFactory.createFactory(target);
			write(out, "a.txt", "A");
			write(out, "sub/b.txt", "B");
			out.close();
			assertEquals(name.endsWith(".zip"), IOUtils.isZipFile(target));

			IInputStreamFactory in = InputStreamFactoryWrapper.createInputStreamFactory(target);
			assertEquals("A", read(in, "a.txt"));
			// The wrapper prefixes every path with sub, so b.txt reads sub/b.txt.
			assertEquals("B", read(new InputStreamFactoryWrapper(in, "sub"), "b.txt"));
			assertFalse(in.hasInputStream("c.txt"));
			in.close();
		}
		// Only the two files become entries, with no separate entry for the sub folder.
		assertEquals(Arrays.asList("a.txt", "sub/b.txt"), entries(new File(tmp, "out.zip")));
	}

	@Test
	void wrapperListsAndWritesBelowItsPrefix() throws IOException {
		// getAllFiles is overridden to report a fixed list. The wrapper must show only the names
		// under sub, with the prefix removed.
		IInputStreamFactory wrapper = new InputStreamFactoryWrapper(new DirectoryInputStreamFactory(tmp.getPath()) {
			@Override
			public String[] getAllFiles() {
				return new String[] { "a.txt", "sub/b.txt" };
			}
		}, "sub");
		// Writes go through the wrapper's modification factory, below sub, and end with
		// finishModification.
		write(wrapper.createModificationFactory(), "b.txt", "B");
		wrapper.finishModification();
		assertTrue(new File(tmp, "sub/b.txt").isFile());
		assertEquals(Arrays.asList("b.txt"), Arrays.asList(wrapper.getAllFiles()));
		assertEquals("B", read(wrapper, wrapper.getAllFiles()[0]));
	}

	@Test
	void zipIsUpdatedInPlaceAndOldVersionsGoToThePartFile() throws IOException {
		File zip = new File(tmp, "data.zip");
		ZipOutputStreamFactory out = new ZipOutputStreamFactory(zip);
		write(out, "a.txt", "old a");
		write(out, "b.txt", "b");
		write(out, "c.txt", "c");
		out.close();
		// The part file's folder doesn't exist yet.
		File part = new File(tmp, "parts/part.zip");

		ZipInputStreamFactory in = new ZipInputStreamFactory(zip);
		write(in.createModificationFactory(), "a.txt", "new a");
		in.deleteFile("b.txt");
		// The test expects the replaced and deleted entries' old contents in the part file, and
		// the zip to read with the changes applied.
		in.finishModification(part);
		assertEquals("new a", read(in, "a.txt"));
		assertEquals("c", read(in, "c.txt"));
		assertFalse(in.hasInputStream("b.txt"));

		// a second change keeps the part file's earlier entries
		write(in.createModificationFactory(), "c.txt", "new c");
		in.finishModification(part);
		in.close();
		// The part file holds old a and b from the first change and the first c from the second.
		ZipInputStreamFactory parts = new ZipInputStreamFactory(part);
		assertEquals("old a", read(parts, "a.txt"));
		assertEquals("b", read(parts, "b.txt"));
		assertEquals("c", read(parts, "c.txt"));
		parts.close();
	}

	@Test
	void zipOpenedAsZipFileListsAndDatesItsChanges() throws IOException {
		File zip = new File(tmp, "d.zip");
		ZipOutputStreamFactory out = new ZipOutputStreamFactory(zip);
		write(out, "a.txt", "a");
		write(out, "b.txt", "b");
		out.close();
		// A fixed timestamp lets the test tell that finishModification rewrote the file.
		zip.setLastModified(946684800000L);
		// Opened from a ZipFile, not a File, but expected to update the same zip on disk.
		ZipInputStreamFactory in = new ZipInputStreamFactory(new ZipFile(zip));
		// "." lists the files at the zip's root.
		assertEquals(2, in.getFiles(".").length);
		// The modification is begun, though nothing is written, before deleteFile removes b.txt.
		in.createModificationFactory();
		in.deleteFile("b.txt");
		in.finishModification();
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(in.getFiles(".")));
		assertTrue(zip.lastModified() != 946684800000L);
		in.close();
	}

	@Test
	void addAllPacksADirectoryWithNoPlaceholder() throws IOException {
		File dir = new File(tmp, "dir");
		IOutputStreamFactory files = new DirectoryOutputStreamFactory(dir);
		write(files, "x/y.txt", "Y");
		File zip = new File(tmp, "all.zip");
		ZipOutputStreamFactory out = new ZipOutputStreamFactory(zip);
		out.addAll(dir);
		out.close();
		assertEquals(Arrays.asList("x/y.txt"), entries(zip));

		ZipOutputStreamFactory empty = new ZipOutputStreamFactory(new File(tmp, "empty.zip"));
		empty.close();
		// A zip with no files gets one placeholder entry named "-", while the packed folder above
		// gets none.
		assertEquals(Arrays.asList("-"), entries(new File(tmp, "empty.zip")));
	}

	@Test
	void directoriesListAndClassPathAreRead() throws IOException {
		File first = new File(tmp, "1");
		File second = new File(tmp, "2");
		write(new DirectoryOutputStreamFactory(first), "a.txt", "first");
		write(new DirectoryOutputStreamFactory(second), "a.txt", "second");
		write(new DirectoryOutputStreamFactory(second), "b.txt", "only second");

		// Folders joined by the path separator are searched in order: a.txt comes from the first,
		// and b.txt, missing there, from the second.
		IInputStreamFactory dirs = new DirectoriesInputStreamFactory(first.getPath() + File.pathSeparator + second.getPath());
		assertEquals("first", read(dirs, "a.txt"));
		assertEquals("only second", read(dirs, "b.txt"));

		// A list factory over one file shows it by its name alone.
		IInputStreamFactory list = new ListInputStreamFactory(new File(second, "b.txt"));
		assertEquals(Arrays.asList("b.txt"), Arrays.asList(list.getFiles(".")));
		assertEquals("only second", read(list, "b.txt"));
		// Relies on the working folder being the module's, where pom.xml exists.
		assertTrue(new ListInputStreamFactory(new File("pom.xml")).hasInputStream("pom.xml"));

		// Finds resources on the class path, here the compiled IOUtils class itself.
		assertTrue(new ClassLoaderInputStreamFactory().hasInputStream("org/jallerex/utils/io/IOUtils.class"));

		IOutputStreamFactory none = new NullOutputStreamFactory();
		write(none, "a.txt", "lost");
		// The null factory discards the text but still reports the file as created.
		assertTrue(none.fileCreated("a.txt"));
	}
}
