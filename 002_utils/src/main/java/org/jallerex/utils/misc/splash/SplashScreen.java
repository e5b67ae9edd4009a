/*
 * Shows an undecorated, always-on-top dialog that holds one image centred on the screen, and later
 * closes it on the Swing event thread. The image is read as a class-path resource that sits beside
 * a given class. The last dialog constructed is kept in a static field, which the factory, the
 * accessor and disposeLater all share. disposeLater queues a task that disposes that dialog and
 * its hidden owner frame, clears the field and then runs an optional follow-up task.
 */
package org.jallerex.utils.misc.splash;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.ClassUtils;

public class SplashScreen extends Dialog {
	/**
	 * Set by each constructor call and cleared only by the task that disposeLater queues.
	 */
	static SplashScreen instance = null;

	/**
	 * The dialog is sized to the icon and made visible before the constructor returns, so a
	 * subclass must hand a fully built icon to super.
	 */
	protected SplashScreen(Icon icon) {
		// A new invisible Frame serves as owner, and disposeLater disposes it together with the
		// dialog.
		super(new Frame());
		setUndecorated(true);
		instance = this;
		JLabel label = new JLabel(icon);
		add(label);
		setAlwaysOnTop(true);
		setSize(icon.getIconWidth(), icon.getIconHeight());
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Reads the whole resource into memory before building the image; if reading throws
	 * IOException, the trace is printed and null is returned instead of a dialog.
	 */
	public static SplashScreen show(Class loc, String pngname) {
		try {
			String fn = ClassUtils.getLocalClassPath(loc) + "/" + pngname;
			Image image = Toolkit.getDefaultToolkit().createImage(
				IOUtils.loadBinaryFile(loc.getClassLoader().getResourceAsStream(fn))
			);
			return new SplashScreen(new ImageIcon(image));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized SplashScreen disposeLater() {
		return disposeLater(null);
	}

	public static synchronized SplashScreen disposeLater(final Runnable runnable) {
		// The instance is read now, but disposal happens later on the event thread, so the caller
		// may get a dialog that is about to be disposed.
		SplashScreen s = instance;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					instance.dispose();
					instance.getOwner().dispose();
					instance = null;
				}
				if (runnable != null) {
					// The follow-up task is queued once more, so it runs as its own event after
					// the disposal task has finished.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							runnable.run();
						}
					});
				}
			}
		});
		return s;
	}

	public static SplashScreen getInstance() {
		return SplashScreen.instance;
	}
}
