package org.jallerex.utils.printing;

import java.awt.print.Pageable;

/**
 * Makes the book that a print preview shows, and names it.
 */
public interface BookFactory {

	Pageable createPageable();

	String getTitle();
}
