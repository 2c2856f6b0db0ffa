/*
 * Wraps one Baidu LocationClient built on the framework's application context and keeps the option
 * it was last configured with. Callers register listeners and then start and stop the client;
 * start only calls the client when it is not started, and stop only when it is. Changing the
 * option stops a running client and leaves it stopped, so callers must start it again. The default
 * option asks for high-accuracy bd09ll fixes every second with address, description and POI data.
 * The foreground helper attaches a notification so location can run as a foreground service.
 */
package com.jallatro.base.thridparty.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.base.R;

public class LocationService {
    /**
     * Last option applied; returned by getOption.
     */
    private LocationClientOption mOption;
    private LocationClient mClient = null;
    /**
     * Guards creation, start, restart and stop of the client; the listener, option and hotspot
     * methods do not take it.
     */
    private final Object OBJLOCK = new Object();

    /**
     * 构造方法
     *
     * @param option 配置参数
     */
    public LocationService(LocationClientOption option) {
        synchronized (OBJLOCK) {
            // mClient is null at this point in every new instance, so each instance creates
            // exactly one client here.
            if (mClient == null) {
                mClient = new LocationClient(FrameworkInitializer.getContext());
                mOption = option;
                mClient.setLocOption(option);
            }
        }
    }

    public LocationService() {
        // Delegates with a freshly built default option, so each no-argument instance gets its own
        // option object.
        this(getDefaultLocationClientOption());
    }

    /**
     * 注册定位监听
     *
     * @param listener 监听者
     * @return 是否注册成功
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        // A null listener is ignored and reported as false instead of being passed to the client.
        if (listener != null) {
            mClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 反注册定位监听（生命周期结束，一定要反注册）
     *
     * @param listener 监听者
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            mClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置定位参数
     *
     * @param option 定位参数
     * @return 是否设置成功
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // 先暂停服务
            if (mClient.isStarted()) {
                mClient.stop();
            }
            mOption = option;
            mClient.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    public LocationClientOption getOption() {
        return mOption;
    }

    /**
     * 获取默认定位参数配置
     *
     * @return 定位参数配置
     */
    public static LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        // 1000 ms gives one fix per second; per the note, 0 would request a single fix.
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms(单次定位需设置0)
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果，可以在BDLocation.getPoiList()中获取
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setOpenGps(true); //可选，设置是否使用 gps
        option.disableCache(true);//禁止启用缓存定位
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤 gps 仿真结果，默认需要，即参数为 false


        return option;
    }

    /**
    * 开始（生命周期结束，一定要调用 stop）
    */
    public void start() {
        synchronized (OBJLOCK) {
            // Skips the call when the client is already started, so repeated calls do not restart
            // it.
            if (mClient != null && !mClient.isStarted()) {
                mClient.start();
            }
        }
    }

    /**
     * 重启
     */
    public void restart() {
        synchronized (OBJLOCK) {
            if(mClient != null) {
                // Calls start without checking isStarted, unlike start().
                mClient.start();
            }
        }
    }

    /**
     * 停止
     */
    public void stop() {
        synchronized (OBJLOCK) {
            if (mClient != null && mClient.isStarted()) {
                mClient.stop();
            }
        }
    }

    /**
     * 查询热点功能打开状态
     */
    public boolean requestHotSpotState() {
        return mClient.requestHotSpotState();
    }

    public void enableLocInForeground() {
        // The outer check admits API 16 and above; only API 26 and above also create a channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // 26以上要创建渠道
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel id "Location" must match setChannelId below, or on API 26 and above
                // the notification would have no channel.
                NotificationChannel channel = new NotificationChannel("Location", "定位服务",
                        NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) FrameworkInitializer.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(FrameworkInitializer.getContext());
            Intent in = new Intent();
            // The intent names no target activity; it is wrapped as given, with request code 0 and
            // flags 0.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //需与location 的id一致
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId("Location");
            }
            builder.setContentIntent(PendingIntent.getActivity(FrameworkInitializer.getContext(), 0, in, 0))
                    .setContentTitle(FrameworkInitializer.getContext().getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.app_logo_notify)
                    .setContentText("正在运行...")
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0})
                    .setWhen(System.currentTimeMillis());
            // 1001 is the notification id the client uses for the foreground notification.
            mClient.enableLocInForeground(1001, builder.build());
        }
    }
}
