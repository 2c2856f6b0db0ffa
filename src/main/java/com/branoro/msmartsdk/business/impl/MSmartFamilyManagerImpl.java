/*
 * Carries out the SDK's family operations by sending one or more cloud requests and then mirroring
 * the outcome into the local tables for families, memberships, users, devices and family-device
 * links. Each asynchronous method builds an AsyncTask. Its doInBackground runs the requests on the
 * shared executor and returns an MSmartErrorMessage, where null means success, and its
 * onPostExecute turns that into onComplete or onError on the main thread. Local rows are written
 * only after the main request of a method succeeds, and follow-up requests refresh the cache and
 * the bundle handed back. The signed-in user id and the current family id are read from the
 * SDKContext singleton, and quitting or deleting the current family also releases the device pool.
 * getFamilyListFromLocal is the one synchronous method; it reads the cache without any request.
 */
package com.branoro.msmartsdk.business.impl;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.FamilyRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Family manager implementation.
 * Role ids: "1001" is the family manager (creator), "1002" an ordinary member.
 */
public class MSmartFamilyManagerImpl implements MSmartFamilyManager {

    /**
     * Log tag shared by the info and error messages of every task below.
     */
    private static final String TAG = "MSmartFamilyManagerImpl";

    // Related to cloud API manager
    private ExecutorService mExecutorService = null;
    /**
     * Request builders for the cloud API; each call takes a fresh request context from one of them
     * and submits it synchronously with submitRequest(null), which is why they are used only
     * inside doInBackground.
     */
    private FamilyRequest mFamilyRequest = null;
    private DeviceRequest mDeviceRequest = null;
    private UserRequest mUserRequest = null;

    // Related to database processing
    private DeviceDao mDeviceDao = DBManager.getInstance().getDeviceDao();
    /**
     * DAO handles are taken from the DBManager singleton as field initializers, before the
     * constructor body runs, so creating this class touches DBManager immediately.
     */
    private FamilyDeviceDao mFamilyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
    private UserFamilyDao mUserFamilyDao = DBManager.getInstance().getUserFamilyDao();
    private FamilyDao mFamilyDao = DBManager.getInstance().getFamilyDao();
    private UserDao mUserDao = DBManager.getInstance().getUserDao();

    /**
     * Prepares the executor that each AsyncTask below runs on and one request object per cloud API
     * area; the shown code never reassigns them afterwards.
     */
    public MSmartFamilyManagerImpl() {
        mExecutorService = ThreadCache.getCacheThreadPool();
        mFamilyRequest = new FamilyRequest();
        mDeviceRequest = new DeviceRequest();
        mUserRequest = new UserRequest();
    }

