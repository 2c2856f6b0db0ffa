package com.branoro.serviceno.rest;

import com.drarezo.http.result.Result;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Description :服务号列表数据与后台交互类
 *
 */
public interface ServiceRestClient {
    /**
     * 获取（热门）未订阅的所有服务号列表
     */
    @GET("api/mx/get_un_sub_sno_list")
    Observable<Result<ServicePage>> getServiceAll(@Query("pageNum") int pageNo);

    /**
     * 获取已订阅的的所有服务号
     */
    @GET("api/mx/get_user_subed_list")
    Observable<Result<List<ServiceInfo>>> getSubService();

    /**
     * 获取订阅的指定ID服务号信息
     */
    @GET("api/mx/get_sno_detail_by_sid")
    Observable<Result<ServiceInfo>> getServiceById(@Query("sid") String sid);

    /**
     * 搜索服务号
     */
    @GET("api/mx/search_sno_by_keywords")
    Observable<Result<List<ServiceInfo>>> getServiceForName(@Query("keywords") String keywords);

    /**
     * 匹配关键字
     */
    @FormUrlEncoded
    @POST("api/mx/get_keywords_reply")
    Observable<Result<ServicePushInfo>> matchKeyword(@Field("sid")String sid,@Field("keywords") String keywords);

    /**
     * 订阅服务号
     */
    @GET("api/mx/sub_sno")
    Observable<Result> addSubcription(@Query("sid") String sid);

    /**
     * 取消订阅服务号
     */
    @GET("api/mx/cancel_sub")
    Observable<Result> delSubcription(@Query("sid") String sid);

    /**
     * 获取服务号菜单
     */
    @GET("api/mx/get_menus_for_sno")
    Observable<Result<ServiceMenu>> getMenuById(@Query("sid") String sid);

    /**
     * 历史消息
     */
    @GET("api/mx/get_sno_pushed_history_by_page")
    Observable<Result<ServiceHistoryPage>> getHistory(@Query("sid") String sid,
                                                      @Query("pageNum") int pageNum);

    /**
     * 图文
     */
    @GET("api/mx/get_imgtext")
    Observable<Result<List<ServiceMessageInfo>>> fetchImgText(@Query("id") String id);

    /**
     * 已读上报
     */
    @GET("api/mx/confirm_has_received")
    Observable<Result> confirm_has_received(@Query("sid") String sid,
                                    @Query("uuid") String uuid,
                                    @Query("lastId") int lastId);


    /**
     * 欢迎语
     */
    @GET("api/mx/get_welcome_or_sys_reply?replyType=1")
    Observable<Result<String>> welcome(@Query("sid") String sid);

    /**
     * 自动应答
     */
    @GET("api/mx/get_welcome_or_sys_reply?replyType=2")
    Observable<Result<String>> autoReply(@Query("sid") String sid);

    /**
     * 公共号图片添加水印
     */
    @GET("api/mx/watermark")
    Observable<Result<String>> watermark(@Query("sid") int sid,@Query("accaccessToken") String accaccessToken);
}
