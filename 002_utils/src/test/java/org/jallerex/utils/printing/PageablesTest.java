/*
 * Wraps a five-page Book in the reversing, even/odd and range views. Each view's page order is
 * read back by matching every returned Printable against the pages the book was built from.
 */
package org.jallerex.utils.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import org.jallerex.utils.lang.IntRange;
import org.junit.jupiter.api.Test;

public class PageablesTest {

	/**
	 * The test fills this with one lambda per page. order() compares the entries by reference, so
	 * each entry must be a distinct object.
	 */
	private static Printable[] pages = new Printable[5];

	/**
	 * The inner index of each page of a view.
	 */
	private static String order(Pageable view) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < view.getNumberOfPages(); i++)
			for (int j = 0; j < pages.length; j++)
				if (view.getPrintable(i) == pages[j])
					b.append(j);
		return b.toString();
	}

	@Test
	public void reverseOddEvenAndRangeViews() {
		Book book = new Book();
		for (int i = 0; i < pages.length; i++) {
			final int page = i;
			book.append(pages[i] = (g, f, p) -> page, new PageFormat());
		}
		assertEquals("43210", order(new ReversePageable(book)));
		// true keeps the zero-based pages 0, 2 and 4, and false keeps pages 1 and 3.
		assertEquals("024", order(new EvenOddPageable(true, book)));
		assertEquals("13", order(new EvenOddPageable(false, book)));
		// The text "2-4" selects inner pages 1, 2 and 3.
		assertEquals("123", order(new RangePageable(IntRange.parseRangeClosedOffset("2-4"), book)));
		// new IntRange(0, 4) selects pages 0 to 3, so its end is not included, and reversing them
		// gives 3210.
		assertEquals("3210", order(new ReversePageable(new RangePageable(new IntRange(0, 4), book))));
	}
}
