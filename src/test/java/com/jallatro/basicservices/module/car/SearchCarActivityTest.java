package com.jallatro.basicservices.module.car;

import android.widget.EditText;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.car.ui.SearchCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 17: the car lookup menu (an old-style key) finds a car's owner by plate. */
@RunWith(RobolectricTestRunner.class)
public class SearchCarActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void plateFindsTheOwner() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_SEARCH_CAR");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        SearchCarActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ((EditText) activity.findViewById(R.id.search_et)).setText("京A12345");
        activity.findViewById(R.id.search_btn).performClick();
        TextView name = activity.findViewById(R.id.name_tv);
        SegiTestSupport.await(() -> name.getText().length() > 0);
        assertEquals("Li Lei", name.getText().toString());
        assertEquals("Building 1 Unit 1 101", ((TextView) activity.findViewById(R.id.addr_tv)).getText().toString());
    }
}
