/*
 * Window that lists the current document's tracks and offers buttons to add and delete them. The
 * delete button is enabled only while rows are selected. Adding creates a track in the document,
 * inserts its row, selects it and starts editing its name. setDocument must be called before the
 * add button is used.
 */
package jmgr.gui.track;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jmgr.doc.JingleDocument;
import jmgr.gui.DocumentView;
import jmgr.gui.Frame;

import org.jallerex.utils.swing.BLPanel;

public class TracksFrame extends Frame implements DocumentView {

	private TracksTable table;
	private JButton add;
	private JingleDocument document;
	private TracksModel model;
	private JButton remove;

	public TracksFrame() {
		super("Znělky");
		BLPanel p = new BLPanel();
		add(p);
		p.add(createButtonPanel(), BorderLayout.PAGE_START);
		p.add(new JScrollPane(table = new TracksTable(model = new TracksModel())),
				BorderLayout.CENTER);
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Follows the selection, so delete cannot run with no rows chosen.
						remove.setEnabled(table.getSelectedRowCount() > 0);
					}
				});
	}

	private Component createButtonPanel() {
		Box panel = new Box(BoxLayout.X_AXIS);
		panel.add(add = new JButton("Přidat"));
		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onAdd();
			}
		});
		panel.add(add);
		panel.add(remove = new JButton("Smazat"));
		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onRemove();
			}
		});
		panel.add(remove);
		remove.setEnabled(false);
		return panel;
	}

	protected void onRemove() {
		model.removeRows(table.getSelectedRows());
	}

	protected void onAdd() {
		// createNewTrack returns the new track's row index, which the table updates below then
		// use.
		int newTrack = document.getTracks().createNewTrack();
		model.fireRowInserted(newTrack);
		table.changeSelection(newTrack, 0, false, false);
		// Editing column 0 (the name) with the focus in the editor lets the user type the new
		// track's name right away.
		table.editCellAt(newTrack, 0);
		table.getEditorComponent().requestFocus();
	}

	@Override
	public void setDocument(JingleDocument document) {
		this.document = document;
		((TracksModel) table.getModel()).setTracks(document.getTracks());
	}

}
