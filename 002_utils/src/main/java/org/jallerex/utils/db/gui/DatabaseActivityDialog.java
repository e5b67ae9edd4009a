/*
 * Builds a dialog that shows a DatabaseActivityPanel for the given DbMgr in the center and a
 * one-button row below it, whose Clear button resets the manager's statistics object. pack() runs
 * after both components are added, so the size fits them.
 */
package org.jallerex.utils.db.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

import org.jallerex.utils.db.DbMgr;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MySwingUtils;

public class DatabaseActivityDialog extends MyDialog {
    private DbMgr mgr;
    private JButton clear;

    public DatabaseActivityDialog(Frame parent, DbMgr mgr) {
	super(parent);
	this.mgr = mgr;
	getContentPane().setLayout(MySwingUtils.createGapBorderLayout());
	setTitle("Database Activity");
	getContentPane().add(new DatabaseActivityPanel(mgr), BorderLayout.CENTER);
	getContentPane().add(createButtPanel(), BorderLayout.PAGE_END);
	pack();
    }
    
    private Component createButtPanel() {
	Box box = new Box(BoxLayout.X_AXIS);
	// The assignment inside add() keeps the button in the clear field so the listener can be
	// attached on the next line.
	box.add(clear = new JButton("Clear"));
	clear.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    mgr.getStat().reset();
		}
	    });
	return box;
    }
}
