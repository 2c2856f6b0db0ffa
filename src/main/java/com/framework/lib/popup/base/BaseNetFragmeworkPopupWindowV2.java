package com.framework.lib.popup.base;

import android.content.Context;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

/**
 * 网络请求基类
 * @description : 实现网络请求响应
 */
public abstract class BaseNetFragmeworkPopupWindowV2 extends BaseFrameworkPopupWindowV2 implements ResponseListener {

    /**
     * Binds this popup's lifecycle to the framework base class; every request helper here
     * registers the popup as the ResponseListener.
     */
    public BaseNetFragmeworkPopupWindowV2(Context context) {
        super(context);
    }

    public BaseNetFragmeworkPopupWindowV2(Context context, int width, int height) {
        super(context, width, height);
    }

    protected BaseNetFragmeworkPopupWindowV2(Context context, int width, int height, boolean isNeedEventBus) {
        super(context, width, height, isNeedEventBus);
    }

    @Override
    public void dismiss() {
        // Closes the window first, then the loading dialog, so no spinner is left over a dismissed
        // popup.
        super.dismiss();
        dismissLoadingDialog();
        // Cancels only the group named by this instance's hashCode string; requests started under
        // any other group name are not cancelled here.
        cancelRequest(Integer.toString(hashCode()));
    }

    /**
     * 绑定网络请求
     *
     * @param group         分组api组，用于统一取消api使用
     * @param processor     请求数据处理器
     * @param action        api标识
     * @param requestTask   请求实例
     * @param requestParams 请求参数
     * @return
     */
    public final IRequest processNetAction(String group, Processor processor, int action, Object requestTask, Object requestParams) {
        // Passing this as listener routes the results back to this popup's onProcessSuccessResult
        // or onProcessFailResult.
        return RequestUtils.processNetAction(group, this, processor, action, requestTask, requestParams);
    }

    /**
     * 绑定网络请求, 将使用默认的组名
     *
     * @param processor     请求数据处理器
     * @param action        api标识
     * @param requestTask   请求实例
     * @param requestParams 请求参数
     * @return
     */
    public final IRequest processNetAction(Processor processor, int action, Object requestTask, Object requestParams) {
        return RequestUtils.processNetAction(this, processor, action, requestTask, requestParams);
    }

    /**
     * 绑定网络请求, 将使用默认的组名, params请求参数
     *
     * @param processor 请求数据处理器
     * @param action    api标识
     * @param params    请求参数
     * @return
     */
    public final IRequest processNetAction(Processor processor, int action, Object params) {
        return RequestUtils.processNetAction(this, processor, action, params);
    }


    /**
     * <p>
     * 请求一个网络回调任务
     * </p>
     * <p>
     * cancelRequest方法可取消回调
     * </p>
     *
     * @param request 网络调用参数
     * @return
     * @see #cancelRequest(String)
     */
    public final IRequest processNetAction(Processor process, IRequest request) {
        // No listener is passed here, so callbacks go wherever the request was bound, for example
        // by createRequest.
        return RequestUtils.processNetAction(process, request);
    }

    /**
     * 获取一个本地数据的请求，可以直接用于onProcessSuccessResult(IRequest request,
     * IResponse response)使用
     *
     * @param action
     * @return
     */
    public final IRequest processLocalAction(Processor processor, int action, Object params) {
        return RequestUtils.processLocalAction(this, processor, action, params);
    }

    /**
     * 获取一个本地数据的请求，可以直接用于onProcessSuccessResult(IRequest request,
     * IResponse response)使用
     *
     * @param action
     * @return
     */
    public final IRequest processLocalAction(Processor processor, int action, Object params, Object otherParams) {
        return RequestUtils.processLocalAction(this, processor, action, params, otherParams);
    }

    /**
     * 接口调用参数包装
     *
     * @return
     */
    public final IRequest createRequest(String group, int action, Object requestTask, Object requestParams) {
        // Only builds the request with this popup as listener; nothing is sent until it is passed
        // to processNetAction.
        return RequestUtils.createRequest(group, this, action, requestTask, requestParams);
    }

    /**
     * 接口调用参数包装, 使用默认组名
     *
     * @param action      api标识
     * @param requestTask 请求实例
     * @return
     */
    public final IRequest createRequest(int action, Object requestTask, Object requestParams) {
        return RequestUtils.createRequest(this, action, requestTask, requestParams);
    }


    /**
     * 接口调用参数包装, 使用默认组名
     *
     * @param action api标识
     * @param params api参数
     * @return
     */
    public final IRequest createRequest(int action, Object params) {
        return RequestUtils.createRequest(this, action, params);
    }



    /**
     * 取消一次接口调用
     *
     * @param group group
     */
    public final void cancelRequest(String group) {
        RequestUtils.cancelRequest(group);
    }

    /**
     * 统一异常返回处理
     * @param request
     * @param response
     */
    @Override
    public void onProcessFailResult(IRequest request, final IResponse response) {
        // The loading dialog is closed before the message is shown; response must not be null,
        // since its description is read directly.
        dismissLoadingDialog();
        show(response.getResultDesc());
    }
}
