/*
 * Holds one trace client and one trace entity, used to record and query the current user's
 * movement track in the configured trace service. A lazily created singleton builds the entity
 * from the stored user id and a foreground notification, and builds the client on the framework
 * context. startTraceService registers the internal status listener, which turns SDK error numbers
 * into booleans for one static OnCustomTraceListener; later start and stop results come through
 * it. clear drops the singleton, so the next getInstance rebuilds both objects with the user id
 * stored at that time.
 */
package com.jallatro.base.thridparty.location.trace;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TransportMode;
import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.base.R;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.UserInfoPreferences;

public class BDTraceManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile BDTraceManager INSTANCE = null;
    private LBSTraceClient mTraceClient;
    private Trace mTrace;
    /**
     * Static, so it is shared by all instances and survives clear; a listener set before clear
     * still gets callbacks from a rebuilt manager.
     */
    private static OnCustomTraceListener mOnCustomTraceListener;

    // 轨迹服务状态监听器
    private OnTraceListener mTraceListener = new OnTraceListener() {
        // 绑定服务回调接口
        public void onBindServiceCallback(int errorNo, String message) {

        }

        // 开启服务回调接口
        public void onStartTraceCallback(int errorNo, String message) {
            if (mOnCustomTraceListener != null) {
                // Only errorNo 0 counts as success; any other number is passed on as false along
                // with the SDK message.
                mOnCustomTraceListener.onStartTraceCallback(errorNo == 0, message);
            }
        }

        // 停止服务回调接口
        public void onStopTraceCallback(int errorNo, String message) {
            if (mOnCustomTraceListener != null) {
                mOnCustomTraceListener.onStopTraceCallback(errorNo == 0, message);
            }
        }

        // 开启采集回调接口
        public void onStartGatherCallback(int errorNo, String message) {
            if (mOnCustomTraceListener != null) {
                mOnCustomTraceListener.onStartGatherCallback(errorNo == 0, message);
            }
        }

        // 停止采集回调接口
        public void onStopGatherCallback(int errorNo, String message) {
            if (mOnCustomTraceListener != null) {
                mOnCustomTraceListener.onStopGatherCallback(errorNo == 0, message);
            }
        }

        // 推送回调接口
        public void onPushCallback(byte messageNo, PushMessage message) {

        }

        public void onInitBOSCallback(int i, String s){

        }
    };

    private BDTraceManager() {
        // The entity is built first and reads the stored user id only at this point; a later user
        // change needs clear and a new getInstance to take effect.
        getTrace();
        mTraceClient = new LBSTraceClient(FrameworkInitializer.getContext());
    }

    /**
     * 获取BDTraceManager实例
     *
     * @return
     */
    public static BDTraceManager getInstance(){
        if (INSTANCE == null) {
            synchronized (BDTraceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BDTraceManager();
                }
            }
        }
        return INSTANCE;
    }

    public void clear() {
        if (mTraceClient != null) {
            mTraceClient.clear();
        }

        mTrace = null;
        // With INSTANCE null, the next getInstance builds a new client and a new entity.
        INSTANCE = null;
    }


    /**
     * 获取Trace实体
     *
     * @return
     */
    private Trace getTrace() {
        // The entity is built only once. Object storage is off, and the notification from
        // enableLocInForeground is passed so the service can run in the foreground.
        if (mTrace == null) {
            // 是否需要对象存储服务
            boolean isNeedObjectStorage = false;
            Notification notification = enableLocInForeground();
            mTrace = new Trace(FusionConfig.BD_TRACE_SERVICE_ID, UserInfoPreferences.getInstance().getUserId(), isNeedObjectStorage, notification);
        }
        return mTrace;
    }

    /**
     * 启动服务
     */
    public void startTraceService(int interval) {
        // 设置采集周期
        mTraceClient.setInterval(interval, interval * 2);
        // 设置定位模式
        mTraceClient.setLocationMode(LocationMode.High_Accuracy);
        // The listener is attached here, just before startTrace, so a listener swapped in through
        // setOnTraceListener only applies from the next startTraceService call.
        mTraceClient.setOnTraceListener(mTraceListener);
        // 开启服务
        mTraceClient.startTrace(mTrace, null);

        // From API 23, if the app is not exempt from battery optimization, the system request
        // screen opens; this happens on every startTraceService call while the exemption is
        // missing.
        if (Build.VERSION.SDK_INT >= 23) {
            Context mContext = FrameworkInitializer.getContext();
            String packName = mContext.getPackageName();
            boolean hasIgnored = false;
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            hasIgnored = powerManager.isIgnoringBatteryOptimizations(packName);
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packName));
                // NEW_TASK is required because the framework context is not known to be an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A failure to open the screen is only logged; tracing was already started
                    // above and keeps running.
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止服务
     */
    public void stopTraceService() {
        if (mTraceClient != null) {
            mTraceClient.stopTrace(mTrace, null);
        }
    }

    /**
     * 启动采集
     */
    public void startGather() {
        if (mTraceClient != null) {
            // The result is reported through onStartGatherCallback, provided startTraceService has
            // registered the listener.
            mTraceClient.startGather(null);
        }
    }

    /**
     * 停止采集
     */
    public void stopGather() {
        if (mTraceClient != null) {
            mTraceClient.stopGather(null);
        }
    }

    /**
     * 修改采集频率
     */
    public void setInterval(int interval) {
        if (mTraceClient != null) {
            // As in startTraceService, the second interval is always twice the first, so 5 gives
            // 10; a value above Integer.MAX_VALUE / 2 would overflow when doubled.
            mTraceClient.setInterval(interval, interval * 2);
        }
    }

    /**
     * 设置自定义属性
     */
    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
        if (mTraceClient != null) {
            mTraceClient.setOnCustomAttributeListener(listener);
        }
    }

    /**
     * 设置回调监听
     */
    public void setOnTraceListener(OnTraceListener listener) {
        // Replacing the built-in listener also stops forwarding to OnCustomTraceListener once the
        // next startTraceService attaches it.
        this.mTraceListener = listener;
    }

    /**
     * 设置自定义回调监听
     */
    public void setOnCustomTraceListener(OnCustomTraceListener listener) {
        // Writes the static field, so the listener applies to every instance, including ones built
        // after clear.
        this.mOnCustomTraceListener = listener;
    }

    /**
     * 自定义Trace监听器
     */
    public interface OnCustomTraceListener {

        /**
         * bResult is true only when the SDK error number was 0; message is passed through
         * unchanged.
         */
        void onStartTraceCallback(boolean bResult, String message);

        void onStopTraceCallback(boolean bResult, String message);

        void onStartGatherCallback(boolean bResult, String message);

        void onStopGatherCallback(boolean bResult, String message);
    }

    /**
     * 历史轨迹
     *
     * @param startTime
     * @param endTime
     */
    public void requestHistoryTrack(int queryTag, long startTime, long endTime, boolean isCheckFilter, int distanceFilter, TransportMode transportMode, OnTrackListener listener) {

        // The entity name is read again from preferences here, unlike the entity built once in
        // getTrace, so queries use the current stored user id.
        String entityName = UserInfoPreferences.getInstance().getUserId();  // entityName标识
        // 轨迹服务ID
        long serviceId = FusionConfig.BD_TRACE_SERVICE_ID;

        // 历史轨迹请求
        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(queryTag, serviceId, entityName);
        historyTrackRequest.setStartTime(startTime);
        historyTrackRequest.setEndTime(endTime);

        // 设置需要纠偏结果
        boolean isProcessed = true;
        // Processed results are always requested. Denoising and vacuating are fixed on, while map
        // matching, radius threshold and transport mode come from the caller.
        historyTrackRequest.setProcessed(isProcessed);
        // 设置轨迹处理选项
        ProcessOption processOption = new ProcessOption();
        // 设置需要去噪
        processOption.setNeedDenoise(true);
        //设置需要抽稀
        processOption.setNeedVacuate(true);
        //设置是否需要绑路
        processOption.setNeedMapMatch(isCheckFilter);
        //设置轨迹精度
        processOption.setRadiusThreshold(distanceFilter);
        //设置交通方式
        processOption.setTransportMode(transportMode);
        historyTrackRequest.setProcessOption(processOption);
        // queryTag goes into the request so that responses to several queries sent to the same
        // listener can be told apart.
        mTraceClient.queryHistoryTrack(historyTrackRequest, listener);
    }

    /**
     * 将轨迹服务的启动的Service设置为前台Service
     */
    public static Notification enableLocInForeground() {
        Notification notification = null;
        // Below JELLY_BEAN this returns null, because Notification.Builder.build is not available
        // there; the entity is then built without a notification.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification needs an existing channel; creating the same "Trace"
                // id again on later calls leaves the existing channel in place.
                NotificationChannel mChannel = new NotificationChannel("Trace", "轨迹服务", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager mNotificationManager = (NotificationManager) FrameworkInitializer.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            Notification.Builder builder = new Notification.Builder(FrameworkInitializer.getContext());
            Intent in = new Intent();
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the one created above, or the notification is not
                // shown on API 26 and later.
                builder.setChannelId("Trace");
            }
            builder.setContentIntent(PendingIntent.getActivity(FrameworkInitializer.getContext(), 0, in, 0))
                    .setContentTitle(FrameworkInitializer.getContext().getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.app_logo_notify)
                    .setContentText("正在运行...")
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0})
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        return notification;
    }

}
