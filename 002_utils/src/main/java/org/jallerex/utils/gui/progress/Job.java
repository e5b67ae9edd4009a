package org.jallerex.utils.gui.progress;

/**
 * A piece of work of a given size, with the part already done. A composite job holds sub-jobs;
 * the weight scales the job's share in the total.
 */
public interface Job {
	Job getParent();
	void setParent(Job job);
	Job[] getSubJobs();
	double getWeight();
	void setWeight(double value);
	long getSize();
	void setSize(long value);
	long getWorkDone();
	void setWorkDone(long value);
}
