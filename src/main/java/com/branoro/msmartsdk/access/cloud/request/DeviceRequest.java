/*
 * Builds the HTTP requests for a cloud API's device calls: activation and binding into a home, 2G
 * binding, renaming, unbinding, sharing and invitations, transparent command sending, device
 * tokens, batch info lookups, and app, plugin and device-pack update checks. Each endpoint has two
 * methods. A builder starts from one of three inherited base requests (getBaseLoginedRequest,
 * getBaseUnLoginRequest or getBaseRequest2) and adds that endpoint's parameters. A ...ReqContext
 * method then pairs that request with a JsonResolver for the expected result class and the
 * inherited HTTP_METHOD. Serial numbers are encrypted with SecurityUtils.encodeAES128 under the
 * data key read from mSDKContext on each call. The inherited fields mAppID, mClientType, mAppSrc
 * and mSDKContext are the only shared state; the builders never change them.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.AppInfoGetResult;
import com.branoro.msmartsdk.access.cloud.response.AppUpdateCheckResult;
import com.branoro.msmartsdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.msmartsdk.access.cloud.response.DevTokenListResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceBatchBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.ThirdPluginUpdateCheckResult;
import com.branoro.msmartsdk.access.cloud.response.UserDeviceListResult;
import com.branoro.msmartsdk.access.cloud.response.family.ActiveDevResult;
import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;

import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond two flag constants, so a single instance can build any number
 * of requests in any order. Each request object is newly built per call and handed to the caller.
 */
public class DeviceRequest extends BaseRequest implements ServerApiUrls.DeviceApiUrls {
    /**
     * Value sent for a true boolean, both as the share-response "status" and as the pack-update
     * "confirm" parameter.
     */
    private final String FLAG_ACCEPT = "1";
    /**
     * Value sent for a false boolean in the same two places as FLAG_ACCEPT, so the two endpoints
     * share one "1"/"2" encoding.
     */
    private final String FLAG_NOT_ACCEPT = "2";

