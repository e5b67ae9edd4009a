/*
 * Wraps one object for transfer inside the same JVM under a single local object-reference flavor.
 * getTransferData returns the wrapped object whatever flavor is asked for.
 */
package org.jallerex.utils.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class MyTransferable implements Transferable {

  public MyTransferable(Object data) {
    this.data = data;
  }
  
  /**
   * Shared by every instance; receivers check isDataFlavorSupported against getFlavor().
   */
  private static DataFlavor flavor = new DataFlavor("application/x-java-jvm-local-objectref; class=java.lang.Object", "Object");
  private Object data;
  
  public static DataFlavor getFlavor() {
    return flavor;
  }
  
  public Object getTransferData(DataFlavor flavor) {
    return data;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { flavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return MyTransferable.flavor.equals(flavor);
  }
}
