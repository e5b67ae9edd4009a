package org.jallerex.utils.html;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A start or end tag. Tag and attribute names compare case-insensitively, as in HTML.
 */
public class HtmlTag extends HtmlToken
{
	private String tagName;
	private boolean ending;
	private boolean emptySlash;
	private ArrayList<HtmlAttribute> attributes;

	public HtmlTag(long position, String tagName, boolean ending, boolean emptySlash, ArrayList<HtmlAttribute> attributes)
	{
		super(position);
		this.tagName = tagName.toLowerCase(Locale.ENGLISH);
		this.ending = ending;
		this.emptySlash = emptySlash;
		this.attributes = attributes;
	}

	/**
	 * The name in lower case, such as "a" for "&lt;A href=...&gt;".
	 */
	public String getTagName()
	{
		return tagName;
	}

	/**
	 * True for an end tag such as "&lt;/p&gt;".
	 */
	public boolean isEnding()
	{
		return ending;
	}

	public ArrayList<HtmlAttribute> getAttributes()
	{
		return attributes;
	}

	/**
	 * h1 to h6.
	 */
	public boolean isHeading()
	{
		return tagName.length() == 2 && tagName.charAt(0) == 'h' && tagName.charAt(1) >= '1' && tagName.charAt(1) <= '6';
	}

	/**
	 * The value of the first attribute of that name, "" for an attribute without a value, or null
	 * if the tag has no such attribute.
	 */
	public String getValue(String name)
	{
		for (HtmlAttribute a : attributes)
		{
			if (a.getName().equalsIgnoreCase(name))
				return a.getValue() != null ? a.getValue().getValue() : "";
		}
		return null;
	}

	/**
	 * The address this tag leads a browser to fetch: href of a, area and link, src of frame,
	 * iframe, img and script. Null for other tags, end tags and tags without it.
	 */
	public String getFollowUp()
	{
		if (ending)
			return null;
		if (tagName.equals("a") || tagName.equals("area") || tagName.equals("link"))
			return getValue("href");
		if (tagName.equals("frame") || tagName.equals("iframe") || tagName.equals("img") || tagName.equals("script"))
			return getValue("src");
		return null;
	}

	@Override public String toString()
	{
		return "<" + (ending ? "/" : "") + tagName + (emptySlash ? "/>" : ">");
	}
}
