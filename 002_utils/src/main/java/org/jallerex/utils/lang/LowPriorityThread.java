package org.jallerex.utils.lang;

/**
 * A thread of minimum priority. Subclasses either override run, or override innerRun and hand
 * an error processor to the constructor: it then gets the exception innerRun throws, or is
 * disposed when innerRun returns.
 */
public class LowPriorityThread extends Thread {
	private IErrorProcessor errorProcessor;

	public LowPriorityThread(String name) {
		super(name);
		setPriority(MIN_PRIORITY);
	}

	public LowPriorityThread(IErrorProcessor errorProcessor) {
		this("LowPriorityThread");
		this.errorProcessor = errorProcessor;
	}

	@Override
	public void run() {
		try {
			innerRun();
		}
		catch (Throwable e) {
			if (errorProcessor != null) {
				errorProcessor.signalException(e);
			}
			else {
				e.printStackTrace();
			}
			return;
		}
		if (errorProcessor != null) {
			errorProcessor.dispose();
		}
	}

	protected void innerRun() throws Exception {
	}
}
