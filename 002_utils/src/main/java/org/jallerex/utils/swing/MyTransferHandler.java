package org.jallerex.utils.swing;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Exports the given drag source as a JVM-local MyTransferable, for copy or move. The drop target
 * moves the data itself, so nothing is done when the export ends.
 */
public class MyTransferHandler extends TransferHandler {
	private final Object dragSource;

	public MyTransferHandler(Object dragSource) {
		this.dragSource = dragSource;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return new MyTransferable(dragSource);
	}
}
