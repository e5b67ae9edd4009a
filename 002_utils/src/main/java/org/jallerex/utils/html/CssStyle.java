/*
 * Named set of CSS declarations keyed by property name, in insertion order. values() hands out the
 * live map, so changes through it affect this style.
 */
package org.jallerex.utils.html;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jallerex.utils.lang.StringUtils;

public class CssStyle
{
	private LinkedHashMap<String, CssValue> values = new LinkedHashMap<String, CssValue>();
	private String name;
	
	public CssStyle(String name)
	{
		this.name = name;
	}
	
	public Map<String, CssValue> values()
	{
		return values;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("CssStyle ").append(name).append(": ")
			.append(StringUtils.join(values.values(), ", "));
		return b.toString();
	}
	
	public void add(CssValue value)
	{
		// A repeated property replaces the earlier value but keeps its original position in the
		// LinkedHashMap.
		values.put(value.getName(), value);
	}
}
