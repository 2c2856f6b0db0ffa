/*
 * Adds request handling to the dialog fragment. Each helper forwards to RequestUtils, most of them
 * passing this fragment as the ResponseListener. In onDestroy it cancels the tag made from its
 * hashCode as a decimal string (a hashCode of 12345 gives "12345"). A failed result hides the
 * loading dialog and toasts the response's description.
 */
package com.framework.lib.dialog;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

public abstract class BaseNetFrameworkDialogFragment extends BaseFrameworkDialogFragment implements ResponseListener {

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, which dismisses and clears the loading dialog before
        // requests are cancelled.
        super.onDestroy();
        // cancel request
        cancelRequest(Integer.toString(hashCode()));
    }

    /**
     * onDestroy cancels only the hashCode tag, so any other tag passed here has to be cancelled by
     * the caller.
     */
    public final IRequest processNetAction(String requestTag, Processor processor, int requestCode, Object params, Object bizParams) {
        return RequestUtils.processNetAction(requestTag, this, processor, requestCode, params, bizParams);
    }

    public final IRequest processNetAction(Processor processor, int requestCode, Object params, Object bizParams) {
        return RequestUtils.processNetAction(this, processor, requestCode, params, bizParams);
    }

    public final IRequest processNetAction(Processor processor, int requestCode, Object params) {
        return RequestUtils.processNetAction(this, processor, requestCode, params);
    }

    /**
     * This overload passes a request that is already built and does not pass this fragment as the
     * listener.
     */
    public final IRequest processNetAction(Processor processor, IRequest request) {
        return RequestUtils.processNetAction(processor, request);
    }

    public final IRequest processLocalAction(Processor processor, int requestCode, Object params) {
        return RequestUtils.processLocalAction(this, processor, requestCode, params);
    }

    public final IRequest processLocalAction(Processor processor, int requestCode, Object params, Object bizParams) {
        return RequestUtils.processLocalAction(this, processor, requestCode, params, bizParams);
    }

    public final IRequest createRequest(String requestTag, int requestCode, Object params, Object bizParams) {
        return RequestUtils.createRequest(requestTag, this, requestCode, params, bizParams);
    }

    public final IRequest createRequest(int requestCode, Object params, Object bizParams) {
        return RequestUtils.createRequest(this, requestCode, params, bizParams);
    }

    public final IRequest createRequest(int requestCode, Object params) {
        return RequestUtils.createRequest(this, requestCode, params);
    }

    public final void cancelRequest(String requestTag) {
        RequestUtils.cancelRequest(requestTag);
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // On failure the loading dialog is dismissed first, then the response's description is
        // toasted.
        dismissLoadingDialog();
        show(response.getResultDesc());
    }

}
