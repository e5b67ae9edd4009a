/*
 * Presents every second page of a wrapped Pageable as its own Pageable, either the odd-numbered
 * pages (inner indices 0, 2, 4) or the even-numbered ones (1, 3, 5).
 */
package org.jallerex.utils.printing;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * Useful for extracting the even or odd sides from a double-sided print file.
 */
public class EvenOddPageable implements Pageable {
    
    private boolean odd;
    private Pageable innerBook;

    
    public EvenOddPageable(boolean odd, Pageable innerBook) {
        this.odd = odd;
        this.innerBook = innerBook;
    }

    @Override
    public int getNumberOfPages() {
        // Rounds up for odd pages: 5 inner pages give 3 odd and 2 even.
        return (innerBook.getNumberOfPages() + (odd ? 1 : 0)) / 2;
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return innerBook.getPageFormat(getInnerIndex(pageIndex));
    }

    private int getInnerIndex(int pageIndex) {
        // Outer index i maps to inner 2i for odd pages, or 2i+1 for even.
        return pageIndex * 2 + (!odd ? 1 : 0);
    }

    @Override
    public Printable getPrintable(int outerIndex) throws IndexOutOfBoundsException {
        return innerBook.getPrintable(getInnerIndex(outerIndex));
    }

}
