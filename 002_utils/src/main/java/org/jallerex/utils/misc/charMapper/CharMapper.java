package org.jallerex.utils.misc.charMapper;

import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;

import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.metadata.Test;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.xml.sax.Attributes;

/**
 * Mapper of keyboard input characters to produce all characters.
 */
public class CharMapper
{
	/**
	 * A soft reference lets loaded maps be reclaimed under memory pressure. getMaps then starts
	 * again with an empty map.
	 */
	private static SoftReference<HashMap<String, CharMapper>> mapRef;
	/**
	 * Value returned for a dead character, i.e. one not to be inserted,
	 * e.g. a diacriticks combining with the following one.
	 */
	public static final int DEAD_CHAR = -11111;

	/**
	 * Gets a char map by its name, loading it on first request.
	 * Returns <code>null</code> if the map cannot be loaded.
	 */
	public static CharMapper getInstance(String mapName)
	{
		HashMap<String, CharMapper> keyboards = getMaps();
		// containsKey is used rather than a null check on get, so a failed load (null) is
		// remembered and not retried until the maps are reclaimed.
		if (keyboards.containsKey(mapName))
			return keyboards.get(mapName);
		CharMapper k = loadMap(mapName);
		keyboards.put(mapName, k);
		return k;
	}

	private static HashMap<String, CharMapper> getMaps()
	{
		HashMap<String, CharMapper> keyboards = null;
		if (mapRef != null)
			keyboards = mapRef.get();
		if (keyboards == null)
		{
			keyboards = new HashMap<String, CharMapper>();
			mapRef = new SoftReference<HashMap<String, CharMapper>>(keyboards);
		}
		return keyboards;
	}

	private static CharMapper loadMap(String mapName)
	{
		try
		{
			CharMapper map = new CharMapper();
			// The handler is an inner class and fills the fields of this particular instance.
			RecursiveDescentSaxHandler.parse(ResourceManager.getInputStream(mapName + ".xml", CharMapper.class),
					map.new Handler());
			return map;
		}
		catch (Throwable e)
		{
			// A missing resource yields null silently. Other failures, including malformed XML or
			// short attribute values, are printed and also yield null.
			if (Exceptions.unwrap(e) instanceof FileNotFoundException)
				return null;
			e.printStackTrace();
			return null;
		}
	}

	private Hashtable<Integer, Integer> map = new Hashtable<Integer, Integer>();
	private Hashtable<Integer, Integer> uppercaseMap = new Hashtable<Integer, Integer>();
	private Hashtable<Integer, CharMapperGroup> groups = new Hashtable<Integer, CharMapperGroup>();

	public String name, locale;

	public String getName()
	{
		return name;
	}

	public String getLocale()
	{
		return locale;
	}

	public class CharMapperGroup
	{
		private Hashtable<Integer, Integer> map = new Hashtable<Integer, Integer>();
	}

	// Handles the entire map definition
	private class Handler extends ElementHandlerAdapter
	{
		/**
		 * Calls {@link #parseGroup(String, String, String)}
		 * or {@link #parseEntry(String, String, boolean)}
		 * upon starting child elements or fails.
		 */
		@Override
		public IElementHandler startChildElement(String tagName, Attributes attributes)
		{
			// The root element must be charMap. Any other tag makes parsing fail, and loadMap
			// returns null.
			if ("charMap".equals(tagName))
			{
				CharMapper.this.name = attributes.getValue("name");
				CharMapper.this.locale = attributes.getValue("locale");
				return new ElementHandlerAdapter()
				{
					@Override
					public IElementHandler startChildElement(String tagName1, Attributes attributes1)
					{
						if ("entry".equals(tagName1))
						{
							// Only the exact value "true" selects the uppercase table.
							parseEntry(attributes1.getValue("chars"), attributes1.getValue("value"), "true".equals(attributes1.getValue("uppercase")));
							return NOP;
						}

						if ("group".equals(tagName1))
						{
							parseGroup(attributes1.getValue("type"), attributes1.getValue("chars"), attributes1.getValue("value"));
							return NOP;
						}
						throw unexpectedTag(tagName1);
					}

				};
			}

			throw unexpectedTag(tagName);
		}

		// Defines the group
		private void parseGroup(String type, String chars, String value)
		{
			CharMapperGroup g = new CharMapperGroup();
			// chars.charAt(i) maps to value.charAt(i), so value must be at least as long as chars.
			for (int i = 0; i < chars.length(); i++)
				g.map.put((int)chars.charAt(i), (int)value.charAt(i));
			// Groups are keyed by the first character of type only. A later group with the same
			// key replaces the earlier one.
			CharMapper.this.groups.put((int)type.charAt(0), g);
		}

		// Fills the values to the map table
		protected void parseEntry(String chars, String value, boolean upperCase)
		{
			for (int i = 0; i < chars.length(); i++)
				(upperCase ? CharMapper.this.uppercaseMap : CharMapper.this.map).put((int)chars.charAt(i), (int)value.charAt(i));
		}
	}

	/**
	 * This is the group waiting after a dead key. It is per instance, so every caller sharing a
	 * cached mapper shares this state.
	 */
	private CharMapperGroup group;

	/**
	 * Gets the value for a particular character code which was input.
	 * Dead characters are {@linkplain #DEAD_CHAR marked by DEAD_CHAR}.
	 * <p>
	 * After returning a dead character, the mapper maps the next input character
	 * using the group of the dead character.
	 * 
	 * @param charCode The character code usually corresponding to the ASCII code.
	 * @param upperCase Whether the uppercase mapping is tried first.
	 * 
	 * @return The mapped character code, {@link #DEAD_CHAR} or the input code.
	 */
	public int getValue(int charCode, boolean upperCase)
	{
		// The group check comes first, so a second dead key replaces a pending group. Example: if
		// a group keyed '^' maps 'a' to 'â', then '^' returns DEAD_CHAR and the next 'a' returns
		// 'â'.
		CharMapperGroup g = groups.get(charCode);
		if (g != null)
		{
			group = g;
			return DEAD_CHAR;
		}
		if (group != null)
		{
			Integer ii = group.map.get(charCode);
			// The group applies to exactly one following character. An unmapped character passes
			// through unchanged, and the uppercase and normal tables are not consulted.
			group = null;
			return ii != null ? ii : charCode;
		}
		// If there is no uppercase mapping, the normal table is used.
		if (upperCase)
		{
			Integer ii = uppercaseMap.get(charCode);
			if (ii != null)
				return ii;
		}
		Integer ii = map.get(charCode);
		return ii != null ? ii : charCode;
	}

	/**
	 * Tests this class.
	 * Loads a keyboard map, then maps a character in normal and uppercase
	 * mode and prints it to output.
	 *
	 * @param args Arguments from command line (unused).
	 * 
	 */
	@Test
	public static void main(String[] args)
	{
		CharMapper km = getInstance("cs_qwerty");
		System.out.println((char)km.getValue('3', false));
		System.out.println((char)km.getValue('3', true));
	}
}
