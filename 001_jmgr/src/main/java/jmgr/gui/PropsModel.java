/*
 * Table model showing three MixingInfo timing values in milliseconds. Column 0 holds a fixed label
 * for each row, column 1 holds the value, and only column 1 can be edited. Values are read from
 * and written straight to the MixingInfo given to setMixingInfo, which must be called before the
 * table is shown.
 */
package jmgr.gui;

import jmgr.doc.MixingInfo;

import org.jallerex.utils.swing.SimpleTableModel;

public class PropsModel extends SimpleTableModel<String> {

	 
	public PropsModel() {
	    super(new String[] {"", ""});
    }

	private static final String[] rows = new String[] {
			"Doba snižování hlasitosti [ms]",
			"Doba zvyšování hlasitosti [ms]",
			"Doba zpoždění znělky [ms]"
	};
	
	/**
	 * Row indices; they must match the order of the labels in rows.
	 */
	private static final int DECREASE_VOLUME_DURATION = 0;
	private static final int INCREASE_VOLUME_DURATION = 1;
	private static final int JINGLE_DELAY = 2;

	private MixingInfo info;
	
	
	@Override
	public int getRowCount() {
		return rows.length;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 1)
			return true;
		return false;
	}

	@Override
	public String getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) return rows[rowIndex];
		switch(rowIndex) {
			case DECREASE_VOLUME_DURATION : return info.getDecreaseVolumeDuration() + "";
			case INCREASE_VOLUME_DURATION : return info.getIncreaseVolumeDuration() + "";
			default : return info.getJingleDelay() + "";
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		switch(rowIndex) {
			case DECREASE_VOLUME_DURATION : info.setDecreaseVolumeDuration(parse((String)aValue)); break;
			case INCREASE_VOLUME_DURATION : info.setIncreaseVolumeDuration(parse((String)aValue)); break;
			case JINGLE_DELAY : info.setJingleDelay(parse((String)aValue)); break;
		}
	}

	/**
	 * Text that is not an integer becomes 1, so "12a" stores 1, while "-5" is stored as -5.
	 */
	private int parse(String s) {
		try {
	        return Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
		return 1;
	}

	public void setMixingInfo(MixingInfo info) {
		this.info = info;
		fireTableChanged();
	}

}
