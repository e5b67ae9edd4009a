/*
 * Runs against the real machine and expects a file system mounted at /. It also checks parsing of
 * one line of device, type, sizes, percent and mount point.
 */
package org.jallerex.utils.uss.df;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FileSystemStatusTest {
	@Test
	void listsMountedFileSystemsWithFreeSpace() throws Exception {
		assertTrue(FileSystemStatus.getFileSystemsStatus().length > 0);
		FileSystemStatus root = FileSystemStatus.getStatusByMount("/");
		assertTrue(root.getTotalBytes() > 0);
		assertTrue(root.getAvailableBytes() <= root.getTotalBytes());
		assertEquals("/dev/sda1 [ext4] @/mnt/a 1.00kB of 2.00kB",
				FileSystemStatus.parse("/dev/sda1 ext4 2 1 1 50% /mnt/a").toString());
		// A mount point containing a space is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> FileSystemStatus.parse("tmpfs tmpfs 2 1 1 50% /mnt/my disk"));
	}

	@Test
	void mainEndsWithTheFreeBytesOfTheDeviceGiven() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so the last printed line, a
		// byte count, can be read back.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FileSystemStatus.main(new String[] { FileSystemStatus.getStatusByMount("/").getDeviceName() });
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\n");
		assertTrue(Long.parseLong(lines[lines.length - 1]) > 0);
	}
}
