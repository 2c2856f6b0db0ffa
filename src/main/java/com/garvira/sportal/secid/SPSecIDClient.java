/*
 * Sends SecID commands to a service in another app through Messengers and routes each reply to its
 * request's callback. request uses one lazily created client: each call becomes a SecIDTask with a
 * new request id, joins a pending list and gets a 120-second timeout on a main-looper Handler. If
 * no Messenger is connected, a worker thread binds the service, and onServiceConnected then sends
 * every task not yet sent. A reply carrying the request id, or the timeout, removes the task,
 * cancels the other path and calls the callback.
 */
package com.garvira.sportal.secid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.sdk.LibSecIDSDKLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SPSecIDClient implements Handler.Callback {

	private static final int MSG_WHAT_SECID_REQUEST = 36030;
	
	private static final int MSG_WHAT_SECID_REPONSE = 36031;
	
	private static SPSecIDClient _instance;
	
	private Context mContext;
	
	private Messenger mMsgSender;
	
	private Messenger mMsgReceiver;
	
	private Handler mHandler;
	
	/**
	 * Starts at 1 and is incremented before use, so the first request id is 2.
	 */
	private AtomicInteger mReqidSeed = new AtomicInteger(1); 
	
	private List<SecIDTask> mPendingTasks = Collections.synchronizedList(new ArrayList<SecIDTask>());
	
	/**
	 * True while a bind is in progress, so concurrent requests start only one bind thread.
	 */
	private AtomicBoolean mBinding = new AtomicBoolean(false);
	
	public static void request(Context context, String cmd, Bundle data, LibSecIDSDKLite.OnLibSecIDSDKCallback callback) {
		SPSecIDClient.instance().perform(context, cmd, data, callback);
	}
	
	private static synchronized SPSecIDClient instance() {
		if (_instance == null) {
			_instance = new SPSecIDClient();
		}
		return _instance;
	}
	
	private SPSecIDClient() {
		mHandler = new Handler(Looper.getMainLooper(), this);
		mMsgReceiver = new Messenger(mHandler);
	}
	
	private boolean bindSecIDService() {
		mBinding.set(true);
		Intent intent = new Intent("com.garvira.secid.messenger");
		intent.setComponent(new ComponentName("com.esg360.id", "com.garvira.sportal.secid.SPSecIDService"));
		return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMsgSender = null;
			// The connection is released here while mConnection, mHandler and mMsgReceiver are
			// kept, so a later request can bind again.
			mBinding.set(false);
			mContext.unbindService(mConnection);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinding.set(false);
			mMsgSender = new Messenger(service);
			performPendingTasks();
		}
	};
	
	private void unbindSecIDService() {
		mBinding.set(false);
		if (mContext == null || mConnection == null) {
			return;
		}
		mContext.unbindService(mConnection);
		mConnection = null;
		mHandler    = null;
		mMsgReceiver = null;
	}
	
	private void perform(Context context, String cmd, Bundle bundle, LibSecIDSDKLite.OnLibSecIDSDKCallback callback) {
		SecIDTask task = new SecIDTask();
		task.reqid    = mReqidSeed.incrementAndGet();
		task.callback = callback;
		task.performing = false;
		// A null bundle is replaced; the command, time and caller package are then added under
		// fixed keys, so a caller's Bundle is modified in place.
		task.reqdata  = bundle == null ? new Bundle() : bundle;
		task.reqdata.putString("secid_requset_cmd", cmd);
		task.reqdata.putLong("secid_request_time", System.currentTimeMillis());
		task.reqdata.putString("secid_requset_pkgname", context.getPackageName());
		mPendingTasks.add(task);
		// The task is itself the timeout Runnable; if it fires, run reports -1.
		mHandler.postDelayed(task, 120 * 1000); // 任务超时
		
		// Tasks that arrive while a bind is already running just wait in the list until
		// onServiceConnected or their timeout.
		if (mMsgSender != null) {
			performTask(task);
		} else if (!mBinding.get()) {
			// 绑定服务操作异步进行
			mContext = context.getApplicationContext();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						SPSecIDClient.instance().bindSecIDService();
						final int pollingTimes = 10;
						final int pollingWaits = 100;
						int n = 0;
						// Waits at most 10 × 100 ms, about one second, for the connection, then
						// clears mBinding whether or not it connected, so a later request can bind
						// again.
						while (n++ < pollingTimes && mMsgSender == null) {
							SPSystemUtil.sleepEx(pollingWaits);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mBinding.set(false);
				}
			};
			thread.start();
		}
	}
	
	private void performTask(SecIDTask task) {
		Message msg = Message.obtain(null, MSG_WHAT_SECID_REQUEST, task.reqid, 0);
		// replyTo lets the service answer to this client's Handler, and handleMessage matches each
		// reply to its task by arg1.
		msg.replyTo = mMsgReceiver;
		msg.obj = task.reqdata;
		task.performing   = true;
		try {
			// If the Messenger is gone, the task is posted to run, which takes its timeout path at
			// once and reports -1.
			if (mMsgSender != null) {
				mMsgSender.send(msg);
			} else {
				// 服务已经解绑
				mHandler.post(task); // 在UI线程异步执行
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A send failure reports 1 on the calling thread, while replies and timeouts arrive on
			// the main thread.
			task.onResult(1, "连接SecID失败", null);
		}
	}
	
	private void performPendingTasks() {
		// Copying the list first lets performTask's failure path remove tasks from mPendingTasks
		// during the loop.
		List<SecIDTask> tasks = new ArrayList<SecIDTask>(mPendingTasks);
		for (SecIDTask task : tasks) {
			// Tasks already sent are skipped; tasks sent before a disconnect are not resent and
			// end by reply or timeout.
			if (!task.performing) {
				performTask(task);
			}
		}
	}
	
	private SecIDTask removeTaskByReqID(int reqid) {
		for (int i = 0; i < mPendingTasks.size(); i++) {
			SecIDTask task = mPendingTasks.get(i);
			if (task.reqid == reqid) {
				mPendingTasks.remove(i);
				return task;
			}
		}
		return null;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_WHAT_SECID_REPONSE) {
			// A reply for an unknown or already finished id is consumed and ignored.
			SecIDTask task = removeTaskByReqID(msg.arg1);
			if (task != null) {
				Bundle rspdata = (Bundle) msg.obj;
				int errcode = rspdata.getInt("secid_errcode");
				String errmsg = rspdata.getString("secid_errmsg");
				task.onResult(errcode, errmsg, rspdata);
			}
			return true;
		}
		return false;
	}
	
	private class SecIDTask implements Runnable {
		public int reqid;
		public Bundle reqdata;
		public boolean performing;
		public LibSecIDSDKLite.OnLibSecIDSDKCallback callback;
		public void onResult(int errcode, String errmsg, Bundle rspdata) {
			mPendingTasks.remove(this);
			// Cancelling the pending timeout keeps a finished task from reporting again.
			mHandler.removeCallbacks(this);
			if (callback != null) {
				callback.onLibSecIDSDKResponse(errcode, errmsg, rspdata);
			}
		}
		@Override
		public void run() {
			// SecID调用超时
			onResult(-1, "连接SecID超时", null);
		}
	}
}
