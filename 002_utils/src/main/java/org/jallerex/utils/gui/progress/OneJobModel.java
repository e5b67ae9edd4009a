/*
 * Wraps a single DefaultJob that is both root and current job; setWorkDone updates it and notifies
 * listeners, and nextJob is unsupported.
 */
package org.jallerex.utils.gui.progress;

public class OneJobModel extends AbstractJobModel {

	private Job root;
	
	public OneJobModel(long size) {
		root = new DefaultJob(size);
	}

	public Job getRootJob() {
		return root;
	}

	public Job getCurrentJob() {
		return root;
	}
	
	public void setWorkDone(long value) {
		super.setWorkDone(root, value);
	}
	
	public void nextJob() {
	    throw new UnsupportedOperationException();
	}

}
