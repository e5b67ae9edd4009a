/*
 * Cell editor for a track's file path: a text field with a "..." button that opens a file chooser.
 * The chooser starts from the current text with a WAV filter, and an approved choice replaces the
 * text with the full path. The text is the editor value, which the tracks model turns into a File.
 */
package jmgr.gui.track;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jallerex.utils.gui.chooser.ChooserFileFilter;
import org.jallerex.utils.swing.EditorComponent;

public class TrackFileEditor extends JPanel implements EditorComponent {

	private JTextField field;
	private JButton button;

	public TrackFileEditor() {
		super(new BorderLayout());
		add(field = new JTextField(), BorderLayout.CENTER);
		add(button = new JButton("..."), BorderLayout.LINE_END);
		button.setMargin(new Insets(0,3,0,3));
		button.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				onClick();
			}
		});
	}

	protected void onClick() {
		JFileChooser chooser = new JFileChooser();
		// Preselects the file currently typed, so the dialog opens where the track's existing file
		// is.
		chooser.setSelectedFile(new File(field.getText()));
		ChooserFileFilter wavFilter = new ChooserFileFilter("Audio Streams", "*.wav");
		chooser.addChoosableFileFilter(wavFilter);
		chooser.setFileFilter(wavFilter);
		int retVal = chooser.showOpenDialog(null);
		if (retVal == JFileChooser.APPROVE_OPTION ) {
			// Builds the path from the chooser's current directory plus the chosen file name; a
			// cancelled dialog leaves the field unchanged.
			field.setText(chooser.getCurrentDirectory().getAbsolutePath() + File.separator + chooser.getSelectedFile().getName());
		}
	}

	
	@Override
	public void setText(String value) {
		field.setText(value);
	}

	@Override
	public Object getEditorValue() {
		return field.getText();
	}

	/**
	 * Gets its text through setText instead, so no row data is read here.
	 */
	@Override
	public void init(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
	}

}
