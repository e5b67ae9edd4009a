/*
 * A node in a progress tree holding size, work done and weight, with optional subjobs. The
 * composite constructors build or take the children and link each back to this node as parent, so
 * that navigation can climb the tree.
 */
package org.jallerex.utils.gui.progress;

import java.util.ArrayList;

import org.jallerex.utils.lang.ArrayUtils;

public class DefaultJob implements Job {

    private long size;

    private long workDone;

    private double weight = 1;

    /**
     * Stays null for leaf jobs; getSubJobs then returns an empty array rather than null.
     */
    private ArrayList<Job> jobs = null;

    private Job parent;

    public DefaultJob(long size) {
		this(size, 1);
    }

    /**
     * Takes existing jobs as children and overwrites each one's parent; size stays 0 here.
     */
    public DefaultJob(Job... jobs) {
		this.jobs = new ArrayList<Job>(jobs.length);
		for (int i = 0; i < jobs.length; ++i) {
		    this.jobs.add(jobs[i]);
		    jobs[i].setParent(this);
		}
    }

    public DefaultJob(long size, double weight) {
		this.size = size;
		this.weight = weight;
    }

    public DefaultJob(long size, double weight, Job parent) {
		this.size = size;
		this.weight = weight;
		this.parent = parent;
    }

    public DefaultJob(long... sizes) {
		// Weights come from ArrayUtils.createDoubleSeries with one entry per size, so the length
		// check in the next constructor passes.
		this(sizes, ArrayUtils.createDoubleSeries(1, 0, sizes.length));
    }

    public DefaultJob(long[] sizes, double[] weights) {
		if (sizes.length != weights.length) {
		    throw new IllegalArgumentException(
			    "sizes.length != weights.length");
		}
		jobs = new ArrayList<Job>(sizes.length);
		for (int i = 0; i < sizes.length; ++i) {
		    jobs.add(new DefaultJob(sizes[i], weights[i], this));
		}
    }

    public Job[] getSubJobs() {
		return jobs != null ? jobs.toArray(new Job[jobs.size()]) : new Job[0];
    }

    public double getWeight() {
		return weight;
    }

    public long getSize() {
		return size;
    }

    public long getWorkDone() {
		return workDone;
    }

    public void setWorkDone(long value) {
		workDone = value;
    }

    public void setSize(long value) {
		size = value;
    }

    public Job getParent() {
		return parent;
    }

    public void setWeight(double value) {
		weight = value;
    }

    public void setParent(Job job) {
		parent = job;
    }

}
