/*
 * Base full-screen popup window whose subclasses supply the layout, background, animation,
 * loading-dialog handling and setup steps. The deepest constructor stores the context, applies
 * initSettings, then inflates the layout from bindLayoutId when it is positive. init is not called
 * there, so a subclass must call it to run initViews, initEvents and initDatas in that order. The
 * loading dialog is created by subclasses, shown only while the popup itself is showing, and
 * dropped on dismiss. Resource helpers return null, zero or transparent for ids of zero or below
 * instead of looking them up.
 */
package com.framework.lib.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.framework.lib.util.BarUtils;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.WindowDispaly;

/**
 * 基础的popupwindow
 */
@Deprecated
public abstract class BaseFrameworkPopupWindow extends PopupWindow {
	/**
	 * Created by the subclass's createLoadingDialog; null means there is no dialog, and every show
	 * or dismiss helper here checks for it.
	 */
	protected Dialog mLoadingDialog;
	
	protected Context mContext;
	
	public BaseFrameworkPopupWindow(Context context) {
        this(context, null);
    }

    public BaseFrameworkPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFrameworkPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseFrameworkPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
		// This runs inside the super constructor, so subclass overrides of getBackgroundColor and
		// getAnimationStyle are called before the subclass's own fields are initialized.
		initSettings();
		if (bindLayoutId() > 0) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root drops the layout root's own layout parameters; the size
			// comes from initSettings instead.
			final View view = inflater.inflate(bindLayoutId(), null);
			setContentView(view);
		}
    }
	
	protected void init() {
		initViews();
		initEvents();
		initDatas();
	}
	
	/**
	 * 绑定布局id
	 */
	protected abstract int bindLayoutId();
	
	@Override
	public void dismiss() {
		super.dismiss();
		dismissLoadingDialog();
		// After this, showLoadingDialog does nothing until a new dialog is created.
		mLoadingDialog = null;
	}
	
	protected  void initSettings() {
	    if (getAnimationStyle() != 0) {
	        setAnimationStyle(getAnimationStyle());
        }
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = null;
	    // A color of zero means none was chosen, which gives a fully transparent background.
	    if (getBackgroundColor() != 0) {
	        dw = new ColorDrawable(getBackgroundColor());
        } else {
            dw = new ColorDrawable(0);
        }
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}
	
	public abstract int getBackgroundColor();
	
	@Override
	public abstract int getAnimationStyle();
	
	@SuppressWarnings("unchecked")
	public final <T extends View> T findViewById(int viewId) {
		// Returns null when no content view is set; T is unchecked, so a wrong type fails with
		// ClassCastException at the caller's assignment.
		return getContentView() != null ? (T) getContentView().findViewById(viewId) : null;
	}
	
	public boolean isDoubleRequest() {
		return DoubleClickUtils.isMuitClick();
	}
	
	/**
	 * 初始化相应的view
	 */
	protected abstract void initViews();

	/**
	 * 初始化相应的事件
	 */
	protected abstract void initEvents();

	/**
	 * 初始化相应的数据
	 */
	protected abstract void initDatas();
	
	
	/**
	 * 获取drawable
	 * 
	 * @param drawId
	 */
	protected final Drawable findDrawable(int drawId) {
		return drawId <= 0 ? null : ContextCompat.getDrawable(mContext, drawId);
	}
	
	/**
	 * 获取drawable(附带设置档次rec)
	 * 
	 * @param drawId
	 */
	protected final Drawable findDrawableWithSet(int drawId) {
		Drawable target = null;
		if (drawId <= 0) {
			target = null;
		} else {
			target = ContextCompat.getDrawable(getContext(), drawId);
			if (target != null) {
				// Drawables passed to setCompoundDrawables need bounds; here the bounds match the
				// drawable's minimum size.
				target.setBounds(0, 0, target.getMinimumWidth(), target.getMinimumHeight());
			}
		}
		return target;
	}
	
	/**
	 * 获取drawable
	 * 
	 * @param drawId
	 * @param width
	 * @param height
	 */
	protected final Drawable findDrawableWithSet(int drawId, int width, int height) {
		Drawable target = null;
		if (drawId <= 0) {
			target = null;
		} else {
			target = ContextCompat.getDrawable(getContext(), drawId);
			if (target != null) {
				target.setBounds(0, 0, width, height);
			}
		}
		return target;
	}
	
	/**
	 * 获取颜色
	 * 
	 * @param id
	 */
	@ColorInt
	protected final int findColor(@ColorRes int id) {
		return id <= 0 ? Color.TRANSPARENT : ContextCompat.getColor(mContext, id);
	}
	
	/**
	 * 获取字符串
	 */
	protected final String findString(int id) {
		return id <= 0 ? null : mContext.getResources().getString(id);
	}
	
	/**
	 * 获取像素
	 */
	protected final int findDimension(int dimension) {
		return dimension <= 0 ? 0 : mContext.getResources().getDimensionPixelSize(dimension);
	}
	
	/**
	 * 显示toast
	 * 
	 */
	protected void show(CharSequence desc) {
		com.framework.lib.util.T.show(mContext, desc);
	}
	
	/**
	 * 显示toast
	 * 
	 * @param id
	 */
	protected void show(int id) {
		// An id of zero or less passes a null message to show(CharSequence).
		show(findString(id));
	}
	
	
	/**
	 * 创建等待对话框
	 * 
	 */
	protected abstract void createLoadingDialog(boolean cancelable, CharSequence message);
	
	/**
	 * 创建等待对话框
	 * 
	 */
	protected void createLoadingDialog(boolean cancelable, int msgId) {
		createLoadingDialog(cancelable, findString(msgId));
	}
	
	/**
	 * 设置loading是否可以被取消
	 * 
	 * @param canelable
	 */
	protected abstract void setLoadingDialogCanelable(boolean canelable);
	
	/**
	 * 设置等待框的描述
	 * 
	 * @param message
	 */
	protected abstract void setLoadingDialogMessage(CharSequence message);
	
	/**
	 * 设置等待框的描述
	 * 
	 * @param msg
	 */
	protected void setLoadingDialogMessage(int msg) {
		setLoadingDialogMessage(findString(msg));
	}
	
	/**
	 * 显示等待框
	 */
	protected void showLoadingDialog() {
		// Needs a dialog that has been created and is hidden while this popup is showing;
		// otherwise the call is ignored.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing() && isShowing()) {
			mLoadingDialog.show();
		}
	}
	
	/**
	 * 取消等待框
	 */
	protected void dismissLoadingDialog() {
		if (isLoadingDialogShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * 判断是否正在展示等待框
	 */
	protected boolean isLoadingDialogShowing() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
		
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * 适配API24及以上 showAsDropDown弹窗高度无法填充屏幕
	 * @param popupWindow
	 * @param anchor
	 * @param yOff
	 */
	public static void adapterApiV24ForShowAsDropDown(PopupWindow popupWindow, View anchor, int yOff){
		// With a null window or anchor, the method returns without showing anything.
		if (popupWindow == null || anchor == null){
			return;
		}
		if (Build.VERSION.SDK_INT >= 24){
			Rect visibleFrame = new Rect();
			anchor.getGlobalVisibleRect(visibleFrame);
			// Height runs from the anchor's visible bottom to the screen bottom, plus the offset's
			// magnitude: screen 1920, anchor bottom 300 and yOff -20 give 1920 - 300 + 20 = 1640.
			int height;
			// The window's content view must be set, since its context drives the nav-bar check.
			if (BarUtils.isNavBarVisible(popupWindow.getContentView().getContext())) {
				// 有虚拟按键
				height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom + Math.abs(yOff);
			} else {
				// 没有虚拟按键,
				height = WindowDispaly.getHeight() - visibleFrame.bottom + Math.abs(yOff);
			}
			// 设置popupWindow实际高度.
			popupWindow.setHeight(height);
		}
		// Below API 24 the window keeps its current height; the drop-down always uses an x offset
		// of 0.
		popupWindow.showAsDropDown(anchor, 0, yOff);
	}
}
