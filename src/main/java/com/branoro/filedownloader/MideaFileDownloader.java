/*
 * Wraps the FileDownloader library behind a process-wide singleton that feeds tasks one at a time
 * through a serial queue. init must be called with an application context that is an Application;
 * it installs an OkHttp connection creator whose builder carries an Md5Interceptor and, in debug
 * mode, a Stetho interceptor. Tasks come from newTask and go through enqueue, which creates the
 * queue on demand. pauseQueue shuts the queue down and keeps its unfinished tasks in a paused
 * list. resumePauseTasks feeds that list back into a fresh queue, while shutdownQueue discards
 * both the queue and the list.
 */
package com.branoro.filedownloader;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadSerialQueue;
import com.branoro.filedownloader.http.Md5Interceptor;
import com.branoro.filedownloader.http.OkHttp3Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class MideaFileDownloader {

  /**
   * Volatile, so the double-checked locking in getInstance never hands another thread a half-built
   * object.
   */
  private static volatile MideaFileDownloader INSTANCE;

  private FileDownloadSerialQueue mQueue;
  private List<BaseDownloadTask> mPauseTasks;

  private static final int CONNECT_TIMEOUT = 30;
  private static final int READ_TIMEOUT    = 30;

  public static void init(Context context, boolean isDebug) {
    init(context, getDefaultOkHttpClientBuilder(), isDebug);
  }

  public static void init(Context context, OkHttpClient.Builder builder, boolean isDebug) {
    // The interceptors are added to the caller's own builder, which is then handed to the
    // connection creator as is.
    builder.addNetworkInterceptor(new Md5Interceptor(context.getApplicationContext()));
    if (isDebug) {
      builder.addNetworkInterceptor(new StethoInterceptor());
    }

    FileDownloader.setupOnApplicationOnCreate((Application) context.getApplicationContext())
        .connectionCreator(new OkHttp3Connection.Creator(builder))
        .commit();
  }

  public static OkHttpClient.Builder getDefaultOkHttpClientBuilder() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    // Both plain and SSL redirects are turned off, so OkHttp does not follow a 3xx response itself
    // and it reaches the downloader unchanged.
    builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false);

    return builder;
  }

  public static MideaFileDownloader getInstance() {
    if (INSTANCE == null) {
      synchronized (MideaFileDownloader.class) {
        if (INSTANCE == null) {
          INSTANCE = new MideaFileDownloader();
        }
      }
    }
    return INSTANCE;
  }

  public BaseDownloadTask newTask(String url, String fileDir, MideaFileDownloadListener listener) {
    return FileDownloader.getImpl().create(url)
        .setPath(fileDir)
        .setListener(listener);
  }

  public boolean hasRunningQueueTask() {
    // A working task id of 0 is read as nothing running, so an existing but idle queue also gives
    // false.
    return mQueue != null && mQueue.getWorkingTaskId() != 0;
  }

  public boolean hasPauseTask() {
    return mPauseTasks != null && mPauseTasks.size() > 0;
  }

  public void enqueue(BaseDownloadTask task) {
    if (mQueue == null) {
      mQueue = new FileDownloadSerialQueue();
    }
    mQueue.enqueue(task);
  }

  public void shutdownQueue() {
    if (mQueue != null) {
      mQueue.shutdown();
      mQueue = null;
    }

    if (mPauseTasks != null) {
      mPauseTasks.clear();
    }
    // Nulling the list makes hasPauseTask false, and the next addPauseTask or pauseQueue starts a
    // new list.
    mPauseTasks = null;
  }

  @Nullable
  public List<BaseDownloadTask> pauseQueue() {
    // Gives null when there is no queue; otherwise the tasks from shutdown are added after any
    // already paused ones, and the live list is returned, not a copy.
    List<BaseDownloadTask> list = null;
    if (mQueue != null) {
      if (mPauseTasks != null) {
        List<BaseDownloadTask> tmp = mQueue.shutdown();
        mPauseTasks.addAll(tmp);
      } else {
        mPauseTasks = mQueue.shutdown();
      }
      mQueue = null;
      list = mPauseTasks;
    }
    return list;
  }

  public void addPauseTask(BaseDownloadTask task) {
    if (mPauseTasks == null) {
      mPauseTasks = new ArrayList<>();
    }

    mPauseTasks.add(task);
  }

  /**
   * Tasks are enqueued in list order into the current queue, or into a new one, and the list is
   * then dropped.
   */
  public void resumePauseTasks() {
    if (mPauseTasks != null) {
      for (BaseDownloadTask task : mPauseTasks) {
        enqueue(task);
      }
      mPauseTasks = null;
    }
  }

  /**
   * pauseAll acts on every task in the library, not only the queued ones, and clearing INSTANCE
   * makes the next getInstance build a fresh object with no queue or paused tasks.
   */
  public void destroy() {
    if (mQueue != null) {
      mQueue.shutdown();
    }
    FileDownloader.getImpl().pauseAll();
    INSTANCE = null;
  }
}
