package com.jallatro.sdk;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.listener.ExpiredSessionListener;
import com.jallatro.base.listener.PendingOrderNumListener;
import com.jallatro.base.listener.ResultCode;
import com.jallatro.base.listener.SegiListenerManager;
import com.jallatro.base.listener.SessionInitResultListener;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.task.R;
import com.jallatro.task.module.task.activity.PlanDetailActivity;
import com.jallatro.task.module.task.fragment.PlanBasicFragment;
import com.raltero.open.door.DoorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK the host app opens the property-management pages through: its app key is refused by the
 * licence server, so those pages stay closed; a session the server no longer knows is handed back
 * to the host, and so are pending-order counts; its push intents open their pages; its cache is
 * cleared; destroying it ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SegiOperatorHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initSdk() {
        DoorServer.start();
        // the host builds the SDK's initializer: SegiOperatorHelper (others of this JVM may have made a plain one)
        if (!(FrameworkInitializer.getInternalGetInstance() instanceof SegiOperatorHelper)) {
            new SegiOperatorHelper();
        }
        SegiOperatorHelper.init(app, false);
    }

    @Test
    public void theLicenceServerRefusesTheAppKeySoThePagesStayClosed() {
        ResultCode[] result = new ResultCode[1];
        SessionInitResultListener listener = new SessionInitResultListener() {
            @Override
            public void initResultCallBack(ResultCode resultCode, String msg) {
                result[0] = resultCode;
            }
        };
        SegiOperatorHelper.saveSession(DoorServer.login("dave", "dave-pass-4"), listener);
        try {
            Intent service = shadowOf(app).getNextStartedService();
            while (!SDKInitService.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(SDKInitService.class, service).create().startCommand(0, 1);
            SegiTestSupport.await(() -> result[0] != null);
            assertEquals(ResultCode.UNAUTHORIZED, result[0]);
            assertFalse(PermissionState.isAuthorized());

            // offline the stored refusal decides, with no server asked
            result[0] = null;
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Robolectric.buildService(SDKInitService.class, service).create().startCommand(0, 1);
            assertEquals(ResultCode.UNAUTHORIZED, result[0]);
        } finally {
            SegiListenerManager.remove(listener);
        }

        assertEquals(ResultCode.UNAUTHORIZED, SegiOperatorHelper.openTaskManagement(app));
        assertEquals(ResultCode.UNAUTHORIZED, SegiOperatorHelper.openCreateOrderPage(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(SegiOperatorHelper.openPendingOrderFragment());
    }

    @Test
    public void aSessionEndedOnTheServerIsHandedBackToTheHostAsExpired() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        UserInfoPreferences.getInstance().setPwd("dave-pass-4");
        boolean[] expired = new boolean[1];
        ExpiredSessionListener listener = new ExpiredSessionListener() {
            @Override
            public void expiredSessionCallBack() {
                expired[0] = true;
            }
        };
        // the SDK tells one listener, the host's: this test's stands in for any an earlier start left
        SegiListenerManager.remove(ExpiredSessionListener.class);
        SegiListenerManager.add(listener);
        try {
            assertEquals(0, SegiTestSupport.call(UserProcessor.getInstance(), UserRequestSetting.LOGOUT, null).getResultCode());
            // the next request answers "session expired": the processor hands it to the host, not to the screen
            RequestUtils.processNetAction(new ResponseListener() {
                @Override
                public void onProcessSuccessResult(IRequest request, IResponse response) {
                }

                @Override
                public void onProcessFailResult(IRequest request, IResponse response) {
                }
            }, UserProcessor.getInstance(), UserRequestSetting.GET_USER_MENU_V2, null, null);
            SegiTestSupport.await(() -> expired[0]);
            // the remembered password is dropped: the user signs in again
            assertEquals("", UserInfoPreferences.getInstance().getPwd());
        } finally {
            SegiListenerManager.remove(listener);
        }
    }

    @Test
    public void thePendingOrderCountReachesTheHostsListener() throws Exception {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        int[] count = {-1};
        PendingOrderNumListener listener = new PendingOrderNumListener() {
            @Override
            public void pendingOrderNumCallBack(int ordNum) {
                count[0] = ordNum;
            }
        };
        SegiOperatorHelper.addPendingOrderNumListener(listener);
        try {
            // the query SDKInitService sends once the session is loaded
            JSONObject mine = new JSONObject().put("organId", "0").put("userId", UserInfoPreferences.getInstance().getUserId());
            IResponse pending = SegiTestSupport.call(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PENDING_ORDER, mine.toString());
            assertEquals(0, pending.getResultCode());
            int orders = ((List<?>) pending.getResultData()).size();
            assertTrue(orders > 0);
            assertEquals(orders, count[0]);
        } finally {
            SegiOperatorHelper.removePendingOrderNumListener(listener);
        }
    }

    @Test
    public void destroyingTheSdkEndsTheSessionAndDropsTheHostsListeners() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        int[] count = {-1};
        SegiOperatorHelper.addPendingOrderNumListener(new PendingOrderNumListener() {
            @Override
            public void pendingOrderNumCallBack(int ordNum) {
                count[0] = ordNum;
            }
        });

        SegiOperatorHelper.destroy();
        assertTrue(TextUtils.isEmpty(SegiOperatorHelper.getInstance().getSessionStr()));
        assertTrue(TextUtils.isEmpty(UserInfoPreferences.getInstance().getUserId()));
        OrderOperUtil.notifyPendingOrderNums();
        assertEquals(-1, count[0]);
    }

    @Test
    public void aPlanPushIntentOpensThePlan() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        PlanDetailActivity detail = SegiTestSupport.start(SegiOperatorHelper.planDetailIntentForPush("PL2"));
        PlanBasicFragment basic = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanBasicFragment) {
                basic = (PlanBasicFragment) f;
            }
        }
        TextView title = basic.getView().findViewById(R.id.plan_name);
        SegiTestSupport.await(() -> title.length() > 0);
        assertEquals("Lobby renovation", title.getText().toString());
    }

    @Test
    public void clearingTheCacheDropsCachedFilesAndFormDrafts() throws Exception {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        FrameworkInitializer.createDir();
        File photo = new File(SegiOperatorHelper.getCachePath(1), "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        ContentValues draft = new ContentValues();
        draft.put("template_inst_id", "TI-1");
        draft.put("template_entry_value", "{\"remark\":\"half typed\"}");
        db.insert("tb_service_entry_info", null, draft);

        SegiOperatorHelper.clearCache();
        SegiTestSupport.await(() -> !photo.exists() && "".equals(draftOf(db, "TI-1")));
    }

    private static String draftOf(SQLiteDatabase db, String instId) {
        try (Cursor c = db.query("tb_service_entry_info", new String[]{"template_entry_value"},
                "template_inst_id=?", new String[]{instId}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
