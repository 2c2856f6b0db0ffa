/*
 * Organization and contact endpoints: departments, employees, counts, search, extended employee
 * info, contact groups and memo updates, plus a raw download. Paths are relative, so they resolve
 * under the base URL's path. Several calls take a timestamp query; the HTTP cache keys on the full
 * URL, so a new timestamp per call means no cached entry is reused. getEmps and search instead
 * send Cache-Control allowing up to an hour of reuse. x_power_key goes out as the data_field
 * header on employee and search calls, but as the appKey query on getExtInfoV2.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.model.ContactGroup;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface OrgRestClient {


    /**
     * Takes no arguments, unlike customContactList, which reads groups from contacts/groupList
     * with a timestamp. Likewise getDeptUserCount and userCount are two names for the same
     * organization/userCount request with the depts query.
     */
    @GET("contacts/listContactsGroupByUid")
    Observable<Result<List<ContactGroup>>> getListContactsGroupByUid();

    /**
     * 更新联系人备注信息
     *
     * @param updinfo 备注信息参数
     */
    @FormUrlEncoded
    @POST("contacts/updateMemo")
    Observable<Result> updateRemarks(@FieldMap Map<String, Object> updinfo);

    /**
     * 获取单个员工信息
     *
     * @param x_power_key
     * @param targetUid
     * @return
     */
    @GET("organization/emp")
    Observable<Result<OrganizationUser>> getEmp(@Header("data_field") String x_power_key,
                                                @Query("targetUid") String targetUid, @Query("deptNumber") String deptNumber,
                                                @Query("timestamp") long timestamp);

    /**
     * 获取根部门信息
     *
     * @param deptNumber
     * @return
     */
    @GET("organization/depts")
    Observable<Result<List<OrganizationDepart>>> getDepts(@Query("deptNumber") String deptNumber,
                                                          @Query("timestamp") long timestamp);

    /**
     * @param deptNumber
     * @return
     */
    @GET("organization/deptsForInit")
    @Headers("ignore: false")
    Observable<Result<List<OrganizationDepart>>> deptsForInit(@Query("deptNumber") String deptNumber,
                                                              @Query("appKey") String appKey, @Query("uid") String uid);

    /**
     * Sends the key as the data_field header and deptNumber as a query, with no timestamp or cache
     * header, unlike getEmpsByDept. Its department counterpart deptsForInit passes appKey and uid
     * as queries and adds the ignore: false header.
     */
    @GET("organization/empsForInit")
    Observable<Result<List<OrganizationUser>>> empsForInit(@Header("data_field") String x_power_key, @Query("deptNumber") String deptNumber);

    /**
     * 获取部门员工列表
     *
     * @param x_power_key
     * @param deptNumber
     * @return
     */
    @GET("organization/empsByDept")
    Observable<Result<List<OrganizationUser>>> getEmpsByDept(@Header("data_field") String x_power_key, @Query(
            "deptNumber") String deptNumber, @Query("timestamp") long timestamp);

    /**
     * 获取部门员工数
     *
     * @param deptNumber
     * @return
     */
    @GET("organization/userCount")
    Observable<Result<Integer>> getDeptUserCount(@Query("depts") String deptNumber);

    /**
     * 批量获取员工信息
     *
     * @param targetUids
     * @return
     */
    @GET("organization/getEmps")
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    Observable<Result<List<OrganizationUser>>> getEmps(@Header("data_field") String x_power_key, @Query("targetUids") String targetUids);

    /**
     * 批量获取员工信息
     *
     * @param uids
     * @return
     */
    @POST("organization/getEmps")
    @FormUrlEncoded
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    Observable<Result<List<OrganizationUser>>> getEmpsNew(@Header("data_field") String x_power_key, @Field("uids") String uids);

    /**
     * 获取员工扩展信息
     *
     * @param x_power_key
     * @param uid
     * @return
     */
    @GET("emp/getExtInfoV2")
    @Headers("ignore: false")
    Observable<Result<EmpExtInfo>> getPersonalExtInfoObservable(@Query("appKey") String x_power_key, @Query(
            "uidToGet") String uid);

    /**
     * 获取员工扩展信息
     *
     * @param x_power_key
     * @param uid
     * @return
     */
    @GET("emp/getExtInfoV2")
    @Headers("ignore: false")
    Call<Result<EmpExtInfo>> getPersonalExtInfo(@Query("appKey") String x_power_key, @Query("uidToGet") String uid);

    /**
     * 获得下载的流数据
     *
     * @param fileUrl 完整的URL
     * @return
     */
    @Headers("ignore: false")
    @Streaming
    @GET
    Call<ResponseBody> getFromUrl(@Url String fileUrl);

    /**
     * 获取自定义联系人分组
     *
     * @param timestamp
     * @return
     */
    @GET("contacts/groupList")
    Observable<Result<List<ContactGroup>>> customContactList(@Query("timestamp") long timestamp);

    /**
     * 根据群组id ，获取联系人列表
     *
     * @param groupId
     * @param timestamp
     * @return
     */
    @GET("contacts/groupUserList")
    Observable<Result<List<OrganizationUser>>> contactUserList(@Query("groupId") int groupId, @Query("timestamp") long timestamp);

    /**
     * 搜索组织架构
     *
     * @param targetUids
     * @return
     */
    @GET("organization/search")
    @Headers("Cache-Control: public, max-age=3600 ,max-stale=3600")
    Observable<Result<SearchPage>> search(@Header("data_field") String x_power_key, @Query("search")
            String targetUids,
                                          @Query("pageNum") long pageNum,
                                          @Query("pageSize") long pageSize);


    /**
     * 获取同部门下的员工数
     *
     * @param useDept 以逗号分隔的同部门
     * @return
     */
    @GET("organization/userCount")
    Observable<Result<Integer>> userCount(@Query("depts") String useDept);
}
