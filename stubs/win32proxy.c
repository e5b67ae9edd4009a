/*
 * Stand-in for Winamp, the Windows music player that Jingle Manager lowers around a jingle.
 * This is the native library win32proxy that jmgr.winamp.Proxy loads: it plays no music, but
 * answers Proxy's two native methods as a running Winamp would: a window handle, the version
 * and the volume (0..255) that the program last set.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libwin32proxy.so stubs/win32proxy.c
 */
#include <jni.h>

#define HANDLE 1
#define VERSION 0x5000
#define IPC_GETVERSION 0
#define IPC_SETVOLUME 122

static jint volume = 255;

JNIEXPORT jint JNICALL Java_jmgr_winamp_Proxy_getWinampHandle(JNIEnv *env, jclass cls)
{
	return HANDLE;
}

/* IPC_SETVOLUME keeps the new volume and returns the one it replaces. */
JNIEXPORT jint JNICALL Java_jmgr_winamp_Proxy_sendWinampMessage(JNIEnv *env, jclass cls,
		jint hwnd, jint message, jint param)
{
	jint old = volume;
	if (hwnd != HANDLE)
		return 0;
	switch (message) {
	case IPC_GETVERSION:
		return VERSION;
	case IPC_SETVOLUME:
		volume = param;
		return old;
	}
	return 0;
}
