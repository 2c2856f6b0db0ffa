/*
 * Declares, for Retrofit, the calendar service endpoints under calendar/h5/: reads, deletes and
 * sharing calls are GETs with query parameters, while add and update are form-encoded POSTs built
 * from a field map. Most methods return an RxJava Flowable that emits the decoded result bean. The
 * "Str" variants hit the same paths but take the body as a String, so the Retrofit instance needs
 * a converter able to produce String.
 */
package com.branoro.schedule.rest;

import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarDayResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.branoro.schedule.rest.result.ShareUserListResult;
import com.branoro.schedule.rest.result.UserCalendarResult;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Several paths appear more than once with different return types or parameter types.
 * getUserAllCalendar and getUserAllCalendarStr send pageno and pagesize as Strings while
 * getUserAllCalendars sends ints; Retrofit writes each query value through its string form, so
 * pageno 1 or "1" gives the same request. Parameter values here are passed to the server as given.
 */
public interface ScheduleRestClientNew {

    //获取事务日历
    @GET("calendar/h5/getUserAllCalendars")
    Flowable<CalendarDayResult> getUserAllCalendar(@Query("userid") String userid,
                                                   @Query("pageno") String pageno,
                                                   @Query("pagesize") String pagesize);

    //获取事务日历
    @GET("calendar/h5/getUserCalendarList")
    Flowable<CalendarInfoResult> getUserCalendarList(@Query("userid") String userid,
                                                     @Query("starttime") long starttime,
                                                     @Query("endtime") long endtime,
                                                     @Query("searchattendee") int searchattendee);

    /**
     * Same request as getUserCalendarList, but returns a Retrofit Call, which the caller runs with
     * execute() or enqueue() instead of subscribing.
     */
    @GET("calendar/h5/getUserCalendarList")
    Call<CalendarInfoResult> getUserCalendarList2(@Query("userid") String userid,
                                                     @Query("starttime") long starttime,
                                                     @Query("endtime") long endtime,
                                                     @Query("searchattendee") int searchattendee);

    //获取事务日历
    @GET("calendar/h5/getUserCalendarList")
    Flowable<String> getUserCalendarListStr(@Query("userid") String userid,
                                            @Query("starttime") long starttime,
                                            @Query("endtime") long endtime,
                                            @Query("searchattendee") int searchattendee);


    //    获取某一个事务的详细内容
    @GET("calendar/h5/getUserCalendar")
    Flowable<UserCalendarResult> getUserCalendar(@Query("ucalendarid") int ucalendarid);


    //    获取我的事务列表
    @GET("calendar/h5/getUserAllCalendars")
    Flowable<ScheduleResult> getUserAllCalendars(@Query("userid") String userid,
                                                 @Query("pageno")int pageno,
                                                 @Query("pagesize") int pagesize);

    //    获取我的事务列表
    @GET("calendar/h5/getUserAllCalendars")
    Flowable<String> getUserAllCalendarStr(@Query("userid") String userid,
                                           @Query("pageno")String pageno,
                                           @Query("pagesize") String pagesize);

    //    添加事务
    @FormUrlEncoded
    @POST("calendar/h5/addUserCalendar")
    Flowable<BaseResult> addUserCalendar(@FieldMap Map<String, String> map);

    //    更新事务
    @FormUrlEncoded
    @POST("calendar/h5/updateUserCalendar")
    Flowable<BaseResult> updateUserCalendar(@FieldMap Map<String, String> map);

    //    删除事务
    @GET("calendar/h5/deleteUserCalendar")
    Flowable<DeleteResult> deleteUserCalendar(@Query("ucalendarid") int ucalendarid);

    //    删除事务
    @GET("calendar/h5/deleteUserCalendar")
    Flowable<String> deleteUserCalendarStr(@Query("ucalendarid") int ucalendarid);


    //    授权事务日程
    @GET("calendar/h5/shareUser")
    Flowable<BaseResult> shareUser(@Query("userid") String userid,
                                   @Query("shareuserids") String shareuserids);

    //    查询授权list
    @GET("calendar/h5/getShareMeUserList")
    Flowable<ShareUserListResult> getShareMeUserList(@Query("userid") String userid);

    //    查询授权list
    @GET("calendar/h5/getMyShareUserList")
    Flowable<ShareUserListResult> getMyShareUserList(@Query("userid") String userid);

    //    取消授权
    @GET("calendar/h5/cancelUserShare")
    Flowable<BaseResult> cancelUserShare(@Query("userid") String userid,
                                         @Query("shareuserid") String shareuserid);


}
