/*
 * A JList whose items can be reordered by dragging or with Up and Down buttons, and deleted with a
 * button or the Delete key. A mouse press is remembered, and once the pointer moves more than five
 * pixels with a selection, the selected indices become the drag source of the ListDropListener and
 * a native drag is exported. The DropTarget installed with that listener hands the drop to
 * SimpleDropListener, which moves items inside the ListListModel. The drop hint, the buttons and
 * the selection are shared state: each selection change and each repaint recomputes which buttons
 * are enabled. Reordering and deleting go through getListModel and so need a ListListModel.
 */
package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jallerex.utils.jnlpSafe.JnlpManager;
import org.jallerex.utils.lang.ArrayUtils;

@SuppressWarnings("serial")
public class DragDropList extends JList {
    /**
     * Receives drop events through the DropTarget set in setDropListener and holds the drag source
     * that processDrop reads.
     */
    private ListDropListener dropListener;
    public DragDropList() {
        init();
    }
    /**
     * The array is copied into a new ArrayList, so the ListListModel can add and delete items
     * without hitting the fixed size of Arrays.asList or changing the caller's array.
     */
    public DragDropList(Object[] listData) {
        this(new ListListModel(new ArrayList(Arrays.asList(listData))));
    }
    public DragDropList(ListModel model) {
        init();
        setModel(model);
    }
    private void init() {
        setDragEnabled(true);
        setDropListener(new SimpleDropListener());
        setCellRenderer(new SimpleListCellRenderer());
        // Keeps the Up, Down and item buttons in step with every selection change.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                listSelectionChanged();
            }
        });
    }
    /**
     * Each call creates a new DropTarget, so drops are reported only to the latest listener.
     */
    public void setDropListener(ListDropListener dropListener) {
        this.dropListener = dropListener;
        setDropTarget(new DropTarget(this, dropListener));
    }
    /**
     * The MOUSE_PRESSED event that may start a drag; cleared once a drag starts or the button is
     * released, so one press starts at most one drag.
     */
    private MouseEvent firstMouseEvent;
    /**
     * True from the moment the drag threshold is passed until the button is released.
     */
    private boolean dragging;
    /**
     * Insertion index shown as a hint; it may equal the model size, meaning after the last item.
     */
    protected Integer dropPosition;
    /**
     * Cell area painted for the current hint, kept so the hint can be repainted away when it
     * moves.
     */
    private Rectangle dropPositionBounds;
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            firstMouseEvent = e;
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED && dragging) {
            if (DragDropTree.LIGHTWEIGHT_DND) {
                // lightweight drop is not handled for lists
            }
            firstMouseEvent = null;
            dragging = false;
        }
        super.processMouseEvent(e);
    }
    private Rectangle repaintDropPosition() {
        if (dropPosition != null) {
            // An index equal to the size has no cell, so it is clamped to the last one: with size
            // 3 and dropPosition 3 the bounds of cell 2 are used and the line is drawn below it.
            int index = Math.min(dropPosition, getModel().getSize() - 1);
            Rectangle bounds = getCellBounds(index, index);
            if (bounds != null) {
                repaint(bounds);
            }
            return bounds;
        }
        return null;
    }
    public void setDropPosition(Integer value) {
        // The old area is repainted before the field changes so the previous hint line is erased.
        if (dropPositionBounds != null) {
            repaint(dropPositionBounds);
        }
        dropPosition= value;
        dropPositionBounds = repaintDropPosition();
    }
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Button states are recomputed on every paint, which also picks up model size changes that
        // leave the selection unchanged.
        listSelectionChanged();
        // BELOW when the hint lies past the last item, ABOVE otherwise, matching the clamping in
        // repaintDropPosition.
        if (dropPositionBounds != null) {
            Color oldColor = g.getColor(); // to restore after drawing rect
            (dropPosition == getModel().getSize() ? DropPosition.Position.BELOW : DropPosition.Position.ABOVE)
                    .drawBounds(g, dropPositionBounds);
            g.setColor(oldColor);
        }
    }
    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // In lightweight mode motion during a drag is not handled for lists.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && dragging && DragDropTree.LIGHTWEIGHT_DND) {
            // lightweight drag is not handled for lists
        }
        else if (e.getID() == MouseEvent.MOUSE_DRAGGED && firstMouseEvent != null && getSelectedValue() != null) {
            // The drag source is refreshed on each motion event until the threshold is passed, so
            // it reflects the selection made by this press.
            initDragSource();
            // Holding Ctrl requests a copy; otherwise a move.
            int action = e.isControlDown() ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
            // Press at (10,10) and drag to (13,16): dx = 3 and dy = 6, so the drag starts because
            // dy exceeds 5.
            int dx = Math.abs(e.getX() - firstMouseEvent.getX());
            int dy = Math.abs(e.getY() - firstMouseEvent.getY());
            // Arbitrarily define a 5-pixel shift as the official beginning of a drag.
            if (dx > 5 || dy > 5) {
                // This is a drag, not a click.
                // Tell the TransferHandler to begin the native drag-and-drop operation.
                TransferHandler handler = new MyTransferHandler(dropListener.getDragSource());
                // In lightweight mode the drag state is set but no native export happens.
                if (!DragDropTree.LIGHTWEIGHT_DND) {
                    handler.exportAsDrag(this, firstMouseEvent, action);
                }
                // Remember not to initiate a drag again until the mouse button has been released.
                firstMouseEvent = null;
                dragging = true;
                // Consumed so super is skipped and the list's own drag handling does not also see
                // this motion.
                e.consume();
            }
        }
        if (!e.isConsumed()) {
            super.processMouseMotionEvent(e);
        }
    }
    protected void initDragSource() {
        int[] indices = getSelectedIndices();
        // The source is the ascending int[] of selected indices; with multi-selection drag off and
        // several items selected it is null, which makes SimpleDropListener refuse the drop.
        if (multiSelectionDragEnabled || indices.length == 1) {
            setDragSource(getSelectedIndices());
        }
        else {
            setDragSource(null);
        }
    }
    protected void setDragSource(Object source) {
        if (dropListener != null) {
            dropListener.setDragSource(source);
        }
    }
    /**
     * On by default, so several items can be dragged at once.
     */
    private boolean multiSelectionDragEnabled = true;
    public void setMultiSelectionDragEnabled(boolean multiSelectionDragEnabled) {
        this.multiSelectionDragEnabled = multiSelectionDragEnabled;
    }
    /**
     * Maps a point to an item index through the UI delegate.
     */
    public int getItemIndex(Point location) {
        return getUI().locationToIndex(this, location);
    }
    /**
     * Moves the dragged items within this list; it only understands the int[] set by
     * initDragSource.
     */
    public class SimpleDropListener extends ListDropListener {
        @Override
        protected ProcessDropResult processDrop(IListDndEvent dtde, boolean drop, int dropAction, Point mousePosition) {
            if (getDragSource() == null) {
                return null; //not our own java int[]...
            }
            int[] sourceIndices = (int[]) getDragSource();
            int destIndex = getDestIndex(dtde);
            // A destination inside the dragged block or right after it would leave the order
            // unchanged and is refused: with source {2,3}, any destination from 2 to 4 is refused.
            if (destIndex >= sourceIndices[0] && destIndex < sourceIndices[sourceIndices.length - 1] + 2) {
                return null;
            }
            if (drop) {
                // A destination past the block has every source index before it, so removing them
                // shifts it left by their count: source {2,3} and destination 6 become 4, still
                // just before the item that was at 6.
                if (destIndex > sourceIndices[0]) {
                    destIndex -= sourceIndices.length;
                }
                List items = getListModel().deleteItems(sourceIndices);
                getListModel().addItems(destIndex, items.toArray(new Object[items.size()]));
                // The moved items are reselected at their new place, which also refreshes the
                // buttons.
                getSelectionModel().setSelectionInterval(destIndex, destIndex + sourceIndices.length - 1);
                selectionCopiedOrMoved();
            }
            // While only dragging over, the unadjusted index is returned and the model is left
            // alone.
            return new ProcessDropResult(DnDConstants.ACTION_MOVE, destIndex);
        }
    }
    /**
     * Hooks for subclasses; both are empty here.
     */
    public void afterDrop(Object dragSource) {
    }
    public void selectionCopiedOrMoved() {
    }
    /**
     * Up needs the first selected item below row 0 and Down needs the last one above the final
     * row, so neither is enabled when a move would leave the list.
     */
    protected void listSelectionChanged() {
        int[] indices = getSelectedIndices();
        if (upButton != null) {
            upButton.setEnabled(indices.length > 0 && indices[0] > 0);
        }
        if (downButton != null) {
            downButton.setEnabled(indices.length > 0 && indices[indices.length - 1] < getModel().getSize() - 1);
        }
        // Item buttons, such as Delete, need only a non-empty selection.
        for (JButton itemButton : itemButtons) {
            itemButton.setEnabled(indices.length > 0);
        }
    }
    /**
     * Set by the create methods; null until then, so listSelectionChanged skips them.
     */
    private JButton upButton;
    private JButton downButton;
    private JButton deleteButton;
    public JButton createUpButton() {
        return upButton = createButton(new AbstractAction("Up") {
            public void actionPerformed(ActionEvent e) {
                moveSelection(-1);
            }
        }, KeyEvent.VK_U);
    }
    public JButton createButton(AbstractAction action) {
        return createButton(action, -1);
    }
    /**
     * Buttons are not focusable, so clicking them leaves keyboard focus, and the Delete key, on
     * the list.
     */
    public JButton createButton(AbstractAction action, int mnemonic) {
        JButton button = new JButton(action);
        button.setFocusable(false);
        if (mnemonic != -1) {
            button.setMnemonic(mnemonic);
        }
        return button;
    }
    /**
     * Removes the selected items, passes their indices through ArrayUtils.offset with dir,
     * reinserts the items at the resulting indices and reselects them; dir is -1 for Up and 1 for
     * Down.
     */
    protected void moveSelection(int dir) {
        int[] indices = getSelectedIndices();
        List items = getListModel().deleteItems(indices);
        indices = ArrayUtils.offset(indices, dir);
        getListModel().addItems(items.toArray(new Object[items.size()]), indices);
        setSelectedIndices(indices);
    }
    public JButton createDownButton() {
        // Built the same way as createUpButton, with mnemonic D.
        downButton = new JButton(new AbstractAction("Down") {
            public void actionPerformed(ActionEvent e) {
                moveSelection(1);
            }
        });
        downButton.setFocusable(false);
        downButton.setMnemonic(KeyEvent.VK_D);
        return downButton;
    }
    public JButton createDeleteButton() {
        return createDeleteButton(false);
    }
    /**
     * The delete button is an item button, so it is enabled only with a selection, and creating it
     * also turns on the Delete key.
     */
    public JButton createDeleteButton(boolean low) {
        deleteButton = createItemButton(new AbstractAction("Delete") {
            public void actionPerformed(ActionEvent e) {
                deleteSelection();
            }
        }, low);
        enableDeletion();
        deleteButton.setFocusable(false);
        return deleteButton;
    }
    private boolean deletionEnabled;
    public void enableDeletion() {
        // The flag keeps repeated calls from adding a second key listener, which would delete
        // twice per key press.
        if (deletionEnabled) {
            return;
        }
        deletionEnabled = true;
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteSelection();
                    e.consume();
                }
            }
        });
    }
    /**
     * Any model other than a ListListModel makes reordering and deletion throw ClassCastException.
     */
    protected ListListModel getListModel() {
        return (ListListModel) getModel();
    }
    protected void deleteSelection() {
        try {
            // A subclass vetoes the deletion by throwing from deletingSelection, which leaves the
            // list unchanged.
            deletingSelection();
        }
        catch (VetoOperationException e) {
            return;
        }
        // The first selected index is kept so the item now at that place is selected: deleting
        // index 4 of 5 leaves size 4, so index 3 is selected; an empty list gets no selection.
        int index = getSelectedIndex();
        List deleted = getListModel().deleteItems(getSelectedIndices());
        int size = getModel().getSize();
        if (size > 0) {
            setSelectedIndex(Math.min(index, size - 1));
        }
        selectionDeleted(deleted);
    }
    protected void selectionDeleted(List deleted) {
    }
    protected void deletingSelection() throws VetoOperationException {
    }
    /**
     * Buttons enabled only while something is selected; see listSelectionChanged.
     */
    private ArrayList<JButton> itemButtons = new ArrayList<JButton>();
    public JButton createItemButton(Action action) {
        return createItemButton(action, false);
    }
    public JButton createItemButton(Action action, boolean low) {
        JButton button = low ? new LowButton(action) : new JButton(action);
        itemButtons.add(button);
        return button;
    }
    public JPanel createCompoundPanel(JButton... buttons) {
        JPanel panel = new JPanel(new BorderLayout());
        // The list goes into this panel's scroll pane, which takes it from any earlier parent,
        // since a Swing component has one parent.
        panel.add(new JScrollPane(this), BorderLayout.CENTER);
        panel.add(createButtonPanel(buttons), BorderLayout.LINE_END);
        return panel;
    }
    public JPanel createButtonPanel(JButton... buttons) {
        // Caller's buttons come first, then new Up, Down and Delete buttons that replace any made
        // earlier; the glue with weighty 1 takes the spare height so the buttons stay at the top.
        JPanel panel = new JPanel(new GridBagLayout());
        GBContext c = new GBContext(1);
        c.setFillBoth();
        c.setInsets(new Insets(2, 2, 2, 2));
        for (JButton button : buttons) {
            panel.add(button, c.next());
        }
        panel.add(createUpButton(), c.next());
        panel.add(createDownButton(), c.next());
        panel.add(createDeleteButton(), c.next());
        panel.add(Box.createGlue(), c.weighty(1).next());
        return panel;
    }
    public void copyToClipboard() {
        ListCellRenderer r = getCellRenderer();
        // Only a SimpleListCellRenderer can give each item's text, written as one CRLF-terminated
        // line; with another renderer nothing is copied.
        if (r instanceof SimpleListCellRenderer) {
            SimpleListCellRenderer sr = (SimpleListCellRenderer) r;
            ListModel model = getModel();
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < model.getSize(); i++) {
                b.append(sr.getCellText(this, model.getElementAt(i), i, false, false)).append("\r\n");
            }
            JnlpManager.getInstance().setClipboardContents(new StringSelection(b.toString()));
        }
    }
}
