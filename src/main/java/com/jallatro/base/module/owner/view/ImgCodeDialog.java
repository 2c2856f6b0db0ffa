/*
 * Dialog that shows an image code, lets the user type it, and hands the typed code with a token to
 * a callback. In SMS mode the image loads straight from a SafeRequestSetting URL. Otherwise a
 * GET_IMG_CODE_FOR_LOGIN request through SafeProcessor returns a map: its randomToken is kept, and
 * its imgCode is Base64-decoded into the image. In login mode the dialog stays open after submit
 * and the caller steers it through refresh; in SMS mode submitting closes it.
 */
package com.jallatro.base.module.owner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.google.gson.internal.LinkedTreeMap;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseNetDialog;
import com.jallatro.base.common.action.SafeRequestSetting;
import com.jallatro.base.common.logic.SafeProcessor;

public class ImgCodeDialog extends BaseNetDialog  implements View.OnClickListener {

    /**
     * Receives the stored randomToken and the trimmed, non-empty input when the user submits.
     */
    public interface ImgCodeInputCallBack {
        void imgCodeCallBack(String randomToken, String code);
    }

    private ImgCodeInputCallBack mImgCodeCallBack;
    /**
     * Assigned only from a successful login-mode response; SMS-mode loading never sets it.
     */
    private String mImgCodeRandomToken;
    private boolean mIsForSmsCode;

    private EditText mImgCodeEt;
    private ImageView mImgCodeIv;


    public ImgCodeDialog(@NonNull Context context,
                         ImgCodeInputCallBack callBack) {
        this(context, callBack, false);
    }

    public ImgCodeDialog(@NonNull Context context,
                         ImgCodeInputCallBack callBack,
                         boolean isForSmsCode) {
        super(context);
        this.mImgCodeCallBack = callBack;
        this.mIsForSmsCode = isForSmsCode;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // The back key cannot close the dialog; it closes through the close icon, an SMS-mode
        // submit or refresh.
        setCancelable(false);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.owner_img_code_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Asks for the soft keyboard whenever the window has focus, so the code can be typed at
        // once.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mImgCodeEt = findViewById(R.id.img_code_et);
        mImgCodeIv = findViewById(R.id.img_code_iv);

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.refreh_iv).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        requestImgCode();
    }

    /**
     * 提供图片验证码刷新功能
     */
    public void refresh(int code) {
        // Code 20020 clears the input, focuses it again and fetches a new image while the dialog
        // stays open.
        if(20020 == code) {
            mImgCodeEt.setText("");
            mImgCodeEt.requestFocus();
            requestImgCode();
        } else if(20010 == code) {
            if (!isShowing()) {
                show();
                if(mImgCodeEt != null){
                    mImgCodeEt.setText("");
                    requestImgCode();
                }
            } else {
                mImgCodeEt.setText("");
                dismiss();
            }
        }else {
            // Any other code closes the dialog.
            dismiss();
        }
    }

    private void requestImgCode() {
        // In SMS mode the image loader fetches the image directly from the request URL, with the
        // default icon as placeholder. The login image instead goes through the request pipeline
        // and arrives in onProcessSuccessResult.
        if(mIsForSmsCode) {
            ImageLoaderUtil.load(
                    getContext(),
                    mImgCodeIv,
                    new SafeRequestSetting(SafeRequestSetting.GET_IMG_CODE_FOR_SMS_CODE, null).getUrl(),
                    R.drawable.service_icon_default);
        } else {
            processNetAction(SafeProcessor.getInstance(), SafeRequestSetting.GET_IMG_CODE_FOR_LOGIN, null);
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.close_iv == v.getId()) {
            dismiss();
        } else if(R.id.refreh_iv == v.getId()) {
            requestImgCode();
        } else if(R.id.submit_tv == v.getId()) {
            // Trims the input. Blank input shows the field's hint as a message and does not call
            // the callback.
            String code = mImgCodeEt.getText().toString().trim();
            if(TextUtils.isEmpty(code)) {
                show(mImgCodeEt.getHint());
            } else {
                if(mImgCodeCallBack != null) {
                    mImgCodeCallBack.imgCodeCallBack(mImgCodeRandomToken, code);
                    if(mIsForSmsCode) {
                        dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            // The response data is read as a string map with the keys randomToken and imgCode.
            LinkedTreeMap<String,String> responseData = (LinkedTreeMap<String,String>) response.getResultData();
            mImgCodeRandomToken = responseData.get("randomToken");
            String imgCode = responseData.get("imgCode");

            Bitmap bitmap;
            try {
                byte[] bitmapArray;
                // If decoding throws, the old image stays in place. BitmapFactory returns null for
                // bytes it cannot read, and that null would clear the image.
                bitmapArray = Base64.decode(imgCode, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            }catch (Exception e) {
                e.printStackTrace();
                return;
            }
            mImgCodeIv.setImageBitmap(bitmap);

        } else {
            show(response.getResultDesc());
        }
    }
}
