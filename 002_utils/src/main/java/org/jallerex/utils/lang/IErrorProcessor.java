package org.jallerex.utils.lang;

/**
 * Ends a piece of work that a LowPriorityThread ran: signalException when it failed, dispose
 * when it finished normally.
 */
public interface IErrorProcessor {
	void signalException(Throwable e);

	void dispose();
}
