/*
 * Acts as a text field that hosts a hint list: each document change sends getUpdateText to the
 * list, and the last hint chosen is kept as value.
 */
package org.jallerex.utils.gui.hintList;

import javax.swing.event.DocumentEvent;

import org.jallerex.utils.swing.MyTextField;
import org.jallerex.utils.swing.SimpleDocumentAdapter;

public class HintTextField extends MyTextField {
	protected HintListComponent hintList;
	protected Object value;
	
	public HintTextField() {
	}

	public HintTextField(HintListComponent hintList) {
		setHintList(hintList);
	}

	public void setHintList(HintListComponent hintList) {
		this.hintList = hintList;
		hintList.setHostComponent(this);
		// The popup takes the field's width, and the down arrow can open it while it is closed.
		hintList.setSizeByHost(true);
		hintList.setDownArrowDrops(true);
		getDocument().addDocumentListener(
				new SimpleDocumentAdapter() {
					@Override
					public void update(DocumentEvent e) {
						HintTextField.this.hintList.update(getUpdateText());
					}
				});
		hintList.addListener(new ObjectSelectedListener() {
			public void objectSelected(Object object) {
				HintTextField.this.value = object;
			}
		});
	}

	/**
	 * Overriding this sends the list other text than the field holds.
	 */
	public String getUpdateText() {
		return getText();
	}

	public Object getValue() {
		return value;
	}

	public void drop() {
		hintList.drop(getUpdateText());
	}

	@Override
	public void setText(String t) {
		synchronized (getTreeLock()) {
			super.setText(t);
		}
	}

}
