/*
 * Extends JFrame to save and restore child component sizes, listed as MyDialog.LayoutInfo entries,
 * and the frame state through OptionsCache. setLayoutInfo records the entries. restoreOrPack
 * restores the child sizes and then the frame state, and packs and centres the frame when no state
 * was restored. dispose saves the child sizes and sends a dispose notification. The makeMainWindow
 * variants make closing the frame end the JVM. processEvent passes any throwable from event
 * handling to ProgressDialog.reportException.
 */
package org.jallerex.utils.swing;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;

import org.jallerex.utils.gui.progress.ProgressDialog;
import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.OptionsCache;

public class MyFrame extends JFrame {

	private MyDialog.LayoutInfo[] infos;
	private Class layoutClass;

	/**
	 * The title constructor does not set this, so that frame keeps JFrame's default close
	 * operation.
	 */
	public MyFrame() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public MyFrame(String title) {
		super(title);
	}

	@Override
	public void dispose() {
		saveLayoutInfos();
		MySwingUtils.notifyDispose(this);
		super.dispose();
	}

	private void saveLayoutInfos() {
		if (infos != null) {
			for (MyDialog.LayoutInfo info : infos)
				OptionsCache.saveSize(info.getComp(), layoutClass, info.getKey());
		}
	}

	public void makeMainWindow() {
		makeMainWindow(null);
	}

	public void makeMainWindow(Runnable action) {
		makeMainWindow(action, false);
	}

	public void makeMainWindow(boolean saveState) {
		makeMainWindow(null, saveState);
	}

	public void restoreOrPack() {
		// Child sizes are restored first, so a pack that follows uses them.
		// setLocationRelativeTo(null) centres the frame on screen.
		restoreInfos();
		if (!OptionsCache.restoreFrameState(this)) {
			pack();
			setLocationRelativeTo(null);
		}
	}

	private void restoreInfos() {
		if (infos != null) {
			for (MyDialog.LayoutInfo info : infos)
				OptionsCache.restoreSize(info.getComp(), layoutClass, info.getKey(),
								info.getDimension());
		}
	}

	public void setLayoutInfo(MyDialog.LayoutInfo... infos) {
		setLayoutInfo(getClass(), infos);
	}

	public void setLayoutInfo(Class clazz, MyDialog.LayoutInfo... infos) {
		this.infos = infos;
		this.layoutClass = clazz;

	}

	private static HashSet<Frame> frameSet = new HashSet<Frame>();

	/**
	 * windowClosed comes after the dispose triggered by DISPOSE_ON_CLOSE. The steps then run in
	 * order: save the frame state if asked, run the action, and exit with status 0.
	 */
	public void makeMainWindow(final Runnable action, final boolean saveState) {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				if (saveState)
					OptionsCache.saveFrameState(MyFrame.this);
				if (action != null)
					action.run();
				System.exit(0);
			}
		});
	}

	/**
	 * Saves the frame state on close but does not exit.
	 */
	public void makeSaveState() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				OptionsCache.saveFrameState(MyFrame.this);
			}
		});
	}
	
	protected String s(String key) {
		return MyLocalizable.s(getClass(), getLocale(), key);
	}

	protected String s(String key, Object... args) {
		return MyLocalizable.s(getClass(), getLocale(), key, args);
	}
	protected String s(String key, Class clazz) {
		return MyLocalizable.s(clazz, getLocale(), key);
	}
	protected String s(String key, Locale locale) {
		return MyLocalizable.s(getClass(), locale, key);
	}
	public void setVisibleAwt(final boolean visible) {
		MySwingUtils.invokeInAwt(new Runnable() {
			
			@Override
			public void run() {
				setVisible(visible);
			}
		});
	}
	
	/**
	 * Catches every throwable from event processing, so a failing listener is reported instead of
	 * passing up to the event dispatch thread.
	 */
	protected void processEvent(AWTEvent e) {
		try {
			super.processEvent(e);
		}
		catch (Throwable ex) {
			ProgressDialog.reportException(this, ex);
		}
	}

	/**
	 * Sets several icon images through the list variant when it is available,
	 * otherwise only the first image
	 * @param images
	 */
	protected void setIconImages(Image... images) {
		// One image goes straight to setIconImage, and an empty array does nothing. Several images
		// use the List method found by reflection, and fall back to the first image if that lookup
		// or call fails.
		if (images.length == 1)
			setIconImage(images[0]);
		else if (images.length > 1)
			try {
				getClass().getMethod("setIconImages", List.class).invoke(this, Arrays.asList(images));
			}
			catch (Exception e) {
				// setIconImages is not supported
				setIconImage(images[0]);
			}
	}
}
