/*
 * Transparent panel with helpers for building forms, looking up localized text and remembering
 * component sizes. addRow stacks horizontal rows and switches the default BorderLayout to a
 * vertical BoxLayout on first use. setLayoutInfo restores sizes from OptionsCache, keyed by a
 * class and a per-component key, and disposed writes the same entries back, so sizes are saved
 * only after setLayoutInfo has been called. The s methods read strings from the resource bundle of
 * the given class and locale.
 */
package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jallerex.utils.i18n.ResourceBundleUtils;
import org.jallerex.utils.lang.OptionsCache;

public class MyPanel extends JPanel implements DisposeListener {
  
  private MyDialog.LayoutInfo[] infos;
  private Class layoutClass;

  public MyPanel(String title) {
    super(new BorderLayout());
    setBorder(new TitledBorder(title));
    setOpaque(false);
  }
  
  
  public MyPanel() {
    super(new BorderLayout());
    setOpaque(false);
  }
  
  
  public MyPanel(LayoutManager mgr) {
    super(mgr);
    setOpaque(false);
  }  
  
  
  /**
   * Each call builds a new horizontal row panel below the earlier ones. Trailing glue keeps the
   * components packed to the left.
   */
  public void addRow(JComponent... components) {
    JPanel panel = new JPanel();
    panel.setOpaque(this.isOpaque());
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    
    // b is the padding around each row, and twice b (10 pixels) separates neighbouring components
    // within it.
    final int b = 5;
    panel.setBorder(BorderFactory.createEmptyBorder(b, b, b, b));
    
    for (int i = 0; i < components.length; i++) {
      // Components are made transparent so the row's background shows through them.
      components[i].setOpaque(false);
      if (i != 0) panel.add(MyDialog.createHorizontalStrut(b * 2));
      panel.add(components[i]);
    }
    
    panel.add(Box.createHorizontalGlue());
    
    // A BorderLayout keeps one component in its centre, so rows are stacked by a vertical BoxLayout.
    if (getLayout() instanceof BorderLayout) setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(panel);
  }
  
  
  protected String s(String key) {
    // getClass() is the runtime subclass, so each subclass reads its own bundle.
    return s(key, getClass(), getLocale());
  }
  
  protected static String s(String key, Class clazz, Locale locale) {
    return ResourceBundleUtils.getBundle(clazz, locale)
      .getString(key);
  }


  public void disposed() {
    // infos stays null until setLayoutInfo runs, and then nothing is saved.
    if (infos != null) {
      for (MyDialog.LayoutInfo info : infos) {
        OptionsCache.saveSize(info.getComp(), layoutClass, info.getKey());
      }
    }
  }


  /**
   * Restores the cached sizes; they are saved again in disposed().
   */
  public void setLayoutInfo(Class clazz, MyDialog.LayoutInfo... infos) {
    this.infos = infos;
    this.layoutClass = clazz;
    if (infos != null)
      for (MyDialog.LayoutInfo info : infos) {
        OptionsCache.restoreSize(info.getComp(), layoutClass, info.getKey(), info.getDimension());
      }
  }
  

  public void setLayoutInfo(MyDialog.LayoutInfo... infos) {
    // The runtime class becomes part of the cache key, so subclasses keep separate sizes.
    setLayoutInfo(getClass(), infos);
  }


  /**
   * Returns this for chaining, which setBorder cannot do.
   */
  public MyPanel setBrdr(Border border) {
    super.setBorder(border);
    return this;
  }
  
  
  public MyPanel setBrdr(int gap) {
    super.setBorder(new EmptyBorder(gap, gap, gap, gap));
    return this;
  }

}
