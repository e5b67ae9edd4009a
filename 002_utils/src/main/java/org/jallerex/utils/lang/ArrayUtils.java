package org.jallerex.utils.lang;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers for arrays. Methods that add or delete return a new array and leave the given
 * one unchanged.
 */
public class ArrayUtils {

	public static int indexOf(char value, char[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares by equals; null finds the first null element.
	 */
	public static int indexOf(Object value, Object[] array) {
		for (int i = 0; i < array.length; i++) {
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	public static boolean contains(Object value, Object[] array) {
		return indexOf(value, array) != -1;
	}

	public static boolean contains(int value, int[] array) {
		for (int v : array) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the elements into an array of component type clazz.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] specializeArray(Object[] array, Class<T> clazz) {
		T[] result = (T[]) Array.newInstance(clazz, array.length);
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	/**
	 * Copies the elements into an array of their most specific common class (Object if there is
	 * none but Object, or if the array is empty or holds only nulls).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] specializeArray(Object[] array) {
		Class<?> common = null;
		for (Object o : array) {
			if (o == null) {
				continue;
			}
			if (common == null) {
				common = o.getClass();
			}
			while (!common.isInstance(o)) {
				common = common.getSuperclass();
			}
		}
		T[] result = (T[]) Array.newInstance(common == null ? Object.class : common, array.length);
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	public static double[] createDoubleSeries(double start, double step, int count) {
		double[] result = new double[count];
		for (int i = 0; i < count; i++) {
			result[i] = start + i * step;
		}
		return result;
	}

	public static int[] createIntegerSeries(int start, int step, int count) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = start + i * step;
		}
		return result;
	}

	public static int[] createIntegerSeries(int start, int count) {
		return createIntegerSeries(start, 1, count);
	}

	/**
	 * Appends value; a null array counts as empty, which is why the component type is given.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] addValue(T[] array, T value, Class<? super T> clazz) {
		int n = array == null ? 0 : array.length;
		T[] result = (T[]) Array.newInstance(clazz, n + 1);
		if (array != null) {
			System.arraycopy(array, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	/**
	 * A null array takes the class of value as its component type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] addValue(T[] array, T value) {
		return addValue(array, value, (Class<T>) (array == null ? value.getClass() : array.getClass().getComponentType()));
	}

	public static double[] addValue(double[] array, double value) {
		double[] result = new double[array.length + 1];
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = value;
		return result;
	}

	/**
	 * Removes the element at index.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] deleteValue(T[] array, int index) {
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	/**
	 * Removes the elements at the given indices.
	 */
	public static int[] deleteValues(int[] array, int[] indices) {
		int[] result = new int[array.length];
		int n = 0;
		for (int i = 0; i < array.length; i++) {
			if (!contains(i, indices)) {
				result[n++] = array[i];
			}
		}
		int[] trimmed = new int[n];
		System.arraycopy(result, 0, trimmed, 0, n);
		return trimmed;
	}

	public static int[] toIntArray(Collection<Integer> collection) {
		int[] result = new int[collection.size()];
		int i = 0;
		for (Integer v : collection) {
			result[i++] = v;
		}
		return result;
	}

	public static long[] toLongArray(Collection<Long> collection) {
		long[] result = new long[collection.size()];
		int i = 0;
		for (Long v : collection) {
			result[i++] = v;
		}
		return result;
	}

	public static double[] toDoubleArray(Collection<Double> collection) {
		double[] result = new double[collection.size()];
		int i = 0;
		for (Double v : collection) {
			result[i++] = v;
		}
		return result;
	}

	public static List<Integer> asList(int[] array) {
		List<Integer> list = new ArrayList<Integer>(array.length);
		for (int v : array) {
			list.add(v);
		}
		return list;
	}

	public static List<Float> asList(float[] array) {
		List<Float> list = new ArrayList<Float>(array.length);
		for (float v : array) {
			list.add(v);
		}
		return list;
	}

	public static List<Byte> asList(byte[] array) {
		List<Byte> list = new ArrayList<Byte>(array.length);
		for (byte v : array) {
			list.add(v);
		}
		return list;
	}

	/**
	 * Adds delta to every index.
	 */
	public static int[] offset(int[] array, int delta) {
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i] + delta;
		}
		return result;
	}

	/**
	 * Groups ascending indices into runs: 1, 2, 3, 7 gives [1, 4) and [7, 8).
	 */
	public static IntRange[] getContinuousRanges(int[] indices) {
		ArrayList<IntRange> ranges = new ArrayList<IntRange>();
		int i = 0;
		while (i < indices.length) {
			int from = indices[i];
			int to = from + 1;
			while (++i < indices.length && indices[i] == to) {
				to++;
			}
			ranges.add(new IntRange(from, to));
		}
		return ranges.toArray(new IntRange[ranges.size()]);
	}

	/**
	 * A reversed copy.
	 */
	public static <T> T[] reverse(T[] array) {
		T[] result = array.clone();
		reverseInPlace(result);
		return result;
	}

	public static int[] reverse(int[] array) {
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[array.length - 1 - i];
		}
		return result;
	}

	public static String reverse(String s) {
		return new StringBuilder(s).reverse().toString();
	}

	public static void reverseInPlace(Object[] array) {
		for (int i = 0, j = array.length - 1; i < j; i++, j--) {
			Object o = array[i];
			array[i] = array[j];
			array[j] = o;
		}
	}

	/**
	 * Hash of the elements from (inclusive) to to (exclusive).
	 */
	public static int hashCode(float[] array, int from, int to) {
		int c = 1;
		for (int i = from; i < to; i++) {
			c = 31 * c + Float.floatToIntBits(array[i]);
		}
		return c;
	}

	/**
	 * A copy of the same component type whose elements are deep clones (CollectionUtils.deepClone).
	 */
	public static Object[] deepClone(Object[] array) {
		Object[] result = array.clone();
		for (int i = 0; i < result.length; i++) {
			result[i] = CollectionUtils.deepClone(result[i]);
		}
		return result;
	}

	/**
	 * The remaining bytes of the buffer.
	 */
	public static byte[] getBytes(ByteBuffer buffer) {
		byte[] result = new byte[buffer.remaining()];
		buffer.get(result);
		return result;
	}

	/**
	 * The remaining chars of the buffer.
	 */
	public static char[] getChars(CharBuffer buffer) {
		char[] result = new char[buffer.remaining()];
		buffer.get(result);
		return result;
	}
}
