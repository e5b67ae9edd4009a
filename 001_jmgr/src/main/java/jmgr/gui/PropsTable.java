/*
 * Table for the mixing-timing model; its model must be a PropsModel, or setMixingInfo throws.
 */
package jmgr.gui;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

import jmgr.doc.MixingInfo;

import org.jallerex.utils.swing.MyTable;
import org.jallerex.utils.swing.TableUtils;

public class PropsTable extends MyTable {
	public PropsTable(TableModel model) {
	    super(model);
	    // The value column is as wide as five digits.
	    TableUtils.setFixedWidth(this, 1, new JLabel("99999").getPreferredSize().width);
    }

	public void setMixingInfo(MixingInfo info) {
		((PropsModel) getModel()).setMixingInfo(info);
	}
	
	
}
