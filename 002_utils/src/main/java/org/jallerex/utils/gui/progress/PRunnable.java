/*
 * Runnable whose run calls innerRun and hands any Throwable it raises, errors included, to
 * ProgressDialog.reportException with the stored component.
 */
package org.jallerex.utils.gui.progress;

import java.awt.Component;

public abstract class PRunnable implements Runnable {

    private Component parent;
    
    public PRunnable(Component parent) {
	this.parent = parent;
    }
    
    public void run() {
	try {
	    innerRun();
	} catch (Throwable e) {
	    ProgressDialog.reportException(parent, e);
	}
    }

    abstract public void innerRun() throws Throwable;
    
}
