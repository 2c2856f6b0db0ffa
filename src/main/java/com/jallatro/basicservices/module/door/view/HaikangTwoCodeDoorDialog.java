/*
 * A dialog that shows a door's name and a QR code built from a code string passed in at
 * construction. When that string is empty, an error image appears and becomes clickable. Tapping
 * it sends a TWO_D_CODE_GENERATE request through DoorProcessor with the door's deviceType, the
 * user's community id and phone number. onProcessSuccessResult then draws the returned string as a
 * new QR code or restores the error image, and result code 2 shows the server's message and closes
 * the dialog.
 */
package com.jallatro.basicservices.module.door.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.zxing.encode.QRCodeEncoder;
import com.jallatro.base.base.BaseNetDialog;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.door.action.DoorSetting;
import com.jallatro.basicservices.module.door.logic.DoorProcessor;
import com.jallatro.basicservices.module.door.model.DoorInfo;

import java.util.HashMap;
import java.util.Map;

//海康二维码 模式
public class HaikangTwoCodeDoorDialog extends BaseNetDialog{

    /**
     * Initial code, used only once in initViews; later codes come from responses.
     */
    private String mTwoCode;
    private ImageView mTwoCodeIv;
    private Button mCloseBtn;
    /**
     * Its name is shown and its deviceType is sent on retry, with fields read directly, so it must
     * not be null.
     */
    private DoorInfo mDoorInfo;
    public HaikangTwoCodeDoorDialog(@NonNull Context context,String twoCode,DoorInfo doorInfo) {
        super(context, R.style.CustomDialog);
        mTwoCode=twoCode;
        mDoorInfo=doorInfo;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.haikang_two_code_door_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mTwoCodeIv=(ImageView)findViewById(R.id.two_code_iv);
        TextView doorName=(TextView)findViewById(R.id.name_tv);
        mCloseBtn=(Button)findViewById(R.id.close_btn);

        doorName.setText(mDoorInfo.name);

        // The loading dialog is only created here; it is shown when the error image is tapped.
        createLoadingDialog(true, R.string.loading);

        // Clickability acts as the retry switch: a valid code disables taps, and the error image
        // enables them.
        if (!TextUtils.isEmpty(mTwoCode)){
            Bitmap qrCodeBitmap = QRCodeEncoder.simpleEncodeQRcode(getContext(), mTwoCode, findDimension(R.dimen.x380));
            mTwoCodeIv.setImageBitmap(qrCodeBitmap);
            mTwoCodeIv.setClickable(false);
        }else {
            mTwoCodeIv.setImageResource(R.drawable.two_code_error);
            mTwoCodeIv.setClickable(true);
        }

    }

    @Override
    protected void initEvents() {

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HaikangTwoCodeDoorDialog.this.dismiss();
            }
        });

        // The listener is always attached but only fires while the image is clickable, that is,
        // while the error image is shown.
        mTwoCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HaikangTwoCodeDoorDialog.this.showLoadingDialog();
                Map<String, String> param = new HashMap<>();
                param.put("deviceType",mDoorInfo.deviceType);
                param.put("organId",UserInfoPreferences.getInstance().getJobCommunityId());
                param.put("tel",UserInfoPreferences.getInstance().getTel());
                // The reply arrives in onProcessSuccessResult, where DoorProcessor has already
                // copied the response's "data" string into the result data.
                processNetAction(DoorProcessor.getInstance(), DoorSetting.TWO_D_CODE_GENERATE,param);
            }
        });

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

        // Dismissing first means the loading dialog is hidden on every outcome below.
        dismissLoadingDialog();

        if (response.getResultCode()==0){
            // Result data stays null when the successful response had no "data" key, which leads
            // to the error image and re-enabled retry.
            if (response.getResultData()!=null){
                String twoCode=(String)response.getResultData();
                Bitmap qrCodeBitmap = QRCodeEncoder.simpleEncodeQRcode(getContext(), twoCode, findDimension(R.dimen.x380));
                mTwoCodeIv.setImageBitmap(qrCodeBitmap);
                mTwoCodeIv.setClickable(false);
            }else {
                mTwoCodeIv.setImageResource(R.drawable.two_code_error);
                mTwoCodeIv.setClickable(true);
            }
        }else if (response.getResultCode()==2){
            // Code 2 shows the server's description and closes the dialog instead of offering a
            // retry.
            show(response.getResultDesc());
            dismiss();
        } else {
            // Any other code keeps the dialog open with the error image and re-enables tapping to
            // retry.
            mTwoCodeIv.setImageResource(R.drawable.two_code_error);
            mTwoCodeIv.setClickable(true);
        }

    }
}
