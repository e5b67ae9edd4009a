/*
 * Builds a composite outline by stroking a shape with each element's outer stroke, then stroking
 * that result with the inner stroke, and joining all results into one path. For example, an outer
 * 10-pixel BasicStroke with an inner 1-pixel one yields two thin parallel lines along the edges of
 * a 10-pixel band.
 */
package org.jallerex.utils.swing;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CompoundStroke implements Stroke {
	private ArrayList<Element> elements = new ArrayList<Element>();

	public static class Element {
		Stroke outerStroke;
		Stroke innerStroke;

		public Element(Stroke outerStroke, Stroke innerStroke) {
			super();
			this.outerStroke = outerStroke;
			this.innerStroke = innerStroke;
		}

		public Stroke getInnerStroke() {
			return innerStroke;
		}

		public Stroke getOuterStroke() {
			return outerStroke;
		}
		
		
	}

	public CompoundStroke(Stroke outerStroke, Stroke innerStroke) {
		super();
		elements.add(new Element(outerStroke, innerStroke));
	}

	public CompoundStroke(Element... elements) {
		super();
		this.elements.addAll((Collection) Arrays.asList(elements));
	}

	public Shape createStrokedShape(Shape p) {
		GeneralPath r = new GeneralPath();

		for (Element e : elements) {
			Shape outline = e.outerStroke.createStrokedShape(p);
			Shape strokedOutline = e.innerStroke.createStrokedShape(outline);
			// Appended without connecting, so each element's outline stays a separate subpath;
			// with no elements the path is empty.
			r.append(strokedOutline, false);
		}

		return r;
	}
}
