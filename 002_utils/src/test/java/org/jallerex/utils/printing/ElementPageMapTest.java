/*
 * Round-trips an ElementPageMap with one domain, a link target and a text link source through a
 * print archive and an XML file. It also checks that a clone and its original take new
 * registrations independently.
 */
package org.jallerex.utils.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.io.ZipOutputStreamFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ElementPageMapTest {

	/**
	 * Builds the same map on each call, so a map read back can be compared with a fresh one.
	 */
	static ElementPageMap createMap() {
		ElementPageMap map = new ElementPageMap();
		map.setPageCount(2);
		ElementPageMap.Domain domain = map.createPrintDomain("report", 0);
		// The target text holds "<", ">" and "&", and must come back unchanged after storage.
		map.registerLinkTarget(domain, "chapter", 1, 100.5, "Chapter <1> & more");
		map.registerTextLinkSource(domain, "chapter", 0, new Rectangle(100, 100, 50, 20));
		return map;
	}

	@Test
	public void storesLinkMapInPrintArchive(@TempDir Path dir) throws Exception {
		File file = new File(dir.toFile(), "map.kprn.zip");
		ZipOutputStreamFactory factory = new ZipOutputStreamFactory(file);
		createMap().write(factory);
		factory.close();

		// The map is read back through FilePlaybackPageable from the zip written above.
		ElementPageMap map = new FilePlaybackPageable(file).getPageMap();
		assertEquals(createMap(), map);
		assertEquals(2, map.getPageCount());
		ElementPageMap.LinkSource source = map.getLinkSources(0).iterator().next();
		// The rectangles are compared through their AWT forms.
		assertEquals(new Rectangle(100, 100, 50, 20).toAwt(), source.getRect().toAwt());
		assertEquals(1, map.getLinkTarget(source.getId()).getPageNo());
		assertEquals("Chapter <1> & more", map.getLinkTarget("chapter").getText());
		assertFalse(map.getLinkSources(1).iterator().hasNext());
	}
	@Test
	public void cloneKeepsRegistrationsApart(@TempDir Path dir) throws Exception {
		ElementPageMap map = createMap();
		ElementPageMap copy = map.clone();
		copy.registerLinkTarget(copy.getDomain("report"), "appendix", 2, 50, "Appendix");
		copy.registerTextLinkSource(copy.getDomain("report"), "appendix", 0, new Rectangle(1, 1, 5, 5));
		copy.createPrintDomain("index", 0);
		map.registerUriSource(map.getDomain("report"), "http://example.org", 0, new Rectangle(1, 1, 5, 5));

		// The appendix registered on the copy does not show up in the original.
		assertNull(map.getLinkTarget("appendix"));
		// The URI source added to the original after cloning does not show up in the copy.
		assertFalse(copy.getUriSources(0).iterator().hasNext());
		assertNotNull(copy.getLinkTarget("appendix"));
		File file = new File(dir.toFile(), "map.xml");
		map.write(file);
		assertEquals(createMap(), ElementPageMap.load(file));
	}
}
