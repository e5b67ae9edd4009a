/*
 * Panel of two play buttons used as both renderer and editor in the tracks table. init stores the
 * row's Track, and the buttons then play it directly or with fade. The text and icon methods are
 * no-ops, and the editor value is the panel itself, so an edit in this column writes nothing to
 * the model.
 */
package jmgr.gui.track;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;

import jmgr.doc.Track;

import org.jallerex.utils.swing.RendererEditorComponent;

public class PlayRenderer extends JPanel implements RendererEditorComponent {

	private Track track;

	public PlayRenderer() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(new PlayButton("Přehrát jen tak", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the track set by the latest init, so a click must come after the cell has
				// been set up for its row.
				track.play();
			}
		}));
		add(new PlayButton("Ztlumit hudbu", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				track.playWithFade();
			}
		}));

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

	@Override
	public void init(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		this.track = (Track) value;
	}

}
