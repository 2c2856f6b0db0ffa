package com.framework.lib.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.T;

/**
 * Older ActivityGroup variant of BaseFrameworkActivity. It styles the status bar through BarUtils
 * from a color resource id instead of ImmersionBar.
 */
@Deprecated
public abstract class BaseFrameworkActivityGroup extends ActivityGroup implements
		ResponseListener {

	/**
	 * 加载dialog
	 */
	protected Dialog mLoadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindowFeature());
		// Styling runs before orientation and layout, unlike BaseFrameworkActivity, which styles
		// after setContentView.
		initSystemBarStyle(getSystemBarColor());
		requestedOrientation();
		// A layout id of 0 or below skips setContentView. bindLayoutId is called twice and should
		// be stable.
		if (bindLayoutId() > 0) {
			setContentView(bindLayoutId());
		}
		// getExtras() may be null, so initBundles must accept null.
		if (getIntent() != null) {
			initBundles(getIntent().getExtras());
		}
		// Views first, then events, then data, so later steps can rely on earlier ones.
		initViews(savedInstanceState);
		initEvents();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		// Drops the dialog reference so the destroyed group is not retained through it.
		mLoadingDialog = null;
		// Cancels only requests tagged with this object's hashCode string.
		cancelRequest(Integer.toString(hashCode()));
	}

	/**
	 * 初始化intent中的数据
	 *
	 * @param extras
	 */
	protected void initBundles(Bundle extras) {
	}

	/**
	 * 设置头部状态栏颜色
	 * @param color 状态栏颜色
	 */
	protected void initSystemBarStyle(@ColorRes int color) {
		// color is a resource id; 0 skips styling entirely.
		if (color != 0) {
			try {
				int themeColor = ContextCompat.getColor(this, color);
				boolean isWhite = BarUtils.isWhiteColor(themeColor);
				// On API 22 and below, a white bar is replaced with a translucent dark grey (alpha
				// 20 of 255, about 8%), and dark icons are not requested, since light status bar
				// mode only exists from API 23.
				if (isWhite && Build.VERSION.SDK_INT <= 22) {
					themeColor = Color.argb(20, 50, 50, 50);
					isWhite = false;
				}
				BarUtils.setStatusBarColor(this, themeColor, 0, true);
				BarUtils.setStatusBarLightMode(this, isWhite);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置窗口的功能，默认为无标题栏
	 *
	 * @return
	 */
	protected int getWindowFeature() {
		return Window.FEATURE_NO_TITLE;
	}

	/**
	 * 获取头部状态栏颜色
	 *
	 * @return 状态栏颜色
	 */
	protected int getSystemBarColor() {
		// Must return a color resource id, not a color value, because initSystemBarStyle resolves
		// it with ContextCompat.getColor.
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
		// Override to allow other orientations; the default locks to portrait.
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
		// The tag groups requests so they can be cancelled together through cancelRequest.
		return RequestUtils.processNetAction(tag, this, processor, actionId, params, type);
	}

	public final IRequest processNetAction(Processor processor, int actionId, Object params,
			Object type) {
		return RequestUtils.processNetAction(this, processor, actionId, params, type);
	}

	public final IRequest processNetAction(Processor processor, int actionId, Object params) {
		return RequestUtils.processNetAction(this, processor, actionId, params);
	}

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

	/**
	 * 给与业务逻辑的非网络任务接口
	 *
	 * @param processor 监听接口
	 * @param actionId  任务id
	 * @param params    参数
	 * @param type      方式类型
	 * @return 任务请求
	 */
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
		RequestUtils.cancelRequest(tag);
	}

	@Override
	public void onProcessFailResult(IRequest info, final IResponse response) {
		// Closes the loading dialog before showing the failure text. response must be non-null.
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
		// Ids of 0 or below mean "none" and return null.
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
				// Without bounds the drawable draws nothing in setCompoundDrawables; this uses its
				// minimum size.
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
		// 0 is returned for no resource, which is the same value as transparent.
		return resourceId <= 0 ? 0 : ContextCompat.getColor(this, resourceId);
	}

	/**
	 * 获取String值
	 *
	 * @param resourceId String 的 Resource id { @link int}
	 * @return String值
	 */
	protected final String findString(int resourceId) {
		// Returns null for ids of 0 or below.
		return resourceId <= 0 ? null : getString(resourceId);
	}

	/**
	 * 获取尺寸值
	 *
	 * @param resourceId Dimension 的 Resource id { @link int}
	 * @return Dimension值
	 */
	protected final int findDimension(int resourceId) {
		return resourceId <= 0 ? 0 : getResources().getDimensionPixelSize(resourceId);
	}

	protected void show(CharSequence plainText) {
		T.show(this, plainText);
	}

	protected void show(int resourceId) {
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
		// Needs a dialog made by the subclass first, and skips showing while the activity is
		// finishing.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 隐藏加载框
	 */
	protected void dismissLoadingDialog() {
		// Safe to call repeatedly or with no dialog.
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
