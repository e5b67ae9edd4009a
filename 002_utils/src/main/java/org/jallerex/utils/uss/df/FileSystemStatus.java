/*
 * Runs df -T and turns each data row of its output into an object holding the device, filesystem
 * type, mount point and sizes in bytes. getFileSystemsStatus runs parse over every row. The two
 * lookups scan that fresh list and return the first row whose device or mount matches, or null
 * when none does.
 */
package org.jallerex.utils.uss.df;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.jallerex.utils.text.Format;

public class FileSystemStatus
{
	private String deviceName;
	private String type;
	private String mountName;
	private long totalBytes;
	private long availableBytes;

	static FileSystemStatus parse(String line)
	{
		FileSystemStatus fss = new FileSystemStatus();
		// The df -T columns are device, type, 1K blocks, used, available, use% and mount. A row
		// whose mount path holds spaces gives more than seven tokens and is rejected.
		String[] tokens = line.split("\\s+");
		if (tokens.length != 7)
		{
			throw new IllegalArgumentException();
		}
		fss.deviceName = tokens[0];
		fss.type = tokens[1];
		// Sizes arrive in 1024-byte blocks, so 1000 blocks become 1,024,000 bytes.
		fss.totalBytes = Long.parseLong(tokens[2]) * 1024;
		fss.availableBytes = Long.parseLong(tokens[4]) * 1024;
		fss.mountName = tokens[6];

		return fss;
	}

	@Override
	public String toString()
	{
		return deviceName + " [" + type + "] @" + mountName + " " + Format.formatBytes(availableBytes) + " of "
				+ Format.formatBytes(totalBytes);
	}

	public static FileSystemStatus getStatusByDevice(String deviceName) throws IOException
	{
		for (FileSystemStatus fs : getFileSystemsStatus())
		{
			if (fs.deviceName.equals(deviceName))
			{
				return fs;
			}
		}

		return null;
	}

	public static FileSystemStatus getStatusByMount(String mount) throws IOException
	{
		for (FileSystemStatus fs : getFileSystemsStatus())
		{
			if (fs.mountName.equals(mount))
			{
				return fs;
			}
		}

		return null;
	}

	public static FileSystemStatus[] getFileSystemsStatus() throws IOException
	{
		ArrayList<FileSystemStatus> list = new ArrayList<FileSystemStatus>();
		Process process = Runtime.getRuntime().exec(new String[] { "df", "-T" });
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The first line is df's column header and is read only to skip it.
			String line = reader.readLine();
			while ((line = reader.readLine()) != null)
			{
				try
				{
					list.add(FileSystemStatus.parse(line));
				} catch (IllegalArgumentException e)
				{
					System.err.println(e.getMessage());
				}
			}

		} finally
		{
			process.destroy();
			if (reader != null)
			{
				reader.close();
			}
		}
		return list.toArray(new FileSystemStatus[list.size()]);
	}

	public static void main(String[] args) throws IOException
	{
		for (FileSystemStatus fs : getFileSystemsStatus())
		{
			System.out.println(fs);
		}
		System.out.println(getStatusByDevice(args.length > 0 ? args[0] : "/dev/hda3").availableBytes);
	}

	public long getAvailableBytes()
	{
		return this.availableBytes;
	}

	public String getDeviceName()
	{
		return this.deviceName;
	}

	public String getMountName()
	{
		return this.mountName;
	}

	public long getTotalBytes()
	{
		return this.totalBytes;
	}

	public String getType()
	{
		return this.type;
	}
}
