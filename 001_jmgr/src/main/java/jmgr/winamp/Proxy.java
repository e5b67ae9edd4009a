/*
 * Loads the native library once, stores Winamp's handle in shared static state via detectWinamp,
 * then sends IPC messages to that handle; call detectWinamp first, since setVolume never loads the
 * library itself.
 */
package jmgr.winamp;

import org.jallerex.utils.lang.HexEncoder;

public class Proxy {

	private static boolean initialized = false;
	private static int handle;

	// Winamp IPC message ids
	private static final int IPC_GETVERSION = 0;
	private static final int IPC_SETVOLUME = 122;

	private static void init() {
		if (!initialized) {
			// Set before loading, so a failed load is never retried.
			initialized = true;
			try {
				System.loadLibrary("win32proxy");
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static native int getWinampHandle();

	private static native int sendWinampMessage(int hwnd, int message,
			int param);

	public static void detectWinamp() {
		init();
		try {
			handle = getWinampHandle();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String getVersion() {
		init();
		try {
			int version = sendWinampMessage(handle, IPC_GETVERSION, 0);
			// A zero reply yields null.
			if (version == 0)
				return null;
			return HexEncoder.toHex(version, 0);
		}
		catch (Throwable e) {
			return null;
		}
	}

	public static void setVolume(int volume) {
		try {
			// Any failure, including an unloaded library, is silently ignored.
			sendWinampMessage(handle, IPC_SETVOLUME, volume);
		}
		catch (Throwable e) {
		}
	}
}
