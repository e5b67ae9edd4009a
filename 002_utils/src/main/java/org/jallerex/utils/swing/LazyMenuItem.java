/*
 * A menu placeholder label that shows an animated clock icon while a background thread calls
 * `producer`. When the items arrive, it replaces itself with them on the event thread, at its own
 * position in its parent, and repacks the parent if that is a JPopupMenu. The timer moves the icon
 * to its next frame every 500 ms, but only while the label is displayed. main shows a small demo
 * of this.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import org.jallerex.utils.concurrent.Concurrents;
import org.jallerex.utils.gui.clock.ClockLabel;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.LowPriorityThread;

public class LazyMenuItem extends JLabel {
	/**
	 * The current icon frame. The timer changes it and paintIcon reads it, both on the event
	 * thread.
	 */
	int imageIndex = 0;
	public LazyMenuItem(final String text, final Callable<JMenuItem[]> producer) {
		super(text);
		// Every frame is given the size of frame 0.
		setIcon(new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				ClockLabel.getSmallIcon(imageIndex).paintIcon(c, g, x, y);
			}
			@Override
			public int getIconWidth() {
				return ClockLabel.getSmallIcon(0).getIconWidth();
			}
			@Override
			public int getIconHeight() {
				return ClockLabel.getSmallIcon(0).getIconHeight();
			}
		});
		setBorder(new EmptyBorder(0, 20, 0, 0));
		// The thread starts in the constructor, so the producer runs even if the label is never
		// shown.
		new LowPriorityThread("LazyMenuItem:" + text) {
			public void run() {
				try {
					final JMenuItem[] items = producer.call();
					MySwingUtils.invokeInAwt(new Runnable() {
						@Override
						public void run() {
							JComponent parent = (JComponent) LazyMenuItem.this.getParent();
							// If the label was already removed, for example because the menu was
							// closed, the produced items are thrown away.
							if (parent == null) {
								return;
							}
							synchronized (parent) {
								// The items go in one after another from the placeholder's index.
								// A placeholder at index 2 with two items puts them at 2 and 3. If
								// the label is no longer among the parent's children, nothing is
								// inserted.
								int index = Arrays.asList(parent.getComponents()).indexOf(LazyMenuItem.this);
								if (index != -1) {
									parent.remove(index);
									for(JMenuItem item: items){
										parent.add(item, index++);
									}
								}
								if (parent instanceof JPopupMenu) {
									((JPopupMenu) parent).pack();
								}
							}
						}
					});
				} catch (Exception e) {
					// A failing producer is rethrown, wrapped, on the background thread, and the
					// placeholder stays in the menu.
					throw Exceptions.wrap(e);
				}
			};
		}.start();
	}

	/**
	 * Only a strip 30 pixels wide starting at x = 20 is repainted, which is where the icon sits
	 * after the 20-pixel left border.
	 */
	Timer timer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			imageIndex = (imageIndex + 1) % ClockLabel.getSmallIconCount();
			repaint(20, 0, 30, getHeight());
		}
	});

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	public void addNotify() {
		timer.start();
		super.addNotify();
	}

	/**
	 * Clicking the content pane opens a popup whose "Loading" entry turns into "One" and "Two"
	 * after about two seconds.
	 */
	public static void main(String[] args) {
		final MyFrame frame = new MyFrame();
		frame.makeMainWindow();
		frame.setSize(500, 500);
		frame.setVisible(true);
		((JComponent) frame.getContentPane()).addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JPopupMenu menu = new JPopupMenu();
				menu.add(new LazyMenuItem("Loading", new Callable<JMenuItem[]>() {
					public JMenuItem[] call() throws Exception {
						Concurrents.sleep(2000);
						return new JMenuItem[]{new JMenuItem("One"), new JMenuItem("Two")}; 
					}
					})
				);
				menu.show(frame.getContentPane(), 10, 100);
			};
		});
	}
}
