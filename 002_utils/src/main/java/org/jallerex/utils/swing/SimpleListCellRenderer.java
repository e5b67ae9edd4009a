/*
 * Extends the default list renderer: the superclass sets the base colours and border, then the
 * font, text, HTML formatting, icon and foreground come from the value through provider
 * interfaces. Each of these uses two overloads, where the list-aware one delegates to the
 * value-only one, so subclasses can override either. The last rendered value is kept for the
 * tooltip, and an optional context object is passed to context icon providers when no list state
 * is at hand.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.EnumSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;

import org.jallerex.utils.lang.ContextIconProvider;
import org.jallerex.utils.lang.FontProvider;
import org.jallerex.utils.lang.FormatProvider;
import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.lang.RendererContext;
import org.jallerex.utils.lang.TitleProvider;
import org.jallerex.utils.lang.TooltipProvider;
import org.jallerex.utils.xml.XmlWriter;

public class SimpleListCellRenderer extends DefaultListCellRenderer
{
	public SimpleListCellRenderer()
	{
	}
	public SimpleListCellRenderer(Object context)
	{
		this.context = context;		
	}
	@Override public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus)
	{
		Component comp = super.getListCellRendererComponent(list, value, index,
			isSelected, cellHasFocus);
		// A null font keeps the font that the superclass set.
		Font font = getCellFont(list, value, index, isSelected, cellHasFocus);
		if (font != null)
			setFont(font);
		String text = getCellText(list, value, index, isSelected, cellHasFocus);
		setText(modifyText(getCellFormat(list, value, index, isSelected, cellHasFocus),
			text, isSelected));
		setIcon(getCellIcon(list, value, index, isSelected, cellHasFocus));
		// A null foreground falls back to the UIManager list colours that were read when this
		// renderer was created.
		Color fore = getCellForeground(list, value, index, isSelected, cellHasFocus);
		if (fore == null)
			fore = (isSelected ? textSel : textFore);
		setForeground(fore);
		// This is stored because getToolTipText is called after rendering and must answer for the
		// last rendered value.
		this.value = value;
		return comp;
	}
	/**
	 * Text is returned unchanged unless some format has a tag. In that case text already starting
	 * with "<html>" loses its root element and other text is XML-escaped, then the tags are
	 * wrapped around it and the result is enclosed in html. Null text stays null, and the format
	 * set must not be null because it is iterated.
	 */
	public static String modifyText(EnumSet<FormatProvider.Format> format, String text,
		boolean isSelected)
	{
		if (text == null)
			return null;
		if (hasTextFormat(format))
		{
			if (text.startsWith("<html>"))
				text = XmlWriter.removeRootElement(text);
			else
				text = XmlWriter.xmlEscape(text);
			// Each tagged format wraps all previous ones, and EnumSet iterates in declaration order, so
			// the last-declared format is outermost. Formats with tags A then B give
			// <B><A>text</A></B>.
			for (FormatProvider.Format f: format)
				if (f.getTag() != null)
					text = getStartTag(f, isSelected) + text + "</" + f.getTag() + ">";
			text = "<html>" + text + "</html>";
		}
		return text;
	}
	private static boolean hasTextFormat(EnumSet<FormatProvider.Format> format)
	{
		for (FormatProvider.Format f: format)
			if (f.getTag() != null)
				return true;
		return false;
	}
	/**
	 * A style attribute is added only when getStyle returns non-null for the current selection
	 * state, so selected and unselected cells can be styled differently. For example, tag "b" with
	 * no style gives "<b>".
	 */
	private static String getStartTag(FormatProvider.Format f, boolean isSelected)
	{
		String style = f.getStyle(isSelected);
		return "<" +f.getTag() +
			(style != null? (" style=\"" + style + "\"") : "") + ">";
	}
	/**
	 * This returns this renderer so the call can be chained after construction.
	 */
	public SimpleListCellRenderer setContext(Object context)
	{
		this.context = context;
		return this;
	}
	/**
	 * By default uses getCellFont(value)
	 */
	public Font getCellFont(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return getCellFont(value);
	}
	/**
	 * By default uses getCellFormat(value)
	 */
	public EnumSet<FormatProvider.Format> getCellFormat(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return getCellFormat(value);
	}
	/**
	 * Values that do not provide a format get an empty set, so modifyText leaves their text plain.
	 */
	public EnumSet<FormatProvider.Format> getCellFormat(Object value)
	{
		if (value instanceof FormatProvider)
			return ((FormatProvider) value).getFormat();
		return EnumSet.noneOf(FormatProvider.Format.class);
	}
	public Font getCellFont(Object value)
	{
		if (value instanceof FontProvider)
			return ((FontProvider) value).getFont();
		return null;
	}
	protected String getCellTooltipText(Object value)
	{
		return value instanceof TooltipProvider?
			((TooltipProvider) value).getTooltip(getLocale()) : null;
	}
	/**
	 * A provider's tooltip takes precedence, and the component's own tooltip is used otherwise.
	 */
	@Override public String getToolTipText()
	{
		String text = getCellTooltipText(value);
		return text != null? text : super.getToolTipText();
	}
	/**
	 * By default uses getCellText(value).
	 */
	protected String getCellText(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return getCellText(value);
	}
	/**
	 * A null value gives null text, which modifyText passes through unchanged.
	 */
	protected String getCellText(Object value)
	{
		if (value == null)
			return null;
		return (value instanceof TitleProvider)
			? ((TitleProvider) value).getTitle(getLocale())
			: String.valueOf(value);
	}
	/**
	 * Here a ContextIconProvider gets a RendererContext holding the list, index and state. The
	 * value-only overload gives it the stored context object instead.
	 */
	protected Icon getCellIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (value instanceof ContextIconProvider)
			return ((ContextIconProvider) value).
				getIcon(new RendererContext(list, index, isSelected, cellHasFocus));
		return getCellIcon(value);
	}
	/**
	 * IconProvider is checked first, so a value that implements both interfaces gets its plain
	 * icon.
	 */
	protected Icon getCellIcon(Object value)
	{
		if (value instanceof IconProvider)
			return ((IconProvider) value).getIcon();
		if (value instanceof ContextIconProvider)
			return ((ContextIconProvider) value).getIcon(context);
		return null;
	}
	protected Color getCellForeground(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return null;
	}
	private Object value;
	private Object context;
	
	private Color textSel = UIManager.getColor("List.selectionForeground");
	private Color textFore = UIManager.getColor("List.textForeground");
}
