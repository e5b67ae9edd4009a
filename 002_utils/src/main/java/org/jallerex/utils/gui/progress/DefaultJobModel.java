/*
 * Tracks a current job within a tree and moves it forward with nextJob, which notifies listeners
 * after each step.
 */
package org.jallerex.utils.gui.progress;

public class DefaultJobModel extends AbstractJobModel {

    private Job currentJob;

    private Job rootJob;

    public DefaultJobModel(Job root) {
		this.rootJob = root;
		// A root of size 0 that has children starts at its first child.
		this.currentJob = root.getSize() == 0 && root.getSubJobs().length > 0 ? root.getSubJobs()[0]
			: root;
    }

    public Job getRootJob() {
		return rootJob;
    }

    public Job getCurrentJob() {
		return currentJob;
    }

    public void setCurrentJob(Job job) {
		this.currentJob = job;
    }

    public void nextJob() {
		currentJob = nextJob(currentJob);
        fireProgressChanged();
    }

}
