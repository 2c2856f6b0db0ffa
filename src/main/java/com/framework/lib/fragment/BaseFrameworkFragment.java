/*
 * A base fragment that inflates its layout once, runs the subclass setup hooks, and calls
 * visibleToRefreshData when the fragment becomes visible, whether it sits in a ViewPager (through
 * setUserVisibleHint) or is shown with hide and show. Setup runs in onCreateView in the order
 * initBundles, initViews, initEvents, initDatas. The first refresh comes later, from onStart,
 * which is also where the view counts as created. A loading dialog is kept locally in
 * mLoadingDialog, or driven in the host activity through a FragmentMessageListener captured in
 * onAttach. The resource, intent, toast and request helpers wrap Android and RequestUtils calls,
 * passing this fragment as the response listener, and onDestroyView dismisses the dialog and
 * cancels requests by this object's hash code.
 */
package com.framework.lib.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.framework.lib.activity.BaseFrameworkFragmentActivity;
import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.DoubleClickUtils;

import java.util.List;

public abstract class BaseFrameworkFragment extends Fragment implements ResponseListener {

    /*-------------------------------- 加载显示弹出框 ↓ ---------------------------------*/
    protected Dialog mLoadingDialog;

    /**
     * The show, dismiss and showing checks below act only on mLoadingDialog, so an implementation
     * affects them only if it assigns that field.
     */
    protected abstract void createLoadingDialog(boolean canelable, CharSequence msg);

    /**
     * 设置加载框弹出时是否可取消
     */
    protected abstract void setLoadingDialogCanelable(boolean canelable);

    /**
     * 设置加载框的显示信息
     */
    protected abstract void setLoadingDialogMessage(CharSequence msg);

    /***********
     * 供子类调用加载弹窗的方法 *
     ************/
    protected void createLoadingDialog(boolean canelable, int msg) {
        // findString returns null when the fragment is not added or msg is not positive, so the
        // abstract overload then receives a null message.
        createLoadingDialog(canelable, findString(msg));
    }

    protected void setLoadingDialogMessage(int msg) {
        setLoadingDialogMessage(findString(msg));
    }

    /**
     * 显示加载框
     */
    protected void showLoadingDialog() {
        // Shows only when a dialog exists, is not already up, and the fragment is neither being
        // removed nor detached; otherwise the call is ignored, so two calls in a row show it once.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isRemoving() && !isDetached()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    protected void dismissLoadingDialog() {
        // A null or hidden dialog makes this a no-op, which lets onDestroyView and
        // onProcessFailResult call it without checking first.
        if (isLoadingDialogShowing())
            mLoadingDialog.dismiss();
    }

