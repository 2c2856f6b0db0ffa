/*
 * Retrofit service interface describing the backend's HTTP API, covering adverts, discovery
 * settings, widgets, comments and scores, feedback, accounts, updates, data-erase tasks and
 * favorites. Retrofit generates the implementation. Each call returns an RxJava Observable that
 * performs the request when subscribed and emits the response body parsed into a Result wrapper; a
 * raw Result is used where no typed payload is read. Relative paths resolve against the Retrofit
 * base URL. The two avatar paths start with a slash, so they replace the base URL's path and keep
 * only its host.
 */
package com.branoro.map.sdk.rest;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.Template;
import com.branoro.map.sdk.model.UserInfoData;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.CommentAndScore;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.FindSetting;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Snapshot;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MapRestClient {
    /**
     * 启动页广告配置
     */
    @GET("app/advert/startpage")
    Observable<Result<Page>> getStartPage();

    /**
     * 首页广告配置
     */
    @GET("app/advert/homepage")
    Observable<Result<Page>> getHomePage();

    /**
     * 发现模块配置
     */
    @GET("app/getFindSetting")
    Observable<Result<FindSetting>> getFindSetting();

    /**
     * 获取组件快照
     *
     * @param identifier 组件唯一标识
     * @param appVersion 版本号
     */
    @GET("app/widget/snapshot")
    Observable<Result<List<Snapshot>>> getSnapshots(@Query("identifier") String identifier, @Query("version") String appVersion);

    /**
     * 新增评论
     */
    @FormUrlEncoded
    @POST("widget/commet/add")
    Observable<Result> addComment(@Field("identifier") String identifier, @Field("hidden_name") boolean hiddenName, @Field("content") String content);

    /**
     * 新增评分
     */
    @FormUrlEncoded
    @POST("widget/score/add")
    Observable<Result> addScore(@Field("identifier") String identifier, @Field("hidden_name") boolean hiddenName, @Field("score") int score);

    /**
     * 请求指定地址
     */
    @GET
    Observable<Result> getFromUrl(@Url String url);

    /**
     * 新增反馈
     */
    @FormUrlEncoded
    @POST("app/feedback/add")
    Observable<Result> feedback(@Field("content") String content);

    /**
     * 检查更新
     */
    @GET("app/checkupdate")
    Observable<Result<CheckUpdate>> checkUpdate();

    /**
     * 反馈模板
     */
    @GET("app/feedback/template")
    Observable<Result<List<Template>>> getFeedbackTemplate();

    /**
     * 获取评论及平均分
     */
    @GET("widget/comment/getCommentAndScore")
    Observable<Result<CommentAndScore>> getCommentAndScore(@Query("identifier") String identifier);

    /**
     * 获取评论列表
     */
    @GET("widget/comment/list")
    Observable<Result<CommentList>> getCommentList(@Query("identifier") String identifier, @Query("pageNum") int pageNum);

    /**
     * 自动登录
     */
    @FormUrlEncoded
    @POST("user/autologin")
    Observable<Result<PwdLogin>> autoLogin(@FieldMap Map<String, String> map);

    /**
     * 用户名密码登录
     */
    @FormUrlEncoded
    @POST("user/pwdlogin")
    Observable<Result<PwdLogin>> pwdLogin(@FieldMap Map<String, String> map);

    /**
     * 退出登录
     */
    @GET("user/logout")
    Observable<Result> logout();

    /**
     * 获取密钥
     */
    @FormUrlEncoded
    @POST("outerauth/getSecKey")
    Observable<Result> getSecKey(@Field("params") String params);


    /**
     * 上传用户头像
     */
    @Multipart
    @POST("/muc-api/api/user/uploadPhoto")
    Observable<Result<AvatarInfo>> updateUserAvatar(@Part("appKey") RequestBody appKey, @Part("uid") RequestBody uid, @Part MultipartBody.Part filePart);

    /**
     * 获取用户头像
     */
    @GET("/muc-api/api/user/getPhoto")
    Observable<Result<AvatarInfo>> getUserAvatar();

    /**
     * 查询等待执行的数据清除任务
     * @param deviceId
     * @param appKey
     */
    @GET("dataErase/waitingExecute")
    Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId,
                                                           @Query("appKey") String appKey);

    /**
     * 数据清除任务完成，发送完成回执
     */
    @FormUrlEncoded
    @POST("dataErase/complete")
    Observable<Result> dataEraseComplete( @Field("id") int id);


    /**
     * 数据清除任务失败，发送失败回执
     */
    @FormUrlEncoded
    @POST("dataErase/error")
    Observable<Result> dataEraseError(@Field("id") int id,
                             @Field("reason") String reason);

    /**
     * 查询登录链接
     *
     * @param appKey
     * @param locale
     */
    @GET("app/getLoginHref")
    Observable<Result<List<LoginHref>>> getLoginHref(@Query("appKey") String appKey, @Query("locale") String locale);

    /**
     * 获取邮箱配置
     */
    @GET("sysconfig/getEmailConfig")
    Observable<Result<MailConfig>> getEmailConfig();

    /**
     * 添加常用功能
     * @param widgetIds
     */
    @FormUrlEncoded
    @POST("custom/favorite/add")
    Observable<Result> addFavorite(@Field("modules") String[] widgetIds);

    /**
     * 移除常用功能
     * @param widgetIds
     */
    @FormUrlEncoded
    @POST("custom/favorite/remove")
    Observable<Result> removeFavorite(@Field("modules") String[] widgetIds);

    /**
     * 常用功能排序
     * @param widgetIds
     */
    @FormUrlEncoded
    @POST("custom/favorite/sort")
    Observable<Result> sort(@Field("modules") String[] widgetIds);

    /**
     * 获取用户信息
     */
    @GET("user/get")
    Observable<Result<UserInfoData>> getUserInfo();

    /**
     * 修改密码
     * @param oldPassword
     * @param newPassword
     */
    @FormUrlEncoded
    @POST("user/updatepwd")
    Observable<Result> updatePwd(@Field("oldPassword")String oldPassword, @Field("newPassword")String newPassword);

    /**
     * Versioned update check: it sends platform, appKey and appVersion as query parameters to
     * app/checkAppUpdate, whereas the no-argument checkUpdate calls app/checkupdate with none.
     * Both decode into the same CheckUpdate holder, so callers read isIsLatest and
     * getLatestVersion either way. A call with appVersion 1.2.0 adds appVersion=1.2.0 next to the
     * platform and appKey parameters.
     */
    @GET("app/checkAppUpdate")
    Observable<Result<CheckUpdate>> checkUpdate(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    /**
     * 忘记密码
     */
    @GET("user/forgetpwd")
    Observable<Result> forgetPwd();

    /**
     * 获取首页数据
     */
    @GET("app/widgets")
    Observable<Result<GetWidgets>> getWidgets();

    /**
     * 获取应用中心模块列表
     */
    @GET("app/appWidgets")
    Observable<Result<GetWidgets>> getWidgets(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    /**
     * 获取最新的模块列表
     */
    @GET("app/widgets")
    Observable<Result<GetWidgets>> getWidgets(@Query("accessToken")String accessToken,@Query("deptId")String deptId);

}
