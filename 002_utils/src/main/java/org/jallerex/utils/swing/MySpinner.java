package org.jallerex.utils.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * JSpinner over the given model.
 */
public class MySpinner extends JSpinner {
	public MySpinner(SpinnerModel model) {
		super(model);
	}
}
