/*
 * Checks that a byte array is shown as hex dump lines of 32 bytes each, with an offset, hex
 * columns and a character column, and which colours the runs of a line get.
 */
package org.jallerex.utils.misc.textEditor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

public class BinaryTextEditorModelTest {

	@Test
	public void showsHexDumpInColouredRuns() {
		byte[] data = new byte[70];
		// The 70 bytes run from 60 to 129, so the lines hold 32, 32 and 6 bytes.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i + 60);
		BinaryTextEditorModel m = new BinaryTextEditorModel(data);
		assertEquals(3, m.getLineCount());
		ILine last = m.getLine(2);
		// offset, 6 bytes in hex, padding for the 26 missing ones, then the characters
		assertEquals(" 64 7C 7D 7E 7F 80 81" + " ".repeat(26 * 3) + " |}~\u00b7\u00b7\u00b7", last.getText());
		assertEquals(new Color(0, 0, 192), last.getAttribute(2).getColor());
		assertEquals(Color.BLACK, last.getAttribute(3).getColor());
		assertTrue(last.getAttribute(3).getFlags().isEmpty());
	}
}
