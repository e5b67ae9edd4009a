/*
 * Table with a shared look, keyboard shortcuts and persisted column widths. init installs the
 * renderers and the key handling: Delete removes the selected rows when canDelete allows it and
 * the model is a ListTableModel, and Ctrl+Insert copies the selected rows as padded text. Column
 * widths are written to OptionsCache under the key plus the column index when disposed runs, and
 * read back once, at the first doLayout. setModel replaces a listener that cancels any edit
 * whenever a SimpleTableModel changes.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jallerex.utils.bitmap.ColorVector;
import org.jallerex.utils.geom.geom2d.IntPoint;
import org.jallerex.utils.jnlpSafe.JnlpManager;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.TitleProvider;

public class MyTable extends JTable implements DisposeListener {

  private TableModelListener listener;

  /**
   * An empty cell gets a single space so the label keeps the height of one text line;
   * setDefaultRenderer measures the row height from this renderer with a null value.
   */
  static class Renderer extends DefaultTableCellRenderer {
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
  
  Component component = super.getTableCellRendererComponent(table, value, 
							isSelected, hasFocus, row, column);
  
  if (this.getText() == null || this.getText().length() == 0) 
    this.setText(" ");

  return component;
  
  }
  
}


  public MyTable() {
    super();
    init();
  }
  
  public MyTable(TableModel model) {
    super(model);
    init();
  }

  private String columnCacheKey;
  private boolean columnCacheUsed;

  public void disposed() {
    if (columnCacheKey == null) return;
    
    for (int i = 0; i < this.getColumnCount(); i++) {
      // Widths are stored as strings under the key followed by the column index, for example key +
      // "0" for the first column.
      OptionsCache.put(columnCacheKey + i, String.valueOf(this.getColumnModel().getColumn(i).getWidth()));
    }
  }

  public void registerColumnWidthsCache(String key) {
    this.columnCacheKey = key;
  }
  
  public void registerColumnWidthsCache(Class clazz) {
    // The key is the class name followed by ".columnWidth".
    registerColumnWidthsCache(clazz.getName() + ".columnWidth");
  }
  
  private boolean hasColumnHeader = true;
  
  public void setHasColumnHeader(boolean hasColumnHeader) {
    this.hasColumnHeader = hasColumnHeader;
  }

  @Override
  public void addNotify() {
    super.addNotify();

    // The table's parent is the viewport and the viewport's parent the scroll pane, so clearing
    // the column header view hides the header row.
    if (!hasColumnHeader && getParent().getParent() instanceof JScrollPane) {
      JScrollPane pane = (JScrollPane) getParent().getParent();
      pane.setColumnHeaderView(null);
    }
    
  }

  @Override
  public void doLayout() {
    // Cached widths are applied once, on the first layout. A missing entry keeps the
    // column's current preferred width.
    if (columnCacheKey != null && !columnCacheUsed) {
      // The flag is set first, so later layouts keep any widths the user changes.
      columnCacheUsed = true;
      for (int i = 0; i < this.getColumnCount(); i++) {
        int w = OptionsCache.getInt(columnCacheKey + i, this.getColumnModel().getColumn(i).getPreferredWidth());
        this.getColumnModel().getColumn(i).setPreferredWidth(w);
      }
    }
    super.doLayout();
  }

  private void init() {
    setGridColor(getMyGridColor());
    setDefaultRenderer(Object.class, new Renderer());
    getTableHeader().setDefaultRenderer(new HeaderRenderer());
    getTableHeader().updateUI();

    // The grid colour is set above, but no grid lines are painted.
    setShowGrid(false);
    setShowHorizontalLines(false);
    setShowVerticalLines(false);

    addKeyListener(new KeyAdapter() {
      
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          int[] rows = getSelectedRows();
          if (rows == null || rows.length == 0) return;
          // Column 0 of each selected row is collected and passed to canDelete and deleteRows.
          Object[] objects = new Object[rows.length];
          for (int i = 0; i < rows.length; i++) {
            objects[i] = getModel().getValueAt(rows[i], 0);
          }
          if (canDelete(objects)) {
            if (getModel() instanceof ListTableModel) {
              deleteRows(objects, rows);
              // The event is consumed only when rows are actually deleted; otherwise it
              // propagates.
              e.consume();
            }
          }
          return;
        }
        
        // Ctrl+Insert copies the selected rows
        if (e.getKeyCode() == KeyEvent.VK_INSERT && e.isControlDown()) {
          int[] rows = getSelectedRows();
          if (rows == null || rows.length == 0) return;
          copySelectedRows(rows);
          e.consume();
          return;
        }
      }
    });
  }
  
  /**
   * Mixes the look-and-feel grid colour with the table background, using weight 0.25 in
   * ColorVector.combine.
   */
  public static Color getMyGridColor() {
    return new ColorVector(UIManager.getColor("Table.gridColor")).
     combine(UIManager.getColor("Table.background"), 0.25).getAsColor();
  }

