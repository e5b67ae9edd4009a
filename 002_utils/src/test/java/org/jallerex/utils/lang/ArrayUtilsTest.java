/*
 * Checks index grouping, deletion at indices, narrowing of an array's component type, and
 * appending to a null array.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

public class ArrayUtilsTest {
	@Test
	public void groupsAndDeletesIndices() {
		// Each range ends one past its last index: {1,2,3} becomes [1,4) and {7} becomes [7,8).
		assertArrayEquals(new IntRange[] { new IntRange(1, 4), new IntRange(7, 8) }, ArrayUtils.getContinuousRanges(new int[] { 1, 2, 3, 7 }));
		// Removes the elements at indices 1 and 3, which are 20 and 40.
		assertArrayEquals(new int[] { 10, 30 }, ArrayUtils.deleteValues(new int[] { 10, 20, 30, 40 }, new int[] { 1, 3 }));
		assertArrayEquals(new String[] { "a", "c" }, ArrayUtils.deleteValue(new String[] { "a", "b", "c" }, 1));
		// The component type becomes the nearest common supertype of the non-null elements, which
		// for a JButton and a JLabel is JComponent. The null element is ignored.
		Object[] specialized = ArrayUtils.specializeArray(new Object[] { new JButton(), null, new javax.swing.JLabel() });
		assertEquals(JComponent.class, specialized.getClass().getComponentType());
		// A null array is treated as empty, and a new String array of length 1 is created.
		assertEquals(1, ArrayUtils.addValue(null, "x", String.class).length);
	}
}
