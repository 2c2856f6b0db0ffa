/*
 * Single entry point for all module operations: one shared ModuleBean passes every ModuleCore call
 * straight to a ModuleCoreImpl and returns its result unchanged. getInstance builds that
 * implementation from the application context and runs init() before anyone can see the instance.
 * release() tears the implementation down and clears the shared instance, so the next getInstance
 * call builds and initializes a fresh one. The bean adds no checks, caching or threading of its
 * own, so the behavior of each call is the implementation's.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.support.annotation.Nullable;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.core.ModuleCoreImpl;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 所有模块操作的入口
 */
public class ModuleBean implements ModuleCore {

    /**
     * Marked volatile so the double-checked locking in getInstance never lets another thread see a
     * bean whose IMPL is not yet set or initialized.
     */
    private static volatile ModuleBean INSTANCE;
    private ModuleCore IMPL;

    private ModuleBean() {
    }

    /**
     * The first check skips the lock once an instance exists; the second check, inside the lock,
     * stops two threads that both saw null from each building a bean.
     */
    public static ModuleBean getInstance(Context context) {
        if (null == INSTANCE) {
            synchronized (ModuleBean.class) {
                if (null == INSTANCE) {
                    ModuleBean bean = new ModuleBean();
                    // Only the application context is kept, so the long-lived singleton does not
                    // hold on to the caller's own context, such as an Activity.
                    bean.IMPL = new ModuleCoreImpl(context.getApplicationContext());
                    // init runs before INSTANCE is assigned, so no caller can reach the bean
                    // before its implementation is initialized.
                    bean.init();
                    INSTANCE = bean;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        IMPL.init();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        IMPL.release();
        // Clearing the field makes the next getInstance build a new implementation; references
        // obtained earlier still point at the released one.
        INSTANCE = null;
    }

    /**
     * 密码登陆
     *
     * @param email    email
     * @param password 密码
     */
    @Override
    public void pwdLogin(String email, String password) {
        IMPL.pwdLogin(email, password);
    }

    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        // Returns the implementation's Observable as is; nothing runs until the caller subscribes.
        return IMPL.getAutoLoginObservable();
    }

    /**
     * 保存用户信息
     *
     * @param userInfo user json
     * @param roles    roles
     */
    @Override
    public void getUserInfo(String userInfo, List<String> roles) {
        IMPL.getUserInfo(userInfo, roles);
    }

    /**
     * 退出
     *
     * @param listener callback
     */
    @Override
    public void logout(LogoutListener listener) {
        IMPL.logout(listener);
    }

    @Override
    public boolean hasLongTimeTask() {
        return IMPL.hasLongTimeTask();
    }

    /**
     * 获取个人省心包
     */
    @Override
    public void getWidgets() {
        IMPL.getWidgets();
    }

    /**
     * 获取个人省心包 传入callback
     *
     * @param callback   example doAfter(){install(bean"); }
     * @param autoUpdate 是否更新
     */
    @Override
    public void getWidgets(AfterGetWidgets callback, boolean autoUpdate) {
        IMPL.getWidgets(callback, autoUpdate);
    }

    /**
     * 无 token 获取个人省心包
     */
    @Override
    public void getWidgetsWithoutToken() {
        IMPL.getWidgetsWithoutToken();
    }

    /**
     * 无 token 获取个人省心包 传入Callback
     *
     * @param callback   example doAfter(){install(bean"); }
     * @param autoUpdate 是否更新
     */
    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets callback, boolean autoUpdate) {
        IMPL.getWidgetsWithoutToken(callback, autoUpdate);
    }

    /**
     * 判断压缩包是否已经在 zip 目录下
     *
     * @return boolean
     */
    @Override
    public boolean isDownloadedPackExits(ModuleInfo bean) {
        return IMPL.isDownloadedPackExits(bean);
    }

    /**
     * 更新模块
     *
     * @param bean Module
     */
    @Override
    public void update(ModuleInfo bean) {
        IMPL.update(bean);
    }

    /**
     * 添加省心包
     *
     * @param bean Module
     */
    @Override
    public void addFavorite(ModuleInfo bean) {
        IMPL.addFavorite(bean);
    }

    /**
     * 移除省心包
     *
     * @param bean Module
     */
    @Override
    public void removeFavorite(ModuleInfo bean) {
        IMPL.removeFavorite(bean);
    }

    @Override
    public void removeFavorite(List<ModuleInfo> moduleInfoList) {
        // A List passed alone binds to this overload; the Collection overload is chosen only when
        // the boolean flag is also given.
        IMPL.removeFavorite(moduleInfoList);
    }

    /**
     * 安装
     */
    @Override
    public void install(ModuleInfo bean) {
        IMPL.install(bean);
    }

    /**
     * 修复模块状态
     */
    @Override
    public void fixState() {
        IMPL.fixState();
    }

    /**
     * 判断本地是否存在此模块
     */
    @Override
    public boolean isExits(ModuleInfo bean) {
        return IMPL.isExits(bean);
    }

    /**
     * 更新排序
     *
     * @param sort sorted identifiers
     */
    @Override
    public void updateSort(String[] sort) {
        IMPL.updateSort(sort);
    }

    /**
     * May return null, for example when no module has this identifier, so callers must check the
     * result.
     */
    @Override
    @Nullable
    public ModuleInfo getModuleByIdentifier(String identifier) {
        return IMPL.getModuleByIdentifier(identifier);
    }

    @Override
    public void unzipApp() {
        IMPL.unzipApp();
    }


    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int limitSize) {
        // limitSize is passed through untouched; how it limits the rows is left to the
        // implementation.
        return IMPL.queryModuleHistory(limitSize);
    }

    @Override
    public void addFavorite(Collection<ModuleInfo> moduleInfos, boolean autoDownload) {
        IMPL.addFavorite(moduleInfos, autoDownload);
    }

    @Override
    public void removeFavorite(Collection<ModuleInfo> moduleInfos, boolean unInstallImmediately) {
        IMPL.removeFavorite(moduleInfos, unInstallImmediately);
    }

    @Override
    public List<CategoryInfo> category() throws SQLException {
        // Any SQLException from the implementation reaches the caller unchanged.
        return IMPL.category();
    }

}
