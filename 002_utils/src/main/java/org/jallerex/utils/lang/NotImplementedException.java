package org.jallerex.utils.lang;

/**
 * Thrown by features that are not implemented yet.
 */
public class NotImplementedException extends UnsupportedOperationException{

	private static final String MESSAGE = "Sorry, not yet implemented :-(";
	
	public NotImplementedException(){
		super(MESSAGE);
	}
	
	public NotImplementedException(String message) {
		// The given message comes first, then ": " and the fixed text.
		super(message + ": " + MESSAGE);
	}

}
