/*
 * Appends diagnostic text and stack traces to a debug file on external storage. Both public
 * methods are synchronized and take a fresh writer from getOutput, which resolves the path once,
 * starts a separator and timestamp, and returns; the caller writes and closes it, and any I/O
 * failure is swallowed.
 */
package com.garvira.comm.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPDebugUtil {
	private static final SimpleDateFormat FMT_DATETIME =
			new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private static String _errorFile = null;

	public static synchronized void dumpError(Throwable e)
	{
		try {
			PrintWriter pw = getOutput();
			e.printStackTrace(pw);
			if (e.getCause() != null) {
				pw.println("\n---\n");
				e.getCause().printStackTrace(pw);
			}
			pw.close();
		} catch (Exception ignore) {
		}
	}

	public static synchronized void dumpMsg(String msg) {
		try {
			PrintWriter pw = getOutput();
			pw.println(msg);
			pw.close();
		} catch (Exception ignore) {
		}
	}

	private static PrintWriter getOutput() throws IOException {
		if (_errorFile == null) {
			_errorFile = SPFileUtil.getSdCardPath() + "/debug_msg.txt";
		}
		File file = new File(_errorFile);
		// Once the file has passed ten million bytes it is deleted, so the append-mode FileWriter
		// below starts a new file.
		if (file.length() > 10 * 1000 * 1000L) {	//10M
			file.delete();
		}
		
		PrintWriter pw = new PrintWriter(
				new BufferedWriter(new FileWriter(_errorFile, true)));
		pw.println("\n\n -------------------------------- \n");
		pw.println(FMT_DATETIME.format(new Date()));
		
		return pw;
	}
}
