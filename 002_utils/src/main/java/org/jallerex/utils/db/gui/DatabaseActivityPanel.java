/*
 * Shows a MyTable over a DatabaseActivityModel inside a scroll pane, with HistoryRenderer drawing
 * column 2. A Swing Timer repaints the table every 1000 ms so the cells re-read live statistics.
 * It starts in addNotify and stops in removeNotify, so it runs only while the panel is
 * displayable.
 */
package org.jallerex.utils.db.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.Timer;

import org.jallerex.utils.db.DbMgr;
import org.jallerex.utils.swing.MyPanel;
import org.jallerex.utils.swing.MyTable;

public class DatabaseActivityPanel extends MyPanel {
    private MyTable table;
    private Timer timer;

    public DatabaseActivityPanel(DbMgr mgr) {
	table = new MyTable(new DatabaseActivityModel(mgr));
	timer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    tick();
		}
	    });
	JScrollPane scroll = new JScrollPane(table);
	add(scroll);
	table.getColumnModel().getColumn(2).setCellRenderer(new HistoryRenderer());
    }

    protected void tick() {
	table.repaint();
    }

    public void addNotify() {
	super.addNotify();
	timer.start();
    }

    public void removeNotify() {
	timer.stop();
	super.removeNotify();
    }
}
