/*
 * Collects a purchase request (goods name, brand, model, quantity, optional description and photos
 * shown in six image slots) and submits it in two network steps. Photos picked through the picture
 * popup arrive in onActivityResult, which stores their local paths at the slot chosen by mIndex
 * and redraws the slots. On submit, submitData first uploads the local photos when no uploaded
 * path is held. onProcessSuccessResult then keeps the returned path string and calls submitData
 * again to send the request itself. Any new photo clears the uploaded path, so the next submit
 * uploads again.
 */
package com.jallatro.order.module.warehouse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.ui.CameraActivity;
import com.jallatro.base.common.ui.SelectMorePhotoActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//申请采购(弃用)
@Deprecated
public class ApplyPurchaseActivity extends BaseActivity implements View.OnClickListener {

    //名称
    private EditText mName;
    //品牌
    private EditText mBrand;
    //型号
    private EditText mModel;
    //数量
    private EditText mNums;
    //说明
    private EditText mDesc;

    /**
     * Slot n shows the n-th local path, and the slot right after the last photo shows the upload
     * placeholder so it can be tapped to add one.
     */
    private ImageView mImg1;
    private ImageView mImg2;
    private ImageView mImg3;
    private ImageView mImg4;
    private ImageView mImg5;
    private ImageView mImg6;
    //本地图片地址
    private List<String> mLocalImgPaths;
    //网络图片地址
    private String mNetImgPaths;
    //选择图片
    private SelectPicTypePopupWindow mSelectPicPopupWindow;
    /**
     * Index 0 to 5 of the last tapped slot. onActivityResult uses it to choose which list position
     * a new photo replaces or fills.
     */
    private int mIndex = 0;


