package com.branoro.map.sdk.bean;

import android.support.annotation.Nullable;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 功能描述： Module api<br>
 */
public interface ModuleCore {

    /**
     * 初始化
     */
    void init();

    /**
     * 释放资源
     */
    void release();
    /**
     * 密码登陆
     *
     * @param email    email
     * @param password 密码
     */
    void pwdLogin(String email, String password);

    /**
     * Unlike pwdLogin, the outcome reaches the caller as a stream of results typed to PwdLogin.
     */
    Observable<Result<PwdLogin>> getAutoLoginObservable();
    /**
     * 保存用户信息
     *
     * @param userInfo user json
     * @param roles    roles
     */
    void getUserInfo(String userInfo, List<String> roles);

    /**
     * 退出
     *
     * @param listener callback
     */
    void logout(LogoutListener listener);

    /**
     * 耗时任务是否完成 (离线包解压或者更新)
     */
    boolean hasLongTimeTask();
    /**
     * 获取个人省心包
     */
    void getWidgets();

    /**
     * 获取个人省心包 传入callback
     *
     * @param afterGetWidgets example doAfter(){install(bean"); }
     * @param autoUpdate      是否更新
     */
    void getWidgets(AfterGetWidgets afterGetWidgets, boolean autoUpdate);

    /**
     * 无 token 获取个人省心包
     */
    void getWidgetsWithoutToken();

    /**
     * 无 token 获取个人省心包 传入Callback
     *
     * @param afterGetWidgets example doAfter(){install(bean"); }
     * @param autoUpdate      是否更新
     */
    void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean autoUpdate);

    /**
     * 判断压缩包是否已经在 zip 目录下
     *
     * @return boolean
     */
    boolean isDownloadedPackExits(ModuleInfo bean);

    /**
     * 更新模块
     *
     * @param bean Module
     */
    void update(ModuleInfo bean);

    /**
     * 添加省心包
     *
     * @param bean Module
     */
    void addFavorite(ModuleInfo bean);

    /**
     * Batch form; unlike the single-item overload, it takes an autoDownload flag.
     */
    void addFavorite(Collection<ModuleInfo> moduleInfos, boolean autoDownload);
    /**
     * 移除省心包
     *
     * @param bean Module
     */
    @Deprecated
    void removeFavorite(ModuleInfo bean);

    /**
     * Batch removal with an unInstallImmediately flag that the single-item form lacks.
     */
    void removeFavorite(Collection<ModuleInfo> moduleInfos, boolean unInstallImmediately);

    /**
     * A List argument without a flag resolves to this overload at compile time, not to the
     * Collection one.
     */
    void removeFavorite(List<ModuleInfo> moduleInfoList);

    /**
     * 安装
     */
    void install(ModuleInfo bean);

    /**
     * 修复模块状态
     */
    void fixState();

    /**
     * 判断本地是否存在此模块
     */
    boolean isExits(ModuleInfo bean);

    /**
     * 更新排序
     *
     * @param sort sorted identifiers
     */
    void updateSort(String[] sort);

    /**
     * May return null; callers must check before use.
     */
    @Nullable ModuleInfo getModuleByIdentifier(String identifier);

    void unzipApp();

    List<ModuleHistoryInfo> queryModuleHistory(int limitSize);
    /**
     * The only method here that declares a checked SQLException, so callers must handle it.
     */
    List<CategoryInfo> category() throws SQLException;
}
