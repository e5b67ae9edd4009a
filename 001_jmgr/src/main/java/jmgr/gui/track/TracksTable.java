/*
 * Table view for the tracks model that sets up a renderer and editor for each column. The name
 * column uses a text renderer/editor; the file column edits the full path in a file editor and
 * shows only the short name. The volume column uses a slider, and the play column buttons that
 * respond to a single click. The play column's width is fixed to the width of one play panel.
 */
package jmgr.gui.track;

import javax.swing.ToolTipManager;

import jmgr.doc.Track;

import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.swing.CustomTableCellEditor;
import org.jallerex.utils.swing.EditorComponent;
import org.jallerex.utils.swing.MyTable;
import org.jallerex.utils.swing.RendererEditorComponent;
import org.jallerex.utils.swing.SimpleTableCellRenderer;
import org.jallerex.utils.swing.SimpleTableCellRendererEditor;
import org.jallerex.utils.swing.TableCellRendererEditor;
import org.jallerex.utils.swing.TableUtils;

public class TracksTable extends MyTable {
	public TracksTable(TracksModel model) {
		super(model);
		installRendererEditor(0, new SimpleTableCellRendererEditor.Simpler(model) {
			@Override
			public String getCellText(Object value) {
				return ((Track) value).getName();
			}
		});
		getColumnModel().getColumn(1).setCellEditor(
				new CustomTableCellEditor.Simpler() {
					@Override
					public String getEditorText(Object value) {
						// Editing shows the full file path, while the renderer below shows the
						// shorter form.
						return ((Track) value).getFileAsText();
					}

					@Override
					protected EditorComponent createEditor() {
						return new TrackFileEditor();
					}
				});
		getColumnModel().getColumn(1).setCellRenderer(
				new SimpleTableCellRenderer.Simpler() {
					@Override
					public String getCellText(Object value) {
						return PathUtils.getShortName(((Track) value)
								.getFile(), true);
					}
				});
		installRendererEditor(3, new SimpleTableCellRendererEditor() {
			protected RendererEditorComponent createRendererEditor() {
				return new PlayRenderer();
			}
		}.setClicksToStart(1));
		TrackVolumeRenderer.install(this, 2);
		TableUtils.setFixedWidth(this, 3, new PlayRenderer().getPreferredSize().width);
	}
	
	@Override
	public void addNotify() {
		// Registers the table with the tooltip manager when it is shown.
		ToolTipManager.sharedInstance().registerComponent(this);
		super.addNotify();
	}
	
	/**
	 * Uses one object for both rendering and editing the column, so the cell looks the same while
	 * it is being edited.
	 */
	private void installRendererEditor(int column, TableCellRendererEditor rendererEditor) {
		getColumnModel().getColumn(column).setCellRenderer(rendererEditor);
		getColumnModel().getColumn(column).setCellEditor(rendererEditor);
	}
	
}
