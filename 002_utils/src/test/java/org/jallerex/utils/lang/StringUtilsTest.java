/*
 * Checks string component access, trimming, joining, path short names, free names, URL escaping
 * and URL or path resolution.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

public class StringUtilsTest {
	@Test
	public void picksPartsOfStrings() {
		assertEquals("a", StringUtils.getComponent("a,b,c", 0, ','));
		assertEquals("abc", StringUtils.getComponent("abc", 0, ','));
		// The empty text before the first comma counts as component 0, so index 1 is "b".
		assertEquals("b", StringUtils.getComponent(",b,c", 1, ','));
		assertEquals("c", StringUtils.getComponent("a,b,c", 2, ','));
		// An index past the last component gives null.
		assertNull(StringUtils.getComponent("a,b,c", 3, ','));
		// The result is the text before the second ".". A third "." does not exist, so the next
		// call returns the default.
		assertEquals("a.b", StringUtils.getBefore("a.b.c", ".", 2, "none"));
		assertEquals("none", StringUtils.getBefore("a.b", ".", 3, "none"));
		// The text between "--" and the next "-" in "--x-" is "x".
		assertEquals("x", StringUtils.getBetween("--x-", "--", "-"));
		assertEquals("", StringUtils.trimRight(" \t "));
		// Trailing spaces and tabs are removed, and leading spaces are kept.
		assertEquals("  a", StringUtils.trimRight("  a \t"));
	}

	@Test
	public void joinsListsPathsAndUrls() {
		List<String> list = CollectionUtils.createList("b", "a");
		list.add("c");
		assertEquals("b, a, c", StringUtils.join(list, ", "));
		assertEquals("song", PathUtils.getShortName(new File("music/song.mp3")));
		// With true the extension is kept, and a backslash path is split too.
		assertEquals("song.mp3", PathUtils.getShortName(new File("C:\\music\\song.mp3"), true));
		// a.txt and a_2.txt are taken, so the first free name is a_3.txt.
		assertEquals("a_3.txt", PathUtils.findFreeName("a.txt", name -> !name.equals("a_3.txt")));
		// é is the UTF-8 bytes C3 A9, and the slash is escaped as %2F.
		assertEquals("%C3%A9%2F", UrlUtils.urlEscape("\u00e9/"));
		assertEquals("\u00e9/", UrlUtils.urlUnescape("%C3%A9%2F"));
		// From the base folder /a/b/, ../ leads to /a/, and the query is dropped.
		assertEquals("http://h/a/c.jpg", UrlUtils.absolutizeUrl("http://h/a/b/page.html?x=1", "../c.jpg"));
		// With a relative base, dir/../x.jpg reduces to x.jpg.
		assertEquals("x.jpg", UrlUtils.absolutizeUrl("dir/page.html", "../x.jpg"));
		// The ".." cancels "ab", leaving "c".
		assertEquals("c", StringUtils.getCanonicalPath("ab/../c"));
	}
}
