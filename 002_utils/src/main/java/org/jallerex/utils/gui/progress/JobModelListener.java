package org.jallerex.utils.gui.progress;

public interface JobModelListener {
	void modelChanged(JobModel model);
	void progressChanged(JobModel model);
}
