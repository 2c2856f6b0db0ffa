/*
 * Shows a dialog that fetches an open-door QR payload from the server and draws it as a bitmap
 * above the door name. onCreate inflates the layout and immediately calls initCodeBitMap, which
 * builds the request and hands it to SegiHttpUtils.connect; the response callback fills the image
 * and name views. When offline, on a failed request, on a non-zero response code or on unparsable
 * JSON, the dialog dismisses itself; all but the JSON case also show a toast. The close button is
 * the only user action handled.
 */
package com.raltero.doorui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.doorui.R;
import com.raltero.doorui.view.qrcode.QRCodeEncoder;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.SetGetCookiesManager;
import com.raltero.open.door.interfaces.HttpResponseListener;
import com.raltero.open.door.net.SegiHttpUtils;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开门二维码
 */
public class TwoDCodeDoorDialog extends Dialog implements View.OnClickListener {
    private Button close;
    private ImageView invite_share;
    private Context mContext;
    private String inviteurl;
    /**
     * Left null by the two-argument constructor, in which case the name view receives empty text.
     */
    private String doorName;//门禁名称
    private TextView tv_doorName;

    public TwoDCodeDoorDialog(Context context, String url) {
        super(context, R.style.CustomDialog);
        this.inviteurl = url;
        this.mContext = context;
    }

    public TwoDCodeDoorDialog(Context context, String inviteurl, String doorName) {
        super(context, R.style.CustomDialog);
        this.inviteurl = inviteurl;
        this.doorName = doorName;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doorlib_open_door_2code_dialog);
        invite_share = (ImageView) findViewById(R.id.invite_share);
        tv_doorName = (TextView) findViewById(R.id.doorname);
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this);
        /**
         * 设置二维码图片的规格
         */
        int widthAndHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x380);
        /**
         * 获取生成的二维码图片
         */
        initCodeBitMap(widthAndHeight);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            dismiss();
        }
    }

    /**
     * 获取开门二维码
     */
    private void initCodeBitMap(final int widthAndHeight) {
        if (NetworkUtil.isConnectInternet(mContext)) {
            // The request is described as one map with three entries, header, url and parama, each
            // built separately below.
            Map<String, Object> map = new HashMap<String, Object>();
            // serviceType decides both the query and the credential: 1 adds custId as a parameter
            // and a Cookie header, any other value sends accessToken instead.
            int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
            Map<String, String> parama = new HashMap<>();
            if (serviceType == 1) {
                parama.put("custId", SegiDoorSystemManager.getPreferencesManager().getCustId());
            }
            Map<String, String> requestData = new HashMap<>();
            requestData.put("method", "GET");
            requestData.put("apiStr", SegiDoorSystemManager.getPreferencesManager().getQRCodeUrl());
            requestData.put("actionName", "获取二维门数据");
            requestData.put("actionId", "40005");
            //请求头部
            Map<String, String> header = new HashMap<>();
            header.put("versionCode", "36");
            header.put("deviceid", SegiDoorSystemManager.getMacAddress());
            header.put("communityId", SegiDoorSystemManager.getPreferencesManager().getCommunityId());
            header.put("systemVersionCode", Integer.toString(Build.VERSION.SDK_INT));
            header.put("phoneModel", Build.MODEL);
            header.put("platform", SegiDoorSystemManager.getPlatform());
            header.put("packgeName", mContext.getPackageName());
            if (serviceType == 1) {//service类型为1,请求头带cookies验证;其他类型,请求头带token.
                setNetCookies(header);
            } else {
                header.put("accessToken", SegiDoorSystemManager.getPreferencesManager().getToken());
            }
            map.put("header", header);
            map.put("url", requestData);
            map.put("parama", parama);
            //联网获取数据
            SegiHttpUtils.connect(map, new HttpResponseListener() {
                @Override
                public void onSuccess(String action, String url, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when code is absent or not numeric, which takes the
                        // success branch.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 0) {
                            String qrdata = jsonObject.optString("data");
                            // The server returns the text to encode, and the bitmap is produced
                            // locally at the widthAndHeight size read from the x380 dimension in
                            // onCreate.
                            Bitmap qrCodeBitmap = QRCodeEncoder.simpleEncodeQRcode(mContext, qrdata, widthAndHeight);
                            invite_share.setImageBitmap(qrCodeBitmap);
                            tv_doorName.setText(doorName);
                        } else {
                            //返回状态不正确,关闭二维码提示框,并提示返回的信息
                            dismiss();
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON closes the dialog without a toast.
                        dismiss();
                    }
                }

                @Override
                public void onFail(String action, String url, Throwable e) {
                    dismiss();
                    Toast.makeText(mContext, "获取二维码失败!", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // With no connection the dialog closes from within onCreate, right after being
            // created, and a toast explains why.
            this.dismiss();
            Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 设置cookies
     */
    private void setNetCookies(Map<String, String> header) {
        // The freshly updated cookie is preferred; when it is null or empty the cookie string
        // saved in preferences is sent instead.
        String updateCookies = SetGetCookiesManager.initInstance().getUpdateCookies();
        if (TextUtils.isEmpty(updateCookies))
            updateCookies = SegiDoorSystemManager.getPreferencesManager().getCookieString();
        header.put("Cookie", updateCookies);
        // Logs only whether a cookie was found, not its value.
        MyLog.e("cookie=================+ set: " + !TextUtils.isEmpty(updateCookies));
    }


}
