/*
 * Implements the cloud-account half of the device manager: it lists, binds, unbinds and shares
 * devices through cloud requests, and copies the results into local tables (devices, user-device
 * links, users, friends, device type names) and into the in-memory device pool. Many public
 * methods run their request on the shared thread pool inside an AsyncTask and report to the
 * callback from onPostExecute. When a device-list request fails, the cached local rows are
 * returned instead. syncDataAfterLogin rebuilds that cache after login and is reached through
 * dispatchSDKEvent, which also handles logout and local add or bind events. Methods share the DAO
 * handles, the DevicePoolManager and SstInitManager singletons, and the logged-in user ID, which
 * is read from SDKContext each time it is used.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.UserDeviceListResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.UserAccountDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import com.branoro.msmartsdk.access.EventCode;

/**
 * 与云平台设备相关联的业务Manager
 */
public class MSmartUserDeviceManagerImpl extends MSmartDeviceManagerImpl implements
        MSmartUserDeviceManager {
    /**
     * Log tag passed to LogUtils by every success and failure log line in this class.
     */
    private final String TAG = MSmartUserDeviceManagerImpl.class.getSimpleName();

    /**
     * Builds the device-side cloud requests (list, bind, unbind, bind info, share, type list); one
     * instance is reused by every method.
     */
    private DeviceRequest mDeviceRequest;
    /**
     * Builds the user-side cloud requests: the own-profile request and the search by account.
     */
    private UserRequest mUserRequest;

    /**
     * DAO handles are taken once in the constructor and reused, so every method writes through the
     * same DBManager-provided objects.
     */
    private UserDao mUserDao;
    private DeviceDao mDeviceDao;
    private UserFriendDao mUserFriendDao;
    private UserDeviceDao mUserDeviceDao;
    private UserAccountDao mUserAccountDao;
    private DeviceTypeNameDao mDeviceTypeNameDao;
    /**
     * Every AsyncTask in this class is started with executeOnExecutor on this pool rather than the
     * default serial executor, so several requests can be in flight at once. Tasks may therefore
     * finish in any order relative to each other.
     */
    private ExecutorService mExecutorService = ThreadCache.getCacheThreadPool();

    /**
     * 构造函数
     *
     * @param context
     */
    public MSmartUserDeviceManagerImpl(Context context) {
        // The superclass constructor runs first; mContext is a field inherited from it and is
        // assigned again here. The request builders and DAO handles below must be set before any
        // public method is called.
        super(context);
        mContext = context;
        mDeviceRequest = new DeviceRequest();
        mUserRequest = new UserRequest();
        // All six DAOs come from the same DBManager singleton, so the rows this class writes are
        // the ones that rows written elsewhere through DBManager will see.
        mUserDao = DBManager.getInstance().getUserDao();
        mDeviceDao = DBManager.getInstance().getDeviceDao();
        mUserFriendDao = DBManager.getInstance().getUserFriendDao();
        mUserDeviceDao = DBManager.getInstance().getUserDeviceDao();
        mUserAccountDao = DBManager.getInstance().getUserAccountDao();
        mDeviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
    }

    /**
     * Fetches a gateway's appliance list with a single JSON POST and always answers through
     * callback.onComplete, never onError. On success the parsed appliances are stored in the pool,
     * the device table and the user-device table. On an HTTP error the logged-in user's cached
     * devices are returned instead.
     */
    @Override
    public void getDeviceListB2B(final String gatewayid, final MSmartDataCallback<List<Bundle>> callback){
        String requestData = "";
        JSONObject json = new JSONObject();
        try {
            // The body takes the form {"msgid":"0","data":{"gatewayid":<gatewayid>}}; a
            // JSONException while building it is only printed, and whatever was put so far is
            // still sent.
            json.put("msgid", "0");

            JSONObject datainfo = new JSONObject();
            datainfo.put("gatewayid", gatewayid);
            json.put("data", datainfo);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        requestData = json.toString();
        // The anonymous callback is raw-typed, so data arrives as Object and is turned back into
        // text with toString before parsing.
        ModelServerManager.getInstanse().postHttpData("gateway.example", 10050, "v2", "b2bgateway/gateway/appliance/list", null, requestData, new MSmartDataCallback(){

            @Override
            public void onComplete(Object data){
                LogUtils.i("getDeviceList INDEX_GET_BIND_DEVICES. "+data.toString());
                JsonResolverB2B<DeviceListB2B> jsonResolver = new JsonResolverB2B<DeviceListB2B>(DeviceListB2B.class);
                // Bundles are added one appliance at a time inside the try, so if parsing or a DB
                // write throws partway, the caller still receives the bundles built before the
                // failure.
                List<Bundle> map = new ArrayList<>();
                try {
                    DeviceListB2B deviceRlt = jsonResolver.resolverHttpRespData(data.toString());
                    // convertInfo2DeviceList returns null when the response or its applianceinfos
                    // is null; the null check then skips the loop and an empty list is delivered.
                    List<Device> list = convertInfo2DeviceList(deviceRlt);
                    if(list!=null){
                        for (Device d : list) {
                            // Each device is registered in the pool and with SstInitManager by ID
                            // and SN before the DB rows are written, so both in-memory registries
                            // know the device even if a later DB call throws.
                            DevicePoolManager.getInstance().addDevice(d);
                            SstInitManager.getInstance().initDeviceIDAndSn(d.getDeviceID(), d.getDeviceSN());
                            mDeviceDao.addOrUpdate(d);
                            // A link row is built for the logged-in user with role "1003"; setBind
                            // is never called on it, so the bind flag in the bundle is whatever a
                            // new UserDevice holds.
                            UserDevice userDevice = new UserDevice();
                            userDevice.setUserID(getLoginUserId());
                            userDevice.setDeviceSN(d.getDeviceSN());
                            userDevice.setDeviceName(d.getDeviceName());
                            userDevice.setRoleID("1003");
                            // The last argument is always true here, because the role was set to
                            // "1003" two lines above; the same comparison on stored rows yields
                            // the flag on the fallback paths.
                            map.add(ConvertUtils.convertDataUserDeviceToBundle(d, true, userDevice.isBind(), "1003".equals(userDevice.getRoleID())));
                            // The existing row is looked up by SN and user to choose between
                            // update and add, so repeating the call does not create a second link
                            // row for the same pair.
                            UserDevice mLocalUserDevice = mUserDeviceDao.queryByDeviceAndUser(d.getDeviceSN(), getLoginUserId());
                            if (mLocalUserDevice != null) {
                                mUserDeviceDao.update(userDevice);
                            } else {
                                mUserDeviceDao.add(userDevice);
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                callback.onComplete(map);
            }

            @Override
            public void onError(MSmartErrorMessage errMsg){
                // Fallback path: the cached link rows of the logged-in user are paired with their
                // device rows by SN, and the result goes through onComplete just like live data,
                // so the caller cannot tell the two apart.
                LogUtils.d("getDeviceList onError:" + errMsg);
                List<UserDevice> deviceList = mUserDeviceDao.queryByUser(getLoginUserId());
                List<Bundle> map = new ArrayList<>();
                if (deviceList != null && !deviceList.isEmpty()) {
                    Device d;
                    for (UserDevice userDevice : deviceList) {
                        d = mDeviceDao.query(userDevice.getDeviceSN());
                        map.add(ConvertUtils.convertDataUserDeviceToBundle(d, true, userDevice.isBind(), "1003".equals(userDevice.getRoleID())));
                    }
                }
                callback.onComplete(map);
            }
        });

    }

    /**
     * Maps each gateway appliance record to a Device. The SN arrives encoded and is decoded with
     * Utils.decodeAES128. A missing modelnumber becomes subtype "0", and wanOnline is true only
     * when onlinestatus is exactly "1", so a null or any other value gives offline. Returns null
     * when the response or its list is null, and an empty list when the list is empty.
     */
    private List<Device> convertInfo2DeviceList(DeviceListB2B deviceRlt){
        List<Device> list = null;
        if(deviceRlt!=null&&deviceRlt.applianceinfos!=null){
            list = new ArrayList<>();
            for(DeviceListB2B.Info info: deviceRlt.applianceinfos){
                // The decoded SN becomes the key for the device row, the link row and the
                // SstInitManager entry, so decoding must happen before any of them is written.
                String sn = Utils.decodeAES128(info.sn);
                Device d = new Device();
                d.setDeviceName(info.appliancename);
                d.setDeviceID(info.applianceid);
                d.setDeviceType(info.appliancetype);
                if(info.modelnumber!=null){
                    d.setDeviceSubtype(info.modelnumber);
                }else{
                    d.setDeviceSubtype("0");
                }
                d.setDeviceSN(sn);
                if("1".equals(info.onlinestatus)){
                    d.setWanOnline(true);
                }else{
                    d.setWanOnline(false);
                }
                list.add(d);
            }
        }
        return list;
    }


    /**
     * Loads the user's device list from the cloud on the pool thread and hands the bundles to the
     * callback from onPostExecute. Only onComplete is ever called: a failed request falls back to
     * the cached rows of the logged-in user. Cloud entries for which isSingle() is false are left
     * out of both the result and the cache.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {

        new AsyncTask<Void, Void, List<Bundle>>() {
            @Override
            protected List<Bundle> doInBackground(Void... params) {

                List<Bundle> map = new ArrayList<>();

                // The session's response is read right after submission, inside doInBackground, so
                // the request and its parsing stay off the main thread.
                HttpSession<UserDeviceListResult> getUserDevSession = mDeviceRequest
                        .getUserDevListReqContext().submitRequest(null);
                if (getUserDevSession.getResponse().isSuccess()) {
                    List<UserDeviceListResult.Device> deviceResultList = getUserDevSession
                            .getResponse().getResult().list;
                    if (deviceResultList != null && !deviceResultList.isEmpty()) {

                        for (UserDeviceListResult.Device deviceResult : deviceResultList) {
                            // Only entries where isSingle() is true are turned into bundles and
                            // stored; the others are skipped silently.
                            if (deviceResult.isSingle()) { // 设备

                                // On this path the owner flag comes from the cloud's isOwner(),
                                // while the fallback branch derives it from whether the stored
                                // role is "1003".
                                map.add(ConvertUtils.convertDataUserDeviceToBundle(deviceResult.getDevice(), true,
                                        deviceResult.isBind(), deviceResult.isOwner()));

                                Device device = deviceResult.getDevice();
                                DevicePoolManager.getInstance().addDevice(device);
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
                                // addOrUpdate keys on the device record, so listing repeatedly
                                // refreshes the existing row instead of adding a duplicate.
                                mDeviceDao.addOrUpdate(device); // 添加或者更新设备

                                UserDevice userDevice = new UserDevice();
                                userDevice.setUserID(getLoginUserId());
                                userDevice.setDeviceSN(deviceResult.getDevice().getDeviceSN());
                                // The link row keeps the per-user name from the list entry
                                // (deviceResult.name), while the device row keeps the device's own
                                // name.
                                userDevice.setDeviceName(deviceResult.name);
                                userDevice.setBind(deviceResult.isBind());
                                // The role code sent by the cloud is stored as is; later offline
                                // reads treat "1003" as the owner flag.
                                userDevice.setRoleID(deviceResult.getRole());

                                // An existing (SN, user) link is updated rather than added, so
                                // there is at most one link per device for the logged-in user.
                                UserDevice mLocalUserDevice = mUserDeviceDao.queryByDeviceAndUser(deviceResult.getDevice().getDeviceSN(), getLoginUserId());
                                if (mLocalUserDevice != null) {
                                    mUserDeviceDao.update(userDevice);
                                } else {
                                    mUserDeviceDao.add(userDevice);
                                }
                            }

                        }
                    }
                } else {
                    // Cloud failure: the HTTP error is not passed on; the cached link rows of the
                    // current user are returned, each paired with its device row by SN.
                    List<UserDevice> deviceList = mUserDeviceDao.queryByUser(getLoginUserId());
                    if (deviceList != null && !deviceList.isEmpty()) {
                        Device d;
                        for (UserDevice userDevice : deviceList) {
                            d = mDeviceDao.query(userDevice.getDeviceSN());
                            map.add(ConvertUtils.convertDataUserDeviceToBundle(d, true, userDevice.isBind(), "1003".equals(userDevice.getRoleID())));
                        }
                    }
                }
                return map;
            }

            @Override
            protected void onPostExecute(List<Bundle> datas) {
                super.onPostExecute(datas);
                callback.onComplete(datas);
            }
        }.executeOnExecutor(mExecutorService);

    }

    /**
     * Synchronous and offline: it runs on the caller's thread, reads only the link and device
     * tables, and returns an empty list when the logged-in user has no cached links. Because it
     * does DB work directly, it is better not called from the main thread with large tables.
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {

        List<Bundle> bundleList = new ArrayList<>();

        List<UserDevice> deviceList = mUserDeviceDao.queryByUser(getLoginUserId());
        if (deviceList != null && !deviceList.isEmpty()) {
            Device d;
            for (UserDevice userDevice : deviceList) {

                d = mDeviceDao.query(userDevice.getDeviceSN());

                // The owner flag is derived from the stored role: "1003" gives true and any other
                // role, including null, gives false.
                bundleList.add(ConvertUtils.convertDataUserDeviceToBundle(d, true, userDevice.isBind(),
                        "1003".equals(userDevice.getRoleID())));
            }
        }

        return bundleList;
    }

    /**
     * Looks a device up in the local table by device ID only; no network request is made. A
     * missing row is reported as onError with code 16385, and a found row goes through
     * convertDeviceToBundle with both flags true.
     */
    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {

        new AsyncTask<Void, Void, Device>() {
            @Override
            protected void onPostExecute(Device device) {

                if (device != null) {
                    callback.onComplete(ConvertUtils
                            .convertDeviceToBundle(device, true, true));
                } else {
                    callback.onError(new MSmartErrorMessage(16385));
                }

            }

            @Override
            protected Device doInBackground(Void... params) {
                // A fresh DAO is taken from DBManager here rather than the mDeviceDao field; both
                // come from the same singleton.
                return DBManager.getInstance().getDeviceDao().queryByDeviceID(deviceId);
            }

        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Checks the device's cloud bind status first and starts Wi-Fi configuration only when that
     * check returns no error. deviceID is used only for the check; configuration runs with the
     * ssid and the same step callback. If bindStatus is "2" the callback gets error 16386,
     * carrying a bundle with the binder's userId, userName and userAccount. If the request fails,
     * the HTTP error is reported instead.
     */
    @Override
    public void addDevice(final String deviceID, final String ssid,
            final MSmartStepDataCallback<Bundle> callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Held on the task instance so doInBackground can leave it null (the go-ahead) or set
            // it, and then return it to onPostExecute.
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // 检查设备的绑定状态
                HttpSession<DeviceBindInfoResult> httpSession = mDeviceRequest
                        .getDevBindInfoReqContext(deviceID).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG,
                            "add device,get device bind info success! ");

                    // Only the exact value "2" blocks the add; any other status, or null, leaves
                    // errorMessage null, so configuration proceeds.
                    if ("2".equals(httpSession.getResponse().getResult().bindStatus)) {
                        // 已绑定过：返回错误
                        Bundle data = new Bundle();
                        data.putString("userId", httpSession.getResponse().getResult().userId);
                        data.putString("userName", httpSession.getResponse().getResult().userName);
                        data.putString("userAccount", httpSession.getResponse().getResult().userAccount);

                        // The empty message string and the binder bundle travel together; callers
                        // read the owner details from the bundle of the 16386 error.
                        errorMessage = new MSmartErrorMessage(16386, "", data);

                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "add device,get device bind info failed! errorCode ="
                                    + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage mSmartErrorMessage) {
                super.onPostExecute(mSmartErrorMessage);
                if (mSmartErrorMessage == null) {

                    // Started from onPostExecute, so configuration begins on the main thread, with
                    // the SDKContext application context rather than mContext; the callback
                    // receives the step and completion events from DeviceConfiguredHelper.
                    DeviceConfiguredHelper.getInstance().startConfigureDevice(SDKContext.getInstance().getContext(), ssid, null, callback);

                } else {
                    callback.onError(mSmartErrorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    @Override
    public void stopAddDevice() {
    }

    /**
     * Fetches the share-user list for several device IDs in one cloud request and turns each user
     * into a bundle. A successful reply with a null or empty list still ends in onComplete, with
     * an empty list. Only a failed request reaches onError.
     */
    @Override
    public void getDeviceUserList(final List<String> deviceIDs,
            final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            // Filled on the pool thread and read in onPostExecute; AsyncTask orders doInBackground
            // before onPostExecute, so the main thread sees the finished list.
            List<Bundle> bundleList = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<DeviceShareUserListResult> httpSession = mDeviceRequest
                        .getDevSharedUserListReqContext(deviceIDs)
                        .submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG,
                            "get all device share list success! ");
                    DeviceShareUserListResult deviceShareUserListResult = httpSession
                            .getResponse().getResult();
                    // A null list on a successful reply is treated the same as an empty one, not
                    // as an error.
                    if (deviceShareUserListResult.list != null
                            && !deviceShareUserListResult.list.isEmpty()) {
                        for (DeviceShareUserListResult.User user : deviceShareUserListResult.list) {
                            bundleList.add(ConvertUtils.convertShareUserToBundle(user));
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "get all device share list failed! errorCode ="
                                    + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);

                if (error == null) {
                    callback.onComplete(bundleList);
                } else {
                    callback.onError(error);
                }

            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Single-ID form of the share-user query: it wraps deviceID in a one-element list and sends
     * the same request as the list overload, with the same empty-list and error handling.
     */
    @Override
    public void getDeviceUserList(final String deviceID,
            final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            List<Bundle> bundleList = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                List<String> deviceIdList = new ArrayList<>();
                deviceIdList.add(deviceID);
                HttpSession<DeviceShareUserListResult> httpSession = mDeviceRequest
                        .getDevSharedUserListReqContext(deviceIdList)
                        .submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG,
                            "get device share list success! ");
                    DeviceShareUserListResult deviceShareUserListResult = httpSession
                            .getResponse().getResult();
                    if (deviceShareUserListResult.list != null
                            && !deviceShareUserListResult.list.isEmpty()) {
                        for (DeviceShareUserListResult.User user : deviceShareUserListResult.list) {
                            bundleList.add(ConvertUtils.convertShareUserToBundle(user));
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "get device share list failed! errorCode ="
                                    + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);

                if (error == null) {
                    callback.onComplete(bundleList);
                } else {
                    callback.onError(error);
                }

            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Binds a device already cached locally (looked up by SN) to the current account, then fetches
     * its bind info by the returned ID and stores the server's view. With no local row it returns
     * the DB error without sending any request. Only a failed bind request produces an error; a
     * failed follow-up info request is only logged, so the caller still gets onComplete.
     */
    @Override
    public void activeDevice(final String deviceSN, final MSmartCallback callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;
            // The cloud-assigned device ID from the bind reply; it is used for the info request
            // and set on the stored device, since the server's device object is stored under this
            // ID.
            String bindDeviceId = "";

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                final Device deviceSQL = mDeviceDao.query(deviceSN);

                if (deviceSQL == null) {
                    // Early return: no request is made when the SN is unknown locally, so an
                    // EVENT_CODE_ADD_DEVICE or a list sync must have stored the device before this
                    // call can bind it.
                    return ConvertUtils.getDBErrorMessage();
                }

                // The hex form of the type (getDeviceType0x) is sent together with the cached
                // name, subtype and description.
                HttpSession<BindDeviceResult> bindSession = mDeviceRequest
                        .getBindDevReqContext(deviceSQL.getDeviceSN(), deviceSQL.getDeviceName(),
                                deviceSQL.getDeviceType0x(), deviceSQL.getDeviceSubtype(),
                                deviceSQL.getDeviceDescription())
                        .submitRequest(null);
                if (bindSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "bind device success!");

                    BindDeviceResult bindResult = bindSession.getResponse().getResult();
                    // 设置设备deviceID
                    bindDeviceId = bindResult.id;

                    // 绑定成功，立即获取设备信息
                    HttpSession<DeviceBindInfoResult> infoGetResultHttpSession = mDeviceRequest.getDevBindInfoReqContext(bindDeviceId).submitRequest(null);
                    if (infoGetResultHttpSession.getResponse().isSuccess()) {
                        LogUtils.i(TAG, "bind device：get bind info success! ");

                        DeviceBindInfoResult result = infoGetResultHttpSession.getResponse().getResult();
                        // When the info reply has no device object, nothing local is written, but
                        // the bind already succeeded, so the caller still receives onComplete.
                        Device device = result.getDevice();

                        if (device != null) {

                            // 更新本地数据库
                            device.setDeviceID(bindDeviceId);

                            // The pool entry is added before the online flag is set and before the
                            // listeners are notified, so the notification is about a device the
                            // pool already holds.
                            DevicePoolManager.getInstance().addDevice(device); // 更新设备池

                            // The server's online state decides both the flag stored in the DB and
                            // which notification is sent: online or offline.
                            if (result.isOnline()) {
                                device.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(device);
                            } else {
                                device.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(device);
                            }

                            mDeviceDao.addOrUpdate(device); // 添加或者更新设备

                            UserDevice userDevice = new UserDevice();
                            userDevice.setUserID(getLoginUserId());
                            userDevice.setDeviceName(device.getDeviceName());
                            userDevice.setDeviceSN(device.getDeviceSN());
                            // bind is true only when the reply's bindStatus is exactly "2"; the
                            // role is fixed at "1003", which the list methods report as owner.
                            userDevice.setBind("2".equals(result.bindStatus));
                            userDevice.setRoleID("1003");
                            mUserDeviceDao.addOrUpdate(userDevice);
                        }

                    } else {
                        // Declared locally so it does not touch the task's errorMessage field,
                        // which stays null; this is why an info failure still ends in onComplete.
                        MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(infoGetResultHttpSession.getResponse());
                        LogUtils.e(TAG, "bind device：get bind info failed! errorCode =" + errorMessage.getErrorCode()
                                + "message = " + errorMessage.getErrorMessage());
                    }


                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(bindSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "bind device failed! errorCode =" + errorMessage.getErrorCode()
                                    + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }

        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Binds a device from its SN, name and type alone, without needing a local row first; subtype
     * and description are sent as null. After a successful bind it fetches the bind info and
     * stores the server's device, role "1003", exactly as activeDevice does. Only a failed bind
     * request reaches onError; an info failure is only logged.
     */
    @Override
    public void activeDeviceBySn(final String deviceSN, final String deviceName, final String deviceType, final MSmartCallback callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage mSmartError = null;
            // The ID returned by the bind reply; it overwrites the ID on the server's device
            // before that device is pooled and stored.
            String bindDeviceId = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // This temporary Device only carries the parameters into the bind request, which
                // takes the hex type from getDeviceType0x; it is replaced below by the server's
                // device.
                Device device = new Device();
                device.setDeviceSN(deviceSN);
                device.setDeviceName(deviceName);
                device.setDeviceType(deviceType);

                HttpSession<BindDeviceResult> bindSession = mDeviceRequest
                        .getBindDevReqContext(device.getDeviceSN(), device.getDeviceName(),
                                device.getDeviceType0x(), null,
                                null)
                        .submitRequest(null);
                if (bindSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "bind device success!");

                    BindDeviceResult bindResult = bindSession.getResponse().getResult();
                    // 设置设备deviceID
                    bindDeviceId = bindResult.id;

                    // 绑定成功，立即获取设备信息
                    HttpSession<DeviceBindInfoResult> infoGetResultHttpSession = mDeviceRequest.getDevBindInfoReqContext(bindDeviceId).submitRequest(null);
                    if (infoGetResultHttpSession.getResponse().isSuccess()) {
                        LogUtils.i(TAG, "bind device：get bind info success! ");

                        DeviceBindInfoResult result = infoGetResultHttpSession.getResponse().getResult();
                        // From here the local variable holds the server's device, or null; the
                        // parameters passed in are not stored.
                        device = result.getDevice();

                        if (device != null) {

                            // 更新本地数据库
                            device.setDeviceID(bindDeviceId);

                            DevicePoolManager.getInstance().addDevice(device); // 更新设备池

                            if (result.isOnline()) {
                                device.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(device);
                            } else {
                                device.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(device);
                            }

                            mDeviceDao.addOrUpdate(device); // 添加或者更新设备

                            UserDevice userDevice = new UserDevice();
                            userDevice.setUserID(getLoginUserId());
                            userDevice.setDeviceName(device.getDeviceName());
                            userDevice.setDeviceSN(device.getDeviceSN());
                            userDevice.setBind("2".equals(result.bindStatus));
                            userDevice.setRoleID("1003");
                            mUserDeviceDao.addOrUpdate(userDevice);
                        }

                    } else {
                        // A local error object: the task's mSmartError stays null, so the caller
                        // still receives onComplete.
                        MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(infoGetResultHttpSession.getResponse());
                        LogUtils.e(TAG, "bind device：get bind info failed! errorCode =" + errorMessage.getErrorCode()
                                + "message = " + errorMessage.getErrorMessage());
                    }

                } else {
                    mSmartError = ConvertUtils.getHttpErrorMessage(bindSession.getResponse());
                    LogUtils.e(
                            TAG,
                            "bind device failed! errorCode =" + mSmartError.getErrorCode()
                                    + "message = "
                                    + mSmartError.getErrorMessage());

                }
                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                // Failures are logged a second time here with the whole error object before
                // onError is called on the main thread.
                if (error != null) {
                    LogUtils.e(TAG, "bind device failed : " + error.toString());
                    callback.onError(error);
                } else  {
                    callback.onComplete();
                }
            }

        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Unbinds the device in the cloud and clears it locally only after that succeeds. The local
     * cleanup removes every link row for the SN, then the device row, then the pool entry, and
     * sends an offline notification. If the ID has no local row, the cloud unbind still counts as
     * success and nothing local changes.
     */
    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // 解绑设备
                HttpSession<Void> unbindSession = mDeviceRequest
                        .getUnbindDevReqContext(deviceID).submitRequest(null);
                if (unbindSession.getResponse().isSuccess()) {
                    // 解绑成功
                    LogUtils.i(TAG, "unbind device success!");
                    // The local row is needed to turn the device ID into the SN that keys the link
                    // table, the device table and the pool, so it is read before anything is
                    // deleted.
                    Device device = mDeviceDao.queryByDeviceID(deviceID);
                    if (device != null) {
                        // deleteByDevice removes the links of every user, not just the caller,
                        // because the device is gone from the account.
                        mUserDeviceDao.deleteByDevice(device.getDeviceSN());
                        mDeviceDao.delete(device.getDeviceSN());// 删除设备信息
                        DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
                        // The notification uses the device object read before the deletion, so
                        // listeners get its last known fields even though its rows no longer
                        // exist.
                        ConvertUtils.notifyDeviceOffline(device);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(unbindSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "unbind device failed! errorCode =" + errorMessage.getErrorCode()
                                    + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);

    }

    /**
     * Sends a share invitation from the cloud side only; neither local table nor the pool changes,
     * whatever the outcome. Success means only that the request went through.
     */
    @Override
    public void inviteDeviceUser(final String userID, final String deviceID,
            final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> shareSession = mDeviceRequest
                        .getDevInviteReqContext(userID, deviceID).submitRequest(null);
                if (shareSession.getResponse().isSuccess()) {
                    // 邀请用户共享设备 成功
                    LogUtils.i(TAG, "share device success!");
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(shareSession
                            .getResponse());
                    LogUtils.e(TAG,
                            "share device failed! errorCode ="
                                    + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Answers a share invitation in three steps: search the account to get its user ID, send the
     * accept or decline with that ID, and if accepted store the user and fetch the device's bind
     * info. A failed search or a failed reply gives onError; a failed info fetch is only logged.
     * The shared device is stored with role "1004", which the list methods report as non-owner.
     */
    @Override
    public void confirmDeviceInvitation(final String deviceID,final String account, final boolean isAccept,
            final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<UserInfoResult> userSession = mUserRequest
                        .getSearchUserAccountRequestContext(account)
                        .submitRequest(null);
                if (userSession.getResponse().isSuccess()) {
                    // The searched user's id is what the reply request takes, so the reply cannot
                    // be sent when the search fails.
                    UserInfoResult userInfoGetResult = userSession.getResponse().getResult();

                    LogUtils.i(TAG, "response share device invitation: search user info success");

                    // 回复设备分享邀请
                    HttpSession<Void> responseSession = mDeviceRequest
                            .getResponseDevShareReqContext(
                                    deviceID,
                                    userInfoGetResult.id, isAccept)
                            .submitRequest(null);
                    if (responseSession.getResponse().isSuccess()) {
                        // 回复用户共享设备邀请 成功

                        LogUtils.i(TAG, "response share device invitation success!");

                        // A decline changes nothing locally; the reply alone is enough.
                        if (isAccept) { // 回复为 是 ，需要做数据更新 获取设备信息
                            // The invited account's profile is cached from the search result
                            // before the device data is fetched.
                            mUserDao.addOrUpdate(userInfoGetResult.getUser());
                            // 获取用户成功后，立即获取设备信息
                            HttpSession<DeviceBindInfoResult> infoGetResultHttpSession = mDeviceRequest.getDevBindInfoReqContext(deviceID).submitRequest(null);
                            if (infoGetResultHttpSession.getResponse().isSuccess()) {
                                LogUtils.i(TAG, "response share device invitation：get bind info success! ");
                                DeviceBindInfoResult result = infoGetResultHttpSession.getResponse().getResult();
                                Device device = result.getDevice();
                                if (device != null) {
                                    // The server's device object is stored under the ID the caller
                                    // passed.
                                    device.setDeviceID(deviceID);
                                    DevicePoolManager.getInstance().addDevice(device); // 更新设备池

                                    if (result.isOnline()) {
                                        device.setWanOnline(true);
                                        ConvertUtils.notifyDeviceOnline(device);
                                    } else {
                                        device.setWanOnline(false);
                                        ConvertUtils.notifyDeviceOffline(device);
                                    }

                                    mDeviceDao.addOrUpdate(device); // 添加或者更新设备
                                    UserDevice userDevice = new UserDevice();
                                    userDevice.setUserID(getLoginUserId());
                                    userDevice.setDeviceName(device.getDeviceName());
                                    userDevice.setDeviceSN(device.getDeviceSN());
                                    userDevice.setBind("2".equals(result.bindStatus));
                                    // Role "1004", unlike the bind methods' "1003", makes the list
                                    // methods report this device with the owner flag false.
                                    userDevice.setRoleID("1004");
                                    mUserDeviceDao.addOrUpdate(userDevice);
                                    DevicePoolManager.getInstance().addDevice(device); // 添加或者更新设备池
                                }

                            } else {
                                // A separately named error so the task's errorMessage stays null
                                // and the accepted invitation still ends in onComplete.
                                MSmartErrorMessage infoErrorMessage = ConvertUtils.getHttpErrorMessage(infoGetResultHttpSession.getResponse());
                                LogUtils.e(TAG, "response share device invitation：get bind info failed! errorCode =" + infoErrorMessage.getErrorCode()
                                        + "message = " + infoErrorMessage.getErrorMessage());
                            }
                        }

                    } else {
                        errorMessage = ConvertUtils.getHttpErrorMessage(responseSession
                                .getResponse());
                        LogUtils.e(
                                TAG,
                                "response share device invitation failed! errorCode ="
                                        + errorMessage.getErrorCode() + "message = "
                                        + errorMessage.getErrorMessage());
                    }

                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(userSession.getResponse());
                    LogUtils.e(TAG, "response share device invitation: search user info failed, errorCode ="
                            + errorMessage.getErrorCode() + "message = "
                            + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Sends a share application for a device on behalf of userID, from the cloud side only; no
     * local state changes. The failure log prints the sub error code, while onError gets the whole
     * error object.
     */
    @Override
    public void applyDevice(final String deviceID, final String userID,
            final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // 申请共享设备
                HttpSession<Void> applySession = mDeviceRequest
                        .getDevShareReqContext(deviceID, userID).submitRequest(null);
                if (applySession.getResponse().isSuccess()) {
                    // 申请分享成功
                    LogUtils.i(TAG, "request share device success!");
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(applySession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "request share device  failed! errorCode ="
                                    + errorMessage.getSubErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Answers another user's share application. On accept, if the device is cached, a link row is
     * written for the applicant (userID, not the logged-in user) with bind true and role "1004". A
     * friend row linking the logged-in user to the applicant is written whether or not the device
     * is cached. A decline changes nothing locally.
     */
    @Override
    public void confirmDeviceApply(final String deviceID, final String userID,
            final boolean isAccept, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> responseSession = mDeviceRequest
                        .getResponseDevShareReqContext(
                                deviceID, userID,
                                isAccept).submitRequest(null);
                if (responseSession.getResponse().isSuccess()) {
                    // 回复共享设备的申请 成功
                    LogUtils.i(TAG, "response share device  success!");
                    if (isAccept) {
                        // The cached row turns the device ID into the SN and name that the link
                        // row needs; with no row, the link step is skipped.
                        Device device = mDeviceDao.queryByDeviceID(deviceID);
                        UserDevice userDevice;
                        if (device != null) {
                            userDevice = new UserDevice();
                            userDevice.setDeviceSN(device.getDeviceSN());
                            userDevice.setUserID(userID);
                            userDevice.setDeviceName(device.getDeviceName());
                            userDevice.setBind(true);
                            userDevice.setRoleID("1004");
                            mUserDeviceDao.addOrUpdate(userDevice);
                        }
                        // addOrUpdate means accepting the same applicant twice leaves a single
                        // friend row.
                        UserFriend userFriend = new UserFriend();
                        userFriend.setUserID(getLoginUserId());
                        userFriend.setFriendID(userID);
                        mUserFriendDao.addOrUpdate(userFriend);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(responseSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "response share device  failed! errorCode ="
                                    + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Cancels a user's share of a device in the cloud, then trims local links when the device is
     * cached. When queryByDeviceAndOwner finds no row for the SN, every link and the device row
     * are deleted. Otherwise only the link between userID and that SN is removed. Nothing local
     * happens when the device ID is not cached or the request fails.
     */
    @Override
    public void deleteDeviceUser(final String userID, final String deviceID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> shareSession = mDeviceRequest
                        .getCancelDevShareReqContext(userID, deviceID).submitRequest(null);
                if (shareSession.getResponse().isSuccess()) {
                    // 取消分享设备成功
                    LogUtils.i(TAG, "cancel share device success!");
                    Device device = mDeviceDao.queryByDeviceID(deviceID);
                    if (device != null) {
                        UserDevice owner = mUserDeviceDao.queryByDeviceAndOwner(device.getDeviceSN());
                        if (owner == null) {
                            mUserDeviceDao.deleteByDevice(device.getDeviceSN());
                            mDeviceDao.delete(device.getDeviceSN());// 删除设备信息
                        } else {
                            // The delete goes by the (userID, SN) pair built with the two-argument
                            // UserDevice constructor, so other users' links to the device stay.
                            mUserDeviceDao.delete(new UserDevice(userID, device.getDeviceSN()));
                        }
                    }

                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(shareSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "cancel share device failed! errorCode ="
                                    + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Reports who a device is bound to. Unlike addDevice, a bound device is the success case here:
     * bindStatus "2" delivers a bundle with userId, userName and userAccount. Any other status is
     * error 16386. For example, bindStatus "1" gives the message "bind status is [1] not user bind
     * status[2]" and a null bundle. A failed request gives the HTTP error.
     */
    @Override
    public void getDeviceBindInfo(final String deviceID, final MSmartDataCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;
            // Left null unless the status is "2"; it is read in onPostExecute only when no error
            // was set.
            Bundle data = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                // 检查设备的绑定状态
                HttpSession<DeviceBindInfoResult> httpSession = mDeviceRequest.getDevBindInfoReqContext(deviceID).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "add device,get device bind info success! ");

                    if ("2".equals(httpSession.getResponse().getResult().bindStatus)) {
                        // 已绑定：返回绑定用户信息
                        data = new Bundle();
                        data.putString("userId", httpSession.getResponse().getResult().userId);
                        data.putString("userName", httpSession.getResponse().getResult().userName);
                        data.putString("userAccount", httpSession.getResponse().getResult().userAccount);
                    } else {
                        errorMessage = new MSmartErrorMessage(16386,
                                "bind status is [" + httpSession.getResponse().getResult().bindStatus + "] not user bind status[2]", null);
                    }

                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession
                            .getResponse());
                    LogUtils.e(
                            TAG,
                            "add device,get device bind info failed! errorCode =" + errorMessage.getErrorCode() + "message = "
                                    + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage mSmartErrorMessage) {
                super.onPostExecute(mSmartErrorMessage);
                if (mSmartErrorMessage == null) {

                    callback.onComplete(data);

                } else {
                    callback.onError(mSmartErrorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Read fresh from SDKContext on every call, so after a user switch the new ID is used without
     * rebuilding this manager.
     */
    private String getLoginUserId() {
        return SDKContext.getInstance().getUserID();
    }

    /**
     * Rebuilds the local cache for a new login and returns null on full success, or the first HTTP
     * error. It resets the pool and empties the type, account, user and friend tables. Bound links
     * are dropped together with their device rows; unbound (pending) links are kept but their
     * device rows are deleted. It then fetches the device types, the user profile and the device
     * list, and stores them. synchronized keeps two login events from rebuilding the tables at the
     * same time.
     */
    public synchronized MSmartErrorMessage syncDataAfterLogin() {

        // The pool is re-initialised before any table is touched, so devices from the previous
        // session are not kept in memory.
        DevicePoolManager.getInstance().init();

        mDeviceTypeNameDao.deleteAll();
        mUserAccountDao.deleteAll();
        mUserDao.deleteAll();
        mUserFriendDao.deleteAll();

        List<UserDevice> deviceList = mUserDeviceDao.queryAll();
        List<String> notActivatedDevList = new ArrayList<>();

        // queryAll walks the links of every user, not only the new login, so bound rows of earlier
        // accounts are cleared too.
        for (UserDevice userDevice : deviceList) {
            if (userDevice.isBind()) { // 当前用户已绑定该设备
                mUserDeviceDao.delete(userDevice);
                mDeviceDao.delete(userDevice.getDeviceSN());// 删除 服务器端绑定设备
            } else { // 未绑定，待添加状态
                // Unbound links are kept so that their rows can be updated rather than added when
                // the cloud list contains them again.
                notActivatedDevList.add(userDevice.getDeviceSN());
            }
        }
        // Second pass: device rows of pending devices are deleted too, so the only device rows
        // left belong to no link at all.
        List<Device> deviceList2 = mDeviceDao.queryAll();
        if (deviceList2 != null && !deviceList2.isEmpty()) {
            for (Device d : deviceList2) {
                if (notActivatedDevList.contains(d.getDeviceSN())) {
                    mDeviceDao.delete(d.getDeviceSN());// 删除 待添加设备缓存
                }
            }
        }

        deviceList.clear();

        MSmartErrorMessage errorMessage = null;
        // All three requests are sent one after another before any result is checked, so a failed
        // device-type request still costs the other two calls.
        HttpSession<DeviceTypeListResult> getDevTypeSession = mDeviceRequest
                .getAllDevTypeReqContext().submitRequest(null);
        HttpSession<UserInfoResult> getUserInfoSession = mUserRequest
                .getUserInfoRequestContext().submitRequest(null);
        HttpSession<UserDeviceListResult> getUserDevSession = mDeviceRequest
                .getUserDevListReqContext().submitRequest(null);

        // Results are applied in a fixed nesting: types, then profile, then devices. The first
        // failure in that order becomes the returned error and the later results are not stored,
        // even when they succeeded.
        if (getDevTypeSession.getResponse().isSuccess()) {
            List<DeviceTypeListResult.DeviceType> deviceTypeNameList = getDevTypeSession.getResponse().getResult().list;
            if (deviceTypeNameList != null && !deviceTypeNameList.isEmpty()) {
                DeviceTypeName deviceTypeName;
                for (DeviceTypeListResult.DeviceType deviceType : deviceTypeNameList) {
                    deviceTypeName = new DeviceTypeName();
                    deviceTypeName.setDeviceType(deviceType.type);
                    deviceTypeName.setDeviceTypeName(deviceType.name);
                    // Plain add is enough here because the type table was emptied above.
                    mDeviceTypeNameDao.add(deviceTypeName);
                }
                deviceTypeNameList.clear();
            }

            if (getUserInfoSession.getResponse().isSuccess()) {
                UserInfoResult userInfo = getUserInfoSession.getResponse().getResult();
                User user = new User();
                // The user ID comes from SDKContext, not from the profile reply; the other profile
                // fields are copied one by one.
                user.setUserID(SDKContext.getInstance().getUserID());
                user.setUserMobile(userInfo.mobile);
                user.setUserEmail(userInfo.email);
                user.setUserAddress(userInfo.address);
                user.setUserAge(userInfo.age);
                user.setUserNickName(userInfo.nickname);
                user.setUserSignature(userInfo.signature);
                user.setUserSex(userInfo.sex);
                user.setUserTelephone(userInfo.phone);
                mUserDao.add(user);

                if (getUserDevSession.getResponse().isSuccess()) {
                    List<UserDeviceListResult.Device> deviceResultList = getUserDevSession
                            .getResponse().getResult().list;
                    if (deviceResultList != null && !deviceResultList.isEmpty()) {

                        for (UserDeviceListResult.Device deviceResult : deviceResultList) {
                            // As in getAllDeviceList, only entries for which isSingle() is true
                            // are cached.
                            if (deviceResult.isSingle()) { // 设备

                                Device device = deviceResult.getDevice();
                                DevicePoolManager.getInstance().addDevice(device);
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());

                                UserDevice userDevice = new UserDevice();
                                userDevice.setUserID(SDKContext.getInstance().getUserID());
                                userDevice.setDeviceSN(deviceResult.getDevice().getDeviceSN());
                                userDevice.setDeviceName(deviceResult.name);
                                userDevice.setBind(deviceResult.isBind());
                                userDevice.setRoleID(deviceResult.getRole());

                                // A pending SN still has its link row, so that row is updated; its
                                // device row was deleted, so addOrUpdate is used. Any other device
                                // had both rows removed or never had them, so plain adds are
                                // enough.
                                if (notActivatedDevList.contains(deviceResult.sn)) {
                                    mDeviceDao.addOrUpdate(device);
                                    mUserDeviceDao.update(userDevice);
                                } else {
                                    mDeviceDao.add(device);
                                    mUserDeviceDao.add(userDevice);
                                }
                            }

                        }

                        // Clears the list inside the parsed reply; nothing else reads it
                        // afterwards.
                        deviceResultList.clear();
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(getUserDevSession.getResponse());
                }

            } else {
                errorMessage = ConvertUtils.getHttpErrorMessage(getUserInfoSession.getResponse());
            }

        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(getDevTypeSession.getResponse());
        }

        return errorMessage;
    }

    /**
     * Routes SDK events to cache work and returns null or an error; the work runs on the caller's
     * thread, including the network request in the bind case. Login runs syncDataAfterLogin, and
     * logout releases the pool. Add and bind events need a Serializable "device" in the extra
     * bundle, or IllegalArgumentException is thrown. Unknown event codes return null.
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(final MSmartEvent event) {

        MSmartErrorMessage result = null;

        switch (event.eventCode) {

            case EventCode.EVENT_CODE_LOGIN_SUCCESS: // 登陆成功

                result = syncDataAfterLogin();

                break;

            case EventCode.EVENT_CODE_LOGOUT_SUCCESS:

                DevicePoolManager.getInstance().release();

                break;

            case EventCode.EVENT_CODE_ADD_DEVICE: // 新增或修改设备
                // Both extras are cast from getSerializable; a missing "device" ends in the throw
                // below, while a missing scan result only keeps the device's current name.
                Device mDevice = (Device) event.getExtraData().getSerializable("device");
                DeviceScanResult deviceScanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                if (mDevice != null) {

                    if (deviceScanResult != null) {
                        // The name derived from the scan result replaces the device's own name
                        // before either row is written, so the link row gets the same name.
                        mDevice.setDeviceName(Utils.getDeviceName(deviceScanResult));
                    }

                    // The link row is written only after the device row succeeds; a failure in
                    // either step is returned as error 5377 "DB ERROR", without saying which step
                    // failed.
                    boolean isOk = mDeviceDao.addOrUpdate(mDevice); // 添加或者更新设备

                    if (isOk) {
                        // The link uses the current user and role "1003", and setBind is not
                        // called, so the device is stored as owned but not yet bound; activeDevice
                        // can later bind it by SN.
                        UserDevice userDevice = new UserDevice(SDKContext.getInstance().getUserID(), mDevice.getDeviceSN());
                        userDevice.setDeviceName(mDevice.getDeviceName());
                        userDevice.setRoleID("1003");
                        isOk = mUserDeviceDao.addOrUpdate(userDevice); // 添加或者更新用户设备
                    }
                    if (!isOk) {
                        result = new MSmartErrorMessage(5377, "DB ERROR", null);
                    }

                } else {
                    throw new IllegalArgumentException("Illegal params!");
                }
                break;

            case EventCode.EVENT_CODE_BIND_DEVICE: // 本地绑定局域网设备

                // Local bind of a LAN device: the event's device is kept, and the cloud reply only
                // supplies the online state. The server's device object is only checked for null
                // and is otherwise not stored.
                Device mDevice2 = (Device) event.getExtraData().getSerializable("device");
                DeviceScanResult deviceScanResult2 = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");

                if (mDevice2 != null) {

                    if (deviceScanResult2 != null) {
                        mDevice2.setDeviceName(Utils.getDeviceName(deviceScanResult2));
                    }

                    result = null;

                    // 立即获取设备绑定信息
                    HttpSession<DeviceBindInfoResult> infoGetResultHttpSession = mDeviceRequest.getDevBindInfoReqContext(mDevice2.getDeviceID()).submitRequest(null);
                    if (infoGetResultHttpSession.getResponse().isSuccess()) {

                        LogUtils.i(TAG, "bind device：get bind info success! ");
                        DeviceBindInfoResult devResult = infoGetResultHttpSession.getResponse().getResult();

                        Device device = devResult.getDevice();
                        if (device != null) {

                            // 更新本地数据库
                            DevicePoolManager.getInstance().addDevice(mDevice2); // 更新设备池

                            if (devResult.isOnline()) {
                                mDevice2.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(mDevice2);
                            } else {
                                mDevice2.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(mDevice2);
                            }

                            mDeviceDao.addOrUpdate(mDevice2); // 添加或者更新设备

                        }

                    } else {
                        // An HTTP failure is returned as the event result and nothing is written
                        // locally; the pool is left unchanged as well.
                        result = ConvertUtils.getHttpErrorMessage(infoGetResultHttpSession.getResponse());
                        LogUtils.e(TAG, "bind device：get bind info failed! errorCode =" + result.getErrorCode()
                                + "message = " + result.getErrorMessage());
                    }

                } else {
                    throw new IllegalArgumentException("Illegal params!");
                }
                break;

            default:

                break;
        }

        return result;
    }


    @Override
    public void registerDeviceScanListener(final MSmartDeviceManager.DeviceScanListener listener) {
        // Starts scanning for configured devices and posts each list update to mMainHandle, a
        // handler inherited from the superclass, so the listener runs on that handler's thread.
        // Scan errors are dropped without calling the listener.
        DeviceConfiguredHelper.getInstance().startScanConfiguredDevice(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(final List<Bundle> data) {
                mMainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanDeviceListUpdate(data);
                    }
                });
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
            }
        });
    }

    /**
     * Stops the configured-device scan through DeviceConfiguredHelper.
     */
    @Override
    public void removeDeviceScanListener(final MSmartDeviceManager.DeviceScanListener listener) {
        DeviceConfiguredHelper.getInstance().stopScanConfiguredDevice();
    }

    /**
     * Passes the state change for one device ID to the pool, which answers through the callback.
     */
    @Override
    public void updateDeviceStateByDeviceID(String deviceID, Map stateMap, MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().updateDeviceStateByDeviceId(deviceID,stateMap, callback);
    }

    /**
     * Returns the pool's cached state map for the ID without any device request.
     */
    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        return DevicePoolManager.getInstance().getCacheDeviceStateByDeviceId(deviceID);
    }

    /**
     * Asks the pool to query the device; updateCacheFlag is passed through with the ID and
     * callback.
     */
    @Override
    public void queryDeviceStateByDeviceID(String deviceID, boolean updateCacheFlag, MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().queryDeviceByDeviceId(deviceID, updateCacheFlag, callback);
    }

    /**
     * Sends raw bytes to the device by ID through SendDataHelper; the reply bytes come back
     * through the callback.
     */
    @Override
    public void sendDeviceData(String deviceID, byte[] data, MSmartDataCallback<byte[]> callback) {
        SendDataHelper.sendDevData(deviceID,data,callback);
    }
}
