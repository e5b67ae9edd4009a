/*
 * Listener bookkeeping and tree navigation shared by job models. Subclasses supply the job tree,
 * while setWorkDone updates a job and then notifies every registered listener through
 * fireProgressChanged. Listeners are iterated from a cached snapshot.
 */
package org.jallerex.utils.gui.progress;

import java.util.ArrayList;

public abstract class AbstractJobModel implements JobModel {

	/**
	 * Returns the sibling following the given job, or its parent when the job
	 * is the last one; null for a job without parent.
	 */
	public static Job nextJob(Job job) {
		Job parent = job.getParent();
		if (parent == null) {
		    return null;
		}
		Job[] siblings = parent.getSubJobs();
		// Example: for siblings [a, b, c], b gives c. For c, or for a job missing from the array,
		// the loop finds no next sibling and the parent is returned.
		for (int i = 0; i < siblings.length; ++i) {
		    if (siblings[i] == job) {
				if (i + 1 < siblings.length) {
				    return siblings[i + 1];
				}
		    }
		}
		return parent;
	}

    private ArrayList<JobModelListener> listeners = new ArrayList<JobModelListener>();

    /**
     * Snapshot iterated while firing. Add and remove only drop this reference, so a listener that
     * changes listeners during a callback leaves the running loop on its old list.
     */
    private ArrayList<JobModelListener> listenersCopy;

    public void addListener(JobModelListener listener) {
		listenersCopy = null;
		listeners.add(listener);
    }

    public void removeListener(JobModelListener listener) {
		listenersCopy = null;
		listeners.remove(listener);
    }

    public void setWorkDone(Job job, long value) {
		job.setWorkDone(value);
		fireProgressChanged();
    }
    
    public void fireProgressChanged() {
        for (JobModelListener listener: getListenersCopy()) {
            listener.progressChanged(this);
        }
    }

    private ArrayList<JobModelListener> getListenersCopy() {
		if (listenersCopy == null) {
		    listenersCopy = new ArrayList<JobModelListener>(listeners);
		}
		return listenersCopy;
    }
}
