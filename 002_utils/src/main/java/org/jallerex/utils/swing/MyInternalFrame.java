/*
 * Extends JInternalFrame as a closable, iconifiable, resizable and maximizable frame. Content goes
 * into innerFrame, a bordered panel, and the frame's bounds are restored from OptionsCache,
 * starting from 100,100 at 600 by 400. dispose saves the bounds and the LayoutInfo child sizes. A
 * static list tracks every frame between addNotify and removeNotify. setLogicalSize stores a
 * logical size that is converted to pixels later, through either initSize method.
 */
package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jallerex.utils.lang.OptionsCache;

@SuppressWarnings("serial")
public class MyInternalFrame extends JInternalFrame {
	/**
	 * This static list has no synchronisation. Each addNotify adds one entry, and each
	 * removeNotify removes one occurrence.
	 */
	private static ArrayList<MyInternalFrame> frames = new ArrayList<MyInternalFrame>();
	private Dimension logicalSize = new Dimension(40, 30);
	private boolean pendingSizeChange;
	protected JPanel innerFrame = new JPanel(new BorderLayout());
	private MyDialog.LayoutInfo[] infos;
	private Class layoutClass;
	
	public MyInternalFrame() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(innerFrame);
		innerFrame.setBorder(MySwingUtils.createGapBorder());
		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		setMaximizable(true);
		OptionsCache.restoreBounds(this, new Rectangle(100, 100, 600, 400));
	}
	/**
	 * The conversion is queued on the event thread. If getGraphics is still null then, the flag
	 * stays set and no retry is queued, so a later initSize(Graphics, Font) call applies the size.
	 */
	public void setLogicalSize(Dimension size) {
		logicalSize = size;
		pendingSizeChange = true;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				initSize();
			}
		});
	}
	private synchronized void initSize() {
		if (pendingSizeChange && getGraphics() != null) {
			setSize(MySwingUtils.physicalDimension(this, logicalSize));
			pendingSizeChange = false;
		}
	}
	/**
	 * Takes the graphics and font from the caller, so it works before the frame has its own
	 * graphics. It does nothing when no size change is pending.
	 */
	public synchronized void initSize(Graphics g, Font f) {
		if (pendingSizeChange) {
			setSize(MySwingUtils.physicalDimension(g, f, logicalSize));
			pendingSizeChange = false;
		}
	}
	
	public JPanel getInnerFrame() {
		return innerFrame;
	}
	public void addNotify() {
		super.addNotify();
		frames.add(this);
	}
	public void removeNotify() {
		super.removeNotify();
		frames.remove(this);
	}
	public static MyInternalFrame[] getFrames() {
		// Returns a copy, so changes to the list afterwards do not affect the array.
		return frames.toArray(new MyInternalFrame[0]);
	}
	public void dispose() {
		MySwingUtils.notifyDispose(this);
		OptionsCache.saveBounds(this);
		saveLayoutInfos();
		super.dispose();
	}
	/**
	 * Nothing in this class calls this method, so callers invoke it themselves after
	 * setLayoutInfo.
	 */
	public void restoreLayout() {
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
	private void saveLayoutInfos() {
		if (infos != null) {
			for (MyDialog.LayoutInfo info : infos)
				OptionsCache.saveSize(info.getComp(), layoutClass, info.getKey());
		}
	}
}
