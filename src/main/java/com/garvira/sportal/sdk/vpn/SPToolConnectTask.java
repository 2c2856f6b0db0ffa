/*
 * Probes one URL's connect time and reports it on the callback, running twice. The first run, with
 * no result yet, executes the native probe command, formats the delay and hands itself to
 * SPIntentUtil.runOnMainThread. The second run delivers (url, result) and decrements the counter
 * shared by all probe tasks, sending ("", "") once that counter reaches zero.
 */
package com.garvira.sportal.sdk.vpn;

import android.text.TextUtils;

import com.garvira.comm.entry.SPMessageCallbackEx;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SPToolConnectTask implements Runnable {

	private SPMessageCallbackEx mCallback;
	
	private AtomicInteger mCounter;
	
	private String mUrl;
	
	private String mResult;
	
	public SPToolConnectTask(AtomicInteger counter, String url, SPMessageCallbackEx callback) {
		mCounter = counter;
		mUrl = url;
		mCallback = callback;
		mResult = null;
	}
	
	@Override
	public void run() {
		if (mResult == null) {
			 JSONObject json = new JSONObject();
			 SPJSONUtil.put(json, "url", mUrl);
			 SPMsgRspEmpty rsp = SPLibBridge.exeCmdEx("tools_probe_connect", json);
			 if (rsp.errcode == 0) {
				long delay = rsp.json.optLong("delay");
				if (delay > 0) {
					// Delay is split as milliseconds: 1234 gives "1.234 秒", 2005 is padded to
					// "2.005 秒", and 3000 gives "3 秒"; zero or a negative value counts as failure.
					mResult = "" + (delay / 1000);
					delay = (delay % 1000);
					if (delay > 0) {
						mResult += ("." + (delay < 10 ? "00" : (delay < 100 ? "0" : "")) + delay);
					}
					mResult += " 秒";
				} else {
					mResult = "失败";
				}
			 } else {
				mResult = TextUtils.isEmpty(rsp.errmsg) ? "失败" : rsp.errmsg;
			 }
			 mResult = SPStringUtil.opt(mResult);
			 SPIntentUtil.runOnMainThread(this, 1L);
		 } else {
			try {
				// Callback exceptions are swallowed so the counter is still decremented.
				mCallback.onMessageCallback(mUrl, mResult);
			} catch (Exception e) {}
			if (mCounter.decrementAndGet() == 0) {
				try {
					// 任务全部执行完毕
					mCallback.onMessageCallback("", "");
				} catch (Exception e) {}
			}
		 }
	}
}
