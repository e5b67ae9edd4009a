/*
 * Lays out a search form on a two-column GridBagLayout. A label and a history-backed text field
 * each span both columns, two check boxes sit side by side, and glue takes up any extra height.
 * The getters read the current text and check box states when called.
 */
package org.jallerex.utils.misc.textEditor;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jallerex.utils.swing.GBContext;
import org.jallerex.utils.swing.HistoryTextField;
import org.jallerex.utils.swing.MyCheckBox;

public class FindPanel extends JPanel {
	private GBContext c = new GBContext(2).setFillBoth().setInsets(3);
	private HistoryTextField what;
	private MyCheckBox chWwo, chCs;

	public FindPanel() {
		super(new GridBagLayout());
		add(new JLabel("Find what:"), c.weightx(1).next(2, 1));
		// The class name plus ".what" serves as the key for the field's history.
		add(what = new HistoryTextField(FindPanel.class.getName() + ".what").selectAll(), c.weightx(1).next(2, 1));
		// The width is fixed at 400, and the height is taken from the preferred height of a
		// throwaway field.
		what.setPreferredSize(new Dimension(400, new HistoryTextField("").getPreferredSize().height));
		add(chWwo = new MyCheckBox("wwo", FindPanel.class, "Whole words only"), c.weightx(1).next());
		add(chCs = new MyCheckBox("cs", FindPanel.class, "Case sensitive"), c.weightx(1).next());
		// Glue with weighty 1 takes up any extra vertical space, which keeps the rows at the top.
		add(Box.createGlue(), c.weighty(1).next(2, 1));
	}

	public String getWhat() {
		return what.getText();
	}

	public boolean getWholeWords() {
		return chWwo.isSelected();
	}

	public boolean getCaseSensitive() {
		return chCs.isSelected();
	}
}
