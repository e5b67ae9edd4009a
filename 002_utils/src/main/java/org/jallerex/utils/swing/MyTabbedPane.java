/*
 * Tabbed pane that can paint a colour over individual tabs and remember which tab was selected.
 * setBackgroundAt records a colour per tab component, and paintComponent fills each tab's bounds
 * after normal painting, dropping entries whose component is no longer in the pane. setRegistryKey
 * restores the selected index from OptionsCache and disposed stores it back, so tabs must be added
 * before setRegistryKey is called.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jallerex.utils.lang.OptionsCache;

public class MyTabbedPane extends JTabbedPane implements DisposeListener {
  
  private Hashtable<Component, Color> backgrounds = new Hashtable<Component, Color>();
  private String registryKey;
  
  public MyTabbedPane() {
    super();
  }
  
  public MyTabbedPane(int tabPlacement) {
    super(tabPlacement);
  }
  
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // An explicit iterator allows stale entries to be removed during the loop.
    Iterator<Component> it = backgrounds.keySet().iterator();
    while (it.hasNext()) {
      Component c = it.next();
      int index = indexOfComponent(c);
      if (index == -1) {
        it.remove();
        continue;
      }
      Rectangle b = getBoundsAt(index);
      if (b != null) {
        g.setColor(backgrounds.get(c));
        g.fillRect(b.x, b.y, b.width, b.height);
      }
    }
  }
  
  public MyTabbedPane setRegistryKey(String registryKey) {
    this.registryKey = registryKey;
    int index = OptionsCache.getInt(registryKey, 0);
    // A stored index outside the current tab count is ignored, and the selection stays unchanged.
    if (index >= 0 && index < this.getTabCount())
      this.setSelectedIndex(index);
    return this;
  }

  public void setBackgroundAt(JPanel panel, Color background) {
    backgrounds.put(panel, background);
    int index = indexOfComponent(panel);
    if (index != -1) {
      Rectangle b = getBoundsAt(index);
      if (b != null) {
        repaint(b);
      }
    }
  }
  
  
  public void disposed() {
    if (registryKey != null) 
      OptionsCache.put(registryKey, Integer.valueOf(this.getSelectedIndex()));
  }
  
}
