package com.branoro.rest;

import com.branoro.rest.bean.DcAuthCommunity;
import com.branoro.rest.bean.DcOrderData;
import com.branoro.rest.bean.DcUntreatedNum;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.branoro.rest.bean.SigeDefaultCommunity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Description :服务岗api
 *
 */

public interface SigeClient {

    //服务岗 筛选社区 管理员
    @POST("/uhomecp-admin/rest-api/v4/adminuser/getAuthCommunityList.json")
    Observable<SigeResult<List<DcAuthCommunity>>> getAuthCommunityList();


    //服务岗 筛选社区 执行者
    @GET("/uhomecp-sso/v1/propertyUser/switchCommunity.json")
    Observable<SigeResult> switchCommunity(@Query("communityId") Long communityId);

    // 用户信息
    @GET("/uhomecp-sso/v3/propertyUser/profile")
    Observable<SigeResult<SigeAdminUserInfo>> profile();

    //获取执行者账号 默认社区信息
    @GET("/uhomecp-sso/v1/propertyUser/myDefaultCommunity.json")
    Observable<SigeResult<SigeDefaultCommunity>> myDefaultCommunity();


    /**
     * 查询待处理订单数量
     */
    @GET("/order-admin-api/rest-api/v5/order/query/queryPendingOrderCountByMidea.json")
    Observable<SigeResult<DcUntreatedNum>> queryPendingOrderCountByMidea(@Query("organId") String organId, @Query("userId") String userId);

    /**
     * 查询待处理订单列表
     *
     * @param json 以json字符串创建的RequestBody
     */
    @POST("/order-admin-api/rest-api/v5/order/query/queryPendingOrderList.json")
    Observable<SigeResult<DcOrderData>> queryPendingOrderList(@Body RequestBody json);

    // 获取社区
    @GET("/uhomecp-admin/rest-api/v4/adminuser/getCommuIdByOrganId.json")
    Observable<SigeResult> getCommuIdByOrganId(@Query("organId") Long organId);
}
