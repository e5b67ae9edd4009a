/*
 * Adapts a MyTreeNode hierarchy to TreeTableModel in read-only form: every cell returns its row's
 * node, values set on it are discarded, and no column reports itself editable. The fire methods
 * build TreeModelEvents with paths from TreeUtils.makePath and send them to each registered
 * TreeModelListener. fireAllNodesChanged reports the given node as changed, then walks its subtree
 * depth-first, sending one event per node that has children.
 */
package org.jallerex.utils.swing.treeTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.swing.MyTreeNode;
import org.jallerex.utils.swing.TreeUtils;

public class SimpleTreeTableModel<T extends MyTreeNode<T>> implements TreeTableModel<T>
{
  private T root;
  private String[] columnNames;
  
  public SimpleTreeTableModel(T root, String ... columnNames)
  {
    this.root = root;
    this.columnNames = columnNames;
  }
  
  public T getRoot()
  {
    return root;
  }

  public int getColumnCount()
  {
    return columnNames.length;
  }

  public String getColumnName(int columnCount)
  {
    // The parameter is a column index, not a count; an index outside the names array throws
    // ArrayIndexOutOfBoundsException.
    return columnNames[columnCount];
  }

  public boolean isCellEditable(int columnCount)
  {
    return false;
  }

  public void setFieldValue(T node, int column, Object value)
  {
  }

  public Object getFieldValue(T node, int column)
  {
    // The node itself is the cell value, so the column ignores the index and a renderer decides
    // what the node shows as.
    return node;
  }

  public void fireNodeStructureChanged(T node)
  {
    TreeModelEvent event =
      new TreeModelEvent(this, TreeUtils.makePath(node));
    for (TreeModelListener listener : listeners)
      listener.treeStructureChanged(event);
  }

  public void fireAllNodesChanged()
  {
    fireAllNodesChanged(root);
  }
  
  public void fireAllNodesChanged(T node)
  {
    fireNodeChanged(node);
    fireChildNodesChanged(node);
  }

  public void fireNodeChanged(T node)
  {
    T parent = node.getParent();
    // A child is reported through its parent's path plus its index in the parent's children list;
    // the root has no parent, so its event carries only its own path and no child indices.
    TreeModelEvent event = parent != null
      ? new TreeModelEvent(this, TreeUtils.makePath(parent),
          new int[] { parent.getChildren().indexOf(node) }, new Object[] { node })
      : new TreeModelEvent(this, TreeUtils.makePath(node));
    
    for (TreeModelListener listener : listeners)
      listener.treeNodesChanged(event);
  }
  
  private void fireChildNodesChanged(T node)
  {
    List<? extends T> children = node.getChildren();
    // Leaves send nothing; a parent's event lists every child in list order with indices from
    // ArrayUtils.createIntegerSeries.
    if (children.size() > 0)
    {
      TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(node),
          ArrayUtils.createIntegerSeries(0, 1, children.size()),
          (Object[])children.toArray(new Object[children.size()]));
      for (TreeModelListener listener : listeners)
        listener.treeNodesChanged(event);
      
      // Recursing after the parent's event means ancestors are always reported before their
      // descendants.
      for (T child : children)
        fireChildNodesChanged(child);
    }    
  }
  
  /**
   * Listeners are notified in the order added; one added twice is notified twice, and remove drops
   * only its first occurrence.
   */
  private ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

  public void addTreeModelListener(TreeModelListener l)
  {
    listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
    listeners.remove(l);
  }
}
