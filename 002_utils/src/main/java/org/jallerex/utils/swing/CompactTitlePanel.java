package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A section with a small bold title line above its content. Components added to the panel go
 * into the content area, inside the given border.
 */
@SuppressWarnings("serial")
public class CompactTitlePanel extends JPanel {
	private JLabel title;
	private JPanel content;

	/**
	 * icon is shown before the title and may be null; contentBorder may be null too.
	 */
	public CompactTitlePanel(String title, Icon icon, Border contentBorder) {
		super(new BorderLayout());
		this.title = new JLabel(title, icon, JLabel.LEADING);
		this.title.setFont(this.title.getFont().deriveFont(Font.BOLD));
		this.title.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")),
				BorderFactory.createEmptyBorder(2, 3, 2, 3)));
		super.addImpl(this.title, BorderLayout.PAGE_START, -1);
		content = new JPanel(new BorderLayout());
		content.setBorder(contentBorder);
		super.addImpl(content, BorderLayout.CENTER, -1);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		content.add(comp, constraints, index);
	}
}
