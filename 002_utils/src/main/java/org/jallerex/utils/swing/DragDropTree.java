/*
 * A JTree with drag and drop, a right-click popup menu, Delete key handling and a drop-position
 * hint. A mouse press is remembered; when the pointer moves more than five pixels with a
 * selection, the selected nodes become the drag source of the DropListener and either a native
 * drag is exported through MyTransferHandler or, in lightweight mode, later motion and release
 * events reach the listener as LightweightDndEvent objects. setDropPosition stores the hint that
 * paintComponent draws over the target row. Deletion and popup menus are left to subclasses
 * through canDelete, deleteNodes and createPopupMenu.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.security.AccessControlException;
import java.util.EventObject;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.OptionsCache;

@SuppressWarnings("serial")
public class DragDropTree extends JTree {
    private DropListener dropListener;

    /** Drag and drop driven by mouse events instead of native drag and drop */
    public final static boolean LIGHTWEIGHT_DND = isLightweightDndEnabled();

    /**
     * Reads the flag from a system property or from OptionsCache; when the security manager denies
     * the read, the AccessControlException leads to false, so native drag and drop is used.
     */
    private static boolean isLightweightDndEnabled() {
        try {
            return "true".equals(System.getProperty("org.jallerex.utils.swing.DragDropTree.lightweightDnd"))
                    || "true".equals(OptionsCache.get("org.jallerex.utils.swing.DragDropTree.lightweightDnd"));
        }
        catch (AccessControlException e) {
        }
        return false;
    }

    /**
     * Editor that never starts from the click-and-pause timer and ignores timer actions during a
     * drag, so no edit starts under a dragged node.
     */
    public class DragDropCellEditor extends DefaultTreeCellEditor {
        public DragDropCellEditor(JTree tree) {
            super(tree, null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!isDragging()) {
                super.actionPerformed(e);
            }
        }

        @Override
        protected boolean shouldStartEditingTimer(EventObject event) {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBackground();
    }

    /**
     * Prefix of the UIManager background key; subclasses can return another one.
     */
    protected String getPropertyPrefix() {
        return "Tree";
    }

    private void updateBackground() {
        Color background = getBackground();
        // Only a background from the look and feel is replaced, so a color set by the application
        // is kept.
        if (background instanceof UIResource) {
            Color newColor = null;
            String prefix = getPropertyPrefix();
            if (!isEnabled()) {
                newColor = UIManager.getColor("TextField.disabledBackground");
            }
            else {
                newColor = UIManager.getColor(prefix + ".background");
            }
            if (newColor != null && newColor != background) {
                setBackground(newColor);
            }
        }
        repaint();
    }

    public DragDropTree(TreeModel model, DropListener dropListener) {
        super(model);
        setDropListener(dropListener);
        init();
    }
    public DragDropTree(TreeModel model) {
        super(model);
        init();
    }
    /**
     * Unlike the other constructors this one does not call init, so no renderer, editor, popup or
     * Delete key handling is installed.
     */
    public DragDropTree(DropListener dropListener) {
        setDropListener(dropListener);
    }
    public DragDropTree() {
        init();
    }
    private void init() {
        setCellRenderer(new SimpleTreeCellRenderer());
        setCellEditor(new DragDropCellEditor(this));
        // A right-click on an unselected node selects just that node, while one on a selected node
        // keeps the whole selection; the menu is built for the first selected path's node, and a
        // null menu shows nothing.
        addMouseListener(new PopupTrigger() {
            @Override
            protected void popupTriggered(MouseEvent e) {
                TreePath activePath = getPathForLocation(e.getX(), e.getY());
                if (activePath != null && !getSelectionModel().isPathSelected(activePath)) {
                    getSelectionModel().setSelectionPath(activePath);
                }
                TreePath path = getSelectionPath();
                if (path == null) {
                    return;
                }
                JPopupMenu menu = createPopupMenu(path.getLastPathComponent());
                if (menu != null) {
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Delete acts only on a TreeModelBase and only when canDelete approves; the event
                // is consumed only after the nodes are deleted.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    TreePath[] paths = getSelectionPaths();
                    if (paths == null || paths.length == 0) {
                        return;
                    }
                    Object all[] = CollectionUtils.transformArray(paths, new CollectionUtils.Transformer<TreePath, Object>() {
                        public Object transform(TreePath value) {
                            return value.getLastPathComponent();
                        }
                    }, Object.class);
                    if (getModel() instanceof TreeModelBase) {
                        MyTreeNode[] nodes = ArrayUtils.specializeArray(all, MyTreeNode.class);
                        if (canDelete(nodes)) {
                            deleteNodes(nodes);
                            e.consume();
                        }
                    }
                }
            }
        });
    }
    /**
     * Removes the nodes from the model one at a time, in array order.
     */
    protected void deleteNodes(MyTreeNode[] nodes) {
        TreeModelBase model = (TreeModelBase) getModel();
        for (MyTreeNode n : nodes) {
            model.removeNode(n);
        }
    }
    /**
     * Subclasses return a menu for the clicked node; null shows none.
     */
    protected JPopupMenu createPopupMenu(Object selectedObject) {
        return null;
    }
    public void setDropListener(DropListener dropListener) {
        // Each call creates a new DropTarget, so drops are reported only to the latest listener.
        this.dropListener = dropListener;
        setDropTarget(new DropTarget(this, dropListener));
    }
    /**
     * Press event that may start a drag; cleared when a drag starts or the button is released.
     */
    private MouseEvent firstMouseEvent = null;
    private boolean dragging = false;
    public boolean isDragging() {
        return dragging;
    }
    /**
     * True when the last press used the right mouse button, readable through isDraggingSpecial.
     */
    private boolean special;
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            firstMouseEvent = e;
            special = e.getButton() == MouseEvent.BUTTON3;
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED && dragging) {
            // In lightweight mode the release is the drop itself and goes to the listener; native
            // drops arrive through the DropTarget instead.
            if (LIGHTWEIGHT_DND) {
                dropListener.drop(new LightweightDndEvent(e));
            }
            firstMouseEvent = null;
            dragging = false;
        }
        super.processMouseEvent(e);
    }
    public boolean isDraggingSpecial() {
        return special;
    }
    /**
     * Presents a mouse event as a drop event for lightweight mode: the mouse point is the location
     * and Ctrl means copy, while there is no DropTargetContext or Transferable, so those return
     * null and acceptDrag and dropComplete do nothing.
     */
    private class LightweightDndEvent implements ITreeDndEvent {
        private MouseEvent event;

        public LightweightDndEvent(MouseEvent e) {
            this.event = e;
        }

        public DragDropTree getDropTree() {
            return DragDropTree.this;
        }

        public Point getLocation() {
            return event.getPoint();
        }

        public int getDropAction() {
            return (event.isControlDown()) ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
        }

        public void acceptDrag(int none) {
        }

        public void dropComplete(boolean success) {
        }

        public DropTargetContext getContext() {
            return null;
        }

        public Transferable getTransferable() {
            return null;
        }
    }
    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // Without a drop listener, motion events go straight to super and no drag is started.
        if (dropListener == null) {
            super.processMouseMotionEvent(e);
            return;
        }
        // During a lightweight drag every motion is reported as dragOver.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && dragging && LIGHTWEIGHT_DND) {
            dropListener.dragOver(new LightweightDndEvent(e));
        }
        else if (e.getID() == MouseEvent.MOUSE_DRAGGED && firstMouseEvent != null && getSelectionPaths() != null) {
            // The drag source is refreshed on each motion until the threshold is passed.
            initDragSource();
            int modEx = InputEvent.CTRL_DOWN_MASK;
            // CTRL_DOWN_MASK in the extended modifiers requests a copy; otherwise a move.
            int action = (e.getModifiersEx() & modEx) == modEx ? TransferHandler.COPY : TransferHandler.MOVE;
            // Press at (20,8) and drag to (26,9): dx = 6 exceeds 5, so the drag starts.
            int dx = Math.abs(e.getX() - firstMouseEvent.getX());
            int dy = Math.abs(e.getY() - firstMouseEvent.getY());
            // Arbitrarily define a 5-pixel shift as the official beginning of a drag.
            if (dx > 5 || dy > 5) {
                // This is a drag, not a click.
                // Tell the TreeCellEditor to stop editing, otherwise it will do it strangely
                stopEditing();
                // Tell the TransferHandler to begin the native drag-and-drop operation.
                TransferHandler handler = new MyTransferHandler(dropListener.getDragSource());
                // The handler is also installed as the tree's transfer handler.
                setTransferHandler(handler);
                if (!LIGHTWEIGHT_DND) {
                    handler.exportAsDrag(this, firstMouseEvent, action);
                }
                // Remember not to initiate a drag again until the mouse button has been released.
                firstMouseEvent = null;
                dragging = true;
                // Consumed so super does not also process this motion.
                e.consume();
            }
        }
        if (!e.isConsumed()) {
            super.processMouseMotionEvent(e);
        }
    }
    /**
     * With multi-selection drag on, the source is an array of the selected nodes; otherwise it is
     * set only for a single selected path, and with several selected it keeps its previous value.
     */
    protected void initDragSource() {
        TreePath[] paths = getSelectionPaths();
        if (multiSelectionDragEnabled) {
            Object[] nodes = CollectionUtils.transformArray(paths, new CollectionUtils.Transformer<TreePath, Object>() {
                public Object transform(TreePath value) {
                    return value.getLastPathComponent();
                }
            }, Object.class);
            setDragSource(ArrayUtils.specializeArray(nodes));
        }
        else {
            int length = paths.length;
            if (length == 1) {
                setDragSource(paths[0].getLastPathComponent());
            }
        }
    }
    /**
     * Off by default, so only single-node drags set a new source.
     */
    private boolean multiSelectionDragEnabled = false;
    /**
     * Drop hint: a path plus a Position that decides how it is drawn.
     */
    protected DropPosition dropPosition;
    private Rectangle dropPositionBounds;
    public void setMultiSelectionDragEnabled(boolean multiSelectionDragEnabled) {
        this.multiSelectionDragEnabled = multiSelectionDragEnabled;
    }
    public boolean isMultiSelectionDragEnabled() {
        return multiSelectionDragEnabled;
    }
    protected void setDragSource(Object source) {
        if (dropListener != null) {
            dropListener.setDragSource(source);
        }
    }
    /**
     * Needs a drop listener; the constructors without one leave it null.
     */
    protected Object getDragSource() {
        return dropListener.getDragSource();
    }
    /**
     * Repaints the hinted path's row; getPathBounds gives null when the path is hidden under a
     * collapsed parent, and then nothing is repainted.
     */
    private Rectangle repaintDropPosition() {
        if (dropPosition != null) {
            Rectangle bounds = getPathBounds(dropPosition.getPath());
            if (bounds != null) {
                repaint(bounds);
            }
            return bounds;
        }
        return null;
    }
    public void setDropPosition(DropPosition value) {
        // The old row is repainted before the change so the previous hint is erased.
        if (dropPositionBounds != null) {
            repaint(dropPositionBounds);
        }
        dropPosition = value;
        dropPositionBounds = repaintDropPosition();
    }
    public void resetHint() {
    }
    @Override
    public void addNotify() {
        super.addNotify();
        ToolTipManager.sharedInstance().registerComponent(this);
    }
    @Override
    public void removeNotify() {
        super.removeNotify();
        ToolTipManager.sharedInstance().unregisterComponent(this);
    }
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (dropPosition != null) {
            // Bounds are looked up on each paint, so the hint follows its row after rows above it
            // expand or collapse.
            Rectangle bounds = getPathBounds(dropPosition.getPath());
            if (bounds != null) {
                Color oldColor = g.getColor(); // to restore after drawing rect
                dropPosition.getPosition().drawBounds(g, bounds);
                g.setColor(oldColor);
            }
        }
    }
    public void scrollToAndSelect(TreePath path) {
        TreeUtils.scrollToAndSelect(this, path);
    }
    public void scrollToAndSelect(MyTreeNode node) {
        TreeUtils.scrollToAndSelect(this, node);
    }
    public void afterDrop(Object dragSource) {
    }
    /**
     * Returns false here, so the Delete key does nothing until a subclass overrides it.
     */
    protected boolean canDelete(MyTreeNode[] objects) {
        return false;
    }
    /**
     * Returns the node of the first selected path when it is an instance of the given class,
     * otherwise null.
     */
    public <T extends MyTreeNode> T getSelectedNode(Class<T> clazz) {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        Object object = path.getLastPathComponent();
        return clazz.isInstance(object) ? (T) object : null;
    }
    /**
     * A double click calls endDialog(0) on the enclosing MyDialog, if any; returns this so calls
     * can be chained.
     */
    public DragDropTree registerDoubleClick() {
        addMouseListener(new DoubleClickTrigger() {
            @Override
            protected void doubleClicked(MouseEvent e) {
                MyDialog d = MySwingUtils.getAncestorOfClass((Component) e.getSource(), MyDialog.class);
                if (d != null) {
                    d.endDialog(0);
                }
            }
        });
        return this;
    }
}
