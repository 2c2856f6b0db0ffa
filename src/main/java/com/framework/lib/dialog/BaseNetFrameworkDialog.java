package com.framework.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

/**
 * A dialog that issues requests through RequestUtils with itself as the ResponseListener, and
 * keeps a loading dialog in step with its own visibility.
 */
public abstract class BaseNetFrameworkDialog extends BaseFrameworkDialog implements ResponseListener {

    protected Dialog mLoadingDialog;
    /**
     * Set by showLoadingDialog even when this dialog is not showing, so that show() can display
     * the loading dialog later. Cleared by dismissLoadingDialog, dismiss and detachment.
     */
    protected boolean mNeedShowLoadingDialog;

    /**
     * Creates a dialog window that uses the default dialog theme.
     *
     * @param context the context in which the dialog should run
     */
    public BaseNetFrameworkDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     *
     * @param context    the context in which the dialog should run
     * @param themeResId a style resource describing the theme to use for the
     *                   window, or {@code 0} to use the default dialog theme
     */
    public BaseNetFrameworkDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Creates a dialog window that uses the default dialog theme and no cancel listener.
     *
     * @param context    the context in which the dialog should run
     * @param cancelable whether the dialog can be cancelled
     */
    protected BaseNetFrameworkDialog(@NonNull Context context, boolean cancelable) {
        super(context, cancelable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dialog onStop follows every dismissal. The loading dialog is dropped and must be
        // assigned again before it can show, and requests tagged with this instance's hash code as
        // a string are cancelled.
        dismissLoadingDialog();
        mLoadingDialog = null;
        // cancel request
        cancelRequest(Integer.toString(hashCode()));
    }

    public final IRequest processNetAction(String requestTag, Processor processor, int requestCode, Object params, Object bizParams) {
        return RequestUtils.processNetAction(requestTag, this, processor, requestCode, params, bizParams);
    }

    public final IRequest processNetAction(Processor processor, int requestCode, Object params, Object bizParams) {
        return RequestUtils.processNetAction(this, processor, requestCode, params, bizParams);
    }

    public final IRequest processNetAction(Processor processor, int requestCode, Object params) {
        return RequestUtils.processNetAction(this, processor, requestCode, params);
    }

    public final IRequest processNetAction(Processor processor, IRequest request) {
        // Sends a request built beforehand, for example by createRequest; this dialog is not
        // passed as the listener here.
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
        // Only reports the failure text; the loading dialog stays as it is.
        show(response.getResultDesc());
    }

    /**
     * 创建LoadingDialog
     *
     * @param cancelable 是否可关闭
     * @param msgId      加载提示
     */
    protected void createLoadingDialog(boolean cancelable, @StringRes int msgId) {
        createLoadingDialog(cancelable, findString(msgId));
    }

    /**
     * 创建LoadingDialog
     *
     * @param cancelable 是否可关闭
     * @param message    加载提示
     */
    protected abstract void createLoadingDialog(boolean cancelable, CharSequence message);

    /**
     * 设置是否可关闭
     * @param cancelable
     */
    protected abstract void setLoadingDialogCanelable(boolean cancelable);

    protected void setLoadingDialogMessage(@StringRes int msg) {
        setLoadingDialogMessage(findString(msg));
    }

    protected abstract void setLoadingDialogMessage(CharSequence message);


    protected void showLoadingDialog() {
        mNeedShowLoadingDialog = true;
        // Needs this dialog to be showing; otherwise only the flag is set, and show() replays it.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        mNeedShowLoadingDialog = false;
        if (isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Override
    public void show() {
        // super.show() comes first so that isShowing() is true when the pending loading dialog is
        // replayed.
        super.show();
        if (mNeedShowLoadingDialog) {
            showLoadingDialog();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared so that a later show() does not bring back a stale loading request.
        mNeedShowLoadingDialog = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mNeedShowLoadingDialog = false;
    }
}