    protected boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }
    /*-------------------------------- 加载显示弹出框 ↑ ---------------------------------*/


    /*-------------------------------- 通过Activity加载显示弹出框 ↓ ---------------------------------*/
    protected void createLoadingDialogByAct(boolean canelable, String msg) {
        // Every ...ByAct method does nothing when the host did not implement
        // FragmentMessageListener. The text travels in the tag slot and the cancelable flag, boxed
        // as Boolean, travels in the object slot.
        if (null != mFragmentMessageListener) {
            // -1000: 创建loading弹框
            mFragmentMessageListener.handleFragmentMessage(msg, BaseFrameworkFragmentActivity.CREATE_LOADING, canelable);
        }
    }

    protected void createLoadingDialogByAct(boolean canelable, int msg) {
        // Resolves msg through findString first, so the activity may receive a null text.
        if (null != mFragmentMessageListener) {
            // -1000: 创建loading弹框
            mFragmentMessageListener.handleFragmentMessage(findString(msg), BaseFrameworkFragmentActivity.CREATE_LOADING, canelable);
        }
    }

    /**
     * 显示加载框
     */
    protected void showLoadingDialogByAct() {
        // Show and hide carry no text or object; only the code tells them apart.
        if (null != mFragmentMessageListener) {
            // -2000: 显示loading弹框
            mFragmentMessageListener.handleFragmentMessage(null, BaseFrameworkFragmentActivity.SHOW_LOADING, null);
        }
    }

    /**
     * 关闭加载框
     */
    protected void dismissLoadingDialogByAct() {
        if (null != mFragmentMessageListener) {
            // -3000: 关闭loading弹框
            mFragmentMessageListener.handleFragmentMessage(null, BaseFrameworkFragmentActivity.HIDE_LOADING, null);
        }
    }
    /*-------------------------------- 通过Activity加载显示弹出框 ↑ ---------------------------------*/


    /*-------------------------------- Activity 与 Fragment 通信 ↓ ---------------------------------*/
    private FragmentMessageListener mFragmentMessageListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only from a host that implements FragmentMessageListener;
        // otherwise it stays null and every activity-message helper is a no-op.
        if (context instanceof FragmentMessageListener) {
            mFragmentMessageListener = (FragmentMessageListener) context;
        }
    }

    /*--------用来给Activity 发送Message消息--------*/
    protected void sendMessageToActivity(String object, int msgWhat, Object obj) {
        // This overload lets the caller choose the tag string; the two below send getTag(), which
        // is null for a fragment added without a tag.
        if (null != mFragmentMessageListener) {
            mFragmentMessageListener.handleFragmentMessage(object, msgWhat, obj);
        }
    }

    protected void sendMessageToActivity(int msgWhat, Object obj) {
        if (null != mFragmentMessageListener) {
            mFragmentMessageListener.handleFragmentMessage(getTag(), msgWhat, obj);
        }
    }

    protected void sendMessageToActivity(int msgWhat) {
        if (null != mFragmentMessageListener) {
            mFragmentMessageListener.handleFragmentMessage(getTag(), msgWhat, null);
        }
    }
    /*-------------------------------- Activity 与 Fragment 通信 ↑ ---------------------------------*/




    /*-------------------------------- fragment生命周期 ↓ ---------------------------------*/

    private boolean mIsBeIncludeInViewPager = false;//是否添加到viewpager中

    /**
     * Holds the latest setUserVisibleHint value; it is false until that call, so outside a
     * ViewPager it stays false and onStart does not read it.
     */
    private boolean mIsFragmentVisible;// 可见,默认不可见 ,前提条件是需要添加到viewPager中

    /**
     * Cleared after the first refresh triggered by onStart or by a visible setUserVisibleHint;
     * onHiddenChanged refreshes regardless of it.
     */
    private boolean mIsFirstVisible = true;// 是否第一次可见,默认true,首次刷新数据后置为false

    /**
     * Set in onStart, not in onCreateView, and never reset, so after the first start
     * setUserVisibleHint refreshes at once on every switch to visible.
     */
    private boolean mIsViewCreated;//view是否初始化完成

    public boolean isViewCreated() {
        return mIsViewCreated;
    }

    public boolean isFirstVisible() {
        return mIsFirstVisible;
    }

    public boolean isFragmentVisible() {
        return mIsFragmentVisible;
    }

    /**
     * FragmentPagerAdapter中调用
     *
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Setting the pager flag here switches onStart to its pager branch. Example: a tab hinted
        // visible before its view exists only records the flag, and its first onStart then
        // refreshes. Once the fragment has started, every later hint of true refreshes again, not
        // only the first.
        super.setUserVisibleHint(isVisibleToUser);
        mIsBeIncludeInViewPager = true;
        mIsFragmentVisible = isVisibleToUser;
        if (isVisibleToUser && mIsViewCreated) {
            visibleToRefreshData();
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
            }
        }
    }

    /**
     * FragmentTransaction 中调用 hide和show方法时被调用
     *
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on every switch from hidden to shown, independent of mIsFirstVisible.
        if (!hidden) {//显示
            visibleToRefreshData();
        }
    }


    /**
     * Kept across onDestroyView, so when the view is rebuilt the same instance is returned and the
     * init hooks are not run again.
     */
    private View mView;//初始的view


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when no view is cached. If bindLayoutId() returns zero or less, nothing
        // is inflated, mView stays null, and the four init hooks run again on every onCreateView
        // call.
        if (mView == null) {
            if (bindLayoutId() > 0) {
                // Inflates with the activity's inflater rather than the one passed in;
                // attachToRoot is false so that the container adds the view itself.
                mView = LayoutInflater.from(getActivity()).inflate(bindLayoutId(), container, false);
            }
            // initBundles runs before initViews, so arguments parsed there are available during
            // view setup.
            initBundles(getArguments());
            initViews(savedInstanceState);
            initEvents();
            initDatas();
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view counts as created only here, after the init hooks, so setUserVisibleHint defers
        // its refresh until the fragment has started.
        mIsViewCreated = true;
        // Inside a pager, the first refresh waits until this page is the visible one; elsewhere
        // the first start always refreshes. Example: pager page 2 starting while page 1 is shown
        // does nothing here and refreshes later through setUserVisibleHint(true).
        if (mIsBeIncludeInViewPager) {
            if (mIsFragmentVisible && mIsFirstVisible) {
                visibleToRefreshData();
                mIsFirstVisible = false;
            }
        } else {
            if (mIsFirstVisible) {
                visibleToRefreshData();
                mIsFirstVisible = false;
            }
        }
    }

    /*当Fragment可见时调用,用于刷新数据*/
    protected abstract void visibleToRefreshData();


    /**
     *
     * 接受从Activity传过来的参数
     */
    protected void initBundles(Bundle arguments) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dropped with the view, and initViews is skipped while mView is cached, so
        // showLoadingDialog stays a no-op until a subclass creates a new dialog.
        dismissLoadingDialog();
        mLoadingDialog = null;// loading框
        // Cancels through RequestUtils with this object's hash code in decimal as the tag; for
        // example, hashCode 0x1a2b gives "6699".
        cancelRequest(Integer.toString(this.hashCode()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cached view may still sit in a container. Removing it from its parent and dropping
        // the reference means a later onCreateView inflates a fresh view.
        if (mView != null) {
            ViewParent parent = mView.getParent();

            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(mView);
            }

            mView = null;
        }
    }
    /*-------------------------------- fragment生命周期 ↑ ---------------------------------*/


    /*-------------------------------- findViewById findXXX方法 ↓ ---------------------------------*/
    public final <T extends View> T findViewById(int resId) {
        // Searches only the cached root view and returns null before inflation or after onDestroy;
        // the cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        return mView != null ? (T) mView.findViewById(resId) : null;

    }

    protected final Drawable findDrawable(int resId) {
        Drawable drawable = null;
        // Returns null while detached or for ids of zero or less, so callers must check for null.
        if (isAdded() && resId > 0) {
            drawable = ContextCompat.getDrawable(getActivity(), resId);
        }
        return drawable;
    }

    protected final Drawable findDrawableWithSet(int resId) {
        Drawable drawable = null;
        if (isAdded() && resId > 0) {
            drawable = ContextCompat.getDrawable(getActivity(), resId);
            if (drawable != null) {
                // Bounds are set to the minimum size because TextView.setCompoundDrawables draws
                // with the bounds the drawable already has.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
        }
        return drawable;
    }

    protected final Drawable findDrawableWithSet(int resId, int drawableWidth, int drawableHeigh) {
        Drawable drawable = null;
        if (isAdded() && resId > 0) {
            drawable = ContextCompat.getDrawable(getActivity(), resId);
            if (drawable != null) {
                // Uses a size the caller chooses; for example, (24, 24) draws the drawable in a
                // 24×24 pixel box whatever its own size.
                drawable.setBounds(0, 0, drawableWidth, drawableHeigh);
            }
        }
        return drawable;
    }

    protected final int findColor(int resId) {
        // Returns 0, which is fully transparent, when detached or when the id is not positive.
        return isAdded() && resId > 0 ? ContextCompat.getColor(getActivity(), resId) : 0;
    }

    protected final String findString(int resId) {
        return isAdded() && resId > 0 ? getActivity().getResources().getString(resId) : null;
    }

    protected final int findDimension(int resId) {
        // getDimensionPixelSize rounds to whole pixels, so 10.5 px becomes 11; it returns 0 when
        // detached.
        return isAdded() && resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    protected final void startActivity(Class<?> cl, Bundle bundle) {
        // Only the class-based starters check isAdded; the action-based ones below call straight
        // through.
        if (isAdded()) {
            Intent intent;
            intent = new Intent();
            intent.setClass(getActivity(), cl);

            if (bundle != null)
                intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected final void startActivity(Class<?> cl) {
        startActivity(cl, null);
    }

    protected final void startActivity(String Action, Bundle bundle) {
        Intent intent;
        intent = new Intent();
        intent.setAction(Action);

        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    protected final void startActivity(String Action) {
        startActivity(Action, null);
    }

    protected final void startActivityForResult(String Action, int requesCode,
                                                Bundle bundle) {
        Intent intent;
        intent = new Intent();
        intent.setAction(Action);

        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requesCode);
    }

    protected final void startActivityForResult(Class<?> cl, int requesCode,
                                                Bundle bundle) {
        if (isAdded()) {
            Intent intent = null;
            intent = new Intent(getActivity(), cl);

            if (bundle != null)
                intent.putExtras(bundle);
            startActivityForResult(intent, requesCode);
        }
    }

    /**
     * 显示提示信息
     *
     */
    protected void show(CharSequence cs) {
        if (isAdded()) {
            com.framework.lib.util.T.show(getActivity(), cs);
        }
    }

    protected void show(int resid) {
        show(findString(resid));
    }

    /**
     * 当前页面存储的子Fragment
     *
     */
    public List<Fragment> getChildFragments() {
        // Lists the fragments of this fragment's child FragmentManager, not those of the host
        // activity.
        return getChildFragmentManager().getFragments();
    }

    /*-------------------------------- findViewById findXXX方法 ↑ ---------------------------------*/




    /*-------------------------------- 请求网络相关的方法 ↓ --------------------------------*/

    public final IRequest processNetAction(String tag, Processor processor, int processFlag, Object key, Object obj2) {
        // Every request helper passes this fragment as the ResponseListener, so responses come
        // back through its listener methods, such as onProcessFailResult below.
        return RequestUtils.processNetAction(tag, this, processor, processFlag, key, obj2);
    }

    public final IRequest processNetAction(Processor processor, int processFlag, Object key, Object obj2) {
        return RequestUtils.processNetAction(this, processor, processFlag, key, obj2);
    }

    public final IRequest processNetAction(Processor processor, int processFlag, Object key) {
        return RequestUtils.processNetAction(this, processor, processFlag, key);
    }

    public final IRequest processNetAction(Processor processor, IRequest request) {
        // This overload passes no listener; the prepared request, for example one from
        // createRequest, carries whatever it was created with.
        return RequestUtils.processNetAction(processor, request);
    }

    public final IRequest processLocalAction(Processor processor, int processFlag, Object key) {
        return RequestUtils.processLocalAction(this, processor, processFlag, key);
    }

    public final IRequest processLocalAction(Processor processor, int processFlag, Object key, Object obj2) {
        return RequestUtils.processLocalAction(this, processor, processFlag, key, obj2);
    }

    public final IRequest createRequest(String tag, int processFlag, Object key, Object obj2) {
        return RequestUtils.createRequest(tag, this, processFlag, key, obj2);
    }

    public final IRequest createRequest(int processFlag, Object key, Object obj2) {
        return RequestUtils.createRequest(this, processFlag, key, obj2);
    }

    public final IRequest createRequest(int processFlag, Object key) {
        return RequestUtils.createRequest(this, processFlag, key);
    }

    public final void cancelRequest(String tag) {
        RequestUtils.cancelRequest(tag);
    }

    /*--------------------------请求网络的公共回调方法接口----------------------------*/

    @Override
    public void onProcessFailResult(IRequest request, IResponse data) {
        // Hides only the local dialog, not one shown through the activity, then toasts the
        // response's description; an override loses this unless it calls super.
        dismissLoadingDialog();
        show(data.getResultDesc());
    }

    public boolean isDoubleRequest() {
        // Returns DoubleClickUtils.isMuitClick() unchanged and keeps no state of its own.
        return DoubleClickUtils.isMuitClick();
    }
    /*-------------------------------- 请求网络相关的方法 ↑ --------------------------------*/


    protected abstract int bindLayoutId();

    /**
     * Called from onCreateView after inflation, so findViewById already works here.
     */
    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initEvents();

    /**
     * The last init hook; it runs before onStart's first visibleToRefreshData.
     */
    protected abstract void initDatas();

}
