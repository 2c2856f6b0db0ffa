/*
 * Image-editing screen reached by route that adapts the framework editor: it applies the inherited
 * status bar styling only when the initializer allows it, uses a translucent bar color, and uses
 * CustomProgressDialog as its loading dialog.
 */
package com.jallatro.base.common.ui;

import android.app.Activity;

import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.CustomProgressDialog;
import com.framework.view.iv.edit.BaseEditImageActivity;
import com.jallatro.base.R;
import com.jallatro.base.SegiInitializer;

@Route(name = "编辑图片", path = "/base/common/activity/edit_image")
public class EditImageActivity extends BaseEditImageActivity {
	
	@Override
	protected void initSystemBarStyle() {
		if (SegiInitializer.isStatusBarSettingEnable()) {
			super.initSystemBarStyle();
		}
	}
	
	/**
	 * Starts the editor for a result with the image path, watermark flag and text to change.
	 */
	public static void navigation(Activity context, String filePath, boolean needWaterMark, String modifyTxt){
		ARouter.getInstance().build("/base/common/activity/edit_image")
				.withString("image_path", filePath)
				.withBoolean("is_add_water", needWaterMark)
				.withString("need_modify_txt", modifyTxt)
				.navigation(context, 30583);
	}
	
	@Override
	protected int getSystemBarColor() {
		return R.color.transparent_half_80;
	}
	
	/**
	 * The current dialog is dismissed first; only the first call builds one, and later calls reuse
	 * it with the new message and cancel flag.
	 */
	@Override
	protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
		dismissLoadingDialog();
		if (mLoadingDialog == null) {
    		mLoadingDialog = new CustomProgressDialog(this, canCloseable, msg);
    	}else {
    		setLoadingDialogMessage(msg);
    		setLoadingDialogCanelable(canCloseable);
    	}
	}
	
	@Override
	protected void setLoadingDialogMessage(CharSequence msg) {
		if(mLoadingDialog != null){
			((CustomProgressDialog)mLoadingDialog).setMessage(msg);
		}
	}
	
	@Override
	protected void setLoadingDialogCanelable(boolean cancelable) {
		if(mLoadingDialog != null){
			mLoadingDialog.setCancelable(cancelable);
		}
	}
}
