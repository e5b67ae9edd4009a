/*
 * Keeps menu items in step with their Swing Actions whenever a popup opens. Showing this menu's
 * popup first walks the whole tree below it through processMenuHierarchy, which descends through
 * menu bars and menus and hands every menu and item to a callback. refreshItems supplies a
 * callback that copies each Action's enabled state and NAME onto its item, so the items are
 * current before they become visible.
 */
package org.jallerex.utils.swing;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.jallerex.utils.lang.RunnableArg;

public class MyMenu extends JMenu {

  public MyMenu(String text) {
	  super(text);
  }

  @Override
  public void setPopupMenuVisible(boolean b) {
    // The refresh runs only when opening, so closing the popup skips the walk.
    if (b) {
      refreshItems(this);
    }
    super.setPopupMenuVisible(b);
  }

  public static void processMenuHierarchy(JComponent comp, RunnableArg<JMenuItem> action) {
    if (comp instanceof JMenuBar) {
      JMenuBar menu = (JMenuBar) comp;
      for (int i = 0; i < menu.getComponentCount(); i++) {
        Component child = menu.getComponent(i);
        processMenuHierarchy((JComponent) child, action);
      }
      return;
    }

    // JMenu is itself a JMenuItem, so this test must come before the JMenuItem one; otherwise
    // submenus would get the callback but never be descended into.
    if (comp instanceof JMenu) {
      JMenu menu = (JMenu) comp;
      action.run(menu);
      for (int i = 0; i < menu.getMenuComponentCount(); i++) {
        Component child = menu.getMenuComponent(i);
        processMenuHierarchy((JComponent) child, action);
      }
      return;
    }

    if (comp instanceof JMenuItem) {
      action.run((JMenuItem) comp);
      return;
    }

  }

  public static void refreshItems(JComponent comp) {
    processMenuHierarchy(comp, new RunnableArg<JMenuItem>() {
      
      public void run(JMenuItem arg) {
        // Items without an Action are left as they are.
        Action action = arg.getAction();
        if (action != null) {
          arg.setEnabled(action.isEnabled());
          if (arg instanceof MyRadioMenuItem) {
            arg.setSelected(((MyRadioMenuItem) arg).isSelected());
          }
          arg.setText((String) action.getValue(Action.NAME));
        }
      }
      
    });
  }
}
