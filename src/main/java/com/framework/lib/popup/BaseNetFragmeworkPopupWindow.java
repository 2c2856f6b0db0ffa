/*
 * Popup base that also acts as its own response listener, passing itself to RequestUtils when
 * sending or building requests. Dismissing cancels requests under the tag formed from this
 * object's hash code in decimal. A failed request hides the loading dialog and shows the
 * response's result description.
 */
package com.framework.lib.popup;

import android.content.Context;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

/**
 * 对于打开网络请求的BaseFrameworkPopupWindow
 */
@Deprecated
public abstract class BaseNetFragmeworkPopupWindow extends
		BaseFrameworkPopupWindow implements ResponseListener {

	public BaseNetFragmeworkPopupWindow(Context context) {
		super(context);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		dismissLoadingDialog();
		cancelRequest(Integer.toString(hashCode()));
	}

	public final IRequest processNetAction(String tag, Processor processor,
			int action, Object refKey, Object jsonEntity) {
		return RequestUtils.processNetAction(tag, this, processor, action,
				refKey, jsonEntity);
	}

	public final IRequest processNetAction(Processor processor, int action,
			Object refKey, Object jsonEntity) {
		return RequestUtils.processNetAction(this, processor, action, refKey,
				jsonEntity);
	}

	public final IRequest processNetAction(Processor processor, int action,
			Object jsonEntity) {
		return RequestUtils.processNetAction(this, processor, action,
				jsonEntity);
	}

	/**
	 * Unlike the other overloads, this one does not pass this window, so the request keeps
	 * whatever listener it was built with.
	 */
	public final IRequest processNetAction(Processor processor,
			IRequest createRequest) {
		return RequestUtils.processNetAction(processor, createRequest);
	}

	public final IRequest processLocalAction(Processor processor, int action,
			Object refKey) {
		return RequestUtils.processLocalAction(this, processor, action, refKey);
	}

	public final IRequest createRequest(String tag, int action, Object refKey,
			Object jsonEntity) {
		return RequestUtils
				.createRequest(tag, this, action, refKey, jsonEntity);
	}

	public final IRequest createRequest(int action, Object refKey,
			Object jsonEntity) {
		return RequestUtils.createRequest(this, action, refKey, jsonEntity);
	}

	public final IRequest createRequest(int action, Object refKey) {
		return RequestUtils.createRequest(this, action, refKey);
	}

	public final void cancelRequest(String tag) {
		RequestUtils.cancelRequest(tag);
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// A subclass that overrides this loses the dialog hiding and the message unless it calls
		// super.
		show(response.getResultDesc());
	}
}
