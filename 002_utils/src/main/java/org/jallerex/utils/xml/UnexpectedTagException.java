/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package org.jallerex.utils.xml;

public class UnexpectedTagException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public UnexpectedTagException(String message)
	{
		super(message);
	}
}
