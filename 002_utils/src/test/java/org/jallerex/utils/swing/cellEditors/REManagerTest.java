/*
 * Tests the REManager factories, which choose a table cell editor or renderer from a value's
 * class. The edit helper drives a text-field editor the way a table does:
 * getTableCellEditorComponent loads the value, the test may replace the text, stopCellEditing
 * parses it and getCellEditorValue returns the result. Combo, check box, custom colour and
 * user-provided editors are tested separately. All of them use the one-cell table shared by the
 * test.
 */
package org.jallerex.utils.swing.cellEditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.lang.ClosedIntRange;
import org.jallerex.utils.lang.FontFamily;
import org.jallerex.utils.lang.Percentage;
import org.junit.jupiter.api.Test;

class REManagerTest {
	/**
	 * The underscore in the constant names lets the renderer test check how a name like DARK_GREY
	 * is turned into readable text.
	 */
	enum Shade { LIGHT_GREY, DARK_GREY }

	/**
	 * Editor type for the user-value path: the editor made for this class takes its value from
	 * provideValue, which here appends " picked" to the value it was given.
	 */
	public static class Picker implements UserValueProvider {
		public Object provideValue(Component comp, Object value) {
			return value + " picked";
		}
	}

	private final JTable table = new JTable(1, 1);

	/**
	 * Returns the parsed value, or, when text is null, the value the editor holds after loading
	 * the start value; the test fails if stopCellEditing refuses the text.
	 */
	private Object edit(Class<?> type, Object value, String text) {
		TableCellEditor editor = REManager.createEditorByType(type);
		JTextField field = (JTextField) editor.getTableCellEditorComponent(table, value, true, 0, 0);
		if (text != null) field.setText(text);
		assertTrue(editor.stopCellEditing());
		return editor.getCellEditorValue();
	}

	@Test
	void textEditorsChosenByTypeTurnTheTextIntoValues() {
		assertEquals(12, edit(Integer.class, null, "12"));
		assertEquals(1.5f, edit(Float.class, null, "1.5"));
		// Spaces around the number are trimmed before parsing.
		assertEquals(-2.25, edit(Double.class, null, " -2.25 "));
		// The text 50% is stored as the fraction 0.5, not as 50.
		assertEquals(0.5f, ((Percentage) edit(Percentage.class, null, "50%")).getValue());
		assertEquals("3-5", edit(ClosedIntRange.class, null, "3-5").toString());
		// With no new text the editor returns the Point it was given, so the point's text form
		// parses back to an equal value.
		assertEquals(new Point(1.5, 2), edit(Point.class, new Point(1.5, 2), null));
		assertEquals(new Point(3, 4), edit(Point.class, null, "3, 4"));
		assertEquals(new File("a.txt"), edit(File.class, null, "a.txt"));
		// A formula is edited as its unexpanded text.
		Formula formula = () -> "=A1";
		assertEquals("=A1", edit(String.class, formula, null));
	}

	@Test
	void textThatDoesNotConvertKeepsTheEditorOpen() {
		TableCellEditor editor = REManager.createEditorByType(Integer.class);
		((JTextField) editor.getTableCellEditorComponent(table, 1, true, 0, 0)).setText("x");
		// Text that cannot be parsed as an Integer makes stopCellEditing return false, so a table
		// would keep the editor open.
		assertFalse(editor.stopCellEditing());
	}

	@Test
	void comboAndCheckBoxEditorsAndTheUserValueProvider() throws Exception {
		TableCellEditor colors = REManager.createEditorByType(Color.class, new Color[] { Color.BLACK, Color.GRAY });
		JComboBox combo = (JComboBox) colors.getTableCellEditorComponent(table, Color.RED, true, 0, 0);
		// RED is not among the offered colours but is still returned as the value; selecting
		// another unlisted colour shows the CUSTOM entry instead.
		assertEquals(Color.RED, colors.getCellEditorValue());
		combo.setSelectedItem(new Color(1, 2, 3));
		assertSame(REManager.CUSTOM, combo.getSelectedItem());

		TableCellEditor shades = REManager.createEditorByType(Shade.class, Shade.DARK_GREY);
		((JComboBox) shades.getTableCellEditorComponent(table, Shade.LIGHT_GREY, true, 0, 0)).setSelectedIndex(1);
		assertSame(Shade.DARK_GREY, shades.getCellEditorValue());

		TableCellEditor fonts = REManager.createEditorByType(FontFamily.class, new FontFamily("Dialog"));
		fonts.getTableCellEditorComponent(table, null, true, 0, 0);
		// A null font family is edited as the AUTO entry.
		assertSame(REManager.AUTO, fonts.getCellEditorValue());

		TableCellEditor bool = REManager.createEditorByType(Boolean.class, Boolean.TRUE);
		// A null cell falls back to the default TRUE given to the factory, so the box starts
		// checked.
		assertTrue(((JCheckBox) bool.getTableCellEditorComponent(table, null, true, 0, 0)).isSelected());

		TableCellEditor user = REManager.createEditorByType(Picker.class, null);
		// The user editor starts on the event thread, and the empty second invokeAndWait lets
		// anything that start queued there run before the value is read.
		SwingUtilities.invokeAndWait(() -> user.getTableCellEditorComponent(table, "v", true, 0, 0));
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("v picked", user.getCellEditorValue());
	}

	@Test
	void cancellingTheCustomColourKeepsTheCellsColour() {
		TableCellEditor colors = REManager.createEditorByType(Color.class, new Color[] { Color.BLACK, Color.GRAY });
		// The cell starts on a colour that is not in the list. getCellEditorValue then waits while
		// the colour dialog is open. The timer hides every showing dialog on each 100 ms tick, and
		// the cancelled dialog leaves the cell's own colour.
		colors.getTableCellEditorComponent(table, new Color(1, 2, 3), true, 0, 0);
		// hides the colour dialog once it shows, as its Cancel button does
		Timer cancel = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) w.setVisible(false);
		});
		cancel.start();
		assertEquals(new Color(1, 2, 3), colors.getCellEditorValue());
		cancel.stop();
	}

	@Test
	void renderersChosenByType() {
		assertInstanceOf(ColorCellRenderer.class, REManager.createRendererByType(Color.class));
		assertInstanceOf(BooleanRenderer.class, REManager.createRendererByType(Boolean.class));
		assertInstanceOf(PointCellRenderer.class, REManager.createRendererByType(Point.class));
		JLabel shade = (JLabel) REManager.createRendererByType(Shade.class)
				.getTableCellRendererComponent(table, Shade.DARK_GREY, false, false, 0, 0);
		// The enum renderer turns DARK_GREY into Dark grey: the underscore becomes a space and the
		// letters after the first become lower case.
		assertEquals("Dark grey", shade.getText());
	}
}
