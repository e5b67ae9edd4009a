/*
 * Shows four labelled spinners in a two-column grid, one for each side, in the order top, left,
 * bottom, right. Each spinner is filled from the page format in points converted to millimetres,
 * and getMarginInsets converts the values back to points.
 */
package org.jallerex.utils.printing;

import java.awt.GridLayout;
import java.awt.print.PageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jallerex.utils.geom.geom2d.Insets;

/**
 * Asks for the margins, in millimetres, that the print preview leaves out. They start at the
 * page format's margins around its imageable area.
 */
@SuppressWarnings("serial")
public class CollapseMarginsPanel extends JPanel {

	/**
	 * Points per millimetre: 72 points per inch divided by 25.4 mm per inch, about 2.835.
	 */
	private static final double MM=72/25.4;

	private JSpinner top,left,bottom,right;

	public CollapseMarginsPanel(PageFormat format) {
		super(new GridLayout(4,2,8,4));
		top=add("Top (mm)",format!=null?format.getImageableY():0);
		left=add("Left (mm)",format!=null?format.getImageableX():0);
		// Bottom margin is height minus top minus imageable height; 842-72-698 gives 72 points.
		bottom=add("Bottom (mm)",format!=null?format.getHeight()-format.getImageableY()-format.getImageableHeight():0);
		right=add("Right (mm)",format!=null?format.getWidth()-format.getImageableX()-format.getImageableWidth():0);
	}

	private JSpinner add(String label,double points) {
		// Rounded to 0.1 mm, so 72 points becomes 25.4 mm.
		JSpinner spinner=new JSpinner(new SpinnerNumberModel(Math.round(points/MM*10)/10.0,0,1000,1));
		add(new JLabel(label));
		add(spinner);
		return spinner;
	}

	private static double points(JSpinner spinner) {
		return ((Number) spinner.getValue()).doubleValue()*MM;
	}

	/**
	 * In page units, 1/72 inch.
	 */
	public Insets getMarginInsets() {
		return new Insets(points(top),points(left),points(bottom),points(right));
	}
}
