/*
 * Finds a longest common subsequence of two lists, with equality decided by a comparator. run
 * first splits off the common prefix and suffix, then fills a dynamic-programming table over the
 * remaining middle and walks it from the start to collect matches. Matched positions are kept as
 * index arrays into the original lists. removeOrphans can then drop isolated matches, and
 * getSequence and getSequenceSize leave them out. An instance serves one comparison: the result
 * lists are filled by run and never cleared.
 */
package org.jallerex.utils.algorithms;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jallerex.utils.lang.ArrayUtils;

public class LongestCommonSubsequence<T>
{
	/**
	 * Flattened tables over the trimmed middle, indexed by b position times sizeA plus a position;
	 * longests holds LCS lengths of the suffixes a[i..] and b[j..].
	 */
	private int[] longests;
	private byte[] previouses;
	private int sizeA;
	
	/**
	 * Direction marks in previouses: diag for a match, right to skip b's element, down to skip
	 * a's.
	 */
	private static final byte diag = '\\';
	private static final byte right = '>';
	private static final byte down = 'v';
	
	private Comparator<T> comparator;

	private List<T> a;

	private List<T> b;
	
	/**
	 * Common prefix and suffix split off by trimLists; neither overlaps the other.
	 */
	private ArrayList<T> headList = new ArrayList<T>();
	private ArrayList<T> tailList = new ArrayList<T>();
	
	public void run(List<T> a, List<T> b)
	{
		run(a, b, new DefaultComparator<T>());
	}

	ArrayList<T> innerResult = new ArrayList<T>();

	/**
	 * Positions of the matched elements in the original, untrimmed lists, one entry per element of
	 * the sequence in both arrays.
	 */
	int[] aIndices;

	int[] bIndices;
	private int[] iorphans;
	
	/**
	 * Replaces a and b by their trimmed middles before the table is built, so the table covers
	 * only the part that differs.
	 */
	public void run(List<T> a, List<T> b, Comparator<T> comparator)
	{
		this.a = a;
		this.b = b;

		this.comparator = comparator;
		
		trimLists();
		
		run();
	}

	public int getSequenceSize()
	{
		// Orphan positions index into the joined list, so subtracting their count gives the size
		// getSequence returns.
		return headList.size() + innerResult.size() + tailList.size() - (iorphans != null ? iorphans.length : 0);
	}
	
	public ArrayList<T> getSequence()
	{
		ArrayList<T> result = new ArrayList<T>();
		result.addAll(headList);
		result.addAll(innerResult);
		result.addAll(tailList);
		
		if (iorphans != null)
		{
			// Positions are removed from highest to lowest so each removal leaves the positions
			// still to remove unchanged.
			for (int i : ArrayUtils.reverse(iorphans))
			{
				result.remove(i);
			}
				
			return result;
		}
		else
		{
			return result;
		}
	}

	public int[] getFirstSequenceIndices() 
	{
		return aIndices;
	}
	
	public int[] getSecondSequenceIndices() 
	{
		return bIndices;
	}
	
	private void trimLists() 
	{
		int head = 0;

		for (head = 0; head < Math.min(a.size(), b.size()); head++)
		{
			if (comparator.compare(a.get(head), b.get(head)) == 0)
			{
				headList.add(a.get(head));
			}
			else
			{
				break;
			}
		}

		int tail = 0;

		// The suffix scan stops before reaching elements already taken by the prefix; for "aaa"
		// against "aaa" the prefix takes all three and the suffix loop runs zero times.
		for (tail = 0; tail < Math.min(a.size(), b.size()) - head; tail++)
		{
			if (comparator.compare(a.get(a.size() - tail - 1), b.get(b.size() - tail - 1)) == 0)
			{
				tailList.add(a.get(a.size() - tail - 1));
			}
			else
			{
				break;
			}
		}
		
		Collections.reverse(tailList);
	
		a = a.subList(head, a.size() - tail);
		b = b.subList(head, b.size() - tail);
	}

