/*
 * Tests XmlWriter together with the package's own reader. One test writes a small document with
 * escaped attribute and text values and a raw mixed-content element. It then puts a BOM in front
 * and parses the bytes with RecursiveDescentSaxHandler, using one handler per element level. The
 * other tests run the writer's main self-test and check that an unexpectedTag exception ends
 * parsing.
 */
package org.jallerex.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;

class XmlWriterTest {

	@Test
	void selfTestPasses() {
		// Passes as long as main returns without throwing.
		XmlWriter.main(new String[0]);
	}

	@Test
	void writtenDocumentIsReadBackByOneHandlerPerElement() throws Exception {
		StringWriter text = new StringWriter();
		XmlWriter writer = new XmlWriter(new PrintWriter(text));
		writer.writeStartElement("notes", "title", "a < b & \"c\"");
		writer.writeElement("note", "id", "1", "x > y & z");
		writer.writeStartElement("raw", XmlContentType.MIXED);
		writer.writeRaw("<b>bold</b>");
		writer.writeEndElement("raw");
		writer.writeEndElement("notes");
		writer.check();
		writer.flush();
		// The attribute value is written with <, & and the double quote as entities, and the
		// reader below turns them back into the original text.
		assertEquals(true, text.toString().contains("title=\"a &lt; b &amp; &quot;c&quot;\""));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }); // a BOM is skipped
		bytes.write(text.toString().getBytes(StandardCharsets.UTF_8));

		final List<String> read = new ArrayList<String>();
		// RawElementHandler is returned for the raw element, and its toString gives back the inner
		// markup unchanged.
		final RawElementHandler raw = new RawElementHandler();
		RecursiveDescentSaxHandler.parse(new ByteArrayInputStream(bytes.toByteArray()), new ElementHandlerAdapter() {
			@Override
			public IElementHandler startChildElement(String tagName, Attributes attributes) {
				// Only notes is accepted at the top level; any other tag ends parsing with an
				// UnexpectedTagException.
				if (!matches(tagName, "notes")) {
					throw unexpectedTag(tagName);
				}
				read.add(attributes.getValue("title"));
				return new ElementHandlerAdapter() {
					@Override
					public IElementHandler startChildElement(String tagName, final Attributes attributes) {
						if (matches(tagName, "raw")) {
							return raw;
						}
						return new ElementHandlerAdapter() {
							@Override
							public void characters(String characters) {
								read.add(attributes.getValue("id") + ":" + characters);
							}
						};
					}
				};
			}
		});
		// The title and the note text come back unescaped, and the note is prefixed with its id.
		assertEquals("[a < b & \"c\", 1:x > y & z]", read.toString());
		assertEquals("<b>bold</b>", raw.toString());
	}

	@Test
	void unexpectedTagStopsTheReading() {
		assertThrows(UnexpectedTagException.class, () -> RecursiveDescentSaxHandler.parse(
				new ByteArrayInputStream("<a><b/></a>".getBytes(StandardCharsets.UTF_8)), new ElementHandlerAdapter() {
					@Override
					public IElementHandler startChildElement(String tagName, Attributes attributes) {
						// Throwing from the first startChildElement aborts parse, and the
						// exception reaches the caller as an UnexpectedTagException.
						throw unexpectedTag(tagName);
					}
				}));
	}
}