/**
 * Receives copied cells one at a time through addCell, where row 0 is the header, then receives
 * the finished padded text through flush.
 */
public interface RichdocJTableTextProvider {

  void addCell(int column, int row, String text, Object para);

  void flush(String text);
  
}
  
  /**
   * Tries to build a rich-text provider through reflection; if that fails, it falls back to a
   * provider that ignores the cells and puts the plain text on the clipboard. Each cell's text is
   * taken according to the type of its renderer, and the widest string in each column sets that
   * column's padding width.
   */
  protected void copySelectedRows(int[] rows) {
    Hashtable<IntPoint, String> cells = new Hashtable<IntPoint, String>();
    Hashtable<Integer, Integer> widths = new Hashtable<Integer, Integer>();
    int cols = this.getColumnCount();
    Class<?> richTableRenderer = null;
    Method getCellParagraph = null;
    Method getText = null;
    
    RichdocJTableTextProvider textProvider;
    try {
      // Any Throwable from these lookups replaces the provider with the plain clipboard fallback.
      textProvider = (RichdocJTableTextProvider) Class.forName("org.jallerex.richDoc.swing.RichdocJTableTextProvider").newInstance();
      richTableRenderer = Class.forName("org.jallerex.richDoc.swing.RichFieldTableRenderer");
      getCellParagraph = richTableRenderer.getMethod("getCellParagraph", JTable.class, Object.class, Boolean.TYPE, boolean.class, int.class, int.class);
      getText = Class.forName("org.jallerex.richDoc.model.Paragraph").getMethod("getText");
    } catch (Throwable e) {
      textProvider = new RichdocJTableTextProvider() {
        
        public void addCell(int column, int row, String text, Object para) {
        }
        
        public void flush(String text) {
          JnlpManager.getInstance().setClipboardContents(new StringSelection(text));
        }
      };
    }
    int r = 0;
    // The header is stored in cells under row -1 but reported to the provider as row 0, so data
    // rows start at provider row 1.
    for (int c = 0; c < cols; c++) {
      String h = this.getColumnModel().getColumn(c).getHeaderValue().toString();
      cells.put(new IntPoint(c, -1), h);
      widths.put(c, h.length());
      textProvider.addCell(c, r, h, null);
    }
    r++;
    
    for (int row : rows) {
      for (int c = 0; c < cols; c++) {
        Object value = getValueAt(row, c);
        TableCellRenderer renderer = getCellRenderer(row, c);
        Component component = renderer.getTableCellRendererComponent(this, value, false, false, row, c);
        
        String s;
        Object p = null;
        // The renderer type decides where the text comes from: the simple renderers supply it
        // directly, the reflective rich renderer supplies a paragraph whose text has its
        // whitespace consolidated, a TitleProvider supplies its title, and anything else falls
        // back to the component's toString.
        if (renderer instanceof SimpleTableCellRenderer) {
          SimpleTableCellRenderer simpleRenderer = (SimpleTableCellRenderer) renderer;
          s = simpleRenderer.getCellText(this, value, row, c);
          
        } else if (renderer instanceof SimpleTableCellRendererEditor) {
          SimpleTableCellRendererEditor simpleRenderer = (SimpleTableCellRendererEditor) renderer;
          s = simpleRenderer.getCellText(this, row, c, value);
        } else if (richTableRenderer != null && richTableRenderer.isInstance(renderer)) {
          try {
            p = getCellParagraph.invoke(renderer, this, value, false, false, row, c);
            s = StringUtils.consolidateWhitespaces((String) getText.invoke(p));
          } catch (Throwable e) {
            s = "?";
            e.printStackTrace();
          }
        } else if (renderer instanceof TitleProvider) {
          s = ((TitleProvider) renderer).getTitle(getLocale());
        } else {
          s = component.toString();
        }
        if (s == null) s = "";
        textProvider.addCell(c, r, s, p);
        Integer w = widths.get(c);
        // Width example: header "Name" (4) and cells "Al" and "Roberta" give a width of 7.
        widths.put(c, (w != null) ? Math.max(w, s.length()) : s.length());
        cells.put(new IntPoint(c, row), s);
      }
      r++;
    }

    StringBuilder b = new StringBuilder();
    // The header comes first, then the rows in selection order, and each line ends with CRLF.
    appendRow(cells, widths, cols, b, -1);
    for (int row : rows) {
      appendRow(cells, widths, cols, b, row);
    }
    textProvider.flush(b.toString());
  }

  private void appendRow(Hashtable<IntPoint, String> cells, Hashtable<Integer, Integer> widths, int cols, StringBuilder b, int row) {
    for (int c = 0; c < cols; c++) {
      String s = cells.get(new IntPoint(c, row));
      // Each cell is padded to its column width and separated from the next by one space; the last
      // column gets no trailing separator.
      b.append(StringUtils.padRight(s, widths.get(c)));
      if (c < cols - 1) b.append(" ");
    }
    b.append("\r\n");
  }

  /**
   * Deletion is refused by default, so the Delete key does nothing until a subclass overrides
   * this.
   */
  protected boolean canDelete(Object[] objects) {
    return false;
  }

  protected void deleteRows(Object[] objects, int[] rows) {
    ListTableModel model = (ListTableModel) getModel();
    model.removeRows(rows);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Releasing the editor keeps a disabled table from holding an active edit.
    if (!enabled) TableUtils.releaseEditor(this);
    getTableHeader().setEnabled(enabled);
    setBackground(isEnabled() ? UIManager.getColor("Table.background") : 
      UIManager.getColor("TextField.disabledBackground"));
  }

  @Override
  public void setDefaultRenderer(Class columnClass, TableCellRenderer renderer) {
    super.setDefaultRenderer(columnClass, renderer);
    Component instance = null;
    if (renderer != null) {
      // A null value at row 0, column 0 is rendered only to measure it; the row height becomes the
      // preferred height plus the row margin.
      instance = renderer.getTableCellRendererComponent(this, null, false, false, 0, 0);
    }
    if (instance != null) {
      Dimension size = instance.getPreferredSize();
      setRowHeight(size.height + getRowMargin());
    }
  }

  public void registerDoubleClick(final Runnable r) {
    addMouseListener(new MouseAdapter() {
      
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          // Any left-button click with a count above one triggers the action.
          if (e.getClickCount() > 1) {
            r.run();
            e.consume();
          }
        }
      }
    });
    
  }

  public void registerDoubleClick() {
    registerDoubleClick(new Runnable() {

      public void run() {
        // By default a double-click ends the enclosing MyDialog with code 0; with no such
        // ancestor, it does nothing.
        MyDialog dlg = MySwingUtils.getAncestorOfClass(MyTable.this, MyDialog.class);
        if (dlg != null) {
          dlg.endDialog(0);
        }
      }
    });
  }
  
  
  
  
  public class HeaderRenderer extends DefaultTableCellRenderer implements
  UIResource {

    public Component getTableCellRendererComponent(JTable table, 
						  Object value, boolean isSelected,
						  boolean hasFocus, int row, 
						  int column) {

      if (table != null) {
	JTableHeader header = table.getTableHeader();
	if (header != null) {
	  setForeground(header.getForeground());
	  setBackground(header.getBackground());
	  setFont(header.getFont());
	}
      }
      // The leading space indents the header text from the cell border.
      setText((value == null) ? "" : " " + value.toString());
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));

      if (table != null) {
	setEnabled(table.isEnabled());
      }

      return this;
    }
  }

  public void cancelEditing() {
    TableCellEditor editor = getCellEditor();
    if (editor != null) 
      editor.cancelCellEditing();
  }

  public void setModel(TableModel model) {
    // The old listener is detached before super.setModel, while getModel still returns the old
    // model.
    releaseListener();
    super.setModel(model);
    createListener();
  }

  private void createListener() {
    TableModel model = getModel();
    if (model instanceof SimpleTableModel) {
      listener = new TableModelListener() {
        
        public void tableChanged(TableModelEvent e) {
          cancelEditing();
        }
      };
      ((SimpleTableModel) model).addTableModelListener(0, listener);
    }
  }

  private void releaseListener() {
    if (listener != null) {
      TableModel oldModel = getModel();
      if (oldModel != null) {
        oldModel.removeTableModelListener(listener);
      }
      listener = null;
    }
  }
  
  public void allowDelete() {
    addKeyListener(new KeyAdapter() {
      
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          int[] rows = getSelectedRows();
          ListTableModel<?> model = (ListTableModel<?>) getModel();
          List<?> list = model.getList();
          // Rows are removed from the highest selected index down, since getSelectedRows is
          // ascending and earlier removals would otherwise shift the rows still to go; removingRow
          // runs before each removal.
          for (int i = rows.length - 1; i >= 0; i--) {
            int row = rows[i];
            removingRow(row);
            list.remove(row);
          }
          model.fireRowsDeleted(rows);
          e.consume();
          return;
        }
      }
    });
  }
  
  
  /**
   * Hook called just before each row is removed in allowDelete; it does nothing by default.
   */
  protected void removingRow(int row) {
  }
  
  
}
