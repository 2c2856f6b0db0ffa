package com.branoro.msmartsdk.openapi;

import static com.branoro.msmartsdk.openapi.MSmartTestSupport.ACCOUNT;
import static com.branoro.msmartsdk.openapi.MSmartTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.ServerVM;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Account and appliance list against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartUserManagerTest {

    @Test
    public void logsInAndListsTheAppliancesFromTheCloud() throws Exception {
        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartUserManager users = (MSmartUserManager) sdk.getSDKManager(MSmartSDK.USER_MANAGER_NAME);

        Outcome<Void> login = new Outcome<>();
        users.loginWithAccount(ACCOUNT, PASSWORD, null, login);
        assertNull(String.valueOf(login.await(20000).error), login.error);
        assertEquals("5001", users.getUserID());

        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) sdk.getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Outcome<List<Bundle>> list = new Outcome<>();
        devices.getAllDeviceList(list);
        List<Bundle> appliances = list.await(20000).data;
        assertEquals(1, appliances.size());
        assertEquals("Living Room AC", appliances.get(0).getString("deviceName"));
        assertEquals("0000AC11100013590121000000010001", appliances.get(0).getString("SN"));
        assertEquals("271466977538721", appliances.get(0).getString("deviceID"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheTriesLeft() throws Exception {
        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartUserManager users = (MSmartUserManager) sdk.getSDKManager(MSmartSDK.USER_MANAGER_NAME);

        Outcome<Void> login = new Outcome<>();
        users.loginWithAccount(ACCOUNT, "not-the-password", null, login);
        login.await(20000);

        assertEquals(4356, login.error.getErrorCode());
        assertEquals(3101, login.error.getSubErrorCode());
        assertTrue(((Bundle) login.error.getExtras()).getInt("leftCount") > 0);
    }

    @Test
    public void theH5AccountLoginIsKeptForAutoLogin() throws Exception {
        MSmartTestSupport.startSdk();
        AccountVM account = AccountVM.getInstance();

        Outcome<Void> login = new Outcome<>();
        account.login(ACCOUNT, PASSWORD, login);
        assertNull(String.valueOf(login.await(20000).error), login.error);
        assertTrue(account.isLogin());

        account.logout(false);
        Outcome<Void> again = new Outcome<>();
        account.autoLogin(again);
        assertNull(String.valueOf(again.await(20000).error), again.error);
        assertTrue(account.isLogin());
    }

    @Test
    public void aFailedTransmitToABaseServerReachesTheCaller() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Error[] failed = new Error[1];
        // The stand-in has no app2base endpoint, so the transmit fails.
        ServerVM.getInstance().appTobaseTransmit("cloud.example", 0, "0xAC", "{\"table\":\"t\"}", "{}",
                new ServerVM.OnAppToBaseTransmitCallBack() {
                    @Override
                    public void onComplete(String data) {
                    }

                    @Override
                    public void onError(Error error) {
                        failed[0] = error;
                    }
                });
        MSmartTestSupport.waitUntil(() -> failed[0] != null, 20000);
        assertEquals(HttpResponse.ERROR_CODE_REQUEST_FAILED, failed[0].getCode());
    }

    @Test
    public void anAcceptedFamilyInvitationStoresTheInvitedUsersProfile() throws Exception {
        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartTestSupport.login(sdk);

        // Frank accepted Erin's invitation to her family; the cloud tells Erin (5001).
        sdk.handlePushMessage(new JSONObject().put("message", "homegroup/member/add/response;5001;"
                + "{\"loginAccount\":\"frank@mail.example\",\"userId\":\"5002\",\"homegroupId\":\"7001\",\"accept\":\"1\"};0").toString());

        assertEquals("Frank", DBManager.getInstance().getUserDao().query("5002").getUserNickName());
    }

    @Test
    public void aFailedSubDeviceStatusRequestReachesTheCaller() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Error[] failed = new Error[1];
        // The stand-in has no gateway transport endpoint, so the status request fails.
        GatewayVM.getInstance().getSubDeviceStatus(MSmartTestSupport.DEVICE_ID, "1", "1", new GatewayVM.OnGetSubDeviceCallBack() {
            @Override
            public void onComplete(GWSubDeviceBean subDevice) {
            }

            @Override
            public void onError(Error error) {
                failed[0] = error;
            }
        });
        MSmartTestSupport.waitUntil(() -> failed[0] != null, 20000);
    }

    @Test
    public void thePluginCheckAnswersOnTheMainThread() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Thread[] answeredOn = new Thread[1];
        GatewayVM.getInstance().checkThirdPlugin(MSmartTestSupport.app(), new GatewayVM.onCallBackEx() {
            @Override
            public void onComplete(Object object) {
                answeredOn[0] = Thread.currentThread();
            }

            @Override
            public void onError(Error error) {
            }
        });
        MSmartTestSupport.waitUntil(() -> answeredOn[0] != null, 20000);
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
    }

    @Test
    public void aFailedSubDeviceControlIsNotReportedAsDone() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Object[] outcome = new Object[1];
        // The stand-in has no gateway transport endpoint, so the control request fails.
        GatewayVM.getInstance().executeSubDeviceControl(MSmartTestSupport.DEVICE_ID, "1", "1", 1, 1, 0, new GatewayVM.OnCallBack() {
            @Override
            public void onComplete() {
                outcome[0] = "completed";
            }

            @Override
            public void onError(Error error) {
                outcome[0] = error;
            }
        });
        MSmartTestSupport.waitUntil(() -> outcome[0] != null, 20000);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof Error);
    }

    @Test
    public void aSceneOrSubDeviceListThatCannotBeReadReachesTheCallerAsAnError() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Object[] outcome = new Object[2];
        GatewayVM.getInstance().getSceneList(MSmartTestSupport.GATEWAY_ID, new GatewayVM.OnGetSceneListCallBack() {
            @Override
            public void onComplete(List<GWSceneBean> scenes) {
                outcome[0] = scenes;
            }

            @Override
            public void onError(Error error) {
                outcome[0] = error;
            }
        });
        GatewayVM.getInstance().getSubDeviceList(MSmartTestSupport.GATEWAY_ID, new GatewayVM.OnGetSubDeviceListCallBack() {
            @Override
            public void onComplete(List<GWSubDeviceBean> subDevices) {
                outcome[1] = subDevices;
            }

            @Override
            public void onError(Error error) {
                outcome[1] = error;
            }
        });
        MSmartTestSupport.waitUntil(() -> outcome[0] != null && outcome[1] != null, 20000);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof Error);
        assertTrue(String.valueOf(outcome[1]), outcome[1] instanceof Error);
    }

    @Test
    public void aFailedDefenceSwitchReachesTheCaller() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Error[] failed = new Error[1];
        // The stand-in has no defence switch endpoint, so the request fails.
        GatewayVM.getInstance().setDefenceEnabled(MSmartTestSupport.GATEWAY_ID, true, new GatewayVM.OnSetGatewayEnabledCallBack() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Error error) {
                failed[0] = error;
            }
        });
        MSmartTestSupport.waitUntil(() -> failed[0] != null, 20000);
        assertEquals(HttpResponse.ERROR_CODE_REQUEST_FAILED, failed[0].getCode());
    }

    @Test
    public void aTableParameterThatIsNotJsonReachesTheCallerAsAnError() throws Exception {
        MSmartTestSupport.login(MSmartTestSupport.startSdk());
        final Object[] outcome = new Object[1];
        ServerVM.getInstance().appTobaseTransmit("cloud.example", 0, "0xAC", "table=t", "{}",
                new ServerVM.OnAppToBaseTransmitCallBack() {
                    @Override
                    public void onComplete(String data) {
                        outcome[0] = "completed with " + data;
                    }

                    @Override
                    public void onError(Error error) {
                        outcome[0] = error;
                    }
                });
        MSmartTestSupport.waitUntil(() -> outcome[0] != null, 20000);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof Error);
    }

    @Test
    public void anAcceptedShareStoresTheFriendUnderTheirOwnName() throws Exception {
        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartTestSupport.login(sdk);

        // Frank accepted the appliance Erin shared with him; the cloud tells Erin (5001).
        sdk.handlePushMessage(new JSONObject().put("message", "appliance/user/share/response;5001;"
                + "{\"loginAccount\":\"frank@mail.example\",\"userId\":\"5002\",\"applianceId\":\"" + MSmartTestSupport.DEVICE_ID
                + "\",\"accept\":1};0").toString());

        UserFriend frank = DBManager.getInstance().getUserFriendDao().queryByUserAndFriend("5001", "5002");
        assertNotNull(frank);
        assertEquals("Frank", frank.getFriendNoteName());
    }
}
