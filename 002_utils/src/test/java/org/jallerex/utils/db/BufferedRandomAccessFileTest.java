/*
 * Runs one write-then-read script against two IRandomAccessFile implementations.
 * BufferedRandomAccessFile works on a real file. MemoryRandomAccessFile keeps the contents in
 * memory and writes the file only when closed. Both are then checked for truncation and reopening.
 */
package org.jallerex.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferedRandomAccessFileTest {
	@TempDir
	File dir;

	/**
	 * An int at offset 0 is followed by a UTF string at offset 4 and a long right after it. Then
	 * 40000 bytes are written from offset 2000, so the file ends at 42000 and the seeks jump back
	 * and forth across it.
	 */
	private static void writeAndRead(IRandomAccessFile f) throws Exception {
		byte[] big = new byte[40000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		f.writeInt(7);
		f.writeUTF("žluťoučký");
		f.writeLong(-2L);
		f.seek(2000);
		f.write(big);
		f.seek(4);
		assertEquals("žluťoučký", f.readUTF());
		assertEquals(-2L, f.readLong());
		f.seek(2000 + 39990);
		// Byte 39990 of the block was filled with (byte) 39990.
		assertEquals((byte) 39990, f.readByte());
		f.seek(0);
		assertEquals(7, f.readInt());
		assertEquals(42000, f.length());
	}

	@Test
	void buffersOverARandomAccessFile() throws Exception {
		File file = new File(dir, "f.bin");
		BufferedRandomAccessFile f = new BufferedRandomAccessFile(file, "rw");
		writeAndRead(f);
		// After truncating to 100 bytes, offset 98 has only 2 of the 4 bytes an int needs, so
		// readInt throws EOFException.
		f.setLength(100);
		assertEquals(100, f.length());
		f.seek(98);
		assertThrows(EOFException.class, () -> f.readInt());
		f.close();
		assertEquals(100, file.length());
	}

	@Test
	void keepsTheFileInMemoryUntilClose() throws Exception {
		File file = new File(dir, "m.bin");
		MemoryRandomAccessFile f = new MemoryRandomAccessFile(file.getPath());
		writeAndRead(f);
		assertFalse(file.exists());
		f.close();
		assertEquals(42000, file.length());
		// The file written at close is opened again and read from disk.
		MemoryRandomAccessFile g = new MemoryRandomAccessFile(file.getPath(), true, false);
		g.seek(4);
		assertEquals("žluťoučký", g.readUTF());
		// bytes cut off by setLength read back as zeros when the length grows again
		MemoryRandomAccessFile s = new MemoryRandomAccessFile(new File(dir, "s.bin").getPath());
		s.writeInt(7);
		s.setLength(0);
		s.setLength(4);
		s.seek(0);
		assertEquals(0, s.readInt());
	}
}
