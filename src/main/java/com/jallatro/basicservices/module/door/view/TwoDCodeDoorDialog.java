/*
 * A dialog that draws a given string as a QR code under a door name, with a close button. Unlike
 * the network-backed dialog, it never requests a new code and has no retry path.
 */
package com.jallatro.basicservices.module.door.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.view.zxing.encode.QRCodeEncoder;
import com.jallatro.basicservices.R;

public class TwoDCodeDoorDialog extends BaseFrameworkDialog implements  View.OnClickListener {


    private ImageView invite_share;
    /**
     * Text encoded into the QR image; it arrives as the constructor's dCodeDoorInfoStr argument.
     */
    private String inviteurl;
    private Context mContext;
    private TextView tv_doorName;
    private String doorName;

    private Button close;
    public TwoDCodeDoorDialog(Context context, String dCodeDoorInfoStr, String doorName) {
        super(context, R.style.CustomDialog);
        this.inviteurl=dCodeDoorInfoStr;
        this.doorName=doorName;
        this.mContext=context;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.open_door_2code_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        invite_share = (ImageView) findViewById(R.id.invite_share);
        tv_doorName = (TextView) findViewById(R.id.doorname);
        close = (Button) findViewById(R.id.close);

        try {
            if (!TextUtils.isEmpty(inviteurl)) {
                // The bitmap is a square whose side is the x380 dimension resource.
                int widthAndHeight = findDimension(R.dimen.x380);
                Bitmap qrCodeBitmap=null;
                //生成二维码图
                qrCodeBitmap = QRCodeEncoder.simpleEncodeQRcode(mContext, inviteurl,widthAndHeight);
                invite_share.setImageBitmap(qrCodeBitmap);
            }else {
                // An empty string closes the dialog right away; the door name below is still set.
                dismiss();
            }
        } catch (Exception e) {
            // Encoding failures are only printed, leaving the image view with whatever the layout
            // defines.
            e.printStackTrace();
        }
        tv_doorName.setText(doorName);

    }

    @Override
    protected void initEvents() {
        // Only the close button is registered, so onClick checks for that id alone.
        close.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        }

    }
}
