/*
 * A JTable whose first column paints a JTree, so tree rows line up with table rows while the other
 * columns show values from a TreeTableModel. The table model takes its row count and values from
 * the tree's visible rows, so each expansion, collapse and tree-model event calls fireChange to
 * make the table re-read them. One selection wrapper serves both components, keeping list rows and
 * tree paths selected together, and mouse presses in column 0 are passed on to the tree. Column
 * widths can be restored from and saved to OptionsCache under a registered key.
 */
package org.jallerex.utils.swing.treeTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jallerex.utils.bitmap.ColorVector;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.swing.DisposeListener;
import org.jallerex.utils.swing.MyFrame;
import org.jallerex.utils.swing.MyTreeNode;
import org.jallerex.utils.swing.SimpleTableModel;
import org.jallerex.utils.swing.TreeModelBase;
import org.jallerex.utils.swing.TreeUtils;

public class TreeTable<T extends MyTreeNode<T>> extends JTable
  implements DisposeListener
{
  //---------------------------------------------
  private class TreeRenderer extends JTree implements TableCellRenderer
  //---------------------------------------------
  {
    /**
     * Table row currently being painted, set by getTableCellRendererComponent just before the
     * table paints this cell.
     */
    protected int visibleRow;

    @Override
    public void paint(Graphics g)
    {
      // The tree spans the whole table height, so shifting up by row times tree row height puts
      // the wanted row at the cell's top; row 3 with height 15 translates by -45.
      g.translate(0, -visibleRow * getRowHeight());
      super.paint(g);
    }
    @Override
    public void setBounds(int x, int y, int w, int h)
    {
      // The table's per-cell bounds are replaced by the full table height, so every tree row stays
      // laid out.
      super.setBounds(x, 0, w, TreeTable.this.getHeight());
    }
    @Override
    public Point getLocationOnScreen()
    {
      return getLocation();
    }
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      // Matching the table's selection colour makes the tree cell highlight together with the rest
      // of its row.
      if (isSelected)
        setBackground(table.getSelectionBackground());
      else
        setBackground(table.getBackground());
      
      visibleRow = row;
      return this;
    }
  }

  private TreeTable<T>.TreeRenderer tree = new TreeRenderer();
  private SimpleTableModel<Object> tableModel;  
  private String columnCacheKey;

  /**
   * The key is a prefix; each column's width is stored under the key followed by the column index.
   */
  public void registerColumnWidthsCache(String key)
  {
    this.columnCacheKey = key;
  }

  public void registerColumnWidthsCache(Class clazz)
  {
    // A class named a.B gives the prefix "a.B.columnWidth", so column 0 is stored under
    // "a.B.columnWidth0".
    registerColumnWidthsCache(clazz.getName() + ".columnWidth");
  }

  public TreeTable()
  {
    setGridColor(new ColorVector(getGridColor()).combine(getBackground(), 0.25).getAsColor());

    // tableModel must exist before fireChange or setModel(TreeTableModel) can use it.
    createTableModel();
    updateRowHeight();
    
    // The wrapper is the tree's selection model and hands its list selection model to the table,
    // so one selection drives both.
    ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
    tree.setSelectionModel(selectionWrapper);
    setSelectionModel(selectionWrapper.getListSelectionModel());
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent event)
      {
        fireChange();
      }
      public void treeCollapsed(TreeExpansionEvent event)
      {
        fireChange();
      }
    });
    
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // Right expands and left collapses the selected node; the row index is captured first and
        // selected again so the selection stays on that row after the tree's rows change.
        if (e.getKeyCode() == KeyEvent.VK_RIGHT)
        {
          T node = getSelectedNode();
          if (node != null)
          {
            int r = getSelectedRow();
            TreeUtils.expandPath(tree, node);
            changeSelection(r, 0, false, false);
          }
        }
        else if (e.getKeyCode() == KeyEvent.VK_LEFT)
        {
          T node = getSelectedNode();
          if (node != null)
          {
            int r = getSelectedRow();
            TreeUtils.collapsePath(tree, node);
            changeSelection(r, 0, false, false);
          }
        }
      }
    });
  }
  
  public void fireChange()
  {
    // Makes the table re-read its row count and cell values from the tree's current visible rows.
    this.tableModel.fireTableChanged();
  }

  @Override
  public void setRowHeight(int rowHeight)
  {
    super.setRowHeight(rowHeight);
    // JTable's own constructor can call setRowHeight before this class's fields are initialised,
    // when tree is still null.
    if (tree != null)
      updateRowHeight();
  }
  
  private void updateRowHeight()
  {
    // Tree rows equal the table row height minus vertical cell spacing, e.g. 16 minus 1 gives 15,
    // the height painted inside each cell.
    tree.setRowHeight(rowHeight - getIntercellSpacing().height);
  }
  
  private void updateRenderers()
  {
    // Column 0 gets the tree as renderer and an editor that forwards clicks; this needs the
    // columns to exist, so setModel calls it after signalling a column change.
    getColumnModel().getColumn(0).setCellRenderer(tree);
    getColumnModel().getColumn(0).setCellEditor(new TreeTableCellEditor());
  }
   
  public void setRootIsVisible(boolean rootIsVisible)
  {
    tree.setRootVisible(rootIsVisible);
  }
  
  public void setShowsRootHandles(boolean value)
  {
    tree.setShowsRootHandles(value);
  }

  /**
   * Every tree-table-model event refreshes the table; structure changes are also passed to the
   * JTree's model so the tree re-reads that subtree before the refresh.
   */
  private TreeModelListener listener = new TreeModelListener() {
    public void treeNodesChanged(TreeModelEvent e)
    {
      fireChange();
    }
    public void treeNodesInserted(TreeModelEvent e)
    {
      fireChange();
    }
    public void treeNodesRemoved(TreeModelEvent e)
    {
      fireChange();
    }
    public void treeStructureChanged(TreeModelEvent e)
    {
      treeModel.fireTreeStructureChanged(e);
      fireChange();
    }
  };
  
  private TreeModelBase<T> treeModel;  

  public void setModel(TreeTableModel<T> model)
  {
    // The previous model loses this listener so its events no longer refresh this table.
    if (this.treeTableModel != null)
      this.treeTableModel.removeTreeModelListener(listener);
    
    this.treeTableModel = model;
    // The tree gets its own TreeModelBase over the new root; from here on the table's rows follow
    // that tree.
    this.treeModel = new TreeModelBase<T>(model.getRoot());
    tree.setModel(treeModel);
    model.addTreeModelListener(listener);
    tableModel.fireColumnStructureChanged();
    updateRenderers();
  }
  
  public SimpleTableModel<Object> getTableModel()
  {
    return tableModel;
  }

  private TreeTableModel<T> treeTableModel;
  
  private void createTableModel()
  {
    tableModel = new SimpleTableModel<Object>() {
      @Override
      public int getColumnCount()
      {
        return treeTableModel != null
          ? treeTableModel.getColumnCount() : 0;
      }
      @Override
      public String getColumnName(int columnIndex)
      {
        return treeTableModel != null
          ? treeTableModel.getColumnName(columnIndex) : null;
      }
      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
        // A table row index is a visible tree row; the last component of its path is the node
        // asked for the value.
        return treeTableModel.getFieldValue(
            (T)tree.getPathForRow(rowIndex).getLastPathComponent(),
            columnIndex);
      }
      public int getRowCount()
      {
        return tree.getRowCount();
      }
      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        // Column 0 is always editable so that TreeTableCellEditor receives mouse events; that
        // editor never actually starts editing.
        if (columnIndex == 0
            || treeTableModel != null && treeTableModel.isCellEditable(columnIndex))
              return true;
        return false;
      }
      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex)
      {
        treeTableModel.setFieldValue(
            (T)tree.getPathForRow(rowIndex).getLastPathComponent(),
            columnIndex, aValue);
      }
    };
        
    setModel(tableModel);
  }

  //---------------------------------------------
  public class TreeTableCellEditor extends AbstractCellEditor 
    implements TableCellEditor
  //---------------------------------------------
  { 
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int r, int c)
    {
      return tree;
    }
    
    @Override
    public boolean isCellEditable(EventObject e)
    {
      // A mouse press is copied into the tree's coordinates: x is shifted by column 0's left edge
      // and y is set inside the pressed row, e.g. row 2 with row height 15 gives 32, so the tree
      // can expand or collapse there.
      if (e instanceof MouseEvent) {
        MouseEvent me = (MouseEvent)e;
        int pressedRow = rowAtPoint(me.getPoint());
        MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
            me.getModifiers(), me.getX()
              - getCellRect(0, 0, true).x, tree.getRowHeight()*pressedRow + 2,
            me.getClickCount(), me.isPopupTrigger());
        tree.dispatchEvent(newME);
      }
      // Returning false keeps the table from opening an editor; the forwarded event is all that
      // happens.
      return false;
    }
  }
  
  //---------------------------------------------
  class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
  //---------------------------------------------
  {
    /** Set to true when this class is updating the ListSelectionModel. This
     * is used to avoid recursion. */
    protected boolean updatingListSelectionModel;
    
    /**
     * DefaultTreeSelectionModel sub-class that maps the selected indices
     * of the ListSelectionModel to row indices in the JTree. In order to 
     * keep the ListSelectionModel in sync with the TreeSelectionModel this
     * class must override the TreeSelectionModel methods that effect selection
     * and update the ListSelectionModel accordingly. It is not necessary to
     * override the add/remove/setSelectionPaths,PAth as they all end up going to
     * setSelectionPaths.
     * 
     */
    public ListToTreeSelectionModelWrapper() {
        super();
        // listSelectionModel is the row-selection model inherited from DefaultTreeSelectionModel;
        // the table shares it, so list changes flow back into tree paths.
        getListSelectionModel().addListSelectionListener
        (createListSelectionListener());
    }
    
    /**
     * Returns the list selection model. ListToTreeSelectionModelWrapper
     * listens for changes to this model and updates the selected paths
     * accordingly.
     */
    ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

    /**
     * This is overriden to set <code>updatingListSelectionModel</code>
     * and message super. This is the only place DefaultTreeSelectionModel
     * alters the ListSelectionModel.
     */
    @Override
    public void resetRowSelection() {
        if(!updatingListSelectionModel) {
            updatingListSelectionModel = true;
            try {
                super.resetRowSelection();
            }
            finally {
                updatingListSelectionModel = false;
            }
        }
        // Notice how we don't message super if
        // updatingListSelectionModel is true. If
        // updatingListSelectionModel is true, it implies the
        // ListSelectionModel has already been updated and the
        // paths are the only thing that needs to be updated.
    }

    /**
     * Creates and returns an instance of ListSelectionHandler.
     */
    protected ListSelectionListener createListSelectionListener() {
        return new ListSelectionHandler();
    }

    /**
     * If <code>updatingListSelectionModel</code>
     * is false, this will reset the selected paths from the selected
     * rows in the list selection model.
     */
    protected void updateSelectedPathsFromSelectedRows() {
        if(!updatingListSelectionModel) {
            updatingListSelectionModel = true;
            try {
                // The guard set above stops resetRowSelection from rewriting the list model while
                // the paths are rebuilt from it.
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();

                clearSelection();
                if(min != -1 && max != -1) {
                    // Each index from min to max is tested because the selection can have gaps;
                    // rows 1 and 4 selected adds paths for 1 and 4 only, and rows without a path
                    // are skipped.
                    for(int counter = min; counter <= max; counter++) {
                        if(listSelectionModel.isSelectedIndex(counter)) {
                            TreePath        selPath = tree.getPathForRow(counter);

                            if(selPath != null) {
                                addSelectionPath(selPath);
                            }
                        }
                    }
                }
            }
            finally {
                updatingListSelectionModel = false;
            }
        }
    }

    /**
     * Class responsible for calling updateSelectedPathsFromSelectedRows
     * when the selection of the list changse.
     */
    class ListSelectionHandler implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            updateSelectedPathsFromSelectedRows();
        }
    }
  }
  
  public static void main(String[] args)
  {
    // Demo: a root with children A and B, A holding A1, shown in a two-column table with the root
    // row visible.
    MyFrame frame = new MyFrame();
    frame.setSize(800, 600);
    
    TestNode root = new TestNode("root");
    TestNode a = new TestNode("A");
    root.add(a);
    a.add(new TestNode("A1"));
    root.add(new TestNode("B"));
    
    TreeTable<TestNode> table = new TreeTable<TestNode>();    
    table.setModel(new SimpleTreeTableModel<TestNode>(root, "C1", "C2"));
    table.setRootIsVisible(true);
    frame.getContentPane().add(table);
    frame.setVisible(true);
  }

  public void setTreeRenderer(TreeCellRenderer renderer)
  {
    tree.setCellRenderer(renderer);
  }

  public JTree getTree()
  {
    return tree;
  }
  
  public int getRowForNode(T node)
  {
    // Returns -1 when the node's path is not a visible row, such as under a collapsed ancestor.
    return tree.getRowForPath(TreeUtils.makePath(node));
  }
  
  public void scrollToAndSelect(T node)
  {
    int row = getRowForNode(node);
    if (row != -1)
    {
      // changeSelection also scrolls the row into view when the table has autoscrolls enabled.
      changeSelection(row, 0, false, false);
    }
  }
  
  public T getSelectedNode()
  {
    // With several rows selected, the tree's getSelectionPath gives only the first selected path.
    TreePath path = tree.getSelectionPath();
    return path != null
      ? (T)path.getLastPathComponent() : null;
  }
  
  public void expandNode(T node)
  {
    tree.expandPath(TreeUtils.makePath(node));
  }

  public void expandRow(int row)
  {
    tree.expandRow(row);
  }
  
  /**
   * Set on the first layout that applies cached widths, so later layouts keep the user's widths.
   */
  private boolean columnCacheUsed;

  public void disposed()
  {
    // nothing to store when no cache key was registered
    if (columnCacheKey == null)
      return;
    // Each column's width is saved as text under prefix plus index; column 2 at 120 pixels stores
    // "120" under prefix followed by "2".
    for (int i = 0; i < getColumnCount(); i++)
      OptionsCache.put(columnCacheKey + i, 
          String.valueOf(getColumnModel().getColumn(i).getWidth()));
  }
  
  @Override
  public void doLayout()
  {
    // Cached widths are applied only once, on the first layout, and before super lays out so they
    // take effect. A column with no stored entry keeps its current preferred width.
    if (columnCacheKey != null && !columnCacheUsed)
    {
      columnCacheUsed = true;
      for (int i = 0; i < getColumnCount(); i++)
      {
        int w = OptionsCache.getInt(columnCacheKey + i, getColumnModel().getColumn(i).getPreferredWidth());
        getColumnModel().getColumn(i).setPreferredWidth(w);
      }
    }
    super.doLayout();
  }
}
