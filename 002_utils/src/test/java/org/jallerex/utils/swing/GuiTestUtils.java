package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.Timer;

/**
 * Drives modal dialogs from tests: the action runs on the event thread once a MyDialog shows.
 */
public class GuiTestUtils {
	/**
	 * Returns a holder for what the action threw; the dialog is cancelled then, so the blocked call
	 * returns. Call rethrow with it after that call.
	 */
	public static Throwable[] whenShown(Consumer<MyDialog> act) {
		Throwable[] error = new Throwable[1];
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows())
				if (w instanceof MyDialog && w.isShowing()) {
					timer.stop();
					try {
						act.accept((MyDialog) w);
					} catch (Throwable t) {
						error[0] = t;
						((MyDialog) w).endDialog(MyDialog.CANCEL);
					}
					return;
				}
		});
		timer.start();
		return error;
	}

	public static void rethrow(Throwable[] error) throws Throwable {
		if (error[0] != null) throw error[0];
	}

	/** The first component of the type below c, depth first. */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
