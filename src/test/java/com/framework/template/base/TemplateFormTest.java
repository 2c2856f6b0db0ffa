package com.framework.template.base;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.framework.lib.application.TestFrameworkInitializer;
import com.framework.template.R;
import com.framework.template.listener.TemplateListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.theme.TemplateTheme;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.framework.template.view.CustomFeeView;
import com.framework.template.view.CustomPhotoView;
import com.framework.template.view.CustomProblemClassView;
import com.framework.template.view.CustomRadioView;
import com.framework.template.view.CustomTextView;
import com.framework.view.other.SlideSwitch;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A server-described form: its widgets are built, filled in, and their values collected. */
@RunWith(RobolectricTestRunner.class)
public class TemplateFormTest {

    private static final String FORM = "["
            + "{\"attrInstId\":\"t1\",\"seq\":1,\"widgetType\":\"text\",\"title\":\"Caller\",\"readable\":1,\"writable\":1,\"required\":1,\"markedWords\":\"Enter the caller\"},"
            + "{\"attrInstId\":\"r1\",\"seq\":2,\"widgetType\":\"radio\",\"title\":\"Kind\",\"readable\":1,\"writable\":1,\"required\":1,"
            + "\"initData\":\"[{\\\"id\\\":\\\"1\\\",\\\"value\\\":\\\"Water\\\"},{\\\"id\\\":\\\"2\\\",\\\"value\\\":\\\"Power\\\"}]\"},"
            + "{\"attrInstId\":\"p1\",\"seq\":3,\"widgetType\":\"photo\",\"title\":\"Photos\",\"readable\":1,\"writable\":1,\"required\":0},"
            + "{\"attrInstId\":\"l1\",\"seq\":4,\"widgetType\":\"label\",\"title\":\"Order\",\"readable\":1,\"writable\":0,\"attrValue\":\"A-1\"}"
            + "]";

    /** The app's look, in plain values. */
    static class Theme extends TemplateTheme {
        Theme(Activity activity) {
            super(activity);
        }

        @Override public int getShowModel() { return 2; }
        @Override public int shouldShowViewCountDefault() { return 10; }
        @Override public int getParentBgColor() { return R.color.white; }
        @Override public int getChildBgColor() { return R.color.white; }
        @Override public float getSmallMarginSize() { return getSize(R.dimen.x20); }
        @Override public float getLargeMarginSize() { return getSize(R.dimen.x30); }
        @Override public float getUpDownMarginSize() { return getSize(R.dimen.x22); }
        @Override public int getLeftWidth() { return getSize(R.dimen.x180); }
        @Override public int getRightWidth() { return ViewGroup.LayoutParams.MATCH_PARENT; }
        @Override public float getTitleSize() { return getSize(R.dimen.x30); }
        @Override public int getTitleColor() { return getColor(R.color.gray3); }
        @Override public int getStatusContentColor() { return getColor(R.color.red); }
        @Override public int getContentColor() { return getColor(R.color.gray3); }
        @Override public int getHintContentColor() { return getColor(R.color.gray3); }
        @Override public float getContentSize() { return getSize(R.dimen.x30); }
        @Override public float getSplitLineHeightL() { return getSize(R.dimen.x20); }
        @Override public float getSplitLineHeightS() { return 1; }
        @Override public int getSplitLineColorL() { return R.color.common_bg; }
        @Override public int getSplitLineColorS() { return R.color.common_line2; }
        @Override public int getGravity() { return Gravity.CENTER_VERTICAL; }
        @Override public int getMinimumHeight() { return getSize(R.dimen.x88); }
        @Override public int getFeeSwitchBtnColor() { return getColor(R.color.theme); }
        @Override public String getInitDataEmpty() { return "no options"; }
        @Override public String getImageDomain() { return "http://images.example/"; }
        @Override public String getThumbImageDomain() { return "http://images.example/thumb/"; }
        @Override public String getEmptyContentTip() { return "-"; }
        @Override public int getPhotoNumTvSize() { return getSize(R.dimen.x20); }
        @Override public int getRecordTvColor() { return getColor(R.color.blue); }
        @Override public int getProtocolTvColor() { return getColor(R.color.theme); }
    }

    private Activity activity;
    private GroupLinearLayout form;

