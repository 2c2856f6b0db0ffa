/*
 * Implements the family-aware device manager on top of the base device manager. It keeps a local
 * database copy of families, devices and the links between them in step with the cloud, and
 * registers loaded devices with the device pool and the SST init manager. Each public async
 * operation runs an AsyncTask on the shared worker executor, does its HTTP and database work in
 * doInBackground, and reports through the caller's callback in onPostExecute on the main thread.
 * The list readers fall back to the database when the cloud call fails. dispatchSDKEvent handles
 * login, logout, local add and bind events synchronously, and login triggers a full rebuild of the
 * local tables through syncDataAfterLogin.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.FamilyRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserAccountDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import com.branoro.msmartsdk.access.EventCode;

/**
 * Adds family scoping to the base manager: devices are tied to families through FamilyDevice link
 * rows keyed by family id and device serial number.
 */
public class MSmartFamilyDeviceManagerImpl extends MSmartDeviceManagerImpl implements MSmartFamilyDeviceManager {
    private final String TAG = MSmartFamilyDeviceManagerImpl.class.getSimpleName();
    /**
     * Every AsyncTask below is started with executeOnExecutor on this worker, so the executor
     * ThreadCache provides sets their concurrency, not AsyncTask's default serial queue.
     */
    private ExecutorService mExecutorService=ThreadCache.getWorkerThread();
    /**
     * Held while the device and family-device tables are wiped and refilled from the cloud, and
     * while getAllDeviceListFromLocal reads them, so a reader never sees the tables between the
     * delete and the batch insert. Activation, deletion and the event handlers write those tables
     * without taking it.
     */
    private final Object mSyncLock = new Object();
    //dao
    private DeviceDao mDeviceDao = DBManager.getInstance().getDeviceDao();
    /**
     * DAOs come from the DBManager singleton and are fetched once when the instance is built.
     * Device rows are queried and deleted by serial number; link rows tie a serial to a family and
     * carry an activated flag.
     */
    private UserFamilyDao mUserFamilyDao = DBManager.getInstance().getUserFamilyDao();
    private FamilyDeviceDao mFamilyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
    private FamilyDao mFamilyDao = DBManager.getInstance().getFamilyDao();
    private UserAccountDao mUserAccountDao = DBManager.getInstance().getUserAccountDao();
    private DeviceTypeNameDao mDeviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
    private UserFriendDao mUserFriendDao = DBManager.getInstance().getUserFriendDao();
    private UserDao mUserDao = DBManager.getInstance().getUserDao();

    //http
    private FamilyRequest mFamilyRequest = new FamilyRequest();
    /**
     * Request builders. Each ...ReqContext(...).submitRequest(null) call below blocks until a
     * response is available, since the code reads getResponse() right after it, which is why every
     * call sits in doInBackground or in an event handler.
     */
    private DeviceRequest mDeviceRequest = new DeviceRequest();
    private UserRequest mUserRequest = new UserRequest();

