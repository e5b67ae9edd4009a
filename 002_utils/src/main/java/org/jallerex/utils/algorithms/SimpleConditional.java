/*
 * A Conditional whose result is a settable flag, false until setValue is called.
 */
package org.jallerex.utils.algorithms;

public class SimpleConditional implements Conditional 
{
	private boolean value;

	public boolean evaluate()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}
	
}
