package org.jallerex.utils.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

import org.jallerex.utils.lang.StringUtils;
import org.junit.jupiter.api.Test;

class IOUtilsTest {

	@Test
	void utfIsTheModifiedUtf8OfWriteUtf() throws IOException {
		String text = "a\u0000\u00e9\u0159\u20ac\ud83d\ude00";
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		new DataOutputStream(expected).writeUTF(text);
		byte[] small = IOUtils.toUtfSmall(text);
		assertArrayEquals(expected.toByteArray(), small);
		assertEquals(small.length - 2, IOUtils.utfLength(text));

		byte[] zeroPad = IOUtils.toUtfZeroPad(text);
		assertEquals(0, zeroPad[zeroPad.length - 1]);
		assertEquals(text, IOUtils.decodeUtf(zeroPad, zeroPad.length - 1));
		byte[] huge = IOUtils.toUtfHuge(text);
		assertEquals(text, IOUtils.decodeUtf(java.util.Arrays.copyOfRange(huge, 4, huge.length)));

		assertThrows(UTFDataFormatException.class, () -> IOUtils.toUtfSmall(StringUtils.createString('\u20ac', 30000)));
		assertThrows(UTFDataFormatException.class, () -> IOUtils.decodeUtf(new byte[] { (byte) 0xE2, (byte) 0x82 }));
	}

	@Test
	void compareStreamsGivesMinusOneOrTheFirstDifference() throws IOException {
		assertEquals(-1, IOUtils.compareStreams(new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
				new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		assertEquals(2, IOUtils.compareStreams(new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
				new ByteArrayInputStream(new byte[] { 1, 2, 4 })));
		assertEquals(3, IOUtils.compareStreams(new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
				new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 })));
	}
}