    /**
     * Only forwards the context to the base manager; the field initializers above run after super
     * returns.
     */
    public MSmartFamilyDeviceManagerImpl(Context context) {
        super(context);
    }
    /*****************************************************
     *device manager interface
     *****************************************************/
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        // Fetches every family's devices from the cloud. On success it replaces both device tables
        // wholesale; on failure it rebuilds the list from the database for the logged-in user's
        // families. Either way, devices are added to the pool and the SST init manager before the
        // bundles are delivered. doInBackground returns null in both branches, so the callback
        // receives onComplete with whatever bundles were collected, which may be an empty list.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Filled on the worker thread in doInBackground and read in onPostExecute. AsyncTask
            // orders those two steps, so this list needs no extra locking.
            List<Bundle> bundleList = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<AllFamilyDevListResult> httpSession = mDeviceRequest.getAllFamilyDevReqContext().submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get all family device list success! ");
                    AllFamilyDevListResult allDeviceListGetResult = httpSession.getResponse().getResult();
                    //store in db
                    List<Device> deviceList = new ArrayList<>();
                    List<FamilyDevice> familyDeviceList = new ArrayList<>();
                    // Delete and re-insert happen under mSyncLock, so getAllDeviceListFromLocal
                    // cannot read the tables while they are empty mid-refresh.
                    synchronized (mSyncLock) {
                        // Both tables are cleared before the emptiness check, so a successful
                        // response with no homes leaves the local device and family-device tables
                        // empty.
                        mFamilyDeviceDao.deleteAll();
                        mDeviceDao.deleteAll();
                        if (allDeviceListGetResult.homeList != null && !allDeviceListGetResult.homeList.isEmpty()) {
                            //bundle to app,store db ,store DevicePoolManager
                            for (AllFamilyDevListResult.FamilyDevice familyDevice : allDeviceListGetResult.homeList) {
                                if (familyDevice.applianceList != null && !familyDevice.applianceList.isEmpty()) {
                                    for (AllFamilyDevListResult.Device device : familyDevice.applianceList) {
                                        // The bundle carries the owning family id next to the
                                        // device. The second argument is true in every call in
                                        // this class, and activation comes from the cloud's active
                                        // flag.
                                        bundleList.add(ConvertUtils.convertDataFamilyDeviceToBundle(
                                                device.getDevice(), true, device.isActive(), familyDevice.homegroupId));
                                        DevicePoolManager.getInstance().addDevice(device.getDevice());
                                        // Records the device id together with its serial in the
                                        // SST init manager for each device loaded here.
                                        SstInitManager.getInstance().initDeviceIDAndSn(device.getDevice().getDeviceID(), device.getDevice().getDeviceSN());
                                        deviceList.add(device.getDevice());
                                        // One link row per device and family pair, marked
                                        // activated or not exactly as the cloud reports it.
                                        FamilyDevice family = new FamilyDevice(familyDevice.homegroupId, device.getDevice().getDeviceSN());
                                        family.setActivated(device.isActive());
                                        familyDeviceList.add(family);
                                    }
                                }
                            }
                            // Batch writes run once, after the whole response has been walked, and
                            // only inside the non-empty branch.
                            mDeviceDao.addBatch(deviceList);
                            mFamilyDeviceDao.addBatch(familyDeviceList);

                        }
                    }
                } else {
                    // The error is only logged. The task still returns null, so the caller gets
                    // the database copy through onComplete.
                    MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "get all family device list failed,so data from SQL! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                    //bundle to app from sql
                    List<UserFamily> userFamilyList = mUserFamilyDao.queryByUser(getLoginUserId());
                    for (UserFamily userFamily : userFamilyList) {
                        List<FamilyDevice> familyDeviceList = mFamilyDeviceDao.queryByFamily(userFamily.getFamilyID());
                        for (FamilyDevice familyDevice : familyDeviceList) {
                            Device device = mDeviceDao.query(familyDevice.getDeviceSN());
                            if (device != null) {
                                DevicePoolManager.getInstance().addDevice(device);
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
                                // Activation state comes from the stored link row, matching what
                                // the success branch saved.
                                bundleList.add(ConvertUtils.convertDataFamilyDeviceToBundle(device, true, familyDevice.isActivated(), familyDevice.getFamilyID()));
                            }
                        }

                    }
                }
                return null;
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

    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        // Synchronous, database-only form of the fallback in getAllDeviceList. It makes no cloud
        // call, does not touch the device pool, and returns an empty list when the user has no
        // families or no stored links.
        List<Bundle> bundleList = new ArrayList<>();
        // Held for the whole walk, so a concurrent refresh cannot clear the tables between the
        // family query and the device lookups.
        synchronized (mSyncLock) {
            List<UserFamily> userFamilyList = mUserFamilyDao.queryByUser(getLoginUserId());
            for (UserFamily userFamily : userFamilyList) {
                List<FamilyDevice> familyDeviceList = mFamilyDeviceDao.queryByFamily(userFamily.getFamilyID());
                for (FamilyDevice familyDevice : familyDeviceList) {
                    Device device = mDeviceDao.query(familyDevice.getDeviceSN());
                    if (device != null) {
                        bundleList.add(ConvertUtils.convertDataFamilyDeviceToBundle(device, true, familyDevice.isActivated(), familyDevice.getFamilyID()));
                    }
                }
            }
        }
        return bundleList;
    }

    @Override
    public void getFamilyDeviceList(final String familyId, final MSmartDataCallback<List<Bundle>> callback) {
        // Same cloud-then-database pattern as getAllDeviceList, scoped to one family id. The
        // bundles here are built with convertDeviceToBundle and so carry no family id.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            List<Bundle> bundleList = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<FamilyDevListResult> httpSession = mDeviceRequest.getFamilyDevListReqContext(familyId).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get family device list success! ");
                    FamilyDevListResult deviceListGetResult = httpSession.getResponse().getResult();
                    // Replacement covers only this family and happens only when the cloud returns
                    // at least one device. A null or empty list leaves the stored rows for this
                    // family untouched and yields an empty result.
                    synchronized (mSyncLock) {
                        //store in db
                        if (deviceListGetResult.list != null && !deviceListGetResult.list.isEmpty()) {
                            //delete old device,only delete the same family
                            List<FamilyDevice> familyDevices = mFamilyDeviceDao.queryByFamily(familyId);
                            // Device rows are removed by serial before the links, because the
                            // links are the only record of which devices belong to this family;
                            // clearing the links first would lose that list. A device dropped here
                            // is stored again only if the new list contains it.
                            for(FamilyDevice familyDevice:familyDevices){
                                mDeviceDao.delete(familyDevice.getDeviceSN());
                            }
                            mFamilyDeviceDao.deleteByFamily(familyId);

                            //bundle to app
                            List<Device> deviceList = new ArrayList<>();
                            List<FamilyDevice> familyDeviceList = new ArrayList<>();
                            for (FamilyDevListResult.Device device : deviceListGetResult.list) {
                                bundleList.add(ConvertUtils.convertDeviceToBundle(device.getDevice(), true, device.isActive()));
                                DevicePoolManager.getInstance().addDevice(device.getDevice());
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDevice().getDeviceID(), device.getDevice().getDeviceSN());
                                deviceList.add(device.getDevice());
                                // Links are built with the requested familyId, not with any family
                                // value from the response.
                                FamilyDevice familyDevice = new FamilyDevice(familyId, device.getDevice().getDeviceSN());
                                familyDevice.setActivated(device.isActive());
                                familyDeviceList.add(familyDevice);
                            }
                            mDeviceDao.addBatch(deviceList);
                            mFamilyDeviceDao.addBatch(familyDeviceList);

                        }
                    }

                } else {
                    //bundle to app from sql
                    MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "get family device list failed!so data from SQL, errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                    // The fallback reads only this family's link rows and the matching device
                    // rows, and re-adds each found device to the pool.
                    List<FamilyDevice> familyDeviceList = mFamilyDeviceDao.queryByFamily(familyId);
                    for (FamilyDevice familyDevice : familyDeviceList) {
                        Device device = mDeviceDao.query(familyDevice.getDeviceSN());
                        if (device != null) {
                            DevicePoolManager.getInstance().addDevice(device);
                            SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
                            bundleList.add(ConvertUtils.convertDeviceToBundle(device, true, familyDevice.isActivated()));
                        }
                    }

                }
                return null;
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

    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        // Database-only lookup by device id with no cloud call. A found device is reported with
        // both flags true; a missing one is reported as error 16385.
        new AsyncTask<Void, Void, Device>() {
            @Override
            protected void onPostExecute(Device device) {
                if (device != null) {
                    callback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
                } else {
                    callback.onError(new MSmartErrorMessage(16385));
                }
            }

            @Override
            protected Device doInBackground(Void... voids) {
                // Fetches the DAO again from DBManager instead of using mDeviceDao; both come from
                // the same singleton getter.
                return DBManager.getInstance().getDeviceDao().queryByDeviceID(deviceId);
            }
        }.executeOnExecutor(mExecutorService);

    }

    @Override
    public void activeDevice(final String deviceSN, final String familyID, final MSmartCallback callback) {
        // Activates a device that is already stored locally. It reads the device by serial, asks
        // the cloud to activate it under familyID, fetches bind info for the returned id to learn
        // its online state and serial, and then rewrites the local device and link rows.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage=null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                //bind in server by sn
                Device deviceSQL = mDeviceDao.query(deviceSN);
                if (deviceSQL == null) {
                    errorMessage = ConvertUtils.getDBErrorMessage();
                    LogUtils.e(TAG, "active device by SN failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                    return errorMessage;
                }
                // Name, type and subtype sent to the cloud come from the stored row.
                HttpSession<BindDeviceResult> httpSession = mDeviceRequest.getActivateDevBySNReqContext(familyID, deviceSQL.getDeviceSN(),
                        deviceSQL.getDeviceName(), deviceSQL.getDeviceType0x(), deviceSQL.getDeviceSubtype()).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "active device by SN success! ");
                    // The cloud assigns the device id. It is needed both for the bind-info call
                    // and for the stored row.
                    final String deviceID = httpSession.getResponse().getResult().id;
                    //get bind info
                    HttpSession<DeviceBindInfoResult> deviceInfoSession = mDeviceRequest.getDevBindInfoReqContext(deviceID).submitRequest(null);
                    if (deviceInfoSession.getResponse().isSuccess()) {
                        LogUtils.i(TAG, "active device by SN: get bind info success! ");
                        //update ID to db
                        deviceSQL = mDeviceDao.query(deviceSN);
                        if (deviceSQL != null) {
                            deviceSQL.setDeviceID(deviceID);
                            //update DevicePoolManager
                            DevicePoolManager.getInstance().addDevice(deviceSQL);
                            //notify online
                            if (deviceInfoSession.getResponse().getResult().isOnline()) {
                                deviceSQL.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(deviceSQL);
                            } else {
                                deviceSQL.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(deviceSQL);
                            }
                            mDeviceDao.update(deviceSQL);
                        }
                        //update family-device sql
                        mFamilyDeviceDao.deleteByDevice(deviceInfoSession.getResponse().getResult().sn);
                        FamilyDevice familyDevice = new FamilyDevice(familyID, deviceInfoSession.getResponse().getResult().sn);
                        familyDevice.setActivated(true);
                        mFamilyDeviceDao.add(familyDevice);
                    } else {
                        //get bind info failed
                        errorMessage = ConvertUtils.getHttpErrorMessage(deviceInfoSession.getResponse());
                        LogUtils.e(TAG, "active device by SN: get bind info failed! errorCode =" + errorMessage.getErrorCode()
                                + "message = " + errorMessage.getErrorMessage());
                    }

                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "active device by SN failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                // Null on full success; otherwise the first failure met, which the callback
                // receives through onError. A failed bind-info call leaves the device activated in
                // the cloud while the local rows stay unchanged.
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

    @Override
    public void add2GDeviceByQRCode(final String qrCode, final String familyID, final MSmartDataCallback<Bundle> callback) {
        // Binds a 2G device from scanned QR text entirely through the cloud. The value Util
        // extracts from the code is sent with the family id, and the device the cloud returns is
        // stored, linked as activated, returned as a bundle and added to the pool.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            Bundle bundle;
            MSmartErrorMessage errorMessage=null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Util derives from the QR text the value passed as the serial argument; this
                // method does not inspect its format.
                final String encryptSN = Util.getSNFromQRCode(qrCode);
                HttpSession<Device2GBindResult> httpSession = mDeviceRequest.bind2GDeviceResultRequestContext(encryptSN, familyID).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "active 2G device by Qr code success! ");
                    Device device = httpSession.getResponse().getResult().getDevice();
                    //store db
                    mDeviceDao.addOrUpdate(device);
                    FamilyDevice familyDevice = new FamilyDevice();
                    familyDevice.setActivated(true);
                    familyDevice.setFamilyID(familyID);
                    familyDevice.setDeviceSN(device.getDeviceSN());
                    mFamilyDeviceDao.addOrUpdate(familyDevice);
                    //bundle to app
                    bundle = ConvertUtils.convertDeviceToBundle(device, true, true);
                    //store DevicePoolManager
                    DevicePoolManager.getInstance().addDevice(device);
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(
                            httpSession.getResponse());
                    LogUtils.e(TAG, "active 2G device by Qr code failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (error == null) {
                    callback.onComplete(bundle);
                } else {
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    @Override
    public void addDevice(final String deviceID, final String ssid, final String familyID, final MSmartStepDataCallback<Bundle> callback) {
        // Checks bind info with the cloud before network configuration starts. A bind status of
        // "1" stops the flow with error 16386, whose data bundle holds the owning family's id and
        // name. Only when no error is set does onPostExecute start configuration, and its step
        // progress goes straight to the caller's callback.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage= null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                //get bind info from server
                HttpSession<DeviceBindInfoResult> httpSession = mDeviceRequest.getDevBindInfoReqContext(deviceID).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "add device,get device bind info success! ");
                    // Any other bind status, including null, passes the check.
                    if ("1".equals(httpSession.getResponse().getResult().bindStatus)) {
                        //get data from http
                        Bundle data = new Bundle();
                        data.putString("familyId", httpSession.getResponse().getResult().homegroupId);
                        data.putString("familyName", httpSession.getResponse().getResult().homegroupName);

                        // Uses the same code 16386 as getDeviceBindInfo, but here with an empty
                        // message and the family bundle as data.
                        errorMessage = new MSmartErrorMessage(16386, "", data);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(
                            httpSession.getResponse());
                    LogUtils.e(TAG, "add device,get device bind info failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;

            }

            @Override
            protected void onPostExecute(MSmartErrorMessage mSmartErrorMessage) {
                super.onPostExecute(mSmartErrorMessage);
                if (mSmartErrorMessage == null) {
                    // Runs on the main thread. Configuration is started with the SDK-wide context
                    // from SDKContext and the given ssid and familyID.
                    DeviceConfiguredHelper.getInstance().startConfigureDevice(SDKContext.getInstance().getContext(), ssid, familyID, callback);
                } else {
                    callback.onError(mSmartErrorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    @Override
    public void stopAddDevice() {
        // Stops configuration that startConfigureDevice began. It keeps no reference to a pending
        // bind-info task, so it does not cancel one.
        DeviceConfiguredHelper.getInstance().stopConfigureDevice();
    }

    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        // Unbinds in the cloud first and touches local state only after success, so a failed
        // request leaves the device listed locally.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage=null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                //delete server by device id
                HttpSession<Void> httpSession = mDeviceRequest.deleteDeviceResultRequestContext(deviceID).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "delete device success! ");
                    //delete db
                    Device device = mDeviceDao.queryByDeviceID(deviceID);
                    if (device != null) {
                        // Link rows go first, then the device row, then the pool entry. The
                        // offline notification is sent last, using the removed row's data.
                        mFamilyDeviceDao.deleteByDevice(device.getDeviceSN());
                        mDeviceDao.delete(device.getDeviceSN());
                        //delete DevicePoolManager
                        DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
                        //notify offline
                        ConvertUtils.notifyDeviceOffline(device);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "delete device failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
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

    @Override
    public void getDeviceBindInfo(final String deviceID, final MSmartDataCallback callback) {
        // Reads bind info for a device id and succeeds only when the bind status is "1", returning
        // familyId and familyName. This is the reverse of addDevice's check, where status "1" is
        // the rejection case.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage=null;
            Bundle data = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                //get bind info from server
                HttpSession<DeviceBindInfoResult> httpSession = mDeviceRequest.getDevBindInfoReqContext(deviceID).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "add device,get device bind info success! ");
                    if ("1".equals(httpSession.getResponse().getResult().bindStatus)) {
                        //get data from http
                        data = new Bundle();
                        data.putString("familyId", httpSession.getResponse().getResult().homegroupId);
                        data.putString("familyName", httpSession.getResponse().getResult().homegroupName);
                    } else {
                        // Error 16386 here carries the received status in its message with no
                        // data; for example, a status of "0" gives "bind status is [0] not family
                        // bind status[1]".
                        errorMessage = new MSmartErrorMessage(16386,
                                "bind status is [" + httpSession.getResponse().getResult().bindStatus + "] not family bind status[1]", null);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(
                            httpSession.getResponse());
                    LogUtils.e(TAG, "add device,get device bind info failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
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

    /*****************************************************
     *
     * private methods
     */
    private String getLoginUserId() {
        // User id of the current session from SDKContext. The database fallbacks use it to choose
        // which families' devices to read.
        return SDKContext.getInstance().getUserID();
    }


    /**********************************************************
     * SDKEventManager interface
     * ********************************************************/
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // Handles SDK events synchronously on the calling thread, including the blocking cloud
        // calls of the bind case. It returns null for success or an unhandled code, and an error
        // message otherwise. A missing device extra throws IllegalArgumentException instead of
        // returning an error.
        MSmartErrorMessage errorMessage;
        switch (event.eventCode) {
            case EventCode.EVENT_CODE_LOGIN_SUCCESS:
                // Login rebuilds the local database from the cloud, and any error from that is
                // returned to the dispatcher.
                errorMessage = syncDataAfterLogin();
                return errorMessage;
            case EventCode.EVENT_CODE_LOGOUT_SUCCESS:
                // Logout only releases the device pool; the database rows stay until the next
                // login sync clears them.
                DevicePoolManager.getInstance().release();
                break;
            case EventCode.EVENT_CODE_ADD_DEVICE:/*local wac add device*/
                // Extras must carry a Serializable Device under "device"; "deviceScanResult" and
                // "familyId" are optional.
                Device mDevice = (Device) event.getExtraData().getSerializable("device");
                LogUtils.i(TAG,"mDevice:"+mDevice);
                DeviceScanResult deviceScanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                if (mDevice == null) {
                    throw new IllegalArgumentException("Illegal params!");
                }
                if (deviceScanResult != null) {
                    //设置设备的名称
                    mDevice.setDeviceName(Utils.getDeviceName(deviceScanResult));
                }
                //store db
                boolean result = mDeviceDao.addOrUpdate(mDevice);
                if (result) {
                    String familyId;
                    if (event.getExtraData().containsKey("familyId")) {
                        familyId = event.getExtraData().getString("familyId");
                    } else {
                        familyId = SDKContext.getInstance().getCurrentFamilyId();
                    }
                    FamilyDevice familyDevice = new FamilyDevice(familyId, mDevice.getDeviceSN());
                    result = mFamilyDeviceDao.addOrUpdate(familyDevice);
                }
                // Either failed write gives code 5377 with the text DB ERROR. A failed link write
                // leaves the device row in place.
                errorMessage = result ? null : new MSmartErrorMessage(5377, "DB ERROR", null);
                return errorMessage;
            case EventCode.EVENT_CODE_BIND_DEVICE:
                // Checked before the cast, so a missing device fails fast with
                // IllegalArgumentException.
                if (event.getExtraData().getSerializable("device") == null) {
                    throw new IllegalArgumentException("Illegal params!");
                }
                mDevice = (Device) event.getExtraData().getSerializable("device");
                //设置设备的名字
                deviceScanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                if (deviceScanResult != null) {
                    mDevice.setDeviceName(Utils.getDeviceName(deviceScanResult));
                }
                String familyId;
                if (event.getExtraData().containsKey("familyId")) {
                    familyId = event.getExtraData().getString("familyId");
                } else {
                    familyId = SDKContext.getInstance().getCurrentFamilyId();
                }
                //active in server
                HttpSession<BindDeviceResult> httpSession = mDeviceRequest.getActivateDevBySNReqContext(familyId, mDevice.getDeviceSN(),
                        mDevice.getDeviceName(), mDevice.getDeviceType0x(), mDevice.getDeviceSubtype()).submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "active device by SN success! ");
                    //delete old ,store device to db cause need for deviceID
                    mDevice.setDeviceID(httpSession.getResponse().getResult().id);
                    // If the device row cannot be written, the method goes on to the bind-info
                    // call. Only a failed link write rolls back the device row and returns 5377.
                    boolean success = mDeviceDao.addOrUpdate(mDevice);
                    if (success) {
                        FamilyDevice familyDevice = new FamilyDevice(familyId, mDevice.getDeviceSN());
                        success = mFamilyDeviceDao.addOrUpdate(familyDevice);
                        if (!success) {
                            //delete device
                            mDeviceDao.delete(mDevice.getDeviceSN());
                            errorMessage = new MSmartErrorMessage(5377, "DB ERROR", null);
                            return errorMessage;
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(TAG, "active device by SN failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                    return errorMessage;
                }
                //get bind info
                HttpSession<DeviceBindInfoResult> deviceInfoSession = mDeviceRequest.getDevBindInfoReqContext(mDevice.getDeviceID()).submitRequest(null);
                if (deviceInfoSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get bind info success! " + mDevice);
                    LogUtils.i(TAG, "get bind info success! isOnline:" + deviceInfoSession.getResponse().getResult().isOnline());
                    if (deviceInfoSession.getResponse().getResult().isOnline()) {
                        mDevice.setWanOnline(true);
                        ConvertUtils.notifyDeviceOnline(mDevice);//wan-notify
                    } else {
                        mDevice.setWanOnline(false);
                        ConvertUtils.notifyDeviceOffline(mDevice);
                    }
                    // Persists the online flag, then saves the link again with activated set to
                    // true.
                    mDeviceDao.update(mDevice);
                    FamilyDevice familyDevice = new FamilyDevice(familyId, mDevice.getDeviceSN());
                    familyDevice.setActivated(true);
                    mFamilyDeviceDao.addOrUpdate(familyDevice);
                } else {
                    //get bind info failed
                    errorMessage = ConvertUtils.getHttpErrorMessage(deviceInfoSession.getResponse());
                    LogUtils.e(TAG, "active device by SN: get bind info failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());
                    return errorMessage;
                }
                // Falls out of the switch to the final return of null, which means success.
                break;
        }
        return null;
    }

    /**
     * Synchronized on this instance rather than mSyncLock, so it excludes only other synchronized
     * calls on this object. It clears the user tables and all activated devices, keeping only
     * links not yet activated, then refills the tables from the cloud in a fixed chain: device
     * types, user info, families, then devices. Each stage is stored only if every earlier
     * response succeeded, and the first failed response in that order becomes the returned error.
     */
    private synchronized MSmartErrorMessage syncDataAfterLogin() {
        // The pool is reinitialised before any data is loaded, so it starts empty of the previous
        // session's devices.
        DevicePoolManager.getInstance().init();
        MSmartErrorMessage message = null;

        //clear
        mDeviceTypeNameDao.deleteAll();
        mUserAccountDao.deleteAll();
        mUserDao.deleteAll();
        mFamilyDao.deleteAll();
        mUserFriendDao.deleteAll();
        mUserFamilyDao.deleteAll();
        List<FamilyDevice> familyDeviceList = mFamilyDeviceDao.queryAll();
        List<String> notActivatedDevList = new ArrayList<>();

        // Activated links and their device rows are dropped; unactivated links are kept and their
        // serials collected. For example, links A (activated) and B (not activated) leave only B's
        // link and the list [B].
        for (FamilyDevice familyDevice : familyDeviceList) {
            if (familyDevice.isActivated()) {
                mFamilyDeviceDao.delete(familyDevice);
                mDeviceDao.delete(familyDevice.getDeviceSN());
                continue;
            }
            notActivatedDevList.add(familyDevice.getDeviceSN());
        }
        //delete al outFamily's device(not activated)
        List<Device> allDeviceList = mDeviceDao.queryAll();
        if (allDeviceList != null && !allDeviceList.isEmpty()) {
            for (Device d : allDeviceList) {
                if (notActivatedDevList.contains(d.getDeviceSN())) {
                    mDeviceDao.delete(d.getDeviceSN());
                }
            }
        }
        familyDeviceList.clear();

        // All four requests are sent one after another before any response is examined, so later
        // requests still go out when an earlier one failed.
        HttpSession<DeviceTypeListResult> getDevTypeSession = mDeviceRequest.getAllDevTypeReqContext().submitRequest(null);
        HttpSession<UserInfoResult> getUserInfoSession = mUserRequest.getUserInfoRequestContext().submitRequest(null);
        HttpSession<FamilyListResult> getFamilyListSession = mFamilyRequest.getFamilyListReqContext().submitRequest(null);
        HttpSession<AllFamilyDevListResult> getAllDevListSession = mDeviceRequest.getAllFamilyDevReqContext().submitRequest(null);
        if(getDevTypeSession.getResponse().isSuccess()){
            List<DeviceTypeListResult.DeviceType> deviceTypeNameList = getDevTypeSession.getResponse().getResult().list;
            //store db
            if (deviceTypeNameList != null && !deviceTypeNameList.isEmpty()) {
                for (DeviceTypeListResult.DeviceType deviceType : deviceTypeNameList) {
                    DeviceTypeName deviceTypeName = new DeviceTypeName();
                    deviceTypeName.setDeviceType(deviceType.type);
                    deviceTypeName.setDeviceTypeName(deviceType.name);
                    // Type names are added one by one, and the response list is cleared after
                    // copying.
                    mDeviceTypeNameDao.add(deviceTypeName);
                }
                deviceTypeNameList.clear();
            }
            if(getUserInfoSession.getResponse().isSuccess()){
                //update user info
                UserInfoResult userInfo = getUserInfoSession.getResponse().getResult();
                User user = new User();
                // The user row takes its id from SDKContext, not from the response.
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
                if(getFamilyListSession.getResponse().isSuccess()){
                    //store family
                    List<FamilyListResult.Family> familyList = getFamilyListSession.getResponse().getResult().list;
                    if (familyList != null && !familyList.isEmpty()) {
                        for (FamilyListResult.Family respFamily : familyList) {
                            Family family = new Family();
                            family.setFamilyID(respFamily.id);
                            family.setFamilyName(respFamily.name);
                            family.setFamilyNumber(respFamily.number);
                            family.setFamilyCreateTime(respFamily.createTime);
                            family.setFamilyCoordinate(respFamily.coordinate);
                            family.setFamilyAddress(respFamily.address);
                            family.setFamilyDescription(respFamily.des);
                            mFamilyDao.add(family);
                            //store user family
                            UserFamily userFamily = new UserFamily();
                            userFamily.setFamilyID(respFamily.id);
                            userFamily.setUserID(SDKContext.getInstance().getUserID());
                            userFamily.setDefaultFamily(respFamily.isDefault());
                            userFamily.setRoleID(respFamily.roleId);
                            mUserFamilyDao.add(userFamily);
                            // The family flagged default becomes the current family, which the add
                            // and bind events use when no familyId extra is given. If none is
                            // flagged, the previous current family id is left as it was.
                            if (respFamily.isDefault()) {
                                SDKContext.getInstance().setCurrentFamilyId(respFamily.id);
                            }
                        }
                    }
                    if(getAllDevListSession.getResponse().isSuccess()){
                        List<AllFamilyDevListResult.FamilyDevice> allFamilyDevList = getAllDevListSession.getResponse().getResult().homeList;
                        //store device
                        if (allFamilyDevList != null && !allFamilyDevList.isEmpty()) {
                            for (AllFamilyDevListResult.FamilyDevice familyDevice : allFamilyDevList) {
                                List<AllFamilyDevListResult.Device> deviceList = familyDevice.applianceList;
                                if (deviceList != null && !deviceList.isEmpty()) {
                                    for (AllFamilyDevListResult.Device respDev : deviceList) {
                                        Device device = respDev.getDevice();
                                        FamilyDevice familyDev = new FamilyDevice();
                                        familyDev.setActivated(true);
                                        familyDev.setFamilyID(familyDevice.homegroupId);
                                        familyDev.setDeviceSN(device.getDeviceSN());
                                        // A serial that had an unactivated link keeps that link,
                                        // now updated to activated under the cloud's family, and
                                        // its device row is upserted; every other device gets a
                                        // fresh device row and link insert.
                                        if (notActivatedDevList.contains(device.getDeviceSN())) {
                                            //wait activate
                                            mDeviceDao.addOrUpdate(device);
                                            mFamilyDeviceDao.update(familyDev);
                                        } else {
                                            mDeviceDao.add(device);
                                            mFamilyDeviceDao.add(familyDev);
                                        }
                                    }
                                }
                            }
                        }

                    }else {
                        message = ConvertUtils.getHttpErrorMessage(getAllDevListSession.getResponse());
                    }
                }else{
                    message = ConvertUtils.getHttpErrorMessage(getFamilyListSession.getResponse());
                }

            }else{
                message = ConvertUtils.getHttpErrorMessage(getUserInfoSession.getResponse());
            }
        }else{
            message = ConvertUtils.getHttpErrorMessage(getDevTypeSession.getResponse());
        }
        // Null only when all four responses succeeded.
        return message;
    }

    /*****************************************************
     * local device interface
     *****************************************************/
    @Override
    public void registerDeviceScanListener(final MSmartDeviceManager.DeviceScanListener listener) {
        // Each scan update is reposted to the main handler, so the listener runs on that handler's
        // thread. Scan errors are ignored and never reach the listener.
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

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // The listener argument is not used; the configured-device scan is stopped whichever
        // listener is passed.
        DeviceConfiguredHelper.getInstance().stopScanConfiguredDevice();
    }

    /******************************************************
     * device
     * ****************************************************
     */

    @Override
    public void updateDeviceStateByDeviceID(String deviceID, Map stateMap, MSmartDataCallback<Map> callback) {
        // State calls go to the device pool keyed by device id. They depend on the devices that
        // the list, activation and bind paths above have added to the pool.
        DevicePoolManager.getInstance().updateDeviceStateByDeviceId(deviceID, stateMap, callback);
    }

    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        // Reads from the pool's cache getter and returns at once, while queryDeviceStateByDeviceID
        // below goes through the pool's query path with a callback.
        return DevicePoolManager.getInstance().getCacheDeviceStateByDeviceId(deviceID);
    }

    @Override
    public void queryDeviceStateByDeviceID(String deviceID, boolean queryFlag, MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().queryDeviceByDeviceId(deviceID, queryFlag, callback);
    }

    @Override
    public void sendDeviceData(String deviceID, byte[] data, MSmartDataCallback<byte[]> callback) {
        // Raw bytes are sent through SendDataHelper by device id rather than through the device
        // pool.
        SendDataHelper.sendDevData(deviceID,data,callback);
    }
}
