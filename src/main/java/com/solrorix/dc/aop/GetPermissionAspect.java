/*
 * After a successful login, fetches the user's admin profile and caches it as JSON under the
 * "user_dc_sige_user_info" config key. It then works out which community the user acts in and
 * whether they manage any areas, posting AccessChangeEvent and ContactChangeEvent.ChangeUIEvent on
 * the EventBus as the steps finish. Users with a job community go through getCommuIdByOrganId and
 * isPropertyUser. Other users get their first authorized community through getAuthCommunityList
 * and switchCommunity, which stores it with saveLocal and then runs isPropertyUser. Every request
 * runs on the io scheduler and delivers on the main thread. The later steps read back, patch and
 * rewrite the cached JSON, so they rely on getProfile having stored it first.
 */
package com.solrorix.dc.aop;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.AppManager;
import com.branoro.events.AccessChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.rest.Cookie;
import com.branoro.rest.MucSigeRestApi;
import com.branoro.rest.SigeRestApi;
import com.branoro.rest.SigeResult;
import com.branoro.rest.bean.DcArea;
import com.branoro.rest.bean.DcAuthCommunity;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.branoro.singleton.SegiSingleton;
import com.solrorix.dc.util.OperatorHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.greenrobot.eventbus.EventBus;

/**
 * The one instance is created in the static initializer. If creating it throws, the cause is kept
 * and aspectOf reports it.
 */
@Aspect
@SuppressLint("CheckResult")
public class GetPermissionAspect {

    /**
     * Holds whatever was thrown while the instance was created; aspectOf passes it on inside
     * NoAspectBoundException.
     */
    private static Throwable ajc$initFailureCause;
    public static GetPermissionAspect ajc$perSingletonInstance = null;

