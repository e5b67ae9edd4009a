/*
 * Paper sizes whose dimensions are read from the papers.xml resource on first use. They are turned
 * into a Paper and into portrait or landscape PageFormats.
 */
package org.jallerex.utils.printing;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Hashtable;

import org.jallerex.utils.geom.geom2d.Size;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.xml.sax.Attributes;

public enum PaperSize {

	A4,Letter;

	static Hashtable<PaperSize,Size> sizes;
	
	public Size getSize() {
		return getSizes().get(this);
	}
	
	/**
	 * Synchronized so the table is built only once. Only grandchildren of the root element are
	 * read. Their name attribute must match a constant exactly, or valueOf throws.
	 */
	private static synchronized Hashtable<PaperSize,Size> getSizes() {
		if(sizes==null) {
			sizes=new Hashtable<PaperSize,Size>();
			RecursiveDescentSaxHandler.parse(ResourceManager.getInputStream("papers.xml",PaperSize.class),new ElementHandlerAdapter() {
				public IElementHandler startChildElement(String tagName, Attributes attributes) {
					return new ElementHandlerAdapter() {
						public IElementHandler startChildElement(String tagName, Attributes attributes) {
							sizes.put(PaperSize.valueOf(attributes.getValue("name")),new Size(MathUtils.parseDimension(attributes.getValue("width")),MathUtils.parseDimension(attributes.getValue("height"))));
							return NOP;
						}
					};
				}
			});
		}
		return sizes;
	}

	public Paper getPaper() {
		// Only the size is set; the Paper keeps its default imageable area.
		Paper paper=new Paper();
		Size size=getSize();
		paper.setSize(size.getWidth(),size.getHeight());
		return paper;
	}

	public PageFormat getPortrait() {
		PageFormat format=new PageFormat();
		format.setPaper(getPaper());
		return format;
	}

	public PageFormat getLandscape() {
		PageFormat format=new PageFormat();
		format.setPaper(getPaper());
		// Same paper, but the format reports width and height swapped.
		format.setOrientation(PageFormat.LANDSCAPE);
		return format;
	}
}
