/*
 * Runs a foreground service that keeps a location trace going while patrol tasks need their track
 * uploaded. A CHECK start asks the server whether tracing is still needed. A STOP_TASK result
 * stops tracing and ends the service through the main-thread handler, while a START_TASK result
 * requests permissions and restarts the service with START, which starts the trace SDK at the
 * stored interval. Once the trace starts, gathering begins, and each track point is tagged with
 * the stored patrol task ids while expired tasks are pruned; an empty task store stops the trace,
 * and a successful stop ends the service. The task list in PatrolTrackPerferences is the state
 * shared by the static helpers and the running service.
 */
package com.jallatro.order.module.patrol.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.trace.model.OnCustomAttributeListener;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.service.BaseFrameworkService;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.thridparty.location.trace.BDTraceManager;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.action.PatrolTrackResultCode;
import com.jallatro.order.module.patrol.db.PatrolTrackPerferences;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.patrol.model.NeedUploadPatrolInfo;
import com.jallatro.order.module.patrol.model.PatrolRouteDetailInfo;
import com.jallatro.order.module.patrol.provider.PatrolDbAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimingTaskService extends BaseFrameworkService {

    /**
     * Values of the extra_data1 intent extra that choose what onStartCommand does; an intent
     * without the extra is treated as CHECK_TASK_CODE.
     */
    public static final int START_TASK_CODE = 0x1000;
    public static final int CHECK_TASK_CODE = 0x2000;
    private PowerManager mPowerManager;
    /**
     * Partial wake lock created once in registerReceiver and handed to TrackReceiver.
     */
    private PowerManager.WakeLock mWakeLock;
    private TrackReceiver mTrackReceiver;
    /**
     * Keeps registerReceiver from running again on repeated start commands, and tells onDestroy
     * whether there is a receiver to unregister.
     */
    private boolean mIsregisterReceiver = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static starters use startForegroundService on Android O and later, which requires
        // the service to call startForeground soon after it starts; calling it in onCreate covers
        // both the check path and the start path.
        startForeground(1, BDTraceManager.enableLocInForeground());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Defaults to the check path, so an intent without the extra only queries the server.
        int type = intent.getIntExtra("extra_data1", CHECK_TASK_CODE);
        if (CHECK_TASK_CODE == type) {
            requestNeedUploadPatrolList();
        } else {
            // The interval kept with the stored tasks becomes the gather interval; zero or less
            // means there is nothing to trace, so the service stops itself instead of starting the
            // SDK.
            int gatherInterval = new PatrolTrackPerferences().getMaxIntervalTime();
            if (gatherInterval > 0) {
                BDTraceManager trackManager = BDTraceManager.getInstance();
                // Listeners are attached before the trace starts, so the start callback can begin
                // gathering and every point can receive its attributes.
                trackManager.setOnCustomTraceListener(mOnCustomTraceListener);
                trackManager.setOnCustomAttributeListener(mOnCustomAttributeListener);
                trackManager.startTraceService(gatherInterval);
                if (!mIsregisterReceiver) {
                    mIsregisterReceiver = true;
                    //监听屏幕开关、解锁及GPS状态的广播
                    registerReceiver();
                }
            } else {
                stopSelf();
            }
        }
        // Asks the system to restart the service with the same intent if it is killed, so a START
        // command resumes tracing.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIsregisterReceiver) {
            mIsregisterReceiver = false;
            unregisterPowerReceiver();
        }
    }

    /**
     * Sends the current user id and community id; the reply arrives in onProcessSuccessResult or
     * onProcessFailResult.
     */
    private void requestNeedUploadPatrolList() {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
        requestData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
        processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.QUERY_NEED_UPLOAD_PATROLINST, requestData);
    }

    @Override
    public void onProcessSuccessResult(IRequest req, IResponse resp) {
        // Only the check request is handled. STOP_TASK stops tracing through the main-thread handler,
        // START_TASK goes through the permission request and then starts tracing, and any other code
        // does nothing.
        if (PatrolRequestSetting.QUERY_NEED_UPLOAD_PATROLINST == req.getActionId()) {
            if (PatrolTrackResultCode.STOP_TASK == resp.getResultCode()) {
                mHandler.sendEmptyMessage(PatrolTrackResultCode.STOP_TASK);
            } else if (PatrolTrackResultCode.START_TASK == resp.getResultCode()) {
                startTask();
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest req, IResponse resp) {
        if (PatrolRequestSetting.QUERY_NEED_UPLOAD_PATROLINST == req.getActionId()) {
            // A failed check goes through the same result-code handling, so a fail response
            // carrying STOP_TASK or START_TASK still acts, and any other code is ignored.
            onProcessSuccessResult(req, resp);
        }
    }

    /**
     * Starts the service with the CHECK code from the application context, so callers need no
     * context of their own.
     */
    public static void checkTask() {
        Context context = FrameworkInitializer.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(getCheckIntent(context));
        } else {
            context.startService(getCheckIntent(context));
        }
    }

    public static void startTask() {
        // The service is started with START_TASK_CODE only after the location, storage and phone
        // permission groups are all granted; a denial leaves tracing off and reports nothing.
        PermissionUtils.permission(PermissionCode.concatAll(PermissionCode.Group.LOCATION, PermissionCode.Group.STORAGE, PermissionCode.Group.PHONE))
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Context context = FrameworkInitializer.getContext();
                        Intent intent = new Intent(context, TimingTaskService.class);
                        intent.putExtra("extra_data1", START_TASK_CODE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                    }

                    @Override
                    public void onDenied() {}
                }).request();
    }

    /**
     * Stopping is asynchronous. The service ends itself only when onStopTraceCallback reports
     * success, or through the handler after a STOP_TASK check result.
     */
    public static void stopTask() {
        //结束轨迹服务中所有操作
        BDTraceManager.getInstance().stopTraceService();
        BDTraceManager.getInstance().clear();
    }

    /**
     * Stores the patrol and starts tracing only when its local detail record exists and has
     * uploadFlag 1; otherwise nothing happens.
     */
    public static void addTask(String patrolInstCode) {
        PatrolRouteDetailInfo patrolInfo = PatrolDbAdapter.getInstance().queryForDetail(patrolInstCode);
        if (patrolInfo != null && 1 == patrolInfo.uploadFlag) {
            NeedUploadPatrolInfo needUploadPatrolInfo = new NeedUploadPatrolInfo(patrolInfo);
            PatrolTrackPerferences patrolTrackPerferences = new PatrolTrackPerferences();
            patrolTrackPerferences.addOneTask(needUploadPatrolInfo);
            startTask();
        }
    }

    /**
     * Removing the last stored task stops tracing, and the service then ends once the stop
     * callback reports success.
     */
    public static void removeTask(String patrolInstCode) {
        PatrolTrackPerferences patrolTrackPerferences = new PatrolTrackPerferences();
        patrolTrackPerferences.removeOneTask(patrolInstCode);
        if (!patrolTrackPerferences.hasTask()) {
            stopTask();
        }
    }

    private static Intent getCheckIntent(Context context) {
        Intent intent = new Intent(context, TimingTaskService.class);
        intent.putExtra("extra_data1", CHECK_TASK_CODE);
        return intent;
    }

    private BDTraceManager.OnCustomTraceListener mOnCustomTraceListener = new BDTraceManager.OnCustomTraceListener() {
        @Override
        public void onStartTraceCallback(boolean isSuccess, String message) {//开启服务
            //如果开启服务成功，需要开启采集
            if (isSuccess) {
                // A failed start is not retried, and the service stays up without gathering.
                BDTraceManager.getInstance().startGather();
            }
        }

        @Override
        public void onStopTraceCallback(boolean isSuccess, String message) {//停止服务
            //如果关闭服务成功
            if (isSuccess) {
                // Only a successful stop ends the service; a failed stop keeps it alive.
                stopSelf();
            }
        }

        @Override
        public void onStartGatherCallback(boolean isSuccess, String message) {//开启采集
        }

        @Override
        public void onStopGatherCallback(boolean isSuccess, String message) {//停止采集
        }
    };

    @SuppressLint("SimpleDateFormat")
    private OnCustomAttributeListener mOnCustomAttributeListener = new OnCustomAttributeListener() {
        @Override
        public Map<String, String> onTrackAttributeCallback() {
            //返回自定义的track的属性信息
            return null;
        }

        // Called with the time of each track point. The returned map becomes that point's custom
        // attributes, and null attaches none. The call also prunes stored tasks whose forced close
        // time plus one minute is earlier than that time.
        @SuppressLint("SimpleDateFormat")
        @Override
        public Map<String, String> onTrackAttributeCallback(long time) {
            //返回自定义的track的属性信息
            PatrolTrackPerferences patrolTrackPerferences = new PatrolTrackPerferences();
            String patrolInstIds = patrolTrackPerferences.getAllTaskStr();
            if (TextUtils.isEmpty(patrolInstIds)) {//没有需要跟踪的任务
                //停止跟踪
                stopTask();
                return null;
            } else {//有需要跟踪的任务
                int maxIntervalTime = patrolTrackPerferences.getMaxIntervalTime();
                // Re-applies the stored interval on every point, so changes to the task list take
                // effect on the running trace.
                BDTraceManager.getInstance().setInterval(maxIntervalTime);
                //判断是否有需要删除的ID
                List<NeedUploadPatrolInfo> patrolInfos = patrolTrackPerferences.getAllTask();
                if (patrolInfos != null && patrolInfos.size() > 0) {
                    boolean needReSet = false;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    for (Iterator<NeedUploadPatrolInfo> it = patrolInfos.iterator(); it.hasNext(); ) {
                        NeedUploadPatrolInfo patrolInfo = it.next();
                        try {
                            // forceCloseTime has minute precision and one minute of grace is
                            // added, so a task closing at 10:30 expires only for points later than
                            // 10:31:00.000.
                            long endTime = simpleDateFormat.parse(patrolInfo.forceCloseTime).getTime() + 60 * 1000L;
                            if (time > endTime) {
                                needReSet = true;
                                //超时，已经过期了
                                it.remove();
                            }
                        } catch (ParseException e) {
                            // A close time that cannot be parsed keeps the task, so that task is
                            // never pruned by time.
                            e.printStackTrace();
                        }
                    }
                    // The list is written back only if something expired. If every task expired
                    // the whole store is emptied, and the next point then stops the trace.
                    if (patrolInfos.size() > 0) {
                        if (needReSet) {
                            patrolTrackPerferences.addAllTask(patrolInfos);
                        }
                    } else {
                        patrolTrackPerferences.removeAllTask();
                    }
                }
                Map<String, String> map = new HashMap<>();
                // The id string was read before pruning, so this point still carries any tasks
                // that expired on it.
                map.put("patrolInstIds", patrolInstIds);
                Logger.e(TimingTaskService.class.getSimpleName(), time);
                return map;
            }
        }
    };

    /**
     * Creates the power manager, wake lock and receiver only once, so a second call reuses them;
     * the receiver hears screen off, screen on, unlock and the trace SDK's GPS status broadcast.
     */
    private void registerReceiver() {
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (mWakeLock == null) {//获取唤醒锁，第二个参数用于标识应用
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + ":trackUpload");
        }
        if (mTrackReceiver == null) {
            mTrackReceiver = new TrackReceiver(mWakeLock);
        }
        //注册监听屏幕及GPS状态广播
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        //用户解锁屏幕
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction("com.baidu.trace.action.GPS_STATUS");
        registerReceiver(mTrackReceiver, screenFilter);
    }

    private void unregisterPowerReceiver() {
        if (mTrackReceiver != null) {
            // Unregisters only a receiver that exists; onDestroy calls this only after a
            // registration has happened.
            unregisterReceiver(mTrackReceiver);
        }
    }

    /**
     * 在主线程中停止轨迹任务并结束服务
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (PatrolTrackResultCode.STOP_TASK == msg.what) {
                // Ends the service at once rather than waiting for onStopTraceCallback.
                TimingTaskService.stopTask();
                stopSelf();
            }
        }
    };

    /**
     * Finds this process's name by matching its pid among the running app processes, and returns
     * an empty string when none matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }
}