    static {
        try {
            GetPermissionAspect.ajc$postClinit();
        } catch (Throwable e) {
            GetPermissionAspect.ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        GetPermissionAspect.ajc$perSingletonInstance = new GetPermissionAspect();
    }

    /**
     * Returns the single instance, or throws NoAspectBoundException carrying the stored cause if
     * the instance was never created.
     */
    public static GetPermissionAspect aspectOf() {
        if (GetPermissionAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.solrorix.dc.aop.GetPermissionAspect", GetPermissionAspect.ajc$initFailureCause);
        }
        return GetPermissionAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return GetPermissionAspect.ajc$perSingletonInstance != null;
    }

    /**
     * True once the single retry of getProfile has been used. A successful profile response or a
     * logout sets it back to false.
     */
    private boolean isFirst = false;

    @After("execution(* com.drarezo.aop.AOPPoint.loginSuccess(..))")
    public void onLoginSuccess(JoinPoint point) {
        getProfile();
    }

    /**
     * A response with isSuccess false triggers one more getProfile call. A second such failure
     * caches an empty profile string and posts both events. A network error reaches only the
     * Throwable consumer, which logs it, with no retry and no events.
     */
    private void getProfile() {
        SigeRestApi.sigeClient(ConnectApplication.getAppContext())
                .profile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SigeResult<SigeAdminUserInfo>>() {
                    @Override
                    public void accept(SigeResult<SigeAdminUserInfo> userInfoSigeResult) throws Exception {
                        if (userInfoSigeResult.isSuccess()) {
                            isFirst = false;
                            SigeAdminUserInfo sigeUserInfo = userInfoSigeResult.getData();
                            // The profile is cached before branching, because getCommuIdByOrganId,
                            // isPropertyUser and saveLocal all read this JSON back and patch it.
                            ConfigBean.getInstance().config("user_dc_sige_user_info", new Gson().toJson(sigeUserInfo), true);
                            if (sigeUserInfo != null) {
                                long communityId = sigeUserInfo.getJobCommunity();
                                // For example, a jobCommunity of 0 or less sends the user down the
                                // authorized-community path.
                                if (communityId > 0) {
                                    getCommuIdByOrganId(communityId);// 根据机构id 获取社区id
                                    isPropertyUser();
                                    // These events are posted at once, before the two lookups
                                    // above finish. Each lookup posts again when its own response
                                    // arrives.
                                    EventBus.getDefault().post(new AccessChangeEvent());
                                    EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                                } else {// 没有关联职位
                                    getAuthCommunityList();//获取授权社区列表
                                }
                            } else {
                                // 没有任何数据
                                ConfigBean.getInstance().config("user_dc_sige_user_info", "", true);
                                EventBus.getDefault().post(new AccessChangeEvent());
                                EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                            }
                        } else {
                            // 第一次失败时重试一次
                            if (!isFirst) {
                                // isFirst can be set after the retry starts because the retried
                                // response is delivered later on the main thread, after this
                                // callback has returned.
                                getProfile();
                                isFirst = true;
                            } else {
                                // 没有任何数据
                                ConfigBean.getInstance().config("user_dc_sige_user_info", "", true);
                                EventBus.getDefault().post(new AccessChangeEvent());
                                EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * 根据机构id 获取社区id
     *
     * @param communityId 机构id
     */
    private void getCommuIdByOrganId(long communityId) {
        // The value is set before the request is sent and is not reset if the request fails.
        Cookie.communityId = "" + communityId;
        SigeRestApi.sigeClient(ConnectApplication.getAppContext())
                .getCommuIdByOrganId(communityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SigeResult>() {
                    @Override
                    public void accept(SigeResult sigeResult) throws Exception {
                        if (sigeResult.isSuccess()) {
                            try {
                                // The response data has to be a numeric String. Anything else
                                // throws, and the exception is caught: a different type gives
                                // ClassCastException, a non-number gives NumberFormatException,
                                // and an empty cache makes Gson return null. In each case the
                                // cached profile stays unchanged, but AccessChangeEvent is still
                                // posted.
                                long organId = Long.parseLong((String) sigeResult.getData());
                                // 保存sigeUserInfo 信息到 sp
                                String json = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
                                SigeAdminUserInfo sigeUserInfo = new Gson().fromJson(json, SigeAdminUserInfo.class);
                                // The two ids swap roles. If the profile had jobCommunity 55 and
                                // the server returns "7", the cache ends up with jobCommunity 7
                                // and organId "55".
                                sigeUserInfo.setJobCommunity(organId);
                                sigeUserInfo.setOrganId("" + communityId);
                                ConfigBean.getInstance().config("user_dc_sige_user_info", new Gson().toJson(sigeUserInfo), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only AccessChangeEvent is posted here. The UI event on this path
                            // comes from isPropertyUser, which onLoginSuccess started at the same
                            // time.
                            EventBus.getDefault().post(new AccessChangeEvent());
                        } else {
                            EventBus.getDefault().post(new AccessChangeEvent());
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * 是不是物业人员
     */
    private void isPropertyUser() {
        MucSigeRestApi.client()
                .getAreaListByUserId()
                .subscribeOn(Schedulers.io())//子线程执行
                .observeOn(AndroidSchedulers.mainThread())//主线程执行
                .subscribe(new Consumer<Result<List<DcArea>>>() {
                    @Override
                    public void accept(Result<List<DcArea>> result) throws Exception {
                        if (result.isSuccess()) {
                            String json = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
                            SigeAdminUserInfo sigeUserInfo = new Gson().fromJson(json, SigeAdminUserInfo.class);
                            // A non-empty area list marks the user as a manager; a null or empty
                            // list clears the flag.
                            if (result.getData() != null && result.getData().size() > 0) {
                                sigeUserInfo.setManager(true);
                            } else {
                                sigeUserInfo.setManager(false);
                            }
                            ConfigBean.getInstance().config("user_dc_sige_user_info", new Gson().toJson(sigeUserInfo), true);
                            // ChangeUIEvent is posted on success and on failure so the UI
                            // refreshes either way. A network error is only logged.
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                        } else {
                            // 失败
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * 获取授权社区列表
     */
    private void getAuthCommunityList() {
        SigeRestApi.sigeClient(ConnectApplication.getAppContext())
                .getAuthCommunityList()
                .subscribeOn(Schedulers.io())//子线程执行
                .observeOn(AndroidSchedulers.mainThread())//主线程执行
                .subscribe(new Consumer<SigeResult<List<DcAuthCommunity>>>() {
                    @Override
                    public void accept(SigeResult<List<DcAuthCommunity>> listSigeResult) throws Exception {
                        // A failed, null or empty list posts both events without choosing any
                        // community.
                        if (listSigeResult.isSuccess() && listSigeResult.getData() != null && listSigeResult.getData().size() > 0) {
                            DcAuthCommunity dcAuthCommunity = listSigeResult.getData().get(0);
                            switchCommunity(dcAuthCommunity);// 业主可能关联多个社区 但是默认取第一个
                        } else {
                            EventBus.getDefault().post(new AccessChangeEvent());
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Chains two requests: the first switches to the community's organ id, and the second maps
     * that id to a community id. The result is then stored with saveLocal and the property-user
     * check runs. A failure at either step posts both events.
     */
    private void switchCommunity(DcAuthCommunity dcAuthCommunity) {
        SigeRestApi.sigeClient(ConnectApplication.getAppContext())
                .switchCommunity(dcAuthCommunity.getOrganId())
                .subscribeOn(Schedulers.io())//子线程执行
                .observeOn(AndroidSchedulers.mainThread())//主线程执行
                .subscribe(new Consumer<SigeResult>() {
                    @Override
                    public void accept(SigeResult result) throws Exception {
                        if (result.isSuccess()) {
                            // Unlike getCommuIdByOrganId, this sets Cookie.communityId only after
                            // the switch has succeeded.
                            Cookie.communityId = "" + dcAuthCommunity.getOrganId();
                            SigeRestApi.sigeClient(ConnectApplication.getAppContext())
                                    .getCommuIdByOrganId(dcAuthCommunity.getOrganId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<SigeResult>() {
                                        @Override
                                        public void accept(SigeResult sigeResult) throws Exception {
                                            if (sigeResult.isSuccess()) {
                                                try {
                                                    // If parsing fails, the DcAuthCommunity keeps its
                                                    // earlier community id, and saveLocal still stores
                                                    // it.
                                                    long organId = Long.parseLong((String) sigeResult.getData());
                                                    dcAuthCommunity.setCommunityId(organId);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // saveLocal writes to the cache synchronously before
                                                // isPropertyUser starts. The property-user check
                                                // reads the cache later, so its read already
                                                // includes the chosen community.
                                                saveLocal(dcAuthCommunity);
                                                isPropertyUser();// 是不是property user
                                                EventBus.getDefault().post(new AccessChangeEvent());
                                            } else {
                                                EventBus.getDefault().post(new AccessChangeEvent());
                                                EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            MLog.e(throwable);
                                        }
                                    });
                        } else {
                            EventBus.getDefault().post(new AccessChangeEvent());
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeUIEvent());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 保存sigeUserInfo 信息到 sp
     */
    private void saveLocal(DcAuthCommunity dcAuthCommunity) {
        // This follows the same read, patch and write cycle as getCommuIdByOrganId. Here
        // jobCommunity gets the community id, organId gets the organ id as a string, and the
        // community name is stored for display. If the cache is empty, Gson returns null and the
        // setter throws.
        String json = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
        SigeAdminUserInfo sigeUserInfo = new Gson().fromJson(json, SigeAdminUserInfo.class);
        sigeUserInfo.setJobCommunity(dcAuthCommunity.getCommunityId());
        sigeUserInfo.setJobCommunityName(dcAuthCommunity.getName());//  业主选中的社区信息
        sigeUserInfo.setOrganId("" + dcAuthCommunity.getOrganId());
        ConfigBean.getInstance().config("user_dc_sige_user_info", new Gson().toJson(sigeUserInfo), true);
    }

    // 退出登录
    @After("execution(* com.drarezo.aop.AOPPoint.loginOut(..))")
    public void loginOut(JoinPoint point) {
        // The resets run on the UI thread of the current activity. They clear the retry flag, the
        // operator listeners and the SDK initialization state so the next login starts from
        // scratch.
        AppManager.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFirst = false;
                OperatorHelper.getInstance().destoryListener();
                SegiSingleton.getInstance().setInitSdk(false);
                SegiSdkAspect.isInitFragment = false;
                SegiSingleton.getInstance().setInitTimes(0);//重置初始化次数
            }
        });
    }
}
