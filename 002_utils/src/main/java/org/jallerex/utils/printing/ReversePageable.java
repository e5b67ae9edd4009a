/*
 * Presents another Pageable with its pages in reverse order, so outer page 0 is the inner book's
 * last page.
 */
package org.jallerex.utils.printing;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class ReversePageable implements Pageable {
    private Pageable innerBook;
    private Integer numberOfPages;

    public ReversePageable(Pageable innerBook) {
        this.innerBook = innerBook;
    }

    @Override
    public int getNumberOfPages() {
        if (numberOfPages == null) {
            // The inner count is read once and cached, so pages the inner book gains later are not
            // seen.
            numberOfPages = innerBook.getNumberOfPages();
        }
        return numberOfPages;
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return innerBook.getPageFormat(getInnerIndex(pageIndex));
    }

    private int getInnerIndex(int pageIndex) {
        // With 5 pages, outer 0 maps to inner 4 and outer 4 maps to inner 0.
        return getNumberOfPages() - pageIndex - 1;
    }

    @Override
    public Printable getPrintable(int outerIndex) throws IndexOutOfBoundsException {
        return innerBook.getPrintable(getInnerIndex(outerIndex));
    }
}
