package org.jallerex.utils.printing;

/**
 * Told when the user moves a print preview to another page, e.g. by clicking a link.
 */
public interface PrintPreviewListener {

	void pageChanged(int pageIndex);
}
