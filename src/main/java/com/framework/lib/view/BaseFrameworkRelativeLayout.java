/*
 * Gives RelativeLayout subclasses shared helpers: creating and running requests through
 * RequestUtils with this view as the response listener, a default failure handler, a repeat-tap
 * check, and resource lookups that treat ids of 0 or below as absent. Leaving the window cancels
 * requests under a tag made from the view's hashCode, so subclasses do not need their own cleanup.
 * The class is abstract and defines only the failure callback of ResponseListener, so subclasses
 * supply any other listener methods.
 */
package com.framework.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.T;

/**
 * <p>RelativeLayout 基类</p>
 */
public abstract class BaseFrameworkRelativeLayout extends RelativeLayout implements ResponseListener {

    public BaseFrameworkRelativeLayout(Context context) {
        super(context);
    }

    public BaseFrameworkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFrameworkRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this only on API 21 and later, where the four-argument RelativeLayout constructor it
     * chains to exists.
     */
    @RequiresApi(api = 21)
    public BaseFrameworkRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels requests under the decimal string of this view's hashCode; requests created with
        // a different explicit modelTag are not named by this call.
        cancelRequest(Integer.toString(hashCode()));
    }

    public final IRequest processNetAction(String modelTag, Processor processor, int actionCode, Object reqData, Object optionData) {
        return RequestUtils.processNetAction(modelTag, this, processor, actionCode, reqData, optionData);
    }

    public final IRequest processNetAction(Processor processor, int actionCode, Object reqData, Object optionData) {
        return RequestUtils.processNetAction(this, processor, actionCode, reqData, optionData);
    }

    public final IRequest processNetAction(Processor processor, int actionCode, Object reqData) {
        return RequestUtils.processNetAction(this, processor, actionCode, reqData);
    }

    /**
     * This overload passes no listener of its own and hands the prepared request to RequestUtils
     * unchanged.
     */
    public final IRequest processNetAction(Processor processor, IRequest request) {
        return RequestUtils.processNetAction(processor, request);
    }

    public final IRequest processLocalAction(Processor processor, int actionCode, Object reqData) {
        return RequestUtils.processLocalAction(this, processor, actionCode, reqData);
    }

    public final IRequest processLocalAction(Processor processor, int actionCode, Object reqData, Object optionData) {
        return RequestUtils.processLocalAction(this, processor, actionCode, reqData, optionData);
    }

    public final IRequest createRequest(String modelTag, int actionCode, Object reqData, Object optionData) {
        return RequestUtils.createRequest(modelTag, this, actionCode, reqData, optionData);
    }

    public final IRequest createRequest(int actionCode, Object reqData, Object optionData) {
        return RequestUtils.createRequest(this, actionCode, reqData, optionData);
    }

    public final IRequest createRequest(int actionCode, Object reqData) {
        return RequestUtils.createRequest(this, actionCode, reqData);
    }

    public final void cancelRequest(String modelTag) {
        RequestUtils.cancelRequest(modelTag);
    }

    // 基类默认的失败处理(如果有需要特殊处理重写此方法)
    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // By default the failure description is handed to show unchecked, so a null description is
        // passed along as well.
        show(response.getResultDesc());
    }

    public boolean isDoubleRequest() {
        return DoubleClickUtils.isMuitClick();
    }

    protected final Drawable findDrawable(int resid) {
        // Ids of 0 or below return null instead of reaching a resource lookup that would fail for
        // an id that does not exist.
        return resid<=0 ? null : ContextCompat.getDrawable(getContext(), resid);
    }

    protected final Drawable findDrawableWithSet(int resid) {
        if (resid<=0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resid);
        if (drawable != null) {
            // The bounds are set to the minimum size, for example 0,0,32,32, because callers like
            // setCompoundDrawables draw nothing for a drawable whose bounds are still empty.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    protected final Drawable findDrawableWithSet(int resid, int width, int height) {
        if (resid<=0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resid);
        if (drawable != null) {
            // The drawable is stretched or shrunk to exactly width by height, whatever its own
            // size.
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    protected final int findColor(int resid) {
        // A missing id gives 0, which is also a valid fully transparent color value.
        return resid<=0 ? 0 : ContextCompat.getColor(getContext(), resid);
    }

    protected final String findString(int resid) {
        return resid<=0 ? null : getResources().getString(resid);
    }

    protected final int findDimension(int resid) {
        // Converts the dimension to whole pixels; for example, 12dp at density 3 gives 36.
        return resid<=0 ? 0 : getResources().getDimensionPixelSize(resid);
    }

    protected void show(CharSequence text) {
        T.show(getContext(), text);
    }

    protected void show(int resId) {
        // A resId of 0 or below reaches show as null.
        show(findString(resId));
    }

}
