/*
 * Lazily creates three process-wide executors on first request and then returns the same one each
 * time: a single worker thread, a fixed-size task pool and a cached pool. Creation uses
 * double-checked locking on the ThreadCache class, so concurrent first callers end up sharing one
 * executor. No method here shuts a pool down.
 */
package com.branoro.msmartsdk.access.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadCache
{
	private static ExecutorService sTaskThreadPool;
	private static volatile ExecutorService sCacheThreadPool;
	private static ExecutorService sWorkThread;
	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/**
	 * 工作线程
	 */
	public static ExecutorService getWorkerThread()
	{
		if (sWorkThread == null)
		{
			synchronized (ThreadCache.class)
			{
				if (sWorkThread == null)
				{
					// A single-thread executor runs tasks one at a time in submission order; the
					// daemon flag keeps the thread from holding the process open.
					sWorkThread = Executors.newSingleThreadExecutor(new ThreadFactory()
					{
						public Thread newThread(Runnable r)
						{
							Thread tread = new Thread(r, "SLK_ThreadPool");
							tread.setDaemon(true);
							return tread;
						}
					});
				}
			}
		}

		return sWorkThread;
	}
	
	/**
	 * 任务线程池
	 */
	public static ExecutorService getTaskThreadPool()
	{
		if (sTaskThreadPool == null)
		{
			synchronized (ThreadCache.class)
			{
				if (sTaskThreadPool == null)
				{
					// Pool size is CPU_COUNT * 2 + 4, so 4 processors give 12 threads; further
					// tasks wait in the executor's queue.
					sTaskThreadPool = Executors.newFixedThreadPool(CPU_COUNT * 2 + 4,
							new ThreadFactory()
							{
								public Thread newThread(Runnable r)
								{
									Thread tread = new Thread(r, "SLK_ThreadPool");
									tread.setDaemon(true);
									return tread;
								}
							});
				}
			}
		}

		return sTaskThreadPool;
	}

	/**
	 * 缓存的线程池
	 */
	public static ExecutorService getCacheThreadPool()
	{
		if (sCacheThreadPool == null)
		{
			synchronized (ThreadCache.class)
			{
				if (sCacheThreadPool == null)
				{
					// Uses the default thread factory, so these threads are not daemon and not
					// named SLK_ThreadPool; idle threads are reclaimed by the cached pool.
					sCacheThreadPool = Executors.newCachedThreadPool();
				}
			}
		}

		return sCacheThreadPool;
	}
}
