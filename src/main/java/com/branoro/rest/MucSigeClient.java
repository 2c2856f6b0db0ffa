/*
 * Organization lookups across the imm-api, muc-api and mam-api services: departments and employees
 * per provider or organization, the user's areas, a provider department check and a login check.
 * Every path starts with a slash, so Retrofit resolves it from the host root and drops any path in
 * the base URL. The Cache-Control request header on the department and employee lists lets the
 * client's HTTP cache serve a response up to an hour old, and up to an hour past its expiry.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.rest.bean.CheckDept;
import com.branoro.rest.bean.DcArea;
import com.branoro.rest.bean.DcOrgDept;
import com.branoro.rest.bean.DcOrgEmps;
import com.branoro.rest.bean.DcYBSOrgDept;
import com.branoro.rest.bean.DcYBSOrgEmps;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * desp : muc-api
 */
public interface MucSigeClient {

    /**
     * 部门
     * @return
     */
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    @GET("/imm-api/api/organization/deptsOfProvider")
    Observable<Result<List<DcYBSOrgDept>>> deptsOfProvider(@Query("appKey") String appKey, @Query("uid") String uid, @Query("deptNumber") String deptNumber);

    /**
     * 组织架构部门列表
     * @param deptNumber
     * @return
     */
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    @GET("/imm-api/api/organization/deptsOfOrgan")
    Observable<Result<List<DcOrgDept>>> depts(@Query("deptNumber") String deptNumber,@Query("appKey") String appKey);

    /**
     * 请求指定部门员工列表
     * @param deptNumber
     * @return
     */
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    @GET("/imm-api/api/organization/empsByDeptOfProvider")
    Observable<Result<List<DcYBSOrgEmps>>> empsByDeptOfProvider(@Query("appKey") String appKey, @Query("deptNumber") String deptNumber);

    /**
     * 获取员工所在区域列表
     * @return
     */
    @GET("/muc-api/api/segiuser/getAreaListByUserId")
    Observable<Result<List<DcArea>>> getAreaListByUserId();

    /**
     * 组织架构部门员工列表
     * @param deptNumber
     * @param appKey
     * @return
     */
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    @GET("/imm-api/api/organization/empsByDeptOfOrgan")
    Observable<Result<List<DcOrgEmps>>> emps(@Query("deptNumber") String deptNumber,@Query("appKey") String appKey);

    /**
     * Unlike the other lookups, the response is parsed straight into CheckDept rather than inside
     * Result, and no cache header is sent.
     */
    @GET("/imm-api/api/organization/checkDeptOfProvider")
    Observable<CheckDept> checkDeptOfProvider(@Query("appKey") String appKey, @Query("uid") String uid);

    /**
     * Form-posts appKey and username; Retrofit leaves a null argument out of the body.
     */
    @FormUrlEncoded
    @POST("/mam-api/user/checkUserLogin")
    Observable<Result> checkUserLogin(@Field("appKey")String appKey, @Field("username")String userName);
}