    @Before
    public void setUp() throws Exception {
        TestFrameworkInitializer.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        form = new GroupLinearLayout(activity);
        activity.setContentView(form);
        ArrayList<TemplateViewInfo> widgets = AnalyzeTemplateUtil.parsedViewJson(new JSONArray(FORM));
        form.initAllView(activity, widgets, new Theme(activity), new TemplateListener() {
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestFrameworkInitializer.uninstall();
    }

    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < form.getChildCount(); i++) {
            if (type.isInstance(form.getChildAt(i))) {
                return type.cast(form.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, String> byId(List<CommonInputDataInfo> values) {
        Map<String, String> map = new HashMap<>();
        for (CommonInputDataInfo value : values) {
            map.put(value.attrInstId, value.attrValue);
        }
        return map;
    }

    @Test
    public void theFormOpensAndCollectsWhatWasEntered() {
        // text
        find(child(CustomTextView.class), EditText.class).setText("Li Lei");
        // select: the choice list opens as a popup
        CustomRadioView radio = child(CustomRadioView.class);
        TextView chooser = null;
        for (int i = radio.getChildCount() - 1; i >= 0 && chooser == null; i--) {
            View v = radio.getChildAt(i);
            chooser = v instanceof TextView && v.hasOnClickListeners() ? (TextView) v : find(v, TextView.class);
        }
        chooser.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView options = popup.getContentView().findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        options.performItemClick(options.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.getText().toString().contains("Power"));
        // photo: the picked pictures come back through the activity's result
        CustomPhotoView photo = child(CustomPhotoView.class);
        BaseActOperViewListener listener = ActOperViewListenerManager.findListenerByCode(activity, photo.getRequestCode());
        listener.callBackFromActivityResult(photo.getRequestCode(), new AttrValueD(new String[]{"/storage/a.jpg", "/storage/b.jpg"}));

        List<CommonInputDataInfo> values = form.getUserInputDatasByCheck();

        assertNotNull(values);
        Map<String, String> map = byId(values);
        assertEquals("Li Lei", map.get("t1"));
        assertEquals("2", map.get("r1"));
        assertEquals(new JSONArray().put("/storage/a.jpg").put("/storage/b.jpg").toString(), map.get("p1"));
        assertEquals(3, values.size());
    }

    @Test
    public void aRequiredWidgetLeftEmptyStopsTheCollection() {
        find(child(CustomTextView.class), EditText.class).setText("Li Lei");

        assertNull(form.getUserInputDatasByCheck());
    }

    @Test
    public void anAmountIsNotSavedOnceChargingIsSwitchedOff() throws Exception {
        GroupLinearLayout feeForm = new GroupLinearLayout(activity);
        activity.setContentView(feeForm);
        feeForm.initAllView(activity, AnalyzeTemplateUtil.parsedViewJson(new JSONArray("[{\"attrInstId\":\"f1\",\"seq\":1,"
                + "\"widgetType\":\"fee\",\"title\":\"Fee\",\"readable\":1,\"writable\":1,\"required\":0}]")),
                new Theme(activity), new TemplateListener() {
                });
        shadowOf(Looper.getMainLooper()).idle();
        CustomFeeView fee = find(feeForm, CustomFeeView.class);
        SlideSwitch charging = find(fee, SlideSwitch.class);
        charging.performClick();
        find(fee, EditText.class).setText("12.5");
        charging.performClick();

        assertEquals("", byId(feeForm.getUserInputDatasByCheck()).get("f1"));
    }

    @Test
    public void aProblemClassWithADeeperLevelIsOnlyTakenFromThatLevel() throws Exception {
        GroupLinearLayout problemForm = new GroupLinearLayout(activity);
        activity.setContentView(problemForm);
        problemForm.initAllView(activity, AnalyzeTemplateUtil.parsedViewJson(new JSONArray("[{\"attrInstId\":\"c1\",\"seq\":1,"
                + "\"widgetType\":\"problem_class\",\"title\":\"Problem\",\"readable\":1,\"writable\":1,\"required\":1,\"initData\":\"["
                + "{\\\"issueCategoryId\\\":\\\"1\\\",\\\"issueCategoryValue\\\":\\\"Water\\\",\\\"parIssueCategoryId\\\":\\\"-1\\\"},"
                + "{\\\"issueCategoryId\\\":\\\"11\\\",\\\"issueCategoryValue\\\":\\\"Leak\\\",\\\"parIssueCategoryId\\\":\\\"1\\\"},"
                + "{\\\"issueCategoryId\\\":\\\"111\\\",\\\"issueCategoryValue\\\":\\\"Pipe\\\",\\\"parIssueCategoryId\\\":\\\"11\\\"}]\"}]")),
                new Theme(activity), new TemplateListener() {
                });
        shadowOf(Looper.getMainLooper()).idle();
        CustomProblemClassView problem = find(problemForm, CustomProblemClassView.class);
        TextView chooser = null;
        for (int i = problem.getChildCount() - 1; i >= 0 && chooser == null; i--) {
            chooser = problem.getChildAt(i).hasOnClickListeners() ? (TextView) problem.getChildAt(i) : null;
        }
        chooser.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // Water is chosen and its level two is shown: submit waits for a pick there
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertTrue(popup.isShowing());

        ListView two = popup.getContentView().findViewById(R.id.list2);
        two.performItemClick(two.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView three = popup.getContentView().findViewById(R.id.list3);
        three.performItemClick(three.getChildAt(0), 0, 0);
        popup.getContentView().findViewById(R.id.submit).performClick();

        assertEquals("Pipe", chooser.getText().toString());
        assertEquals("{\"id\":\"111\",\"value\":\"Pipe\"}", byId(problemForm.getUserInputDatasByCheck()).get("c1"));
    }
}
