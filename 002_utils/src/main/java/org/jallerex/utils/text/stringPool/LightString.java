/*
 * Keeps a string as UTF-8 bytes in the shared StringPool and holds only the long reference that
 * addData returns. Every CharSequence call goes through toString, which fetches the bytes again
 * and decodes them into a new String.
 */
package org.jallerex.utils.text.stringPool;

import java.io.UnsupportedEncodingException;

import org.jallerex.utils.lang.Exceptions;

public class LightString implements java.lang.CharSequence
{
	private static final String CHARSET = "UTF-8";

	/**
	 * lockPool sets this to the pool instance, which keeps that instance reachable from a static
	 * field.
	 */
	private static StringPool strongRef;

	private long ref;
	private StringPool pool;

	public LightString(String str)
	{
		try
		{
			byte[] buf = str.getBytes(CHARSET);
			pool = StringPool.getInstance();
			ref = pool.addData(buf);
		} catch (UnsupportedEncodingException e)
		{
			throw Exceptions.wrap(e);
		}

	}

	public LightString(long ref2)
	{
		this.ref = ref2;
	}

	@Override
	public int length()
	{
		return toString().length();
	}

	public long getRef()
	{
		return ref;
	}

	@Override
	public char charAt(int index)
	{
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end)
	{
		return toString().subSequence(start, end);
	}

	@Override
	public String toString()
	{
		try
		{
			return new String(StringPool.getInstance().getData(ref), CHARSET);
		} catch (UnsupportedEncodingException e)
		{
			throw Exceptions.wrap(e);

		}
	}

	public static void flushPool()
	{
		StringPool.getInstance().flush();
	}

	public static void lockPool()
	{
		LightString.strongRef = StringPool.getInstance();
	}

}
