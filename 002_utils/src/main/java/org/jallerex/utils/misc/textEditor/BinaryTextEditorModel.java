/*
 * Presents a byte array as a read-only hex dump. Each line holds a zero-padded decimal offset, up
 * to 32 bytes in hex, and then the same bytes as characters. The editing, listener, text and save
 * methods do nothing or return null.
 */
package org.jallerex.utils.misc.textEditor;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.StringUtils;

public class BinaryTextEditorModel implements TextEditorModel {
	private static final DecimalFormat DF = new DecimalFormat("0");
	private byte[] data;
	private int columns = 32;
	private int groups = 4;

	public BinaryTextEditorModel(byte[] data) {
		this.data = data;
	}

	public int getLineCount() {
		// Ceiling division; for example, 70 bytes give (70+31)/32 = 3 lines, and an empty array
		// gives 0.
		return (data.length + columns - 1) / columns;
	}

	public ILine getLine(int line) {
		int offset = line * columns;
		int len = Math.min(columns, data.length - offset);
		// The width of the largest possible offset string, so that every offset is padded to one
		// width; for 70 bytes this is 3*32+31 = 127, so the width is 3.
		int mw = DF.format(getLineCount() * columns + columns - 1).length();
		StringBuilder b = new StringBuilder();
		b.append(StringUtils.padLeft(DF.format(line * columns), mw));
		for (int i = 0; i < len; i++) {
			b.append(' ').append(HexEncoder.toHex(data[offset + i]));
		}
		// Each missing byte is padded with three spaces, one separator plus two hex digits, so the
		// character column lines up on a short last line.
		b.append(StringUtils.createString(' ', (columns - len) * 3));
		b.append(" ");
		// printable ASCII as is, everything else as a middle dot
		for (int i = 0; i < len; i++) {
			// The mask maps the signed byte to 0–255 before it is tested as a character.
			char c = (char) (data[offset + i] & 0xff);
			b.append(c >= ' ' && c < 127 ? c : '\u00B7');
		}
		// Passes two attributes with mw as the single boundary, which is the width of the offset
		// column.
		return new Line(b.toString(), new Attribute[]{new BasicAttribute(new Color(0, 0, 192)), new BasicAttribute(Color.BLACK)}, new int[]{mw});
	}

	@Override
	public void insertText(Caret caret, String text) {
	}

	@Override
	public void addListener(TextEditorModelListener listener) {
	}

	@Override
	public void removeListener(TextEditorModelListener listener) {
	}

	@Override
	public void deleteAfter(Caret caret) {
	}

	@Override
	public void deleteText(Caret from, Caret to) {
	}

	@Override
	public String getAsText(Caret from, Caret to) {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public void save(File file, String eol, Charset charset) throws IOException {
	}
}
