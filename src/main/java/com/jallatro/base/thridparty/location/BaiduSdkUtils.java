/*
 * Helpers around the Baidu map SDK. A broadcast receiver turns the SDK's key-check and network
 * broadcasts into short toasts, and a registration method wires that receiver to those three
 * actions. The receiver reacts only after checkBaiduSdkAccessStatus has registered it. Two further
 * helpers give a null-guarded straight-line distance between two points and a camera update that
 * fits a set of points into a view's pixel size.
 */
package com.jallatro.base.thridparty.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.framework.lib.log.Logger;
import com.framework.lib.util.T;

import java.util.List;

public class BaiduSdkUtils {

    /**
     *  构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public static class BaiduSDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Logger.d(BaiduSdkUtils.class.getName(),"action: " + s);
            // Action strings are matched exactly; any other action is only logged.
            if (s.equals("permission check error")) {
                // The error code defaults to 0 when the broadcast carries no "error_code" extra.
                T.show(context,"key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
                                                 +  " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
                T.show(context,"key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
                T.show(context,"网络出错");
            }
        }
    }

    public static void checkBaiduSdkAccessStatus(Context context,BaiduSDKReceiver receiver){
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        // The caller owns the receiver and must unregister it from the same context.
        context.registerReceiver(receiver, iFilter);
    }

    /**
     * 计算两个点的直线距离
     * @param startll
     * @param endll
     * @return m
     */
    public static double count2PointDistance(LatLng startll, LatLng endll){
        // -1 marks a missing point, so callers can tell it apart from a real distance of 0 metres.
        double ditance = -1;
        if(startll != null && endll != null) {
            ditance = DistanceUtil.getDistance(startll, endll);
        }
        return ditance;
    }

    //根据地图上点来自适应不同分辨率的屏幕
    public MapStatusUpdate setLatLngBounds(List<LatLng> points, ViewGroup mapView) {
        MapStatusUpdate update = null;
        if(mapView == null) {
            return  update;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : points) {
            builder = builder.include(p);
        }
        LatLngBounds latlngBounds = builder.build();
        // Uses the view's current pixel size, so a view that has not been laid out yet reports a
        // width and height of 0.
        update = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mapView.getWidth(), mapView.getHeight());
        return update;
    }
}
