/*
 * Builds Swing actions and menu items that drive a TextWidget's find, undo and redo. Each action
 * reaches the widget through getWidget when it fires, not when it is created. The undo and redo
 * items rename themselves each time their enabled state is queried, so the label follows the
 * current edit.
 */
package org.jallerex.utils.misc.textEditor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.jallerex.utils.swing.MyAbstractAction;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MyMenuItem;

public class TextWidgetActions {

    private TextWidget w;
    
    public TextWidgetActions(TextWidget w) {
        this.w = w;
    }
    
    /**
     * Leaves the widget field null; getWidget is public and not final, so a subclass can supply
     * the widget there.
     */
    public TextWidgetActions() {
    }
    
    /** Constructs a "find" {@link Action}. */
    public Action createFindAction() {
        // Opens a FindPanel in an OK/Cancel dialog over the widget and searches only when the
        // dialog returns true.
        return new MyAbstractAction("Find", KeyStroke.getKeyStroke("control F")) {
            public void actionPerformed(ActionEvent e) {
                FindPanel panel = new FindPanel();
                if(MyDialog.launchOkCancelDialog(getWidget(), "Find", panel)) {
                    getWidget().findText();
                }
            }
        };
    }

    /** Constructs a "find next" {@link Action}. */
    public Action createFindNextAction() {
        // Repeats the search without showing a dialog.
        return new MyAbstractAction("Find Next", KeyStroke.getKeyStroke("F3")) {
            public void actionPerformed(ActionEvent e) {
                getWidget().findText();
            }
        };
    }
    
    public JMenuItem createUndoItem() {
        return new MyMenuItem(new MyAbstractAction("Undo", KeyStroke.getKeyStroke("control Z")) {
            public void actionPerformed(ActionEvent e) { getWidget().undo(); }
            // Also sets the item's name: Undo followed by the widget's undo display name, or plain
            // Undo when nothing can be undone or no name is given.
            public boolean isEnabled() {
                boolean enabled = getWidget().canUndo();
                String display = enabled ? getWidget().getUndoDisplayName(getWidget().getLocale()) : null;
                putValue(NAME, "Undo" + (display != null ? " " + display : ""));
                return enabled;
            }
        });
    }

    public JMenuItem createRedoItem() {
        return new MyMenuItem(new MyAbstractAction("Redo", KeyStroke.getKeyStroke("control Y")) {
            public void actionPerformed(ActionEvent e) { getWidget().redo(); }
            // Same renaming as the undo item, using the redo state and display name.
            public boolean isEnabled() {
                boolean enabled = getWidget().canRedo();
                String display = enabled ? getWidget().getRedoDisplayName(getWidget().getLocale()) : null;
                putValue(NAME, "Redo" + (display != null ? " " + display : ""));
                return enabled;
            }
        });
    }

    /**
     * @return the widget
     */
    public TextWidget getWidget() {
        return w;
    }
    
}
