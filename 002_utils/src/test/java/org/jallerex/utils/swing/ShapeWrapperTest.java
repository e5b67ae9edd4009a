/*
 * Checks that ShapeWrapper compares shapes by outline. An int rectangle and a float rectangle with
 * the same corners are equal, have equal hash codes and match in a HashSet. A small offset makes
 * them unequal unless a tolerance covers it, and a different winding rule makes them unequal.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ShapeWrapperTest {

	@Test
	void shapesWithTheSameOutlineAreEqualKeysAndToleranceBridgesSmallOffsets() {
		ShapeWrapper rect = new ShapeWrapper(new Rectangle(1, 2, 3, 4));
		ShapeWrapper same = new ShapeWrapper(new Rectangle2D.Float(1, 2, 3, 4));
		Set<ShapeWrapper> set = new HashSet<ShapeWrapper>();
		set.add(rect);
		assertTrue(set.contains(same));
		assertEquals(rect.hashCode(), same.hashCode());

		// An offset of 0.05 fails the exact comparison but lies within a tolerance of 0.1.
		ShapeWrapper moved = new ShapeWrapper(new Rectangle2D.Float(1.05f, 2, 3, 4));
		assertNotEquals(rect, moved);
		assertTrue(rect.equals(moved, 0.1f));

		// This is the same rectangle outline, but with even-odd winding, while Rectangle's own
		// path uses non-zero winding.
		GeneralPath evenOdd = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		evenOdd.append(new Rectangle(1, 2, 3, 4), false);
		assertFalse(new ShapeWrapper(evenOdd).equals(rect));
	}
}