	private void run() 
	{
		sizeA = a.size();
		int sizeB = b.size();
		
		// Nothing is allocated beyond empty arrays when either middle is empty.
		longests = new int[sizeA * sizeB];
		previouses = new byte[sizeA * sizeB];
	
		ArrayList<Integer> aIndices = new ArrayList<Integer>();
		ArrayList<Integer> bIndices = new ArrayList<Integer>();

		for (int x = 0; x < headList.size(); x++)
		{
			aIndices.add(x);
			bIndices.add(x);
		}
		
		if (sizeA > 0 && sizeB > 0)
		{
			// The last column and row count a match here or further on.
			for (int i = sizeA - 1; i >= 0; i--)
			{
				boolean same = same(a.get(i), b.get(sizeB-1));
				// The last column holds a single b element, so a match gives 1 and otherwise the
				// value below is carried up.
				setLongest(i, sizeB - 1, same ? 1 : i + 1 < sizeA ? getLongest(i + 1, sizeB - 1) : 0);
				setPrevious(i, sizeB - 1, same ? diag : down);
			}

			for (int i = sizeB - 1; i >= 0; i--)
			{
				boolean same = same(a.get(sizeA-1), b.get(i));
				setLongest(sizeA - 1, i, same ? 1 : i + 1 < sizeB ? getLongest(sizeA - 1, i + 1) : 0);
				setPrevious(sizeA - 1, i, same ? diag : right);
			}

			for (int i = sizeA - 2; i >= 0; i--)
			{
				for (int j = sizeB - 2; j >= 0; j--)
				{
					if (same(a.get(i), b.get(j)))
					{
						setLongest(i, j, getLongest(i + 1, j + 1) + 1);
						setPrevious(i, j, diag);
					}
					else
					{
						int la = getLongest(i + 1, j);
						int lb = getLongest(i, j + 1);
						setLongest(i, j, Math.max(la, lb));
						// On a tie the walk skips a's element first.
						setPrevious(i, j, la >= lb ? down : right);
					}
				}
			}
			
			// Only the direction table is needed from here on.
			longests = null;
			
			int i = 0;
			int j = 0;

			// Starting at (0,0) and following the marks visits one path; each diag collects a
			// match, whose index is shifted by the prefix length back into the original lists.
			while (i < sizeA && j < sizeB)
			{
				switch (getPrevious(i, j))
				{
					case diag: 
					{
						innerResult.add(a.get(i));
						aIndices.add(headList.size() + i);
						bIndices.add(headList.size() + j);
						i++;
						j++;
						break;
					}
					case right: j++; break;
					case down: i++; break;
				}
			}
		}
		
		for (int x = 0; x < tailList.size(); x++)
		{
			// sizeA and sizeB are the trimmed lengths, so head plus middle plus x gives each
			// suffix element's original position.
			aIndices.add(headList.size() + sizeA + x);
			bIndices.add(headList.size() + sizeB + x);
		}
		
		this.aIndices  = ArrayUtils.toIntArray(aIndices);
		this.bIndices  = ArrayUtils.toIntArray(bIndices);
		
		previouses = null;
	}

	private boolean same(T o1, T o2)
	{
		if (comparator.compare(o1, o2) == 0) return true;
		
		return false;
	}

	private void setLongest(int ai, int bi, int value) 
	{
		longests[sizeA * bi + ai] = value; 
	}

	private int getLongest(int ai, int bi) 
	{
		return longests[sizeA * bi + ai]; 
	}

	private void setPrevious(int ai, int bi, byte value) 
	{
		previouses[sizeA * bi + ai] = value; 
	}

	private byte getPrevious(int ai, int bi) 
	{
		return previouses[sizeA * bi + ai]; 
	}

	public static void test()
	{
		test("aaa", "aaa", "aaa");
		test("a1b", "a2b", "ab");
		test("6", "x6", "6");
		test("aaa", "", "");
		test("", "aaa", "");
		test("xaaa", "aaax", "aaa");
		test("1x2345", "abcdxe", "x");
		test("1x2x3x4x5", "axbxcxdxe", "xxxx");
		test("awwwwwwwwwwwww", "xxxxxxxxxxxxxa", "a");
		test("wwwwwwwwwwwww", "xxxxxxxxxxxxx", "");
		test("123456", "12345x6", "123456");
		test("12345x6", "123456", "123456");
		test("12345x67", "1234567", "1234567");
	}
	
	public static void main(String[] args)
	{
		test();
	}

	/**
	 * Runs one comparison on the two strings as character lists and prints a message only when the
	 * result differs from the expected string.
	 */
	private static void test(String sa, String sb, String result) {
		LongestCommonSubsequence<Character> lcs = new LongestCommonSubsequence<Character>();
		
		lcs.run(new StringWrapper(sa), new StringWrapper(sb));
		
		List<Character> common = lcs.getSequence();
		
		StringBuffer realResultBuffer = new StringBuffer();
		
		for (char element : common)
		{
			realResultBuffer.append(element);
		}

		String realResult = realResultBuffer.toString();

		if (!realResult.equals(result))
		{
			System.err.println(MessageFormat.format("Wrong result: expected {0}, got {1}", result, realResult));
		}
	}

	/**
	 * Must follow run. A match is an orphan when it is separated from both neighbours, or from the
	 * list edge, by a gap in both lists. Example: aIndices [0,1,5] and bIndices [0,1,6] with
	 * lengths 8 and 9: the first match starts at 0 and the second sits next to it, so both stay;
	 * the last has gaps 2 to 5 and 2 to 6 before it and room after it in both lists, so it is
	 * dropped. A single match is never an orphan.
	 */
	public void removeOrphans()
	{
		int[] ai = aIndices;
		int[] bi = bIndices;
		
		ArrayList<Integer> orphans = new ArrayList<Integer>();
		
		if (ai.length > 1)
		{
			if (
				ai[0] > 0 && ai[0] + 1 < ai[1] &&
				bi[0] > 0 && bi[0] + 1 < bi[1]
			)
			{
				orphans.add(0);
			}

			for (int c = 1; c < ai.length - 1; c++)
			{
				if (
					ai[c-1] + 1 < ai[c] && ai[c] + 1 < ai[c+1] &&
					bi[c-1] + 1 < bi[c] && bi[c] + 1 < bi[c+1]
				)
				{
					orphans.add(c);
				}
			}
			
			int l = ai.length - 1;
			
			if (
				ai[l-1] + 1 < ai[l] && ai[l] + 1 < headList.size() + a.size() + tailList.size() &&
				bi[l-1] + 1 < bi[l] && bi[l] + 1 < headList.size() + b.size() + tailList.size()
			)
			{
				orphans.add(l);
			}
		}
		
		iorphans = ArrayUtils.toIntArray(orphans);
		aIndices = ArrayUtils.deleteValues(aIndices, iorphans);
		bIndices = ArrayUtils.deleteValues(bIndices, iorphans);
	}	
}
