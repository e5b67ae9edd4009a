package org.jallerex.utils.lang;

/**
 * Runnable implementation which does nothing.
 */
public class NullRunnable implements Runnable,RunnableArg {
    
	public void run(){
        // does nothing
    }

	/**
	 * Ignores the argument, whatever it is, including null.
	 */
	public void run(Object arg){
		// does nothing
	}
    
}
