/*
 * Slider used as the renderer and editor of a track's volume, scaled so that slider values 0 to
 * 10000 map to volumes 0.0 to 1.0. install creates one shared renderer/editor for a column that
 * starts editing on one click. The editor value is the slider itself, and the tracks model reads
 * getVolume from it when an edit ends.
 */
package jmgr.gui.track;

import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jmgr.doc.Track;
import org.jallerex.utils.swing.MySlider;

import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.RendererEditorComponent;
import org.jallerex.utils.swing.SimpleTableCellRendererEditor;

public class TrackVolumeRenderer extends MySlider implements
		RendererEditorComponent {

	private Track track;
	private TableCellEditor editor;

	public TableCellEditor getEditor() {
		return editor;
	}

	/**
	 * Private, so instances come only from install's renderer/editor factory, which gives each one
	 * its owning editor.
	 */
	private TrackVolumeRenderer(TableCellEditor editor) {
		this.editor = editor;
		this.setMinimum(0);
		this.setMaximum(10000);
	}

	public float getVolume() {
		// Turns the slider position back into a volume: 5000 becomes 0.5.
		return (float) getValue() / (float) RESOLUTION;
	}

	@Override
	public void setText(String value) {
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public Object getEditorValue() {
		return this;
	}

	@Override
	public void setIcon(Icon icon) {
	}

	private final int RESOLUTION = 10000;

	@Override
	public void init(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Rectangle rect = table.getCellRect(row, column, false);
		System.out.println(rect.width);
		track = (Track) value;
		// Scales the stored volume to slider units and rounds: a volume of 0.25 gives 2500.
		int volume = MathUtils.round((float) track.getVolume() * RESOLUTION);
		setValue(volume);
	}

	public static void install(JTable table, int column) {
		SimpleTableCellRendererEditor rendererEditor = new SimpleTableCellRendererEditor() {
			protected RendererEditorComponent createRendererEditor() {
				return new TrackVolumeRenderer(this);
			}
		}.setClicksToStart(1);
		table.getColumnModel().getColumn(column).setCellRenderer(rendererEditor);
		table.getColumnModel().getColumn(column).setCellEditor(rendererEditor);
	}

}
