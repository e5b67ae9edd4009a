/*
 * Checks the byte encoders, number formats, and statistics written to and read from XML.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EncodersTest {
	@Test
	public void encodesBytes() {
		byte[] bytes = { 0, -1, 0, 1 };
		// Four bytes give eight characters, with "==" padding because 4 mod 3 = 1.
		assertEquals("AP8AAQ==", BASE64.encode(bytes));
		assertArrayEquals(bytes, BASE64.decode(BASE64.encode(bytes)));
		// Encoding produces uppercase hex, while decoding also accepts lowercase.
		assertEquals("00FF0001", HexEncoder.encode(bytes));
		assertArrayEquals(bytes, HexEncoder.decode("00ff0001"));
		// The value is padded to 4 hex digits.
		assertEquals("00FF", HexEncoder.toHex(255, 4));
	}

	@Test
	public void formatsNumbers() {
		new org.jallerex.utils.lang.Test(null).test();
		// 0.125 is shown as a percentage with three decimals.
		assertEquals("12.500%", new Percentage(0.125f).toString());
		assertEquals(0.5f, Percentage.valueOf("50%").getValue());
		TimeSpanFormat span = new TimeSpanFormat(52 * 60 * 1000);
		span.setValue(54 * 60 * 1000);
		assertEquals("52 minutes", span.format());
		span.setValue(49 * 60 * 1000);
		assertEquals("49 minutes", span.format());
		span.setValue(50 * 60 * 1000 + 20 * 1000);
		assertEquals("49 minutes", span.format());
		// 3*24*60*60*1000 = 259200000, which still fits in an int.
		span.setValue(3 * 24 * 60 * 60 * 1000);
		assertEquals("3 days", span.format());
	}

	@Test
	public void keepsStatisticsInXml(@TempDir Path dir) throws Exception {
		Statistics stat = new Statistics();
		for (double x : new double[] { 1, 2, 3 })
			stat.addSample(x);
		// For samples 1, 2, 3 the mean is 2. The variance of 1 divides by n - 1: (1 + 0 + 1) / 2 =
		// 1.
		assertEquals(2, stat.mean(), 1e-9);
		assertEquals(1, stat.variance(), 1e-9);
		String file = new File(dir.toFile(), "stat.xml").getPath();
		// Scaling by 2 gives samples 2, 4, 6: the mean becomes 4, the variance grows by 2² to 4,
		// and the maximum is 6. All three survive the XML round trip.
		stat.scale(2).toXml(file);
		Statistics read = Statistics.fromXml(file);
		assertEquals(4, read.mean(), 1e-9);
		assertEquals(4, read.variance(), 1e-9);
		assertEquals(6, read.getMax(), 1e-9);
	}
}
