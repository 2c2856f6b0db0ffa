/*
 * Shows a visitor-registration QR code for the signed-in user and closes when the left title
 * button is tapped. initDatas builds a URL from the server base address, the stored user id and
 * the job community id. It encodes that URL as a bitmap sized by the x260 dimension and puts it
 * into the image view that initViews looked up.
 */
package com.jallatro.basicservices.module.visitor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.zxing.encode.QRCodeEncoder;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;

/**
 * 二维码
 */
public class VisitorQrcodeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mQrcodeIv;

    @Override
    protected int bindLayoutId() {
        return R.layout.visitor_qrcode_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText("来访登记二维码");
        mQrcodeIv = (ImageView) findViewById(R.id.qrcode);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        String userId = UserInfoPreferences.getInstance().getUserId();
        String communityId = UserInfoPreferences.getInstance().getJobCommunityId();
        // The job community id is sent under the query name organId.
        String url = FusionConfig.SERVER_URL + "h5/visitor-h5/#/visitor/apply?userId=" + userId + "&organId=" + communityId;
        int widthAndHeight = findDimension(R.dimen.x260);
        // The same value is passed for width and height, so the code comes out square.
        Bitmap qrCodeBitmap = QRCodeEncoder.simpleEncodeQRcode(this, url, widthAndHeight);
        mQrcodeIv.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

}
