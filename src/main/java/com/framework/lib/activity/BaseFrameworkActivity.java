/*
 * An abstract Activity base whose onCreate runs a fixed setup sequence: window feature and
 * orientation, then layout, optional status-bar styling, intent extras, and finally the subclass
 * hooks initViews, initEvents and initDatas in that order. Network and local tasks are handed to
 * RequestUtils, with this activity passed in, and onDestroy cancels whatever is registered under
 * the tag Integer.toString(hashCode()). Subclasses create the loading dialog and store it in
 * mLoadingDialog. The guarded show and dismiss helpers then drive it, and a failed response
 * dismisses it and shows the result description.
 */
package com.framework.lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Window;

import com.framework.immersionbar.ImmersionBar;
import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.T;

public abstract class BaseFrameworkActivity extends Activity implements ResponseListener {

	/**
	 * 加载框正在创建
	 */
	public static final int CREATE_LOADING = -1000;
	/**
	 * 加载框正在展示
	 */
	public static final int SHOW_LOADING = -2000;
	/**
	 * 加载框正在隐藏
	 */
	public static final int HIDE_LOADING = -3000;

	/**
	 * 加载dialog
	 */
	protected Dialog mLoadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws; this is why the call comes first.
		requestWindowFeature(getWindowFeature());
		requestedOrientation();
		// bindLayoutId is called twice, so it must return the same value each time; a value of 0
		// or less skips setContentView, leaving the subclass to supply its views itself.
		if (bindLayoutId() > 0) {
			setContentView(bindLayoutId());
		}

