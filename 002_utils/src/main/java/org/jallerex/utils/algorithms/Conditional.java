/*
 * A boolean test evaluated on demand, with shared constant TRUE and FALSE instances.
 */
package org.jallerex.utils.algorithms;

public interface Conditional
{
	public static Conditional TRUE = new Conditional()
	{
		public boolean evaluate()
		{
			return true;
		}
	};

	public static Conditional FALSE = new Conditional()
	{
		public boolean evaluate()
		{
			return false;
		}
	};

	boolean evaluate();
	
}
