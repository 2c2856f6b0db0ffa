package com.jallatro.base.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.thridparty.location.SimpleUseLocation;
import com.jallatro.base.thridparty.location.listener.LocationCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "易科助网页", path = "/base/common/activity/ykz_web")
public class YkzWebHtmlActivity extends WebHtmlActivity implements LocationCallBack {

    /**
     * 接单
     */
    public static final String WS_GRAB_ORDER = "uhomeoc://thirdparty.wsGrabOrder";
    /**
     * 工单界面上线
     */
    public static final String WS_ONLINE = "uhomeoc://thirdparty.wsOnline";
    /**
     * 工单界面下线
     */
    public static final String WS_REMOVE_ONLINE = "uhomeoc://thirdparty.wsRemoveOnline";
    /**
     * 获取经纬度
     */
    public static final String GET_LOCATION = "uhomeoc://thirdparty.getLocation";

    private SimpleUseLocation mSimpleUseLocation;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Opens the route "/base/common/activity/web", passing the title as "extra_data1" and the URL
     * as "extra_data2"; the grab-order command uses it with a null title.
     */
    public static void navigation(Context context, String title, String url) {
        ARouter.getInstance().build("/base/common/activity/web").withString("extra_data1", title)
                .withString("extra_data2", url).navigation(context);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Passes this activity as the LocationCallBack, so results arrive in locationSuccessResult
        // or locationFailResult.
        mSimpleUseLocation = new SimpleUseLocation(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void locationFailResult(BDLocation bdLocation) {
        // The helper's stop flag makes only the first result after a request reach the page; it is
        // set before replying, so later fixes are ignored.
        if (!mSimpleUseLocation.isStopLocation()) {
            mSimpleUseLocation.setIsStopLocation(true);
            callBackToH5(GET_LOCATION, false, "", null);
        }
    }

    @Override
    public void locationSuccessResult(BDLocation bdLocation) {
        if (!mSimpleUseLocation.isStopLocation()) {
            mSimpleUseLocation.setIsStopLocation(true);
            // Sends the page {"longitude": ..., "latitude": ...}; if building the JSON throws, the
            // error is only logged and the page gets no reply.
            JSONObject responseResult = new JSONObject();
            try {
                responseResult.put("longitude", bdLocation.getLongitude());
                responseResult.put("latitude", bdLocation.getLatitude());
                callBackToH5(GET_LOCATION, true, "", responseResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSimpleUseLocation.onPause();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("uhomeoc://") && isOwnPage(view)) {
            JSONObject requestJson = handleJSUrlParam(url);
            if (url.startsWith(GET_LOCATION)) {//获取经纬度
                mSimpleUseLocation.start();
            } else if (url.startsWith(WS_GRAB_ORDER)) {//易科助接单
                getWsGrabOrder(requestJson);
            } else if (url.startsWith(WS_ONLINE)) {//易科助上线
                // The broadcast action is the command URL itself, so receivers register for
                // WS_ONLINE or WS_REMOVE_ONLINE and read the request JSON as a string from
                // "extra_data1".
                Intent in = new Intent(WS_ONLINE);
                in.putExtra("extra_data1", requestJson.toString());
                mLocalBroadcastManager.sendBroadcast(in);
            } else if (url.startsWith(WS_REMOVE_ONLINE)) {//易科助下线
                Intent in = new Intent(WS_REMOVE_ONLINE);
                in.putExtra("extra_data1", requestJson.toString());
                mLocalBroadcastManager.sendBroadcast(in);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void getWsGrabOrder(JSONObject requestJson) {
        if (requestJson != null) {
            // Reads the target from the "para" object. A missing "para" does nothing, and a
            // missing "url" gives optString's empty string, which is still passed to navigation.
            JSONObject object = requestJson.optJSONObject("para");
            if (object != null) {
                navigation(this, null, object.optString("url"));
            }
        }
    }
}