    @Override
    protected int bindLayoutId() {
        return R.layout.apply_purchase_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) (findViewById(R.id.title))).setText(R.string.apply_purchase);

        mName = (EditText) findViewById(R.id.name);
        mBrand = (EditText) findViewById(R.id.brand_tv);
        mModel = (EditText) findViewById(R.id.model_tv);
        mNums = (EditText) findViewById(R.id.nums);
        mDesc = (EditText) findViewById(R.id.desc);

        mImg1 = (ImageView) findViewById(R.id.img1);
        mImg2 = (ImageView) findViewById(R.id.img2);
        mImg3 = (ImageView) findViewById(R.id.img3);
        mImg4 = (ImageView) findViewById(R.id.img4);
        mImg5 = (ImageView) findViewById(R.id.img5);
        mImg6 = (ImageView) findViewById(R.id.img6);


        createLoadingDialog(false, R.string.submiting);//提交信息中
        mSelectPicPopupWindow = new SelectPicTypePopupWindow(ApplyPurchaseActivity.this, new OnSelectPicTypeListener() {
            @Override
            public void camera() {
                CameraActivity.navigation(ApplyPurchaseActivity.this, false, true);
            }

            @Override
            public void album() {
                SelectMorePhotoActivity.navigation(ApplyPurchaseActivity.this, 6, false, true);
            }

            @Override
            public void file() {

            }
        });
        // The popup opens as soon as the screen does, before any slot is tapped. mIndex is still 0
        // then, so a first photo lands in slot one.
        mSelectPicPopupWindow.show();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);

        findViewById(R.id.submit).setOnClickListener(this);

        mImg1.setOnClickListener(this);
        mImg2.setOnClickListener(this);
        mImg3.setOnClickListener(this);
        mImg4.setOnClickListener(this);
        mImg5.setOnClickListener(this);
        mImg6.setOnClickListener(this);

    }

    @Override
    protected void initDatas() {
        // The path list is created here rather than at declaration, and both submitData and
        // onActivityResult read it afterwards.
        mLocalImgPaths = new ArrayList<>();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.img1) {
            mIndex = 0;
            mSelectPicPopupWindow.show();
        } else if (id == R.id.img2) {
            mIndex = 1;
            mSelectPicPopupWindow.show();
        } else if (id == R.id.img3) {
            mIndex = 2;
            mSelectPicPopupWindow.show();
        } else if (id == R.id.img4) {
            mIndex = 3;
            mSelectPicPopupWindow.show();
        } else if (id == R.id.img5) {
            mIndex = 4;
            mSelectPicPopupWindow.show();
        } else if (id == R.id.img6) {
            mIndex = 5;
            mSelectPicPopupWindow.show();
        } else if (id == R.id.submit) { //提交采购申请
            new JallatroAlertDialog.Builder(this)
                    .title(R.string.tips)
                    .content("是否提交采购申请")
                    .lbtn(R.string.cancel)
                    .rbtn(R.string.ok)
                    .listener(new OnDailogListener() {
                        @Override
                        public void onPositiveButton() {
                            // submitData runs only when the base class's isDoubleRequest check
                            // returns false.
                            if (!isDoubleRequest()) {
                                submitData();
                            }
                        }

                        @Override
                        public void onNegativeButton() {

                        }
                    }).build().show();
        }
    }


    /**
     * Checks the four required fields in the order name, brand, model, quantity and shows the tip
     * for the first empty one; the description may be empty. The method is entered twice when
     * photos exist. The first call starts the upload, and the second, made from
     * onProcessSuccessResult once mNetImgPaths is set, re-reads the fields and sends the request.
     * Example: two photos and no upload yet take the upload branch; with mNetImgPaths filled the
     * JSON request is built.
     */
    private void submitData() {
        String name = mName.getText().toString();
        String brand = mBrand.getText().toString();
        String model = mModel.getText().toString();
        String nums = mNums.getText().toString();

        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(brand)) {
                if (!TextUtils.isEmpty(model)) {
                    if (!TextUtils.isEmpty(nums)) {
                        showLoadingDialog();
                        //上传图片
                        if (mLocalImgPaths.size() > 0 && TextUtils.isEmpty(mNetImgPaths)) {
                            processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE, mLocalImgPaths);
                        } else {
                            HashMap<String, String> requestData = new HashMap<>();
                            JSONObject requestJson = new JSONObject();
                            try {
                                requestJson.put("goodsName", name);
                                requestJson.put("goodsBrand", brand);
                                requestJson.put("goodsModel", model);
                                requestJson.put("purchaseAmount", nums);
                                requestJson.put("purchaseDesc", mDesc.getText().toString());
                                // With no photos, picPaths is still sent, as an empty string.
                                requestJson.put("picPaths", (TextUtils.isEmpty(mNetImgPaths) ? "" : mNetImgPaths));
                                requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
                                requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                                // code picks the server operation, and all fields travel as one
                                // JSON string under the requestJson key.
                                requestJson.put("code", "uploadGoodPurchaseInfo");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            requestData.put("requestJson", requestJson.toString());
                            //申请采购
                            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.APPLY_PURCHASE, requestData);
                        }


                    } else {
                        show(R.string.materiel_num_tip);
                    }
                } else {
                    show(R.string.materiel_model_tip);
                }
            } else {
                show(R.string.materiel_brand_tip);
            }
        } else {
            show(R.string.materiel_name_tip);
        }
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // A result code of 0 means success. Any other code shows the server message and leaves the
        // screen open.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE) {
                // If the upload returns no data, nothing further happens: the loading dialog is
                // already dismissed and no request is sent.
                if (response.getResultData() != null) {
                    // The upload result is one String that is sent as picPaths. Because
                    // mNetImgPaths is now non-empty, the repeated submitData call builds the
                    // purchase request instead of uploading again.
                    mNetImgPaths = (String) response.getResultData();
                    submitData();
                }
            } else if (request.getActionId() == WarehouseSetting.APPLY_PURCHASE) {
                // After a successful application the server message is shown and the screen
                // closes.
                show(response.getResultDesc());
                finish();
            }

        } else {
            show(response.getResultDesc());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A new photo clears the uploaded path, so the next submit uploads the current list
            // again instead of reusing an older upload.
            mNetImgPaths = "";
            //相册选图
            if (5702 == requestCode) {
                List<String> path = data.getStringArrayListExtra("select_iv_list");
                // A single album photo replaces or fills the tapped slot. Example: with paths [a,
                // b] and mIndex 1, b is removed and the new photo is inserted at position 1.
                if (path.size() == 1) {
                    if (mLocalImgPaths.size() > mIndex) {
                        mLocalImgPaths.remove(mIndex);
                    }
                    mLocalImgPaths.add(mIndex, path.get(0));
                } else {
                    // Several album photos are appended when the total stays within six; otherwise
                    // they replace the whole list. Example: 2 held plus 3 picked gives 5 paths,
                    // while 4 held plus 3 picked leaves only the 3 picked.
                    if (path.size() + mLocalImgPaths.size() <= 6) {
                        mLocalImgPaths.addAll(path);
                    } else {
                        mLocalImgPaths.clear();
                        mLocalImgPaths.addAll(path);
                    }
                }
            //拍照
            } else if (CameraActivity.CAMERA_CODE == requestCode) {
                String path = data.getExtras().getString("IMAGE_PATH");
                // A camera photo replaces the tapped slot if that slot holds a path, or is
                // appended when the tapped slot is the first empty one. Example: with two paths,
                // mIndex 2 appends, but mIndex 4 matches neither case and the photo is not stored.
                if (mLocalImgPaths.size() > mIndex) {
                    mLocalImgPaths.remove(mIndex);
                    mLocalImgPaths.add(mIndex, path);
                } else if (mLocalImgPaths.size() == mIndex) {
                    mLocalImgPaths.add(path);
                }
            }
            // Every result redraws the slots from the list. Each filled slot gets its rounded
            // image and the next slot shows the placeholder, while slots after that are hidden.
            // Example with three paths: img1 to img3 show photos, img4 shows the placeholder, and
            // img5 and img6 are gone.
            if (mLocalImgPaths != null) {

                if (mLocalImgPaths.size() > 0) {
                    ImageLoaderUtil.loadRound(this, mImg1, mLocalImgPaths.get(0), R.drawable.img_upload_img, 10);
                    // mImg2 is only ever made visible here and is never hidden, so with one photo
                    // it stays as the placeholder.
                    mImg2.setVisibility(View.VISIBLE);
                    mImg2.setImageResource(R.drawable.img_upload_img);

                }

                if (mLocalImgPaths.size() > 1) {
                    ImageLoaderUtil.loadRound(this, mImg2, mLocalImgPaths.get(1), R.drawable.img_upload_img, 10);
                    mImg3.setVisibility(View.VISIBLE);
                    mImg3.setImageResource(R.drawable.img_upload_img);
                } else {
                    mImg3.setVisibility(View.GONE);
                }

                if (mLocalImgPaths.size() > 2) {
                    ImageLoaderUtil.loadRound(this, mImg3, mLocalImgPaths.get(2), R.drawable.img_upload_img, 10);
                    mImg4.setVisibility(View.VISIBLE);
                    mImg4.setImageResource(R.drawable.img_upload_img);
                } else {
                    mImg4.setVisibility(View.GONE);
                }

                if (mLocalImgPaths.size() > 3) {
                    ImageLoaderUtil.loadRound(this, mImg4, mLocalImgPaths.get(3), R.drawable.img_upload_img, 10);
                    mImg5.setVisibility(View.VISIBLE);
                    mImg5.setImageResource(R.drawable.img_upload_img);
                } else {
                    mImg5.setVisibility(View.GONE);
                }

                if (mLocalImgPaths.size() > 4) {
                    ImageLoaderUtil.loadRound(this, mImg5, mLocalImgPaths.get(4), R.drawable.img_upload_img, 10);
                    mImg6.setVisibility(View.VISIBLE);
                    mImg6.setImageResource(R.drawable.img_upload_img);
                } else {
                    mImg6.setVisibility(View.GONE);
                }

                // The sixth slot has no following slot to reveal, so it only loads its image.
                if (mLocalImgPaths.size() > 5) {
                    ImageLoaderUtil.loadRound(this, mImg6, mLocalImgPaths.get(5), R.drawable.img_upload_img, 10);
                }
            }
        }
    }
}
