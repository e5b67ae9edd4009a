/*
 * Writes one icon per constant of an enum. A run with no value clones this generator once for each
 * constant, sets the clone's value and runs it. Each clone then renders and saves to a file named
 * after its constant under the enum's class path.
 */
package org.jallerex.utils.bitmap;

import org.jallerex.utils.lang.ClassUtils;

public abstract class EnumIconGenerator extends AntialiasImageGenerator implements Cloneable
{
	protected Class<? extends Enum> clazz;
	protected Enum value;

	public EnumIconGenerator(Class<? extends Enum> clazz)
	{
		this.clazz = clazz;
	}

	@Override
	protected String getFileName() {
		return "src/" + ClassUtils.getLocalClassPath(clazz) + "/" + value;
	}

	@Override
	public void run() {
		try
		{
			if (value == null)
			{
				for (Enum value: clazz.getEnumConstants())
				{
					// The shallow clone shares every other field with this generator and differs
					// only in value. Because the class implements Cloneable, the catch below is
					// not expected to fire.
					EnumIconGenerator clone = (EnumIconGenerator) this.clone();
					clone.value = value;
					clone.run();
				}
				return;
			}
			super.run();
		}
		catch (CloneNotSupportedException error)
		{
			throw new InternalError();
		}
	}
}
