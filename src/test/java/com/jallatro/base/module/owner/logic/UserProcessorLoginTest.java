package com.jallatro.base.module.owner.logic;

import android.content.Context;

import com.framework.lib.net.model.IResponse;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.action.SafeRequestSetting;
import com.jallatro.base.common.logic.SafeProcessor;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** Job 9: signing in with the account's password and changing it with the server's RSA key. */
@RunWith(RobolectricTestRunner.class)
public class UserProcessorLoginTest {

    private static IResponse login(String user, String password) {
        HashMap<String, String> form = new HashMap<>();
        form.put("username", user);
        form.put("password", password);
        return SegiTestSupport.call(UserProcessor.getInstance(), UserRequestSetting.LOGIN, form, form, true);
    }

    private static IResponse changePassword(String from, String to) {
        IResponse key = SegiTestSupport.call(SafeProcessor.getInstance(), SafeRequestSetting.GET_SAFE_KEYS, null);
        CommonPreferences.getInstance().setEditPwdEncryptPublicKey((String) key.getResultData());
        String json = "{\"oldPassword\":\"" + from + "\",\"newPassword\":\"" + to + "\"}";
        return SegiTestSupport.call(UserProcessor.getInstance(), UserRequestSetting.SAFE_EDIT_PWD, json);
    }

    @Test
    public void signsInAndChangesThePasswordThroughTheEncryptedForm() {
        SegiTestSupport.init();
        // signed out: no session but the one the login gives
        SegiInitializer.getInstance().saveSession(null);
        assertNotEquals(0, login("alice", "wrong").getResultCode());
        assertEquals(0, login("alice", "alice-pass-1").getResultCode());
        assertEquals("30001", UserInfoPreferences.getInstance().getUserId());
        assertEquals("alice", UserInfoPreferences.getInstance().getUserInfo().inputAccount);
        // the account is kept, its password is not
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_data_v2", Context.MODE_PRIVATE).getAll().containsValue("alice-pass-1"));

        // the login's cookie carries the session; the profile hands out its token
        SegiTestSupport.call(UserProcessor.getInstance(), UserRequestSetting.GET_OWNER_INFO_V2, null);
        SegiInitializer.getInstance().saveSession(UserInfoPreferences.getInstance().getUserInfo().token);

        assertNotEquals(0, changePassword("not-it", "alice-pass-9").getResultCode());
        assertEquals(0, changePassword("alice-pass-1", "alice-pass-9").getResultCode());
        assertNotEquals(0, login("alice", "alice-pass-1").getResultCode());
        assertEquals(0, login("alice", "alice-pass-9").getResultCode());
        assertEquals(0, changePassword("alice-pass-9", "alice-pass-1").getResultCode());
    }
}
