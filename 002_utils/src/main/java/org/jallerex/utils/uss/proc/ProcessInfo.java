/*
 * Reads /proc/<pid>/stat for one process and splits it into fields indexed by StatConsts. Uptime,
 * virtual size and resident size are derived from those fields. The system uptime from
 * /proc/uptime is read once in the constructor, so getUpTime gives the process age at construction
 * time.
 */
package org.jallerex.utils.uss.proc;

import java.io.IOException;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.text.Format;

public class ProcessInfo
{

	/**
	 * Zero-based positions of the /proc/<pid>/stat fields in the tokens array.
	 */
	public static class StatConsts
	{
		public static final int PID = 0;
		public static final int COMM = 1;
		public static final int STATE = 2;
		public static final int PPID = 3;
		public static final int PGRP = 4;
		public static final int SESSION = 5;
		public static final int TTYNR = 6;
		public static final int TPGID = 7;
		public static final int FLAGS = 8;
		public static final int MINFLT = 9;
		public static final int CMINFLT = 10;
		public static final int MAJFLT = 11;
		public static final int CMAJFLT = 12;
		public static final int UTIME = 13;
		public static final int STIME = 14;
		public static final int CUTIME = 15;
		public static final int CSTIME = 16;
		public static final int PRIORITY = 17;
		public static final int NICE = 18;
		public static final int ZERO = 19;
		public static final int ITREALVALUE = 20;
		public static final int STARTTIME = 21;
		public static final int VSIZE = 22;
		public static final int RSS = 23;
		public static final int RLIM = 24;
		public static final int STARTCODE = 25;
		public static final int ENDCODE = 26;
		public static final int STARTSTACK = 27;
		public static final int KSTKESP = 28;
		public static final int KSTKEIP = 29;
		public static final int SIGNAL = 30;
		public static final int BLOCKED = 31;
		public static final int SIGIGNORE = 32;
		public static final int SIGCATCH = 33;
		public static final int WCHAN = 34;
		public static final int NSWAP = 35;
		public static final int CNSWAP = 36;
		public static final int EXITSIGNAL = 37;
		public static final int PROCESSOR = 38;
	}

	private String pid;
	/**
	 * tokens[0] holds the pid and tokens[1] the name with its brackets; from STATE on come the
	 * remaining fields in file order.
	 */
	private String[] tokens;
	/**
	 * Hundredths of a second, rounded.
	 */
	private long systemUptime;

	public ProcessInfo(String pid) throws IOException
	{
		this.pid = pid;
		String stat = IOUtils.loadTextFile("/proc/" + pid + "/stat");
		systemUptime = systemUptime();
		// The name in brackets may hold spaces and brackets, so the other fields are split after its
		// last ')'.
		int end = stat.lastIndexOf(')');
		String[] fields = stat.substring(end + 2).split(" ");
		// Two leading slots hold pid and name. For example, 42 (a b) S 1 gives tokens[0]=42,
		// tokens[1]=(a b) and tokens[2]=S.
		tokens = new String[StatConsts.STATE + fields.length];
		tokens[StatConsts.PID] = stat.substring(0, stat.indexOf(' '));
		tokens[StatConsts.COMM] = stat.substring(stat.indexOf(' ') + 1, end + 1);
		System.arraycopy(fields, 0, tokens, StatConsts.STATE, fields.length);
	}

	private long systemUptime() throws IOException
	{
		String file = IOUtils.loadTextFile("/proc/uptime");
		String[] tokens = file.split(" ");
		return Math.round(Double.parseDouble(tokens[0]) * 100);
	}

	public long getVirtualSize()
	{
		return Long.parseLong(tokens[StatConsts.VSIZE]);
	}

	public long getUpTime()
	{
		// Clock ticks are treated as hundredths of a second, and times 10 gives milliseconds. For
		// example, an uptime of 5000.00 s becomes 500000; with a start of 400000 the age is
		// 1,000,000 ms.
		return (systemUptime - Long.parseLong(tokens[StatConsts.STARTTIME])) * 10;
	}

	public long getRss()
	{
		// RSS is a page count, taken as 4096-byte pages.
		return Long.parseLong(tokens[StatConsts.RSS]) * 4096;
	}

	public String getState()
	{
		return tokens[StatConsts.STATE];
	}

	@Override
	public String toString()
	{
		return pid + "[" + tokens[StatConsts.STATE] + "]: up: " + Format.formatTimeSpanHours(getUpTime())
				+ ", vsize is " + Format.formatBytes(getVirtualSize()) + ", active size is "
				+ Format.formatBytes(getRss());
	}

	public void kill() throws IOException
	{
		System.out.println("killing " + pid);
		// Sends SIGKILL and returns without waiting for the process to exit.
		Runtime.getRuntime().exec(new String[] { "kill", "-9", pid });
	}
}
