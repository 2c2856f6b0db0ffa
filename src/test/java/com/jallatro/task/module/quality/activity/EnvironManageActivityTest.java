package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.quality.model.RecordInfo;
import com.jallatro.task.module.quality.model.WorkObjectInfo;
import com.jallatro.task.module.task.activity.SearchMineActivity;
import com.jallatro.task.module.task.fragment.QueryTaskFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: an environment task opens its work objects; a problem found at one is recorded with a photo. */
@RunWith(RobolectricTestRunner.class)
public class EnvironManageActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void aProblemAtAWorkObjectIsRecorded() throws Exception {
        SearchMineActivity search = TaskScreens.openMenu("RES_TASK_SEARCH_TASK");
        QueryTaskFragment query = TaskScreens.fragment(search, R.id.contain);
        PullToRefreshListView found = query.getView().findViewById(R.id.refresh_listview);
        // the screen's own first load comes before a search, else both answers fill the list
        SegiTestSupport.await(() -> TaskScreens.items(found).size() > 1);
        EditText keyword = search.findViewById(R.id.search_et);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("Environment check");
        search.findViewById(R.id.search_btn).performClick();
        SegiTestSupport.await(() -> TaskScreens.items(found).size() == 1);
        TaskScreens.tap(found.getRefreshableView(), 0);
        EnvironManageActivity environ = TaskScreens.next(search);

        PullToRefreshListView objects = environ.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> TaskScreens.items(objects).size() == 2);
        WorkObjectInfo pumpRoom = (WorkObjectInfo) TaskScreens.items(objects).get(0);
        assertEquals("Pump room", pumpRoom.workObjectName);
        assertEquals("2", pumpRoom.standardCount);

        Intent scoring = TaskScreens.tapUntilStarted(environ, objects.getRefreshableView(), 0);
        RegularScoreActitvity standards = SegiTestSupport.start(scoring);
        PullToRefreshListView list = standards.findViewById(R.id.refresh_listview);
        ListView rows = list.getRefreshableView();
        SegiTestSupport.await(() -> TaskScreens.items(list).size() == 2);
        assertEquals("Floor is dry", ((CheckStandard) TaskScreens.items(list).get(0)).checkContent);

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.go_to_record).performClick();
        Intent recording = TaskScreens.started(standards);
        SceneRecordActivity record = SegiTestSupport.start(recording);
        ((InputFormView) record.findViewById(R.id.location_ifv)).updateContentTvTxtValue("Under the pump");
        ((InputFormView) record.findViewById(R.id.problem_ifv)).updateContentTvTxtValue("Water on the floor");
        TaskScreens.attachPhoto(record, record.findViewById(R.id.add_file_imgFv), "pump.jpg");
        record.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(record::isFinishing);
        TaskScreens.returnResult(standards, recording, record);

        SegiTestSupport.await(() -> ((CheckStandard) TaskScreens.items(list).get(0)).recordList.size() == 1);
        RecordInfo recorded = ((CheckStandard) TaskScreens.items(list).get(0)).recordList.get(0);
        assertEquals("Under the pump", recorded.position);
        assertEquals("Dave Chen", recorded.createByName);
        assertEquals(1, ((CheckStandard) TaskScreens.items(list).get(0)).fileIds.size());
    }

    @Test
    public void aPullDownKeepsTheChosenType() throws Exception {
        SearchMineActivity search = TaskScreens.openMenu("RES_TASK_SEARCH_TASK");
        QueryTaskFragment query = TaskScreens.fragment(search, R.id.contain);
        PullToRefreshListView found = query.getView().findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> TaskScreens.items(found).size() > 1);
        EditText keyword = search.findViewById(R.id.search_et);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("Environment check");
        search.findViewById(R.id.search_btn).performClick();
        SegiTestSupport.await(() -> TaskScreens.items(found).size() == 1);
        TaskScreens.tap(found.getRefreshableView(), 0);
        EnvironManageActivity environ = TaskScreens.next(search);
        PullToRefreshListView objects = environ.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> TaskScreens.items(objects).size() == 2);

        // the types' window opens once the types have arrived: all, rooms, outdoor areas
        SegiTestSupport.await(() -> {
            environ.findViewById(R.id.layout).performClick();
            PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return types != null && types.isShowing();
        });
        TaskScreens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView), 2);
        SegiTestSupport.await(() -> TaskScreens.items(objects).size() == 1);
        Object binStation = TaskScreens.items(objects).get(0);

        objects.doPullRefreshing(true, 50);
        SegiTestSupport.await(() -> TaskScreens.items(objects).get(0) != binStation);
        assertEquals("环境任务-Outdoor areas", ((TextView) environ.findViewById(R.id.pop)).getText().toString());
        assertEquals(1, TaskScreens.items(objects).size());
        assertEquals("Bin station", ((WorkObjectInfo) TaskScreens.items(objects).get(0)).workObjectName);
    }
}