		// Styling runs after the layout is set and before the subclass hooks, so initViews already
		// sees the styled window.
		initSystemBarStyle();
		// getExtras can return null when the intent carries no extras, so initBundles overrides
		// must accept null.
		if (getIntent() != null) {
			initBundles(getIntent().getExtras());
		}
		// The hooks run in a fixed order: views first, then listeners that may use them, then data
		// loading that may update them.
		initViews(savedInstanceState);
		initEvents();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismiss before dropping the reference; nulling first would leave a showing dialog
		// attached to a destroyed window.
		dismissLoadingDialog();
		mLoadingDialog = null;
		// Cancels tasks registered under this instance's hash-code tag, so their results do not
		// arrive after the activity is gone.
		cancelRequest(Integer.toString(hashCode()));
	}

	/**
	 * 初始化intent中的数据
	 *
	 * @param extras
	 */
	protected void initBundles(Bundle extras) {
	}

	protected void initSystemBarStyle() {
		// A return value of 0 means no styling. The method is called twice, so overrides should
		// return a stable value.
		if (getSystemBarColor() != 0) {
			ImmersionBar.with(this)
					.statusBarColor(getSystemBarColor())     //状态栏颜色
					.fitsSystemWindows(true)                 //解决状态栏和布局重叠问题
					.autoDarkModeEnable(true)                //自动改变状态栏字体颜色
					.init();
		}
	}

	/**
	 * 获取列表LayoutManager
	 *
	 * @param layoutType 1 : 竖列，2 : 网格
	 * @return LinearLayoutManager
	 */
	protected LinearLayoutManager initLayoutManager(int layoutType, int layoutSpanCount) {
		// Type 1 gives a vertical list. Type 2 gives a vertical GridLayoutManager, for example (2,
		// 3) gives three columns. Any other type returns the default LinearLayoutManager, which is
		// vertical. The span count is read only for type 2.
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		if (layoutType == 1) {
			mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		} else if (layoutType == 2) {
			mLinearLayoutManager = new GridLayoutManager(this, layoutSpanCount);
			mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		}
		return mLinearLayoutManager;
	}

	/**
	 * 设置窗口的功能，默认为无标题栏
	 *
	 * @return
	 */
	protected int getWindowFeature() {
		// Override and return another Window feature to keep a title bar; the value reaches
		// requestWindowFeature before the layout is set.
		return Window.FEATURE_NO_TITLE;
	}

	/**
	 * 获取头部状态栏颜色，为0时不设置
	 *
	 * @return 状态栏颜色
	 */
	protected int getSystemBarColor() {
		// Subclasses return a non-zero color here to turn on ImmersionBar styling in onCreate.
		return 0;
	}

	/**
	 * 获取布局文件
	 *
	 * @return 布局id
	 */
	protected abstract int bindLayoutId();

	/**
	 * 初始化控件
	 *
	 * @param savedInstanceState
	 */
	protected abstract void initViews(Bundle savedInstanceState);

	/**
	 * 事件的绑定
	 */
	protected abstract void initEvents();

	/**
	 * 获取数据
	 */
	protected abstract void initDatas();

	/**
	 * 设置采用横屏还是竖屏，默认为竖屏
	 */
	protected void requestedOrientation() {
		// Called from onCreate before the layout is set; override it to allow landscape or sensor
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 给与业务逻辑的网络任务接口
	 *
	 * @param processor 监听接口
	 * @param actionId  任务id
	 * @param params    参数
	 * @param type      网络任务类型
	 * @return 任务请求
	 */
	public final IRequest processNetAction(String tag, Processor processor, int actionId,
										   Object params, Object type) {
		// Each overload passes this activity to RequestUtils alongside the processor and action
		// data.
		return RequestUtils.processNetAction(tag, this, processor, actionId, params, type);
	}

	public final IRequest processNetAction(Processor processor, int actionId, Object params,
										   Object type) {
		return RequestUtils.processNetAction(this, processor, actionId, params, type);
	}

	public final IRequest processNetAction(Processor processor, int actionId, Object params) {
		return RequestUtils.processNetAction(this, processor, actionId, params);
	}

	/**
	 * This overload takes an already built request, so the activity is not passed again.
	 */
	public final IRequest processNetAction(Processor processor, IRequest info) {
		return RequestUtils.processNetAction(processor, info);
	}

	/**
	 * 给与业务逻辑的非网络任务接口
	 *
	 * @param processor 监听接口
	 * @param actionId  任务id
	 * @param params    参数
	 * @return 任务请求
	 */
	public final IRequest processLocalAction(Processor processor, int actionId, Object params) {
		return RequestUtils.processLocalAction(this, processor, actionId, params);
	}

	public final IRequest processLocalAction(Processor processor, int actionId, Object params,
											 Object type) {
		return RequestUtils.processLocalAction(this, processor, actionId, params, type);
	}

	/**
	 * 设置net的；或local的；任务信息
	 *
	 * @param actionId
	 * @param params
	 * @param type
	 * @return
	 */
	public final IRequest createRequest(String tag, int actionId, Object params, Object type) {
		// Builds a request without running it; pass it later to processNetAction(Processor,
		// IRequest).
		return RequestUtils.createRequest(tag, this, actionId, params, type);
	}

	public final IRequest createRequest(int actionId, Object params, Object type) {
		return RequestUtils.createRequest(this, actionId, params, type);
	}

	public final IRequest createRequest(int actionId, Object params) {
		return RequestUtils.createRequest(this, actionId, params);
	}

	/**
	 * 移除任务，在listView等控件中可调用，方便有效的移除无用任务
	 *
	 * @param tag
	 */
	public final void cancelRequest(String tag) {
		// onDestroy calls this with the hash-code tag; callers may also cancel their own tags
		// early, for example for rows that scrolled away.
		RequestUtils.cancelRequest(tag);
	}

	@Override
	public void onProcessFailResult(IRequest info, final IResponse response) {
		// The loading dialog is closed before the message shows, so a failure never leaves it
		// spinning; response must not be null.
		dismissLoadingDialog();
		show(response.getResultDesc());
	}

	public boolean isDoubleRequest() {
		return DoubleClickUtils.isMuitClick();
	}

	/**
	 * 通过Resource id获取Drawable
	 *
	 * @param resourceId { @link int}
	 * @return Drawable
	 */
	protected final Drawable findDrawable(int resourceId) {
		// Ids of 0 or less mean "none" and give null without touching resources.
		return resourceId <= 0 ? null : ContextCompat.getDrawable(this, resourceId);
	}

	/**
	 * 设置Drawable边框
	 *
	 * @param resourceId
	 * @return Drawable
	 */
	protected final Drawable findDrawableWithSet(int resourceId) {
		Drawable drawable;
		if (resourceId <= 0) {
			drawable = null;
		} else {
			drawable = ContextCompat.getDrawable(this, resourceId);
			if (drawable != null) {
				// Bounds are set to the drawable's minimum size, because APIs such as
				// setCompoundDrawables draw nothing for a drawable without bounds.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
						.getMinimumHeight());
			}
		}

		return drawable;
	}

	/**
	 * 设置Drawable大小
	 *
	 * @param resourceId
	 * @param width
	 * @param height
	 * @return Drawable
	 */
	protected final Drawable findDrawableWithSet(int resourceId, int width, int height) {
		Drawable drawable;
		if (resourceId <= 0) {
			drawable = null;
		} else {
			drawable = ContextCompat.getDrawable(this, resourceId);
			if (drawable != null) {
				// Width and height are used as given, in pixels, so callers should convert from dp
				// first.
				drawable.setBounds(0, 0, width, height);
			}
		}

		return drawable;
	}

	/**
	 * 获取颜色
	 *
	 * @param resourceId 颜色的Resource id { @link int}
	 * @return 颜色
	 */
	protected final int findColor(int resourceId) {
		// An id of 0 or less returns 0, which is a fully transparent color.
		return resourceId <= 0 ? 0 : ContextCompat.getColor(this, resourceId);
	}

	/**
	 * 获取String值
	 *
	 * @param resourceId String 的 Resource id { @link int}
	 * @return String值
	 */
	protected final String findString(int resourceId) {
		return resourceId <= 0 ? null : getString(resourceId);
	}

	/**
	 * 获取尺寸值
	 *
	 * @param resourceId Dimension 的 Resource id { @link int}
	 * @return Dimension值
	 */
	protected final int findDimension(int resourceId) {
		// getDimensionPixelSize rounds the dimension to whole pixels, keeping at least 1 for a
		// non-zero size.
		return resourceId <= 0 ? 0 : getResources().getDimensionPixelSize(resourceId);
	}

	protected void show(CharSequence plainText) {
		T.show(this, plainText);
	}

	protected void show(int resourceId) {
		// An id of 0 or less passes null text to show.
		show(findString(resourceId));
	}

	/**
	 * 从一个Activity跳转到另一个Activity
	 *
	 * @param targetClass
	 */
	protected final void startActivity(Class<?> targetClass) {
		startActivity(targetClass, null);
	}

	/**
	 * 打开一个新的Activity，可以传 Bundle 参数
	 *
	 * @param targetClass
	 * @param extras
	 */
	protected final void startActivity(Class<?> targetClass, Bundle extras) {
		Intent intent = new Intent();
		// An explicit intent that targets a class in this app.
		intent.setClass(this, targetClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/**
	 * 打开一个新的Activity
	 *
	 * @param action
	 */
	protected final void startActivity(String action) {
		startActivity(action, null);
	}

	/**
	 * 打开一个新的Activity，可以跟 Bundle 参数
	 *
	 * @param action
	 * @param extras
	 */
	protected final void startActivity(String action, Bundle extras) {
		Intent intent = new Intent();
		// An implicit intent, so the system resolves the target from the action.
		intent.setAction(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/**
	 * 启动一个新的 Activity， 可以获取返回结果
	 *
	 * @param action
	 * @param requestCode
	 * @param extras
	 */
	protected final void startActivityForResult(String action, int requestCode, Bundle extras) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (extras != null)
			intent.putExtras(extras);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * 启动一个新的 Activity， 可以获取返回结果
	 *
	 * @param targetClass
	 * @param requestCode
	 * @param extras
	 */
	protected final void startActivityForResult(Class<?> targetClass, int requestCode, Bundle extras) {
		// The two-argument constructor sets the component, just as setClass does in startActivity.
		Intent intent = new Intent(this, targetClass);
		if (extras != null)
			intent.putExtras(extras);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * 创建加载框
	 *
	 * @param isCancelable
	 * @param message
	 */
	protected abstract void createLoadingDialog(boolean isCancelable, CharSequence message);

	/**
	 * 创建加载框
	 *
	 * @param isCancelable
	 * @param messageResourceId
	 */
	protected void createLoadingDialog(boolean isCancelable, int messageResourceId) {
		// An id of 0 or less gives the subclass a null message.
		createLoadingDialog(isCancelable, findString(messageResourceId));
	}

	/**
	 * 设置加载框是否可关闭
	 *
	 * @param isCancelable
	 */
	protected abstract void setLoadingDialogCanelable(boolean isCancelable);

	/**
	 * 修改加载框的提示内容
	 *
	 * @param messageResourceId
	 */
	protected void setLoadingDialogMessage(int messageResourceId) {
		setLoadingDialogMessage(findString(messageResourceId));
	}

	/**
	 * 修改加载框的提示内容
	 *
	 * @param message
	 */
	protected abstract void setLoadingDialogMessage(CharSequence message);

	/**
	 * 显示加载框
	 */
	protected void showLoadingDialog() {
		// Skips the call when no dialog exists, when it is already up, or when the activity is
		// finishing, since showing a dialog on a finishing activity can fail with a bad window
		// token.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 隐藏加载框
	 */
	protected void dismissLoadingDialog() {
		// The showing check also covers a null dialog, so this is safe to call at any time,
		// including from onDestroy.
		if (isLoadingDialogShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 加载框是否正在展示
	 */
	protected boolean isLoadingDialogShowing() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

}
