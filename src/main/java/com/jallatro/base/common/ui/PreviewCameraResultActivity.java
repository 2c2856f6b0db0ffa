/*
 * Full-screen preview of a taken photo where the user either discards it or accepts it. Accepting
 * runs an optional watermark step on the image path and returns that same path under RESULT_PATH
 * to the caller that started it with REQUEST_CODE. The path and watermark flag come from the
 * launch extras read in initDatas.
 */
package com.jallatro.base.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.ImageUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;

@Route(name = "预览拍照结果", path = "/base/common/activity/perview_camera_result")
public class PreviewCameraResultActivity extends BaseActivity implements View.OnClickListener {
	
	public static final int REQUEST_CODE = 0x5555;
	public static final String IS_ADD_WATER = "is_add_water";
	public static final String IMAGE_PATH = "image_path";
	public static final String RESULT_PATH = "result_path";
	
	private ImageView mReusltIv;
	private String mResultPath;
	/**
	 * Defaults to true, matching the default used when reading the extra.
	 */
	private boolean mIsAddWaterMark = true;
	
	public static void navigation(Activity context, String filePath, boolean needWaterMark) {
		ARouter.getInstance().build("/base/common/activity/perview_camera_result")
				.withString(IMAGE_PATH, filePath)
				.withBoolean(IS_ADD_WATER, needWaterMark)
				.navigation(context, REQUEST_CODE);
	}
	
	@Override
    protected int getSystemBarColor() {
    	return Color.TRANSPARENT;
    }
    
    @Override
	protected int bindLayoutId() {
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return R.layout.view_preview_camera_result_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mReusltIv = (ImageView) findViewById(R.id.result_iv);
		// Created here but shown only when the user accepts the photo.
		createLoadingDialog(false, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.submit_tv).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no image path, so the screen closes without setting a result.
		if(bundle == null){
			finish();
		}else {
			mResultPath = bundle.getString(IMAGE_PATH);
			mIsAddWaterMark = bundle.getBoolean(IS_ADD_WATER, true);
			ImageLoaderUtil.load(this, mReusltIv, mResultPath, R.drawable.service_icon_default);
		}
	}
	
	@Override
	public void onClick(View v) {
		//取消
		if(R.id.cancel_tv == v.getId()){
			finish();
		}
		//使用照片
		else if(R.id.submit_tv == v.getId()){
			// The watermark call runs inside this click handler, between showing and dismissing
			// the dialog.
			showLoadingDialog();
			if(mIsAddWaterMark)
				ImageUtils.addWaterRemark(mResultPath, "water_remark_icon.png", findDimension(R.dimen.x18), findColor(R.color.watermark_txt), findColor(R.color.watermark_bg));
			dismissLoadingDialog();
			// Reuses the launching Intent, so the caller gets its original extras back along with
			// RESULT_PATH.
			Intent in = getIntent();
			in.putExtra(RESULT_PATH, mResultPath);
			setResult(RESULT_OK, in);
			finish();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		
	}
}
