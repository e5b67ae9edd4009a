/*
 * Tests splitting a multipart form body into parts. nextEntry gives a part's header fields and
 * nextStream gives its content, until an entry of size 0 marks the end.
 */
package org.jallerex.utils.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jallerex.utils.io.IOUtils;
import org.junit.jupiter.api.Test;

class RequestInputStreamWrapperTest {

	@Test
	void splitsAMultipartBodyIntoParts() throws IOException {
		// The first part's content has lines that look like a shorter boundary ("--Xy"); they must
		// stay part of the data.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nfirst\r\n-\r\n--Xy\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"b.txt\"\r\n\r\nsecond\r\n--XyZ--\r\n";
		// the network hands over a few bytes at a time
		InputStream slow = new FilterInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Hands over at most two bytes per read, so the boundary is split across reads and
				// the parser must hold bytes until it can decide.
				return super.read(b, off, Math.min(len, 2));
			}
		};
		RequestInputStreamWrapper wrapper = new RequestInputStreamWrapper(slow);
		assertEquals("a", wrapper.nextEntry().get("name"));
		assertEquals("first\r\n-\r\n--Xy", new String(IOUtils.loadBinaryFile(wrapper.nextStream()), StandardCharsets.UTF_8));
		assertEquals("b.txt", wrapper.nextEntry().get("filename"));
		assertEquals("second", new String(IOUtils.loadBinaryFile(wrapper.nextStream()), StandardCharsets.UTF_8));
		// After the closing boundary, nextEntry returns an entry with no fields.
		assertEquals(0, wrapper.nextEntry().size());
	}
}
