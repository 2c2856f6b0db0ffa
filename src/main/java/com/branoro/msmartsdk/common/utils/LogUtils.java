/*
 * Provides a static Android logging facade that tags each message with the calling class, method
 * and line, filters it by level, and writes it to logcat. When saving is on, each logged message
 * is also queued as a LogEntry, and a background HandlerThread appends queued entries to a log
 * file on external storage in batches of twenty. The queue, the shared text builder and the file
 * handle are static state shared by every caller. startSaveLogs starts the writer thread.
 * stopSaveLogs stops it, writes whatever is still queued on the calling thread and drops the file
 * handle, so the next start opens a new file.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogUtils
{
	/** LOG 使用TAG */
	public final static String                 TAG                  = "SLK";
	/** LOG Prefix */
	private static String                      PREFIX               = "Default";
	/** LOG 保存目录 */
	public static final String                 LOG_DIR              = "SLK";

	/** WRITE TOKEN */
	private static final int                   LOGEX_WRITE_TOKEN    = 1;

	/** 批量写种子 */
	public static final int                    BATCH_SIZE           = 20;

	/** 日志等级 */
	public static final int                    VERBOSE              = Log.VERBOSE;
	public static final int                    DEBUG                = Log.DEBUG;
	public static final int                    INFO                 = Log.INFO;
	public static final int                    WARN                 = Log.WARN;
	public static final int                    ERROR                = Log.ERROR;
	/**
	 * One above ERROR, so a threshold set here lets only ERROR through, which isLoggable passes at
	 * any level.
	 */
	public static final int                    NOLOG                = ERROR + 1;
	/** 默认日志等级 */
	public static int                          DEFAULT_LOG_LEVEL    = DEBUG;

	/** 保存日志文件 */
	public static boolean                      SAVE_TO_FILE         = false;

	/** 队列 */
	private static BlockingQueue<LogEntry>     mLogEntryQueue       = new LinkedBlockingQueue<LogEntry>();
	/** 强制立即写入 */
	private static boolean                     mFlushNow            = false;

	/** 日志文件句柄 */
	private static File                        mLogFile             = null;
	/** APP Context */
	private static WeakReference<Context>        mContext          = null;

	/**
	 * Shared by every logging thread and guarded by its own monitor in log; it is reset before
	 * each use so one message never carries text from another.
	 */
	private final static StringBuilder         mStringBuilder       = new StringBuilder();
	/**
	 * Reused for every written line and touched only through getTimestamp, which runs inside the
	 * class-locked batch writer, so uses of it don't interleave.
	 */
	private static final Timestamp             mTimestamp           = new Timestamp(System.currentTimeMillis());

	/**
	 * initialize
	 * @param aContext {@link Context}
	 */
	public static void create(Context aContext)
	{
		// Held weakly so the logger does not keep the Context alive; getAppInfo gets null from it
		// once the Context has been collected.
		mContext = new WeakReference<Context>(aContext);
	}

	public static void enableLog(boolean isEnabled) {
        // Disabling raises the threshold to NOLOG, but error messages still pass because
        // isLoggable lets ERROR through at any level.
        DEFAULT_LOG_LEVEL = (isEnabled ? DEBUG : NOLOG);
    }

	public static void v(final String aMsg)
	{
		// Each public overload calls generateMessage directly as an argument, so the stack depth
		// it relies on is the same for all of them.
		log(Log.VERBOSE, generateMessage(""), aMsg);
	}

	public static void v(String aTag, String aMsg)
	{
		log(Log.VERBOSE, generateMessage(aTag), aMsg);
	}

	public static void v(String aTag, byte[] bytes)
	{
		log(Log.VERBOSE, generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
	}

	public static void v(String aTag, String aMsg, Object aObj)
	{
		// A null object is logged as the literal " null " after the message instead of throwing.
		log(Log.VERBOSE, generateMessage(aTag), aMsg + (null != aObj ? aObj.toString() : " null "));
	}

	public static void v(final String aTag, final String aMsg, final Throwable aThrowable)
	{
		log(Log.VERBOSE, generateMessage(aTag), aMsg, aThrowable);
	}

	public static void i(String aMsg)
	{
		log(Log.INFO, generateMessage(""), aMsg);
	}

	public static void i(String aTag, String aMsg)
	{
		log(Log.INFO, generateMessage(aTag), aMsg);
	}

	public static void i(String aTag, byte[] bytes)
	{
		log(Log.INFO, generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
	}

	public static void i(String aTag, String aMsg, Object aObj)
	{
		log(Log.INFO, generateMessage(aTag), aMsg + (null != aObj ? aObj.toString() : " null "));
	}

	public static void i(final String aTag, final String aMsg, final Throwable aThrowable)
	{
		log(Log.INFO, generateMessage(aTag), aMsg, aThrowable);
	}

	public static void d(String aMsg)
	{
		log(Log.DEBUG, generateMessage(""), aMsg);
	}

	public static void d(String aTag, String aMsg)
	{
		log(Log.DEBUG, generateMessage(aTag), aMsg);
	}

	public static void d(String aTag, byte[] bytes)
	{
		log(Log.DEBUG, generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
	}

	public static void d(String aTag, String aMsg, Object aObj)
	{
		log(Log.DEBUG, generateMessage(aTag), aMsg + (null != aObj ? aObj.toString() : " null "));
	}

	public static void d(final String aTag, final String aMsg, final Throwable aThrowable)
	{
		log(Log.DEBUG, generateMessage(aTag), aMsg, aThrowable);
	}

	public static void e(String aMsg)
	{
		log(Log.ERROR, generateMessage(""), aMsg);
	}

	public static void e(String aTag, String aMsg)
	{
		log(Log.ERROR, generateMessage(aTag), aMsg);
	}

	public static void e(String aTag, byte[] bytes)
	{
		log(Log.ERROR, generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
	}

	public static void e(String aTag, String aMsg, Object aObj)
	{
		log(Log.ERROR, generateMessage(aTag), aMsg + (null != aObj ? aObj.toString() : " null "));
	}

	public static void e(final String aTag, final String aMsg, final Throwable aThrowable)
	{
		log(Log.ERROR, generateMessage(aTag), aMsg, aThrowable);
	}

	public static void w(String aMsg)
	{
		log(Log.WARN, generateMessage(""), aMsg);
	}

	public static void w(String aTag, String aMsg)
	{
		log(Log.WARN, generateMessage(aTag), aMsg);
	}

	public static void w(String aTag, byte[] bytes)
	{
		log(Log.WARN, generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
	}

	public static void w(String aTag, String aMsg, Object aObj)
	{
		log(Log.WARN, generateMessage(aTag), aMsg + (null != aObj ? aObj.toString() : " null "));
	}

	public static void w(final String aTag, final String aMsg, final Throwable aThrowable)
	{
		log(Log.WARN, generateMessage(aTag), aMsg, aThrowable);
	}

	private static void log(int aLogLevel, String aTag, String aMessage)
	{
		log(aLogLevel, aTag, aMessage, null);
	}

	private static boolean isLoggable(int aLevel)
	{
		// With the Log constants VERBOSE 2, DEBUG 3 and ERROR 6: at the default DEBUG threshold a
		// VERBOSE call fails (2 < 3) while DEBUG, INFO and WARN pass; at NOLOG (7) only ERROR
		// passes, through the first test.
		if (ERROR == aLevel || aLevel >= DEFAULT_LOG_LEVEL)
		{
			return true;
		}

		return false;
	}

	private static void log(int aLogLevel, String aTag, String aMessage, Throwable aThrowable)
	{
		// 判断是否记录
		if (isLoggable(aLogLevel))
		{
			// Logcat output comes first and does not depend on SAVE_TO_FILE; an unknown level
			// falls back to verbose.
			switch (aLogLevel)
			{
				case VERBOSE:
					Log.v(aTag, aMessage, aThrowable);
					break;
				case DEBUG:
					Log.d(aTag, aMessage, aThrowable);
					break;
				case INFO:
					Log.i(aTag, aMessage, aThrowable);
					break;
				case WARN:
					Log.w(aTag, aMessage, aThrowable);
					break;
				case ERROR:
					Log.e(aTag, aMessage, aThrowable);
					break;
				default:
					Log.v(aTag, aMessage, aThrowable);
					break;
			}

			String text;
			// The builder is static and shared, so building and copying the text happen under its
			// lock; text outside the block is this call's private copy.
			synchronized (mStringBuilder)
			{
				// 重置
				mStringBuilder.setLength(0);

				// 记录
				try
				{
					// A null message with no throwable leaves the text empty rather than failing.
					if (aMessage != null)
						mStringBuilder.append(aMessage);
					if (aThrowable != null)
						mStringBuilder.append("\t").append(Log.getStackTraceString(aThrowable));
				}
				catch (Exception e)
				{
					// If building the text throws, the exception's message is appended to whatever
					// was built so far.
					mStringBuilder.append(e.getMessage());
				}
				text = mStringBuilder.toString();
			}

			// Entries are queued only while saving is on; messages logged before startSaveLogs or
			// after stopSaveLogs go to logcat alone.
			if (SAVE_TO_FILE)
			{
				LogEntry entry = new LogEntry();
				entry.logLevel = aLogLevel;
				entry.tag = aTag;
				// The text was copied while the builder was held, so the entry keeps its message
				// after the shared builder is reset by the next call.
				entry.msg = text;

				collectLogEntry(entry);
			}
		}
	}

	private static String generateMessage(String aTAG)
	{
		// Index 4 is taken as the frame of the code that called the public v, d, i, w or e method,
		// counting the stack-trace frames themselves, generateMessage and that method above it;
		// calling generateMessage from any other depth would name the wrong frame.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String tag = "[%s.%s(Line:%d)]";
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
		return TAG + ": " + (TextUtils.isEmpty(aTAG) ? "" : aTAG) + ":" + tag;
	}

	public static void startSaveLogs()
	{
		// The flag is set before the thread starts, so entries logged meanwhile are queued and
		// picked up by the first batch check.
		SAVE_TO_FILE = true;
		startWriterThread();
	}

	public static void stopSaveLogs()
	{
		SAVE_TO_FILE = false;
		// Quitting the looper ends the writer thread, so the drain below runs on the caller's
		// thread; the batch method's class lock keeps it from overlapping a write still in
		// progress.
		if (sLooper != null)
			sLooper.quit();
		sLooper = null;

		if (!mLogEntryQueue.isEmpty())
			writeLogEntryToFileByBatch(mLogEntryQueue.size());

		// Clearing the handle makes the next batch write build a new file name.
		mLogFile = null;
	}

	private static void collectLogEntry(LogEntry entry)
	{
		try
		{
			// The queue is unbounded, so put does not wait for space.
			mLogEntryQueue.put(entry);

			// One message is sent per entry, and the handler decides whether enough entries have
			// built up to write; before the writer thread starts, entries only accumulate.
			if (mWriteHandler != null)
				mWriteHandler.sendEmptyMessage(LOGEX_WRITE_TOKEN);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private static Looper sLooper = null;

	private static void startWriterThread()
	{
		// A looper that is already running is reused, so repeated calls start no extra threads,
		// though a new handler is made each time.
		if (sLooper == null)
		{
			HandlerThread thread = new HandlerThread("LogExThread-" + PREFIX);
			thread.start();
			sLooper = thread.getLooper();
		}

		mWriteHandler = new WriteHandler(sLooper);
		// Triggers one batch check at once for entries queued before the handler existed.
		mWriteHandler.sendEmptyMessage(LOGEX_WRITE_TOKEN);
	}

	/**
	 * Null until the first startWriterThread; collectLogEntry skips the notify while it is null.
	 */
	private static WriteHandler mWriteHandler = null;

	static class WriteHandler extends Handler
	{
		public WriteHandler(Looper looper)
		{
			super(looper);
		}

		/*
		 * 1.队列中数据达到批量数量时,批量写入文件中 2.mFlushNow 为真时,强制将队列中全部数据写入文件中
		 */
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// With 25 entries queued, one message writes 20 and leaves 5; later messages write
				// nothing until the queue is back at 20, unless mFlushNow is set, in which case
				// every queued entry is written.
				case LOGEX_WRITE_TOKEN:
					// 大于设定写入数量
					if (mLogEntryQueue.size() >= BATCH_SIZE)
					{
						writeLogEntryToFileByBatch(BATCH_SIZE);
						return;
					}

					// 强制写入
					if (mFlushNow)
					{
						if (!mLogEntryQueue.isEmpty())
						{
							writeLogEntryToFileByBatch(mLogEntryQueue.size());
						}
					}
					break;
				default:
					break;
			}
		}
	}

	private static String getTimestamp()
	{
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff; the time is when the line is
		// written, not when the message was logged.
		mTimestamp.setTime(System.currentTimeMillis());
		return mTimestamp.toString();
	}

	/**
	 * Class-level synchronization means only one caller removes entries at a time, so the size
	 * read below can only grow before take runs and take never waits.
	 */
	private static synchronized void writeLogEntryToFileByBatch(int aBatchSize)
	{
		// Without mounted external storage nothing is written and the entries stay queued.
		if (isSDCardAvailable())
		{
			// 1) init file handle
			try
			{
				if (mLogFile == null)
				{
					// The directory is named after TAG, directly under the external storage root;
					// mkdir creates only that last level.
					File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + TAG);
					if (!dir.exists())
					{
						dir.mkdir();
					}

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
					// The millisecond time is the file name only when PREFIX is null; otherwise
					// the name joins PREFIX, the getAppInfo result and the time to the minute.
					String filename = String.valueOf(System.currentTimeMillis());
					if (PREFIX != null)
					{
						filename = PREFIX + "-" + getAppInfo() + "-" + sdf.format(new Date()) + ".log";
					}

					mLogFile = new File(dir.getAbsolutePath() + File.separator + filename);
				}

				// A file deleted while its handle is kept is recreated here before writing.
				if (!mLogFile.exists())
				{
					mLogFile.createNewFile();
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				// If the file can't be set up, the batch is skipped and its entries stay queued.
				return;
			}

			// 2) write entry
			BufferedWriter writer = null;
			try
			{
				// Opened in append mode, so each batch adds to the same file, and the file is
				// closed after every batch.
				writer = new BufferedWriter(new FileWriter(mLogFile, true));

				int N = 0;
				// N is the smaller of the request and the queue size; a request of 20 with 7
				// queued writes 7.
				if (mLogEntryQueue.size() > aBatchSize)
				{
					N = aBatchSize;
				}
				else
				{
					N = mLogEntryQueue.size();
				}

				for (int i = 0; i < N; i++)
				{
					LogEntry entry = mLogEntryQueue.take();
					// Each line holds the level letter, a tab, the write timestamp, the generated
					// tag in parentheses, a tab and the message.
					writer.append(getLogLevel(entry.logLevel) + "\t" + getTimestamp() + " (" + entry.tag + ")\t" + entry.msg);
					writer.newLine();
				}
			}
			catch (IOException e)
			{
				// An IOException ends the batch: entries already taken are not put back, and the
				// rest remain queued.
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (writer != null)
					{
						writer.close();
					}
				}
				catch (IOException e)
				{
				}
			}
		}
		return;
	}

	public static boolean isSDCardAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Holds one queued message: its level, the generated tag and the final text, including any
	 * stack trace.
	 */
	public static class LogEntry
	{
		public int    logLevel;
		public String tag;
		public String msg;
	}

	private static String getLogLevel(int aLogLevel)
	{
		String logLevel = "";
		switch (aLogLevel)
		{
			case VERBOSE:
				logLevel = "V";
				break;
			case INFO:
				logLevel = "I";
				break;
			case DEBUG:
				logLevel = "D";
				break;
			case WARN:
				logLevel = "W";
				break;
			case ERROR:
				logLevel = "E";
				break;
			default:
				// Unknown levels are written as V, matching the logcat fallback in log.
				logLevel = "V";
				break;
		}
		return logLevel;
	}

	@SuppressWarnings("unused")
	private static String getAppInfo()
	{
		if (null != mContext)
		{
			// The weak reference yields null once the Context has been collected, and mContext
			// itself is set only after create has been called.
			Context ct = mContext.get();
			if (null != ct)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("(MANUFACTURER:" + Build.MANUFACTURER + ")").append("\t(MODEL:" + Build.MODEL + ")").append("\t(VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ")").append("\t(SDK versionName:)");
			}
		}
		return null;
	}

}
