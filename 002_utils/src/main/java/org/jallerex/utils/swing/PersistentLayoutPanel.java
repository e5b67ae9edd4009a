/*
 * Restores the saved sizes of chosen components through OptionsCache as soon as layout info is
 * set, and saves them back when disposed() is called. Nothing is saved unless setLayoutInfo ran
 * before disposal.
 */
package org.jallerex.utils.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.jallerex.utils.lang.OptionsCache;

public class PersistentLayoutPanel extends JPanel implements DisposeListener
{
	public PersistentLayoutPanel(LayoutManager layout)
	{
		super(layout);
	}
	public PersistentLayoutPanel()
	{
	}
	private void restoreInfos()
	{
		if (infos == null) return;
		for (MyDialog.LayoutInfo info: infos)
			OptionsCache.restoreSize(info.getComp(), layoutClass,
				info.getKey(), info.getDimension());
	}
	public void setLayoutInfo(MyDialog.LayoutInfo... infos)
	{
		setLayoutInfo(getClass(), infos);
	}
	/**
	 * This replaces any earlier infos and restores sizes at once, so the listed components must
	 * already exist.
	 */
	public void setLayoutInfo(Class clazz, MyDialog.LayoutInfo... infos)
	{
		this.infos = infos;
		layoutClass = clazz;
		restoreInfos();
	}
	@Override public void disposed()
	{
		if (infos == null) return;
		for (MyDialog.LayoutInfo info: infos)
			OptionsCache.saveSize(info.getComp(), layoutClass, info.getKey());
	}
	private MyDialog.LayoutInfo[] infos;
	private Class layoutClass;
}
