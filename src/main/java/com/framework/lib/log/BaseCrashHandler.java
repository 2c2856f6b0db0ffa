/*
 * Records crashes and caught exceptions to a per-day text log. getInstance installs the single
 * handler as the thread default and keeps the previous default, so uncaughtException first writes
 * the log and then hands the crash on. handleUserDefinedException performs the same write on an IO
 * thread for exceptions the app caught itself. saveCrashInfoToFile builds a framed block from the
 * stack trace and each cause, the time, device fields and app version. It then appends the block
 * to a file named after the current day.
 */
package com.framework.lib.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.framework.lib.consts.FilePathConst;
import com.framework.lib.util.AppUtils;
import com.framework.lib.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String LINE_SEP = System.getProperty("line.separator");

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** CrashHandler实例 */
	private static BaseCrashHandler mCrashHandler = null;

	/**
	 * The previous default is read before this object replaces it, so it can still be reached from
	 * uncaughtException. The context is not stored.
	 */
	private BaseCrashHandler(Context context) {
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static BaseCrashHandler getInstance(Context context) {
		// The instance is created on the first call only, so the default handler is installed
		// once.
		if (mCrashHandler == null) {
			mCrashHandler = new BaseCrashHandler(context);
		}
		return mCrashHandler;
	}


	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		// 自定义异常处理；然后,交给系统默认的异常处理器来处理
		try {
			// Any failure while writing is caught here, so the crash is still passed on below.
			saveCrashInfoToFile(ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Forwarding the crash to the earlier default handler lets its usual handling run after
		// the log is written.
		mDefaultHandler.uncaughtException(t, ex);
	}

	/**
	 * 自定义错误处理 收集错误信息并在IO线程保存到日志文件
	 * 
	 * @param ex
	 *            异常
	 */
	public void handleUserDefinedException(final Throwable ex) {
		// A null throwable is ignored and nothing is written.
		if (ex != null) {
			// The file write runs on an IO thread, so the caller, often the main thread, is not
			// blocked.
			Observable.just(ex).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    saveCrashInfoToFile(ex);
                }
            });
		}

	}

	/**
	 * The method is static, so callers can write a log without obtaining the singleton.
	 */
	public static void saveCrashInfoToFile(Throwable ex) {
		StringWriter sw1 = null;
		PrintWriter pw1 = null;
		String errorStackTrace = "";
		try {
			// 写入Exception堆栈信息
			sw1 = new StringWriter();
			pw1 = new PrintWriter(sw1);
			ex.printStackTrace(pw1);
			Throwable cause = ex.getCause();
			// Each cause is printed as its own trace after the top-level one, following getCause
			// until it returns null.
			while (cause != null) {
				cause.printStackTrace(pw1);
				cause = cause.getCause();
			}
			// If printing fails, errorStackTrace stays empty and the entry has only the header
			// lines.
			errorStackTrace = sw1.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (sw1 != null) {
				try {
					sw1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pw1 != null) {
				pw1.close();
			}
		}

		// 写入信息
		if (!TextUtils.isEmpty(errorStackTrace)) {
			// Each newline followed by a tab becomes a newline followed by ├, so "\n\tat
			// a.B.m(B.java:5)" becomes "\n├at a.B.m(B.java:5)". Frame lines then match the header
			// prefix.
			errorStackTrace = errorStackTrace.replace("\n\t", "\n├");
		}

		//错误信息
		StringBuilder sb = new StringBuilder();
		// The formatters are created on each call and use the default locale and time zone, so
		// threads share no formatter.
		SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		// The first and last appends frame each entry, so several entries in one file stay apart.
		sb.append("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").append(LINE_SEP);
		sb.append("├Date of Log").append(": ").append(ymdhms.format(now)).append(LINE_SEP);
		sb.append("├Device Manufacturer").append(": ").append(Build.MANUFACTURER).append(LINE_SEP);
		sb.append("├Device Model").append(": ").append(Build.MODEL).append(LINE_SEP);
		sb.append("├Android Version").append(": ").append(Build.VERSION.RELEASE).append(LINE_SEP);
		sb.append("├Android SDK").append(": ").append(Build.VERSION.SDK_INT).append(LINE_SEP);
		sb.append("├App VersionName").append(": ").append(AppUtils.getAppVersionName()).append(LINE_SEP);
		sb.append("├App VersionCode").append(": ").append(AppUtils.getAppVersionCode()).append(LINE_SEP);
		sb.append("├").append(errorStackTrace);
		sb.append("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").append(LINE_SEP);

		BufferedWriter mBufferedWriter = null;
		try {
			// yyyyMMdd gives eight digits, so every calendar day gets its own file.
			String fileName = String.format("error_log_%s.txt", ymd.format(now));
			//创建日志文件
			String filePath = FilePathConst.getLogPath() + File.separator + fileName;
			File mFile = new File(filePath);
			FileUtils.createOrExistsFile(mFile);
			// A file longer than 1,048,576 bytes is passed to createFileByDeleteOldFile before
			// this entry is written.
			if (mFile.length() > 1024*1024) {
				FileUtils.createFileByDeleteOldFile(mFile);
			}
			//写入错误信息
			mBufferedWriter = new BufferedWriter(new FileWriter(mFile, true));
			mBufferedWriter.append(sb.toString());
			mBufferedWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mBufferedWriter != null) {
				try {
					mBufferedWriter.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
