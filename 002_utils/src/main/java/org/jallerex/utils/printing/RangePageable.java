/*
 * Presents a contiguous slice of another Pageable as a book of its own, mapping outer page i to
 * inner page max(from, 0) + i.
 */
package org.jallerex.utils.printing;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import org.jallerex.utils.lang.IntRange;

public class RangePageable implements Pageable {
    private Pageable innerBook;
    private IntRange range;
    private Integer numberOfPages;

    public RangePageable(IntRange range, Pageable innerBook) {
        this.range = range;
        this.innerBook = innerBook;
    }

    @Override
    public int getNumberOfPages() {
        // Counted once and cached as the number of inner indices the range contains, so a range
        // containing 2, 3 and 4 over a 10-page book gives 3.
        if (numberOfPages == null) {
            numberOfPages = 0;
            for(int i = 0; i < innerBook.getNumberOfPages(); i++) {
                if(range.contains(i)) {
                    numberOfPages++;
                }
            }
        }
        return numberOfPages;
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return innerBook.getPageFormat(getInnerIndex(pageIndex));
    }

    private int getInnerIndex(int pageIndex) {
        // A negative start is treated as 0; with from 2, outer page 0 is inner page 2 and outer
        // page 1 is inner page 3.
        return Math.max(range.getFrom(), 0) + pageIndex;
    }

    @Override
    public Printable getPrintable(int outerIndex) throws IndexOutOfBoundsException {
        return innerBook.getPrintable(getInnerIndex(outerIndex));
    }
}
