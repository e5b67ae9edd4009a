/*
 * HTML token for an entity reference, storing the text between '&' and ';'. asChar resolves
 * numeric forms (decimal, "#x" hex, "#0x" hex) directly and looks up named ones in a table loaded
 * once from the htmlEntities.txt resource in UTF-8. Any reference that can't be resolved yields
 * char 0.
 */
package org.jallerex.utils.html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.lang.StringUtils;

public class HtmlEntity extends HtmlToken
{
	private String text;

	public HtmlEntity(long position, String text)
	{
		super(position);
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
	
	@Override public String toString()
	{
		return "&" + text + ";";
	}

	public char asChar()
	{
		return translateCharEntity(text);
	}
	
	public static char translateCharEntity(String entity)
	{
			if (entity.startsWith("#"))
			{
				try
				{
					// "#0x..." does not match "#x", so the two hex prefixes don't overlap; "#65"
					// falls through to Integer.parseInt and gives 'A'.
					if (entity.startsWith("#x") || entity.startsWith("#X"))
						return (char) (int) HexEncoder.fromHex(entity.substring(2));
					else if (entity.startsWith("#0x") || entity.startsWith("#0X"))
						return (char) (int) HexEncoder.fromHex(entity.substring(3));
					else
						return (char) Integer.parseInt(entity.substring(1));
				}
				catch (Throwable e)
				{
					System.err.println(entity.toString() + ": " + ClassUtils.getShortClassName(e.getClass()) + ": " + e.getMessage());
					
					return 0;
				}
			}
			else
			{
				Hashtable<String, Character> table = getTable();
				Character c = table.get(entity);
				// An unknown name gives 0.
				return c != null ? c : 0;
			}
	}
	
	/**
	 * Filled lazily and guarded by the synchronized getTable.
	 */
	private static Hashtable<String, Character> table;
	
	private static synchronized Hashtable<String, Character> getTable()
	{
		if (table == null)
		{
			try
			{
				table = new Hashtable<String, Character>();

				BufferedReader reader = null;
				try
				{
					reader = new BufferedReader(
						new InputStreamReader(
								ResourceManager.getInputStream("htmlEntities.txt", HtmlEntity.class), StringUtils.UTF8
						)
					);
					
					String line;
					while ((line = reader.readLine()) != null)
					{
						// Each line holds a name, a space and the character, split at the first
						// space; "amp &" maps amp to '&'. Lines without a space, or whose value
						// isn't exactly one char, are ignored.
						int x = line.indexOf(' ');
						if (x != -1)
						{
							String entity = line.substring(0, x);
							String ch = line.substring(x + 1);
							if (ch.length() == 1)
								table.put(entity, new Character(ch.charAt(0)));
						}
					}
				}
				finally
				{
					if (reader != null)
						reader.close();
				}
			}
			catch (IOException e)
			{
				// Wraps the IOException in an unchecked exception, so asChar callers need no
				// throws clause.
				throw new RuntimeException(e);
			}
		}
		
		return table;
	}

}
