package com.garvira.sportal.jni;

/**
 * Static natives here hide the parent's same-named ones and bind to this class's own JNI symbols.
 */
public class JNILibSecurePortal extends LibSecurePortal {
	public static native int nativeGetPort(int type, String cert_path, int port);
	public static native int nativeExeCmd (String cmd, String workdir, byte[] in, int flag);
}
