package com.framework.view.dialog;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.application.TestFrameworkInitializer;
import com.framework.view.R;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.dialog.listener.OnListMultChooseListener;
import com.framework.view.dialog.listener.OnListSingleChooseListener;
import com.framework.view.dialog.model.IdStringInfo;
import com.framework.view.dialog.model.SelectTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert and list dialogs report the button pressed and the items chosen. */
@RunWith(RobolectricTestRunner.class)
public class CustomAlterListDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestFrameworkInitializer.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestFrameworkInitializer.uninstall();
    }

    private CommonAdapter<IdStringInfo> adapter() {
        List<IdStringInfo> items = new ArrayList<>(Arrays.asList(
                new IdStringInfo("a", "Repair", false),
                new IdStringInfo("b", "Cleaning", false),
                new IdStringInfo("c", "Security", false)));
        return new CommonAdapter<IdStringInfo>(activity, items, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder helper, IdStringInfo item, int position) {
                helper.setText(android.R.id.text1, (item.isChecked ? "✓ " : "") + item.name);
            }
        };
    }

    private void clickItem(CustomAlterListDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.content_lv);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void multipleChoiceReportsTheCheckedIdsOnConfirm() {
        final List<List<String>> chosen = new ArrayList<>();
        CustomAlterListDialog dialog = new CustomAlterListDialog(activity, new OnListMultChooseListener() {
            @Override
            public void chooseListItems(List<String> items) {
                chosen.add(items);
            }
        }, adapter(), "Service types", "Cancel", "OK", SelectTypeEnum.MULTIPLE);
        dialog.show();

        clickItem(dialog, 0);
        clickItem(dialog, 2);
        clickItem(dialog, 2);
        clickItem(dialog, 1);
        ((TextView) dialog.findViewById(R.id.rbtn_tv)).performClick();

        assertEquals(Arrays.asList(Arrays.asList("a", "b")), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleChoiceWithoutButtonsAnswersOnTheFirstTap() {
        final List<String> chosen = new ArrayList<>();
        CustomAlterListDialog dialog = new CustomAlterListDialog(activity, new OnListSingleChooseListener() {
            @Override
            public void chooseListItem(String item) {
                chosen.add(item);
            }
        }, adapter());
        dialog.show();

        clickItem(dialog, 1);

        assertEquals(Arrays.asList("b"), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertDialogButtonsReachTheListener() {
        final List<String> pressed = new ArrayList<>();
        CustomAlterDialog dialog = new CustomAlterDialog.Builder(activity)
                .title("Delete the order?").content("It cannot be undone.").lbtn("No").rbtn("Yes")
                .listener(new OnDailogListener() {
                    @Override
                    public void onPositiveButton() {
                        pressed.add("yes");
                    }

                    @Override
                    public void onNegativeButton() {
                        pressed.add("no");
                    }
                }).build();
        dialog.show();

        TextView title = dialog.findViewById(R.id.alert_title_tv);
        assertEquals("Delete the order?", title.getText().toString());
        ((TextView) dialog.findViewById(R.id.alert_rbtn)).performClick();

        assertEquals(Arrays.asList("yes"), pressed);
        assertTrue(!dialog.isShowing());
    }
}