    /**
     * 申请加入住宅接口
     *
     * @param familyId 待加入的住宅id
     * @param callback 加入住宅回调
     */
    @Override
    public void joinFamily(final String familyId, final MSmartCallback callback) {
        // Only the cloud request is sent and no local row is written; joinFamilyResponse is where
        // an accepted applicant's membership gets stored.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Task field set only on failure; its null default is what tells onPostExecute the
            // call succeeded.
            MSmartErrorMessage errorMessage = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request join the family.
                HttpSession<Void> httpSession = mFamilyRequest
                        .getJoinFamilyReqContext(familyId).submitRequest(null);
                // isSuccess alone decides the outcome; on failure the error is built from the same
                // response, so the caller receives the server's code and message.
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "Join family success!");
                } else {
                    // Else, save the error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());

                    LogUtils.e(TAG, "Join family failed,errorCode :" + errorMessage.getSubErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                // Null here means the server took the join request; the applicant is not yet a
                // member at this point.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                // onPostExecute runs on the main thread, so the callback fires there; the callback
                // is dereferenced without a null check, so callers must pass one.
                if (null == errorMessage){
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }
    /**
     * 响应是否同意加入别人的家庭
     *
     * @param isAccept      是否同意加入家庭
     * @param familyId      待加入的家庭id
     * @param memberAccount 申请加入人的账号
     * @param callback 数据回调
     */
    @Override
    public void joinFamilyResponse(final boolean isAccept,
                                   final String familyId,
                                   final String memberAccount,
                                   final MSmartCallback callback) {
        // Runs up to three requests in sequence: the account lookup, the accept or reject answer
        // and, when accepting an uncached family, a family lookup; failure of either of the first
        // two ends the chain.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Local variable here, unlike the task field the other methods use; the value
                // still reaches onPostExecute through the return.
                MSmartErrorMessage errorMessage = null;

                // Get user ID
                HttpSession<UserInfoResult> getUserSession = mUserRequest
                        .getSearchUserAccountRequestContext(memberAccount)
                        .submitRequest(null);
                // The answer request needs the applicant's user id while the caller only passes an
                // account, so the account is resolved first; if that lookup fails the answer is
                // never sent.
                if (getUserSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "joinFamilyResponse : get userAccount success!");
                    String userID = getUserSession.getResponse().getResult().id;

                    // Request response join the family.
                    HttpSession<Void> responseSession = mFamilyRequest
                            .getResponseJoinFamilyReqContext(familyId,userID,isAccept).submitRequest(null);
                    if (responseSession.getResponse().isSuccess()) {
                        LogUtils.i(TAG, "joinFamilyResponse success!");

                        // If success, insert family and the member's userFamily information
                        if (isAccept) {
                            // The family is fetched from the server only when it is not cached; if
                            // that lookup fails the family stays unstored, yet the membership and
                            // user rows below are still written and the call still reports
                            // success.
                            Family family = mFamilyDao.query(familyId);
                            if (family == null) {
                                HttpSession<SearchFamilyResult> searchFamilySession = mFamilyRequest
                                        .getSearchFamilyByIDReqContext(familyId)
                                        .submitRequest(null);
                                if (searchFamilySession.getResponse().isSuccess()){
                                    SearchFamilyResult searchFamilyResult = searchFamilySession
                                            .getResponse().getResult();
                                    family = new Family();
                                    family.setFamilyID(searchFamilyResult.homegroup.id);
                                    family.setFamilyNumber(searchFamilyResult.homegroup.number);
                                    family.setFamilyName(searchFamilyResult.homegroup.name);
                                    family.setFamilyDescription(searchFamilyResult.homegroup.des);
                                    family.setFamilyAddress(searchFamilyResult.homegroup.address);
                                    family.setFamilyCoordinate(searchFamilyResult.homegroup.coordinate);
                                    family.setFamilyCreateTime(searchFamilyResult.homegroup.createTime);
                                    mFamilyDao.add(family);
                                }
                            }
                            // An existing membership row is left as it is, so a repeated
                            // acceptance neither adds a second row nor changes the stored role.
                            UserFamily userFamily = mUserFamilyDao.queryByFamilyIdAndUserId(familyId,userID);
                            if(userFamily == null){
                                userFamily = new UserFamily();
                                userFamily.setUserID(userID);
                                userFamily.setFamilyID(familyId);
                                userFamily.setDefaultFamily(false);
                                // The applicant is stored with role 1002 and not marked as a
                                // default family.
                                userFamily.setRoleID("1002");
                                mUserFamilyDao.add(userFamily);
                            }

                            // Save the applying user.
                            User user = mUserDao.query(userID);
                            if (user == null){
                                user = new User();
                            }
                            UserInfoResult userInfoResult = getUserSession.getResponse().getResult();
                            user.setUserID(userInfoResult.id);
                            user.setUserMobile(userInfoResult.mobile);
                            user.setUserEmail(userInfoResult.email);
                            user.setUserAddress(userInfoResult.address);
                            user.setUserAge(userInfoResult.age);
                            user.setUserNickName(userInfoResult.nickname);
                            user.setUserSex(userInfoResult.sex);
                            user.setUserTelephone(userInfoResult.phone);
                            user.setUserSignature(userInfoResult.signature);
                            user.setUserPicUrl(userInfoResult.profilePicUrl);
                            mUserDao.addOrUpdate(user);
                        }
                    } else {
                        // Else, save the error code.
                        errorMessage = ConvertUtils.getHttpErrorMessage(responseSession.getResponse());
                        LogUtils.e(TAG, "joinFamilyResponse failed! errorCode =" + errorMessage.toString());
                    }
                } else {
                    // Else, get UserId failed
                    errorMessage = ConvertUtils.getHttpErrorMessage(getUserSession.getResponse());
                    LogUtils.e(TAG, "joinFamilyResponse : get userAccount failed,"
                            + errorMessage.toString());
                }
                // Null whenever the server accepted the answer, whatever happened to the cache
                // updates.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete();
                }else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 退出住宅接口
     *
     * @param familyId 待退出的住宅id
     * @param callback 退出住宅回调
     */
    @Override
    public void quitFamily(final String familyId, final MSmartCallback callback) {
        // After the server confirms the quit, the local copy of the family is removed:
        // memberships, the other members' user rows, the family row and each linked device.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Request quit the family.
                HttpSession<Void> quiteSession = mFamilyRequest
                        .getQuitFamilyReqContext(familyId).submitRequest(null);
                if (quiteSession.getResponse().isSuccess()) {

                    // If success, remove related data.
                    LogUtils.i(TAG, "quite family success!");
                    List<UserFamily> userFamilyList;
                    // Every membership of the family is deleted. Other members' user rows go with
                    // it, while the signed-in user's own row is kept; getUserID() is dereferenced,
                    // so a signed-in user id is required here.
                    userFamilyList = mUserFamilyDao.queryByFamily(familyId);
                    for(UserFamily userFamily : userFamilyList){
                        if(!SDKContext.getInstance().getUserID().equals(userFamily.getUserID())){
                            mUserDao.delete(new User(userFamily.getUserID()));
                        }
                        mUserFamilyDao.delete(userFamily);
                    }
                    // The family row is deleted through a Family built from the id alone.
                    mFamilyDao.delete(new Family(familyId));
                    // Both the link row and the device row are deleted for each device; the device
                    // row goes by serial number, so it disappears even if another cached family
                    // also links to that device.
                    List<FamilyDevice> familyDeviceList = mFamilyDeviceDao.queryByFamily(familyId);
                    for(FamilyDevice familyDevice : familyDeviceList){
                        mFamilyDeviceDao.delete(familyDevice);
                        mDeviceDao.delete(familyDevice.getDeviceSN());
                    }
                    // Only quitting the family the SDK is currently working with releases the
                    // device pool; the match ignores case, and a null current id never matches.
                    if (familyId.equalsIgnoreCase(getFamilyId())){
                        releaseFamilyTransportManager();
                    }
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(quiteSession.getResponse());
                    LogUtils.e(TAG, "quit family failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                // Null only when the quit request succeeded; the local deletions do not affect it.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete();
                }else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /*
        Release familyTransportManager's resources.
     */
    private void releaseFamilyTransportManager(){
        DevicePoolManager.getInstance().release();
    }
    private String getFamilyId(){
        return SDKContext.getInstance().getCurrentFamilyId();
    }

    /**
     * 删除住宅接口
     *
     * @param familyId 待删除的住宅id
     * @param callback 删除住宅回调
     */
    @Override
    public void deleteFamily(final String familyId, final MSmartCallback callback) {
        // Local cleanup follows quitFamily step for step; only the request sent to the server
        // differs.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request delete a specific family.
                HttpSession<Void> deleteSession = mFamilyRequest
                        .getDelFamilyByIDReqContext(familyId).submitRequest(null);
                if (deleteSession.getResponse().isSuccess()) {

                    // If success, remove a specific family information.
                    LogUtils.i(TAG, "delete family success!");
                    List<UserFamily> userFamilyList;
                    userFamilyList = mUserFamilyDao.queryByFamily(familyId);
                    for(UserFamily userFamily : userFamilyList){
                        // Same rule as in quitFamily: the signed-in user's row survives and every
                        // other member's user row is deleted.
                        if(!SDKContext.getInstance().getUserID().equals(userFamily.getUserID())){
                            mUserDao.delete(new User(userFamily.getUserID()));
                        }
                        mUserFamilyDao.delete(userFamily);
                    }
                    mFamilyDao.delete(new Family(familyId));
                    List<FamilyDevice> familyDeviceList = mFamilyDeviceDao.queryByFamily(familyId);
                    for(FamilyDevice familyDevice : familyDeviceList){
                        mFamilyDeviceDao.delete(familyDevice);
                        // Device rows are removed by serial number, as in quitFamily.
                        mDeviceDao.delete(familyDevice.getDeviceSN());
                    }

                    // String.valueOf maps a null current id to the text "null", so the comparison
                    // runs without a null argument and normally finds no match.
                    if (familyId.equalsIgnoreCase(String.valueOf(getFamilyId()))){
                        releaseFamilyTransportManager();
                    }
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(deleteSession.getResponse());
                    LogUtils.e(TAG, "delete family failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete();
                }else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 邀请绑定住宅成员
     *
     * @param familyId 待邀请绑定的住宅id
     * @param account   被邀请人的登录账号
     * @param callback  邀请绑定成员回调
     */
    @Override
    public void inviteFamilyMember(final String familyId,
                                   final String account,
                                   final MSmartCallback callback) {
        // Sends the invitation only; nothing local changes here, and the invitee's side stores the
        // family when it answers through inviteFamilyMemberResponse.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request invite family member.
                HttpSession<Void> addSession = mFamilyRequest
                        .getInviteFamilyMemberReqContext(familyId,account)
                        .submitRequest(null);
                // Success means the server accepted the invitation, not that the account has
                // joined.
                if (addSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "invite family member success!");
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(addSession.getResponse());
                    LogUtils.e(TAG, "invite family member failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete();
                }else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 接受住宅管理员邀请加入家庭
     *
     * @param familyId 代加入住宅ID
     * @param isAccept 是否接受邀请
     * @param callback 加入住宅回调
     */
    @Override
    public void inviteFamilyMemberResponse(final String familyId,
                                           final boolean isAccept,
                                           final MSmartCallback callback) {
        // On acceptance, three follow-up requests fill the cache for the newly joined family: its
        // details, its members and its devices.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request response family member invitation.
                HttpSession<Void> httpSession = mFamilyRequest
                        .getResponseFamilyMemberInviteReqContext(familyId,isAccept).submitRequest(null);
                // Only this answer request decides success; the three syncs below run one after
                // another even when an earlier one fails.
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "response invite family member success!");
                    // If success, save family and current userFamily information.
                    // Failures of the following sync requests are only logged.
                    if (isAccept){
                        HttpSession<SearchFamilyResult> homeSearchResultHttpSession = mFamilyRequest.
                                getSearchFamilyByIDReqContext(familyId)
                                .submitRequest(null);
                        // addOrUpdate keeps this working whether or not the family row already
                        // exists locally.
                        if (homeSearchResultHttpSession.getResponse().isSuccess()){
                            LogUtils.i(TAG, "response invite family member ：search home info success!");
                            SearchFamilyResult homeSearchResult = homeSearchResultHttpSession
                                    .getResponse().getResult();
                            Family family = new Family();
                            family.setFamilyID( homeSearchResult.homegroup.id);
                            family.setFamilyNumber(homeSearchResult.homegroup.number);
                            family.setFamilyName(homeSearchResult.homegroup.name);
                            family.setFamilyDescription(homeSearchResult.homegroup.des);
                            family.setFamilyAddress(homeSearchResult.homegroup.address);
                            family.setFamilyCoordinate(homeSearchResult.homegroup.coordinate);
                            family.setFamilyCreateTime(homeSearchResult.homegroup.createTime);
                            mFamilyDao.addOrUpdate(family);
                        } else{
                            MSmartErrorMessage subError = ConvertUtils.
                                    getHttpErrorMessage(homeSearchResultHttpSession.getResponse());
                            LogUtils.e(TAG, "response invite family member  ：search home info"
                                    + "  failed! errorCode =" + subError.getErrorCode()
                                    + "message = " + subError.getErrorMessage());
                        }

                        HttpSession<FamilyMemberListResult> memberResultHttpSession =
                                mFamilyRequest.getFamilyMemberListReqContext(familyId)
                                        .submitRequest(null);
                        if( memberResultHttpSession.getResponse().isSuccess()){
                            LogUtils.i(TAG, "response invite family member ：get member List success!");
                            FamilyMemberListResult homeMemberResult = memberResultHttpSession
                                    .getResponse().getResult();
                            List<FamilyMemberListResult.FamilyMember> containerList = homeMemberResult.list;
                            // A null or empty member list skips the loop and leaves any cached
                            // members of the family untouched.
                            if(containerList != null && !containerList.isEmpty()) {
                                for (FamilyMemberListResult.FamilyMember container : containerList) {
                                    // Each listed member gets a user row built from id, email,
                                    // mobile and nickname only.
                                    User user = new User(container.userId);
                                    user.setUserEmail(container.email);
                                    user.setUserMobile(container.mobile);
                                    user.setUserNickName(container.nickname);
                                    mUserDao.addOrUpdate(user);

                                    // Deleting before adding replaces any old membership row, so
                                    // the stored role comes from the server; the default flag is
                                    // not set on the new row.
                                    mUserFamilyDao.deleteByFamilyAndUser(familyId,container.userId);
                                    UserFamily userFamily = new UserFamily();
                                    userFamily.setRoleID(container.roleId);
                                    userFamily.setUserID(container.userId);
                                    userFamily.setFamilyID(familyId);
                                    mUserFamilyDao.add(userFamily);
                                }
                            }
                        }else{
                            MSmartErrorMessage subError = ConvertUtils.
                                    getHttpErrorMessage(memberResultHttpSession.getResponse());
                            LogUtils.e(TAG, "response invite family member : member List"
                                    + " failed! errorCode =" + subError.getErrorCode()
                                    + "message = " + subError.getErrorMessage());
                        }

                        // Device rows are upserted, and each family-device link is deleted and
                        // re-added so its activation flag follows the server.
                        HttpSession<FamilyDevListResult> deviceListHttpSession =
                                mDeviceRequest.getFamilyDevListReqContext(familyId)
                                        .submitRequest(null);
                        if(deviceListHttpSession.getResponse().isSuccess()) {
                            LogUtils.i(TAG, "response invite family member："
                                    + "get family deviceList success!");
                            FamilyDevListResult deviceListResult = deviceListHttpSession
                                    .getResponse().getResult();
                            List<FamilyDevListResult.Device> deviceList = deviceListResult.list;
                            if(deviceList != null && !deviceList.isEmpty()) {
                                for (FamilyDevListResult.Device deviceGet : deviceList) {
                                    mDeviceDao.addOrUpdate(deviceGet.getDevice());
                                    mFamilyDeviceDao.delete(
                                            new FamilyDevice(familyId,deviceGet.getDevice().getDeviceSN())
                                    );
                                    FamilyDevice familyDevice = new FamilyDevice();
                                    familyDevice.setFamilyID(familyId);
                                    // activeStatus "1" marks the link activated; any other string,
                                    // such as "0", leaves it not activated.
                                    familyDevice.setActivated(deviceGet.activeStatus.equals("1"));
                                    familyDevice.setDeviceSN(deviceGet.getDevice().getDeviceSN());
                                    mFamilyDeviceDao.add(familyDevice);
                                }
                            }
                        }else {
                            MSmartErrorMessage subError = ConvertUtils.
                                    getHttpErrorMessage(deviceListHttpSession.getResponse());
                            LogUtils.e(TAG, "response invite family member: family deviceList"
                                    + " failed! errorCode =" + subError.getErrorCode()
                                    + "message = " + subError.getErrorMessage());
                        }
                    }
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "response invite family member failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = "
                            + errorMessage.getErrorMessage());
                }
                // Null whenever the answer request succeeded, even if some of the syncs above only
                // logged errors.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete();
                }else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 删除住宅成员
     *
     * @param userId   待删除的家庭成员id
     * @param familyId 待删除的住宅id
     * @param callback 删除成员回调
     */
    @Override
    public void deleteFamilyMember(final String userId,
                                   final String familyId,
                                   final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request delete a specific family member.
                HttpSession<Void> deleteSession = mFamilyRequest.getDelFamilyMemberReqContext(familyId,userId).submitRequest(null);
                if (deleteSession.getResponse().isSuccess()) {

                    // If success, remove a specific family member information.
                    LogUtils.i(TAG, "delete family member success!");
                    // Local rows change only after the server accepts the removal.
                    // Only the membership row of this family is removed; the user row is deleted
                    // once the member has no other local membership.
                    mUserFamilyDao.deleteByFamilyAndUser(familyId, userId);
                    // For a member cached in families A and B, removing them from A leaves row B,
                    // so the user row stays; removing them from their only cached family deletes
                    // the user row too.
                    List<UserFamily> remaining = mUserFamilyDao.queryByUser(userId);
                    if (remaining == null || remaining.isEmpty()) {
                        mUserDao.delete(new User(userId));
                    }
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(deleteSession.getResponse());
                    LogUtils.e(TAG, "delete family member failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete();
                }else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 创建住宅
     *
     * @param familyName   住宅名称
     * @param description  住宅描述
     * @param address      住宅地址
     * @param coordinate   坐标
     * @param callback 创建住宅回调
     */
    @Override
    public void createFamily(final String familyName,
                             final String description,
                             final String address,
                             final String coordinate,
                             final MSmartDataCallback<Bundle> callback) {
        // Creates the family on the server, stores it with the signed-in user as creator (role
        // 1001), then fetches the family list to get the server's full entry for it, including the
        // default flag and the creator id.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            Family family;
            // Stays null unless the fetched list contains the new id; onPostExecute uses that to
            // choose how the bundle is built.
            FamilyListResult.Family currentFamily;
            // Empty until creation succeeds; then it holds the new id that is looked up in the
            // list fetched afterwards.
            String currentFamilyId = "";
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request create family.
                HttpSession<AddFamilyResult> httpSession = mFamilyRequest
                        .getAddFamilyReqContext(familyName,description,address,coordinate)
                        .submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    // If success, save family and current userFamily information
                    LogUtils.i(TAG, "create family success!");
                    AddFamilyResult homeAddResult = httpSession.getResponse().getResult();
                    currentFamilyId = homeAddResult.id;
                    // This local shadows the task field of the same name; the assignment further
                    // down copies it to the field so onPostExecute can reach it.
                    Family family = new Family();
                    family.setFamilyID(homeAddResult.id);
                    family.setFamilyNumber(homeAddResult.number);
                    family.setFamilyName(familyName);
                    family.setFamilyDescription(description);
                    family.setFamilyAddress(address);
                    family.setFamilyCoordinate(coordinate);
                    // Only id and number come from the create response; the other fields are the
                    // caller's arguments, and no create time is set on this stored row.
                    mFamilyDao.addOrUpdate(family);
                    this.family = family;
                    // Delete-then-add makes the stored membership for this user and family the one
                    // carrying the creator role.
                    mUserFamilyDao.deleteByFamilyAndUser(homeAddResult.id,SDKContext.getInstance().getUserID());
                    UserFamily userFamily = new UserFamily();
                    userFamily.setFamilyID(homeAddResult.id);
                    userFamily.setUserID(SDKContext.getInstance().getUserID());
                    userFamily.setRoleID("1001");
                    mUserFamilyDao.add(userFamily);

                    HttpSession<FamilyListResult> homeSession = mFamilyRequest
                            .getFamilyListReqContext()
                            .submitRequest(null);
                    // A failed list request turns the whole call into onError, although the family
                    // already exists on the server and in the local tables.
                    if (!homeSession.getResponse().isSuccess()) {
                        errorMessage = ConvertUtils.getHttpErrorMessage(homeSession.getResponse());
                        LogUtils.e(TAG, "quit family : get family list failed! errorCode ="
                                + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                    }else{
                        LogUtils.i(TAG, "quit family : get family list success!");
                        FamilyListResult homeListGetResult = homeSession.getResponse().getResult();
                        List<FamilyListResult.Family> containers = homeListGetResult.list;
                        if (containers != null && !containers.isEmpty()) {
                            for (FamilyListResult.Family container: containers) {
                                // The loop stops at the first entry whose id equals the new one;
                                // with no match, currentFamily stays null and family keeps the
                                // locally built row.
                                if(currentFamilyId.equals(container.id)){
                                    currentFamily = container;
                                    // Only the task field is replaced, not the database row, so
                                    // the create time and other values from the list reach the
                                    // returned bundle but not the stored family.
                                    this.family = new Family(
                                            container.id,container.number,container.name,
                                        container.des,container.address,container.coordinate,
                                        container.createTime);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "create family  failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    // When the list holds the new id, family and currentFamily come from that
                    // entry; otherwise the locally stored family is used, not default and
                    // created by the current user.
                    callback.onComplete(currentFamily == null
                        ? ConvertUtils.convertFamilyToBundle(family, false, true)
                        : ConvertUtils
                        .convertFamilyToBundle(family, currentFamily.isDefault.equals("1"),
                            SDKContext.getInstance().getUserID().equals(currentFamily.createUserId)) );
                }else{
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 根据id获取住宅信息
     *
     * @param familyId 住宅id
     * @param callback 获取住宅回调
     */
    @Override
    public void getFamilyByID(final String familyId,final MSmartDataCallback<Bundle> callback) {
        // Answers from the whole family list rather than a per-id request, caching the families it
        // passes and the user's membership in the requested one.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            Family family = null;
            UserFamily userFamily = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request family detail information.
                HttpSession<FamilyListResult> homeSession = mFamilyRequest
                        .getFamilyListReqContext()
                        .submitRequest(null);
                // True only when the requested id appears in the list; it decides between success
                // and the not-in-family error.
                boolean in = false;
                if (homeSession.getResponse().isSuccess()){
                     //If success, store family board base information.
                    LogUtils.i(TAG, "get family by id : get family list success!");

                    FamilyListResult homeListGetResult = homeSession
                            .getResponse().getResult();

                    List<FamilyListResult.Family> containers = homeListGetResult.list;
                    List<Family> dbList = new ArrayList<>();
                    if (containers != null && !containers.isEmpty()) {
                        for (FamilyListResult.Family container : containers) {
                            // Families are collected only up to the match, because the loop breaks
                            // there before addBatch runs: for a list A, B, C and id B, only A and
                            // B are stored; with no match, all three are.
                            Family familyItem = container.getDataFamily();
                            dbList.add(familyItem);
                            if (familyId.equals(container.id)) {
                                family = familyItem;
                                // Role and default flag for the signed-in user come from the list
                                // entry of the requested family.
                                userFamily = new UserFamily(
                                        SDKContext.getInstance().getUserID(), familyId);
                                userFamily.setDefaultFamily(container.isDefault());
                                userFamily.setRoleID(container.roleId);
                                // Uses addOrUpdate, so a missing row is added.
                                mUserFamilyDao.addOrUpdate(userFamily);
                                in = true;
                                break;
                            }
                        }
                        mFamilyDao.addBatch(dbList);
                    }
                    // errorMessage is still null at this point, so a found family gives success,
                    // while an empty or null list, or one without the id, gives the not-in-family
                    // error.
                    return in ? errorMessage:ConvertUtils.getNotInFamilyErrorMessage();
                }else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(homeSession.getResponse());
                    LogUtils.e(TAG, "get family by id : get family list failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if(error == null){
                    // family and userFamily are both set whenever error is null, since that only
                    // follows a match; role 1001 is reported as the manager flag.
                    callback.onComplete(ConvertUtils.
                            convertFamilyToBundle(family,userFamily.isDefaultFamily(),
                                    userFamily.getRoleID().equals("1001"))
                    );
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 修改住宅信息
     *
     * @param familyId     待修改的住宅id
     * @param familyName   住宅名称
     * @param description  住宅描述
     * @param callback 修改住宅信息返回
     */
    @Override
    public void modifyFamilyInfo(final String familyId,
                                 final String familyName,
                                 final String description,
                                 final MSmartDataCallback<Bundle> callback) {
        // After the server accepts the change, the cached family gets the new name and
        // description, and the bundle carries the cached default and role flags.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            Family family = null;
            // Both flags stay false when the user has no cached membership row for the family.
            boolean isDefault;
            boolean isParents;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request modify family information.
                HttpSession<Void> modifySession = mFamilyRequest
                        .getModifyFamilyReqContext(familyId,familyName,description).submitRequest(null);
                if (modifySession.getResponse().isSuccess()) {
                    // If success, store family board information.
                    LogUtils.i(TAG, "modify family  success!");
                    // Only the name and description change; when the family is not cached, nothing
                    // is stored.
                    family = mFamilyDao.query(familyId);
                    if (family != null){
                        family.setFamilyName(familyName);
                        family.setFamilyDescription(description);
                        mFamilyDao.addOrUpdate(family);
                    }
                    // Query if the current family is default family.
                    UserFamily userFamily = mUserFamilyDao.queryByFamilyIdAndUserId(familyId,SDKContext.getInstance().getUserID());
                    if (userFamily != null){
                        isDefault = userFamily.isDefaultFamily();
                        // String.valueOf(1001) gives the text "1001", the creator role.
                        isParents = userFamily.getRoleID().equals(String.valueOf(1001));
                    }
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(modifySession.getResponse());
                    LogUtils.e(TAG, "modify family failed ! errorCode =" + errorMessage.getErrorCode() + "message = "
                            + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if(error == null){
                    callback.onComplete(ConvertUtils.convertFamilyToBundle(
                            family,isDefault,isParents
                    ));
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 将住宅设置成默认住宅
     *
     * @param familyId  住宅id
     * @param callback 设置返回
     */
    @Override
    public void setDefaultFamily(final String familyId, final MSmartDataCallback<Bundle> callback) {
        // On success the family also becomes the SDK's current family, and the cached rows are
        // changed so that this family is the signed-in user's only default.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            Family currentFamily = null;
            UserFamily userFamily;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request set default family.
                HttpSession<Void> httpSession = mFamilyRequest
                        .getSetDefaultFamilyReqContext(familyId) .submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    // If success, set stand by family information.
                    LogUtils.i(TAG, "set default family success!");
                    // The current family id is switched before any local write, so it changes even
                    // when the family or membership rows are not cached.
                    SDKContext.getInstance().setCurrentFamilyId(familyId);
                    // Read from the cache only; null when the family was never stored locally.
                    currentFamily = mFamilyDao.query(familyId);
                    userFamily = mUserFamilyDao.queryByFamilyIdAndUserId(
                            familyId,SDKContext.getInstance().getUserID());
                    // A missing membership row is created here and saved by the addOrUpdate at the
                    // end.
                    if(userFamily == null){
                        userFamily = new UserFamily(
                                SDKContext.getInstance().getUserID(),familyId);
                    }
                    // This row is marked default; other default rows of the same user are cleared.
                    List<UserFamily> ownRows = mUserFamilyDao.queryByUser(
                            SDKContext.getInstance().getUserID());
                    // For rows A (default) and B, choosing B first clears A and then marks B,
                    // leaving one default row for the user.
                    if (ownRows != null) {
                        for (UserFamily row : ownRows) {
                            if (!familyId.equals(row.getFamilyID()) && row.isDefaultFamily()) {
                                row.setDefaultFamily(false);
                                mUserFamilyDao.addOrUpdate(row);
                            }
                        }
                    }
                    userFamily.setDefaultFamily(true);
                    mUserFamilyDao.addOrUpdate(userFamily);
                } else {
                    // Else, save error code.
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "set default family failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                // Unlike the other methods, a null callback is tolerated; the request and the
                // local updates still run.
                if (callback != null){
                    if (null == errorMessage){
                        // Call back to upper layer service success with results.
                        callback.onComplete(ConvertUtils
                                .convertFamilyToBundle(currentFamily,true,
                                        "1001".equals(userFamily.getRoleID()))
                        );
                    }else{
                        callback.onError(errorMessage);
                    }
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 获取住宅列表
     *
     * @param callback 获取住宅列表返回
     */
    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {
        // Rebuilds the signed-in user's cached family list and memberships from the server and
        // returns one bundle per family, in server order.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            List<Bundle> bundleList = new ArrayList<Bundle>();
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request family list.
                HttpSession<FamilyListResult> httpSession = mFamilyRequest
                        .getFamilyListReqContext().submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    // If success, get a list of family boards as well as user information.
                    LogUtils.i(TAG, "get family list success!");
                    FamilyListResult homeListGetResult = httpSession.getResponse().getResult();

                    List<FamilyListResult.Family> containers = homeListGetResult.list;
                    // A null or empty list leaves the cache unchanged and returns an empty list to
                    // the caller.
                    if (containers != null && !containers.isEmpty()) {
                        List<Family> familyList = new ArrayList<>();
                        List<UserFamily> userFamilyList = new ArrayList<>();
                        // All of the user's membership rows are dropped first so that families the
                        // user has left disappear; the batch insert below restores the current
                        // ones.
                        mUserFamilyDao.deleteByUser(SDKContext.getInstance().getUserID());

                        for (FamilyListResult.Family container: containers) {
                            Family family = container.getDataFamily();
                            familyList.add(family);

                            UserFamily userFamily = new UserFamily();
                            userFamily.setFamilyID( container.id);
                            userFamily.setUserID(SDKContext.getInstance().getUserID());
                            // isDefault "1" means default; any other value means not default.
                            userFamily.setDefaultFamily( container.isDefault.equals("1"));
                            // Role is derived rather than read: the creator gets 1001 and everyone
                            // else 1002, so a family whose createUserId equals the signed-in id is
                            // stored as 1001.
                            userFamily.setRoleID( SDKContext.getInstance().getUserID()
                                    .equals(container.createUserId) ?
                                    "1001":
                                    "1002" );
                            userFamilyList.add(userFamily);

                            bundleList.add(ConvertUtils.convertFamilyToBundle(
                                    family,container.isDefault.equals("1"),
                                    SDKContext.getInstance().getUserID()
                                            .equals(container.createUserId) )
                            );
                        }
                        // Family rows are batch-added without removing old ones, so cached
                        // families missing from the list keep their rows.
                        mFamilyDao.addBatch(familyList);
                        mUserFamilyDao.addBatch(userFamilyList);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "get family list  failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    // Call back to upper layer service success with results.
                    callback.onComplete(bundleList);
                }else{
                    // Call back to upper layer service returned with error code.
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }
    /**
     * 获取当前用户的本地住宅信息列表
     *
     */
    @Override
    public List<Bundle> getFamilyListFromLocal(){
        // Runs on the caller's thread with no request; it returns null when the DAO returns null,
        // and an empty DAO result gives an empty list.
        List<Bundle> bundleList = new ArrayList<Bundle>();
        List<UserFamily> userFamilyList = mUserFamilyDao.queryByUser(SDKContext.getInstance().getUserID());
        if (userFamilyList == null) {
            bundleList = null;
        }else {
            for (UserFamily userFamily: userFamilyList ) {
                Family family = mFamilyDao.query(userFamily.getFamilyID());
                // Memberships whose family row is not cached are skipped, so the result can be
                // shorter than the membership list.
                if(family != null){
                    bundleList.add(ConvertUtils.convertFamilyToBundle(family,userFamily.isDefaultFamily(),
                            userFamily.getRoleID().equals("1001"))
                    );
                }
            }
        }
        return bundleList;
    }

    /**
     * 获取住宅的成员列表
     *
     * @param familyId   住宅ID
     * @param callback   获取住宅的成员列表返回
     */
    @Override
    public void getFamilyMemberList(final String familyId,
                                    final MSmartDataCallback<List<Bundle>> callback) {
        // Replaces the cached memberships of one family with the server's member list and returns
        // a bundle per member, flagged when the member holds role 1001.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            List<Bundle> bundleList = new ArrayList<Bundle>();
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request family members list.
                HttpSession<FamilyMemberListResult> httpSession = mFamilyRequest
                        .getFamilyMemberListReqContext(familyId)
                        .submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get family member list success!");
                    FamilyMemberListResult homeMemberResult = httpSession
                            .getResponse().getResult();

                    List<FamilyMemberListResult.FamilyMember> containers = homeMemberResult.list;
                    // Only a non-empty list clears and rewrites the cache; an empty one returns an
                    // empty bundle list and keeps the old rows.
                    if (containers != null && !containers.isEmpty()) {

                        // All memberships of the family, the signed-in user's included, are
                        // deleted and re-added with default false, so a default flag stored for
                        // this family is not kept.
                        mUserFamilyDao.deleteByFamily(familyId);
                        List<User> userList = new ArrayList<>();
                        List<UserFamily> userFamilyList = new ArrayList<>();

                        for (FamilyMemberListResult.FamilyMember container: containers) {
                            User user = new User(container.userId);
                            user.setUserEmail(container.email);
                            user.setUserMobile(container.mobile);
                            user.setUserNickName(container.nickname);
                            userList.add(user);

                            UserFamily userFamily = new UserFamily();
                            userFamily.setUserID( container.userId);
                            userFamily.setFamilyID( familyId);
                            userFamily.setRoleID(container.roleId);
                            userFamily.setDefaultFamily(false);
                            userFamilyList.add(userFamily);

                            bundleList.add( ConvertUtils.convertDataUserToBundle(
                                    user, "1001".equals(container.roleId)
                            ));
                        }
                        // Users are batch-added with only id, email, mobile and nickname set.
                        mUserDao.addBatch(userList);
                        mUserFamilyDao.addBatch(userFamilyList);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (null == errorMessage){
                    callback.onComplete(bundleList);
                }else{
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * 根据住宅ID查询住宅
     *
     * @param familyId  待查询的住宅id
     * @param callback  查询住宅的回调
     */
    @Override
    public void searchFamilyByFamilyId(final String familyId, final MSmartDataCallback<Bundle> callback) {
        // Looks a family up by id without touching the database; the creator's email, mobile and
        // nickname are passed to the bundle apart from the Family.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            // Filled only on success; onPostExecute reads it only when no error was returned.
            SearchFamilyResult homeSearchResult = null;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // Request search family by Id.
                HttpSession<SearchFamilyResult> httpSession = mFamilyRequest
                        .getSearchFamilyByIDReqContext(familyId)
                        .submitRequest(null);
                if(httpSession.getResponse().isSuccess()){
                    LogUtils.i(TAG, "search  family by ID success!");
                    homeSearchResult = httpSession.getResponse().getResult();
                }else{
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "search  family by ID  failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if(error == null){
                    // The Family is built on the main thread from the search result and is never
                    // saved.
                    Family family = new Family();
                    family.setFamilyID(homeSearchResult.homegroup.id);
                    family.setFamilyName(homeSearchResult.homegroup.name);
                    family.setFamilyNumber(homeSearchResult.homegroup.number);
                    family.setFamilyDescription(homeSearchResult.homegroup.des);
                    family.setFamilyAddress(homeSearchResult.homegroup.address);
                    family.setFamilyCoordinate(homeSearchResult.homegroup.coordinate);
                    family.setFamilyCreateTime(homeSearchResult.homegroup.createTime);
                    callback.onComplete( ConvertUtils.convertDataFamilyBySearchToBundle(
                            family ,homeSearchResult.homegroup.creatorEmail,
                            homeSearchResult.homegroup.creatorMobile,
                            homeSearchResult.homegroup.creatorNickname));
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }
}
