/*
 * Shows at most one balloon per layered pane, on the popup layer near the pane's bottom-right
 * corner, and replaces any earlier one. A shared instance tracks each pane's balloon and its
 * single resize listener in weak maps. The listener re-places the balloon whenever the pane is
 * resized, and an optional one-shot Swing timer hides it after a delay.
 */
package org.jallerex.utils.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

import org.jallerex.utils.geom.geom2d.Point;

public class BaloonManager {
	private static BaloonManager instance = null;

	public void addBaloon(JComponent comp, Baloon b, int delay) {
		JLayeredPane pane = MySwingUtils.getLayeredPane(comp);
		if (pane != null)
			addBaloon(pane, b, delay);
	}

	/**
	 * The pane itself holds its balloon and listener. The values are weak, as they refer to the pane
	 * and would keep the weak keys alive.
	 */
	private WeakHashMap<JLayeredPane, WeakReference<Baloon>> paneBaloons = new WeakHashMap<JLayeredPane, WeakReference<Baloon>>();
	private WeakHashMap<JLayeredPane, WeakReference<PaneListener>> paneListeners = new WeakHashMap<JLayeredPane, WeakReference<PaneListener>>();

	/**
	 * Null when the pane has no entry or when the referenced object has already been collected.
	 */
	private static <T> T get(WeakHashMap<JLayeredPane, WeakReference<T>> map, JLayeredPane pane) {
		WeakReference<T> ref = map.get(pane);
		return ref != null ? ref.get() : null;
	}

	private static class PaneListener extends ComponentAdapter {
		protected JLayeredPane pane;

		public PaneListener(JLayeredPane pane) {
			super();
			this.pane = pane;
		}
	}

	public void addBaloon(JLayeredPane pane, final Baloon b, int delay) {
		// Removing the previous balloon keeps a single balloon per pane.
		Baloon oldBaloon = get(paneBaloons, pane);
		if (oldBaloon != null) {
			pane.remove(oldBaloon);
		}

		paneBaloons.put(pane, new WeakReference<Baloon>(b));
		pane.add(b, JLayeredPane.POPUP_LAYER);

		PaneListener lis = get(paneListeners, pane);
		// The listener is installed once per pane; later calls only swap the balloon it looks up.
		if (lis == null) {
			lis = new PaneListener(pane) {
				@Override
				public void componentResized(ComponentEvent e) {
					Baloon b = get(BaloonManager.getInstance().paneBaloons, this.pane);
					if (b != null) {
						b.setPoint(new Point(this.pane.getWidth() - 12, this.pane.getHeight() -8));
						b.validateData();

						this.pane.revalidate();
						this.pane.repaint();
					}
				}
			};
			pane.addComponentListener(lis);
			paneListeners.put(pane, new WeakReference<PaneListener>(lis));
		}

		// Anchor 12 px left of the right edge and 8 px above the bottom, so a 400x300 pane gives
		// (388, 292).
		b.setPoint(new Point(pane.getWidth() - 12, pane.getHeight() -8));
		b.validateData();
		b.setVisible(true);
		b.repaint();

		// With a delay of 0 or less the balloon stays until replaced; the timer fires once on the
		// event thread and only hides the balloon, leaving it in the pane.
		if (delay > 0) {
			Timer timer = new Timer(delay, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					b.setVisible(false);
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}
	
	public static BaloonManager getInstance() {
		if (instance == null) {
			instance = new BaloonManager();
		}

		return instance;
	}


}