    /**
     * Logged-in request for appliance/active. Both serial arguments pass through encodeAES128 with
     * the same data key: deviceSN goes out as referSn and encryptSN as applianceSn. homeID, name,
     * type and subtype are added unencrypted, and none of them is checked for null or empty.
     */
    public HttpRequest getDevActiveRequest(final String homeID, final String encryptSN,
                                           final String deviceSN, final String deviceName,
                                           final String deviceType, final String deviceSubType) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/active");
        // The data key is fetched from mSDKContext at build time, so a key change in the context
        // affects only requests built afterwards.
        httpRequest.addRequestParam("referSn", SecurityUtils.encodeAES128(deviceSN, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("applianceSn", SecurityUtils.encodeAES128(encryptSN, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("homegroupId", homeID);
        httpRequest.addRequestParam("applianceName", deviceName);
        httpRequest.addRequestParam("applianceType", deviceType);
        httpRequest.addRequestParam("modelNumber", deviceSubType);

        return httpRequest;
    }

    /**
     * Result body parsed as ActiveDevResult. Argument order matches getDevActiveRequest exactly;
     * swapping the two serials would swap the referSn and applianceSn values.
     */
    public RequestContext<ActiveDevResult> getDevActiveReqContext(final String homeID, final String encryptSN,
                                                                   final String deviceSN, final String deviceName,
                                                                   final String deviceType, final String deviceSubType) {
        HttpRequest httpRequest = getDevActiveRequest(homeID, encryptSN, deviceSN, deviceName, deviceType, deviceSubType);
        // The class passed here decides what the response is parsed into, so it must match the
        // RequestContext type argument.
        HttpResultResolver resultResolver = new JsonResolver<ActiveDevResult>(ActiveDevResult.class);
        // The raw RequestContext constructor is converted unchecked to
        // RequestContext<ActiveDevResult>, so the compiler does not check that the resolver's
        // class matches the declared type. Every context method in this class depends on that
        // match being kept by hand.
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Lists the devices of one home; homeID becomes homegroupId as given.
     */
    public HttpRequest getFamilyDevListRequest(String homeID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/list/get");
        httpRequest.addRequestParam("homegroupId", homeID);

        return httpRequest;
    }

    /**
     * Pairs the home device list request with a FamilyDevListResult parser.
     */
    public RequestContext<FamilyDevListResult> getFamilyDevListReqContext(String homeID) {
        HttpRequest httpRequest = getFamilyDevListRequest(homeID);
        HttpResultResolver resultResolver = new JsonResolver<FamilyDevListResult>(FamilyDevListResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Needs no parameters beyond what the logged-in base request carries; the response covers all
     * homes rather than one homegroupId.
     */
    public HttpRequest getAllFamilyDevRequest() {
        return getBaseLoginedRequest("appliance/home/list/get");
    }

    public RequestContext<AllFamilyDevListResult> getAllFamilyDevReqContext() {
        HttpRequest httpRequest = getAllFamilyDevRequest();
        HttpResultResolver resultResolver = new JsonResolver<AllFamilyDevListResult>(AllFamilyDevListResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Identifies the device only by applianceId; nothing here is encrypted.
     */
    public HttpRequest deleteDeviceRequest(String deviceID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/delete");
        httpRequest.addRequestParam("applianceId", deviceID);

        return httpRequest;
    }

    /**
     * Uses Void as the result class, so callers get no parsed payload, only the outcome the
     * resolver reports.
     */
    public RequestContext<Void> deleteDeviceResultRequestContext(String deviceID) {
        HttpRequest httpRequest = deleteDeviceRequest(deviceID);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Home bind by serial: only deviceSN is encrypted (as referSn). Unlike getDevActiveRequest, no
     * applianceSn is sent. modelNumber is always added here, even when deviceSubType is empty.
     */
    public HttpRequest getActivateDevBySNRequest(final String homeID, final String deviceSN,
                                                 final String deviceName, final String deviceType,
                                                 final String deviceSubType) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/home/bind");
        httpRequest.addRequestParam("referSn", SecurityUtils.encodeAES128(deviceSN, mSDKContext.getDataKey()));

        httpRequest.addRequestParam("homegroupId", homeID);
        httpRequest.addRequestParam("applianceName", deviceName);
        httpRequest.addRequestParam("applianceType", deviceType);
        httpRequest.addRequestParam("modelNumber", deviceSubType);

        return httpRequest;
    }

    /**
     * Result parsed as BindDeviceResult, the same type used by the user-level bind in
     * getBindDevReqContext.
     */
    public RequestContext<BindDeviceResult> getActivateDevBySNReqContext(final String homeID, final String deviceSN,
                                                                         final String deviceName, final String deviceType,
                                                                         final String deviceSubType) {
        HttpRequest httpRequest = getActivateDevBySNRequest(homeID, deviceSN, deviceName, deviceType, deviceSubType);
        HttpResultResolver resultResolver = new JsonResolver<BindDeviceResult>(BindDeviceResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * encryptSN is encrypted again with the data key before being sent as applianceSn; familyID is
     * sent as homegroupId.
     */
    public HttpRequest getBind2GDevRequest(String encryptSN, String familyID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/2g/bind");
        httpRequest.addRequestParam("applianceSn", SecurityUtils.encodeAES128(encryptSN, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("homegroupId", familyID);

        return httpRequest;
    }

    /**
     * Result parsed as Device2GBindResult; the argument order (serial, then home) is passed
     * through unchanged.
     */
    public RequestContext<Device2GBindResult> bind2GDeviceResultRequestContext(String encryptSN, String familyID) {
        HttpRequest httpRequest = getBind2GDevRequest(encryptSN, familyID);
        HttpResultResolver resultResolver = new JsonResolver<Device2GBindResult>(Device2GBindResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * The device name is always sent, while the description is optional.
     */
    public HttpRequest getModifyDevInfoRequest(String deviceID, String deviceName, String deviceDescription) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/info/modify");
        httpRequest.addRequestParam("applianceId", deviceID);
        httpRequest.addRequestParam("applianceName", deviceName);
        // TextUtils.isEmpty is true for both null and "", so in either case the applianceDes key
        // is left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(deviceDescription)) {
            httpRequest.addRequestParam("applianceDes", deviceDescription);
        }

        return httpRequest;
    }

    public RequestContext<Void> getModifyDevInfoReqContext(String deviceID, String deviceName, String deviceDescription) {
        HttpRequest httpRequest = getModifyDevInfoRequest(deviceID, deviceName, deviceDescription);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Sends a caller-built command string as "order" to one appliance over the logged-in base
     * request; data is passed through without encoding here.
     */
    public HttpRequest getDevTransparentRequest(String data, String deviceID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/transparent/send");
        httpRequest.addRequestParam("applianceId", deviceID);
        // The fixed funId string is identical in both transparent variants and is not affected by
        // any argument.
        httpRequest.addRequestParam("funId", "0000");
        httpRequest.addRequestParam("order", data);

        return httpRequest;
    }

    /**
     * Second transparent variant with the same applianceId, funId and order parameters, but built
     * on getBaseRequest2 under a different path instead of the logged-in base.
     */
    public HttpRequest getDevTransparentRequest2(String data, String deviceID) {
        // Because this base request is not the logged-in one, src and sessionId are added
        // explicitly below.
        HttpRequest httpRequest = getBaseRequest2("b2bgateway/appliance/transparent/send");
        httpRequest.addRequestParam("src", mAppSrc);
        // The session ID is read from mSDKContext when the request is built; a request built
        // before a new session starts keeps the old value.
        httpRequest.addRequestParam("sessionId", mSDKContext.getSessionID());
        httpRequest.addRequestParam("applianceId", deviceID);
        httpRequest.addRequestParam("funId", "0000");
        httpRequest.addRequestParam("order", data);

        return httpRequest;
    }

    /**
     * Uses the logged-in transparent request; the response is parsed as DeviceTransparentResult.
     */
    public RequestContext<DeviceTransparentResult> getDevTransparentReqContext(String data, String deviceID) {
        HttpRequest httpRequest = getDevTransparentRequest(data, deviceID);
        HttpResultResolver resultResolver = new JsonResolver<DeviceTransparentResult>(DeviceTransparentResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Same result type as getDevTransparentReqContext, so callers can switch between the two paths
     * without changing result handling.
     */
    public RequestContext<DeviceTransparentResult> getDevTransparentReqContext2(String data, String deviceID) {
        HttpRequest httpRequest = getDevTransparentRequest2(data, deviceID);
        HttpResultResolver resultResolver = new JsonResolver<DeviceTransparentResult>(DeviceTransparentResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Asks for the device type list with no caller input.
     */
    public HttpRequest getAllDevTypeRequest() {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/type/list/get");
        // The literal string "0xFF" is sent as is; it is not parsed as a number on this side.
        httpRequest.addRequestParam("applianceType", "0xFF");
        return httpRequest;
    }

    public RequestContext<DeviceTypeListResult> getAllDevTypeReqContext() {
        HttpRequest httpRequest = getAllDevTypeRequest();
        HttpResultResolver resultResolver = new JsonResolver<DeviceTypeListResult>(DeviceTypeListResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * The udpID argument goes out under the lowercase key udpid; the response is parsed as a
     * DevTokenListResult.
     */
    public HttpRequest getDevTokenRequest(String udpID) {
        HttpRequest httpRequest = getBaseLoginedRequest("iot/secure/getToken");
        httpRequest.addRequestParam("udpid", udpID);
        return httpRequest;
    }

    public RequestContext<DevTokenListResult> getDevTokenReqContext(String udpID) {
        HttpRequest httpRequest = getDevTokenRequest(udpID);
        HttpResultResolver resultResolver = new JsonResolver<DevTokenListResult>(DevTokenListResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Bind info for a single appliance; getDevListBindInfoRequest covers several at once.
     */
    public HttpRequest getDevBindInfoRequest(String deviceID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/info/bind/get");
        httpRequest.addRequestParam("applianceId", deviceID);
        return httpRequest;
    }

    public RequestContext<DeviceBindInfoResult> getDevBindInfoReqContext(String deviceID) {
        HttpRequest httpRequest = getDevBindInfoRequest(deviceID);
        HttpResultResolver resultResolver = new JsonResolver<DeviceBindInfoResult>(DeviceBindInfoResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Joins the IDs with "-" into one applianceIds value. For example, ["11","22"] builds
     * "11-22-", and the final cut leaves "11-22".
     */
    public HttpRequest getDevListBindInfoRequest(List<String> deviceIDList) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/batch/info/get");
        StringBuilder deviceIDsBuild = new StringBuilder();
        // The list must not be null, or the for-each loop throws NullPointerException. IDs are
        // appended in iteration order without checking for duplicates or for "-" inside an ID.
        for (String devID : deviceIDList) {
            deviceIDsBuild.append(devID);
            deviceIDsBuild.append("-");
        }
        // Removes the trailing separator. With an empty list the builder has length 0,
        // substring(0, -1) throws StringIndexOutOfBoundsException, and no request is returned.
        String idParams = deviceIDsBuild.substring(0, deviceIDsBuild.length()-1);
        httpRequest.addRequestParam("applianceIds", idParams);

        return httpRequest;
    }

    /**
     * Inherits the non-empty, non-null list precondition of getDevListBindInfoRequest, because the
     * exception is thrown while the request is being built.
     */
    public RequestContext<DeviceBatchBindInfoResult> getDevListBatchInfoReqContext(List<String> deviceIDList) {
        HttpRequest httpRequest = getDevListBindInfoRequest(deviceIDList);
        HttpResultResolver resultResolver = new JsonResolver<DeviceBatchBindInfoResult>(DeviceBatchBindInfoResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Lists the current user's devices; adds nothing beyond the logged-in base request.
     */
    public HttpRequest getUserDevListRequest() {
        return getBaseLoginedRequest("appliance/user/list/get");
    }

    public RequestContext<UserDeviceListResult> getUserDevListReqContext() {
        HttpRequest httpRequest = getUserDevListRequest();
        HttpResultResolver resultResolver = new JsonResolver<UserDeviceListResult>(UserDeviceListResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Asks for a share of deviceID on behalf of userID. Arguments are (deviceID, userID), the
     * reverse of getDevInviteRequest and getCancelDevShareRequest.
     */
    public HttpRequest getDevShareRequest(String deviceID, String userID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/request/send");
        httpRequest.addRequestParam("applianceId", deviceID);
        httpRequest.addRequestParam("userId", userID);

        return httpRequest;
    }

    public RequestContext<Void> getDevShareReqContext(String deviceID, String userID) {
        HttpRequest httpRequest = getDevShareRequest(deviceID, userID);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Answers a share request for one device and user; the boolean becomes the status parameter.
     */
    public HttpRequest getResponseDevShareRequest(String deviceID, String userID, boolean isAccept) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/response");
        httpRequest.addRequestParam("applianceId", deviceID);
        httpRequest.addRequestParam("userId", userID);
        // true sends "1" (FLAG_ACCEPT) and false sends "2" (FLAG_NOT_ACCEPT); no third value can
        // be produced.
        if (isAccept) {
            httpRequest.addRequestParam("status", FLAG_ACCEPT);
        } else {
            httpRequest.addRequestParam("status", FLAG_NOT_ACCEPT);
        }

        return httpRequest;
    }

    /**
     * Result is Void; the accept decision travels only in the request.
     */
    public RequestContext<Void> getResponseDevShareReqContext(String deviceID, String userID, boolean isAccept) {
        HttpRequest httpRequest = getResponseDevShareRequest(deviceID, userID, isAccept);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * User-level bind. The serial is encrypted as referSn, while name and type are always sent.
     * Subtype and description are optional, unlike getActivateDevBySNRequest, which always sends
     * modelNumber and has no homegroupId here.
     */
    public HttpRequest getBindDevRequest(String deviceSN, String deviceName, String deviceType,
                                         String deviceSubType, String desc) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/bind");
        httpRequest.addRequestParam("referSn", SecurityUtils.encodeAES128(deviceSN, mSDKContext.getDataKey()));

        httpRequest.addRequestParam("applianceName", deviceName);
        httpRequest.addRequestParam("applianceType", deviceType);
        // A null or empty subtype leaves modelNumber out; the same rule applies to desc as
        // applianceDes just below.
        if (!TextUtils.isEmpty(deviceSubType)) {
            httpRequest.addRequestParam("modelNumber", deviceSubType);
        }
        if (!TextUtils.isEmpty(desc)) {
            httpRequest.addRequestParam("applianceDes", desc);
        }
        return httpRequest;
    }

    public RequestContext<BindDeviceResult> getBindDevReqContext(String deviceSN, String deviceName, String deviceType,
                                                                 String deviceSubType, String desc) {
        HttpRequest httpRequest = getBindDevRequest(deviceSN, deviceName, deviceType, deviceSubType, desc);
        HttpResultResolver resultResolver = new JsonResolver<BindDeviceResult>(BindDeviceResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Unbinds by applianceId only; the result context below parses to Void.
     */
    public HttpRequest getUnbindDevRequest(String deviceID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/unbind");
        httpRequest.addRequestParam("applianceId", deviceID);
        return httpRequest;
    }

    public RequestContext<Void> getUnbindDevReqContext(String deviceID) {
        HttpRequest httpRequest = getUnbindDevRequest(deviceID);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Takes (userID, deviceID) but adds applianceId first. Callers must follow this argument
     * order, which differs from getDevShareRequest.
     */
    public HttpRequest getDevInviteRequest(String userID, String deviceID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/invite/send");
        httpRequest.addRequestParam("applianceId", deviceID);
        httpRequest.addRequestParam("userId", userID);

        return httpRequest;
    }

    /**
     * Passes arguments straight through in the same (userID, deviceID) order.
     */
    public RequestContext<Void> getDevInviteReqContext(String userID, String deviceID) {
        HttpRequest httpRequest = getDevInviteRequest(userID, deviceID);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Same join-and-trim approach as getDevListBindInfoRequest, but with "," as separator. For
     * example, ["7","9"] gives "7,9," and then "7,9".
     */
    public HttpRequest getDevSharedUserListRequest(List<String> deviceIDList) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/share/user/list");
        String addDeviceId = "";
        // Builds the string with += inside the loop, so each step makes a new String. A null list
        // throws NullPointerException here.
        for (String s : deviceIDList) {
            addDeviceId += s + ",";
        }
        // An empty list leaves addDeviceId as "", and substring(0, -1) then throws
        // StringIndexOutOfBoundsException before any request is built.
        addDeviceId = addDeviceId.substring(0, addDeviceId.length()-1);
        httpRequest.addRequestParam("applianceIds", addDeviceId);

        return httpRequest;
    }

    public RequestContext<DeviceShareUserListResult> getDevSharedUserListReqContext(List<String> deviceIDList) {
        HttpRequest httpRequest = getDevSharedUserListRequest(deviceIDList);
        HttpResultResolver resultResolver = new JsonResolver<DeviceShareUserListResult>(DeviceShareUserListResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Cancels a share. Argument order is (userID, deviceID), as in getDevInviteRequest.
     */
    public HttpRequest getCancelDevShareRequest(String userID, String deviceID) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/share/cancel");
        // appId is added explicitly from the inherited mAppID, on top of whatever the logged-in
        // base request already holds.
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("applianceId", deviceID);
        httpRequest.addRequestParam("userId", userID);

        return httpRequest;
    }

    public RequestContext<Void> getCancelDevShareReqContext(String userID, String deviceID) {
        HttpRequest httpRequest = getCancelDevShareRequest(userID, deviceID);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Sets the user's own label for a device, not the device name changed by
     * getModifyDevInfoRequest.
     */
    public HttpRequest getModifyUserDevNameRequest(String deviceID, String deviceName) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/user/mark/modify");
        httpRequest.addRequestParam("applianceId", deviceID);
        // The deviceName argument is sent under the userApplicanceMark key, not applianceName.
        httpRequest.addRequestParam("userApplicanceMark", deviceName);

        return httpRequest;
    }

    public RequestContext<Void> getModifyUserDevNameReqContext(String deviceID, String deviceName) {
        HttpRequest httpRequest = getModifyUserDevNameRequest(deviceID, deviceName);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Update check built on the unlogged base request, so it does not take the data key or session
     * ID from mSDKContext. The deviceType argument is sent as appType.
     */
    public HttpRequest getAppCheckUpdate(String deviceType, String appMainVersion) {
        // Because this base is not the logged-in one, appId and clientType are added explicitly
        // from inherited fields.
        HttpRequest httpRequest = getBaseUnLoginRequest("app/update/check");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("clientType", mClientType);
        httpRequest.addRequestParam("appType", deviceType);
        if (!TextUtils.isEmpty(appMainVersion)) {
            httpRequest.addRequestParam("appMainVersion", appMainVersion);
        }
        return httpRequest;
    }

    public RequestContext<AppUpdateCheckResult> getAppCheckUpdateReqContext(String deviceType, String appMainVersion) {
        HttpRequest httpRequest = getAppCheckUpdate(deviceType, appMainVersion);
        HttpResultResolver resultResolver = new JsonResolver<AppUpdateCheckResult>(AppUpdateCheckResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Uploads a product code for a device. The serial is encrypted as applianceSn, while
     * productCode is sent as given.
     */
    public HttpRequest getUploadDevCode(String deviceSN, String productCode) {
        HttpRequest httpRequest = getBaseLoginedRequest("productcode/upload");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("applianceSn", SecurityUtils.encodeAES128(deviceSN, mSDKContext.getDataKey()));
        httpRequest.addRequestParam("productCode", productCode);
        return httpRequest;
    }

    public RequestContext<Void> getUploadDevCodeReqContext(String deviceSN, String productCode) {
        HttpRequest httpRequest = getUploadDevCode(deviceSN, productCode);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Unlogged app info lookup. appId, clientType, appType and versionCode are always added. The
     * remaining three are optional; each is left out when null or empty.
     */
    public HttpRequest getAppInfoRequest(String deviceType, String versionCode,
                                         String appMainVersion, String appEnterprise, String appModel) {
        HttpRequest httpRequest = getBaseUnLoginRequest("app/info/get");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("clientType", mClientType);
        httpRequest.addRequestParam("appType", deviceType);
        httpRequest.addRequestParam("versionCode", versionCode);
        // Each optional check is independent, so any mix of the three optional keys can be present
        // in the request.
        if (!TextUtils.isEmpty(appEnterprise)) {
            httpRequest.addRequestParam("appEnterprise", appEnterprise);
        }
        if (!TextUtils.isEmpty(appModel)) {
            httpRequest.addRequestParam("appModel", appModel);
        }
        if (!TextUtils.isEmpty(appMainVersion)) {
            httpRequest.addRequestParam("appMainVersion", appMainVersion);
        }
        return httpRequest;
    }

    public RequestContext<AppInfoGetResult> getAppInfoReqContext(String deviceType, String versionCode,
                                                                 String appMainVersion, String appEnterprise,
                                                                 String appModel) {
        HttpRequest httpRequest = getAppInfoRequest(deviceType, versionCode, appMainVersion, appEnterprise, appModel);
        HttpResultResolver resultResolver = new JsonResolver<AppInfoGetResult>(AppInfoGetResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Answers a device pack update offer for one appliance and pack version, using the same
     * "1"/"2" encoding as the share response.
     */
    public HttpRequest getDevPackUpdateConfirmRequest(String applianceID, String newPackVersion, boolean confirm) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/pack/update/confirm");
        httpRequest.addRequestParam("applianceId", applianceID);
        httpRequest.addRequestParam("newPackVersion", newPackVersion);
        // true sends FLAG_ACCEPT and false sends FLAG_NOT_ACCEPT under the key "confirm".
        if (confirm) {
            httpRequest.addRequestParam("confirm", FLAG_ACCEPT);
        } else {
            httpRequest.addRequestParam("confirm", FLAG_NOT_ACCEPT);
        }

        return httpRequest;
    }

    public RequestContext<Void> getDevPackUpdateConfirmReqContext(String applianceID, String newPackVersion, boolean confirm) {
        HttpRequest httpRequest = getDevPackUpdateConfirmRequest(applianceID, newPackVersion, confirm);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Copies the caller's map entries as extra request parameters next to applianceId. Keys are
     * used exactly as given, and their order follows the map's iteration order.
     */
    public HttpRequest getUpdateDevLocationRequest(String deviceID, Map<String, String> locationMap) {

        HttpRequest httpRequest = getBaseLoginedRequest("appliance/position/info");
        httpRequest.addRequestParam("applianceId", deviceID);
        // A null or empty map is allowed and produces a request with only the base parameters and
        // applianceId.
        if (null != locationMap && locationMap.size() > 0) {
            for (Map.Entry<String, String> stringStringEntry : locationMap.entrySet()) {
                // Entries whose value is null or empty are skipped. For example,
                // {"room":"kitchen","floor":""} adds only room=kitchen.
                if (!TextUtils.isEmpty(stringStringEntry.getValue())) {
                    httpRequest.addRequestParam(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
        }
        return httpRequest;
    }

    public RequestContext<Void> getUpdateDevLocationReqContext(String deviceID, Map<String, String> locationMap) {
        HttpRequest httpRequest = getUpdateDevLocationRequest(deviceID, locationMap);
        HttpResultResolver resultResolver = new JsonResolver<Void>(Void.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }

    /**
     * Unlogged plugin update check: only appId, clientType and an optional appMainVersion, with no
     * device type.
     */
    public HttpRequest getThirdPluginUpdateCheckRequest(String appMainVersion) {
        HttpRequest httpRequest = getBaseUnLoginRequest("app/widget/update/check");
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("clientType", mClientType);
        if (!TextUtils.isEmpty(appMainVersion)) {
            httpRequest.addRequestParam("appMainVersion", appMainVersion);
        }
        return httpRequest;
    }

    public RequestContext<ThirdPluginUpdateCheckResult> getThirdPluginUpdateCheckReqContext(String appMainVersion) {
        HttpRequest httpRequest = getThirdPluginUpdateCheckRequest(appMainVersion);
        HttpResultResolver resultResolver = new JsonResolver<ThirdPluginUpdateCheckResult>(ThirdPluginUpdateCheckResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }
    /**
     * Checks whether a serial is known, together with a random code that is sent unchanged. sn
     * must not be null, or replaceAll throws NullPointerException.
     */
    public HttpRequest getApplianceSNApExists(String sn, String randomCode) {
        HttpRequest httpRequest = getBaseLoginedRequest("appliance/sn/apExists");
        httpRequest.addRequestParam("appId", mAppID);
        // an all-zero SN is sent as is, any other SN encrypted
        if (sn.replaceAll("0", "").equals("")){
            httpRequest.addRequestParam("sn", sn);
        } else {
            httpRequest.addRequestParam("sn", SecurityUtils.encodeAES128(sn, mSDKContext.getDataKey()));
        }
        httpRequest.addRequestParam("randomCode", randomCode);
        return httpRequest;
    }
    /**
     * Result parsed as ApplianceSNApExistsResult; the serial-handling rule above applies
     * unchanged.
     */
    public RequestContext<ApplianceSNApExistsResult> getApplianceSNApExistsReqContext(String sn, String randomCode) {
        HttpRequest httpRequest = getApplianceSNApExists(sn, randomCode);
        HttpResultResolver resultResolver = new JsonResolver<ApplianceSNApExistsResult>(ApplianceSNApExistsResult.class);
        return new RequestContext(httpRequest, resultResolver, HTTP_METHOD);
    }
}
