package com.jallatro.basicservices.module.user;

import android.widget.EditText;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.ui.OwnerQueryActivity;
import com.jallatro.basicservices.module.user.ui.QueryResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a customer found by phone, with their house and type. */
@RunWith(RobolectricTestRunner.class)
public class OwnerQueryActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void phoneQueryShowsTheCustomer() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_OWNER_QUERY");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        OwnerQueryActivity query = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ((EditText) query.findViewById(R.id.phone_et)).setText("13900000001");
        query.findViewById(R.id.query_tv).performClick();
        SegiTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        QueryResultActivity result = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        TextView name = result.findViewById(R.id.name_tv);
        assertEquals("Li Lei", name.getText().toString());
        assertEquals("Owner", ((TextView) result.findViewById(R.id.type_tv)).getText().toString());
    }
}
