package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.task.activity.SearchMineActivity;
import com.jallatro.task.module.task.fragment.QueryTaskFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 31: a quality task lists its indexes to check; a problem recorded with a photo deducts from
 * the index, which moves to the checked list.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexListActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void aProblemRecordedAtAnIndexDeductsItsScore() throws Exception {
        SearchMineActivity search = TaskScreens.openMenu("RES_TASK_SEARCH_TASK");
        QueryTaskFragment query = TaskScreens.fragment(search, R.id.contain);
        PullToRefreshListView found = query.getView().findViewById(R.id.refresh_listview);
        // the screen's own first load comes before a search, else both answers fill the list
        SegiTestSupport.await(() -> TaskScreens.items(found).size() > 1);
        EditText keyword = search.findViewById(R.id.search_et);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("Quality check North");
        search.findViewById(R.id.search_btn).performClick();
        SegiTestSupport.await(() -> TaskScreens.items(found).size() == 1);
        TaskScreens.tap(found.getRefreshableView(), 0);
        IndexListActivity indexes = TaskScreens.next(search);

        PullToRefreshListView toCheck = indexes.noAssessPlv;
        PullToRefreshListView checked = indexes.assessedPlv;
        SegiTestSupport.await(() -> titles(toCheck).size() == 2 && titles(checked).size() == 1);
        assertEquals("[Fire exits are clear, Lobby floor is clean]", titles(toCheck).toString());

        Intent opened = TaskScreens.tapUntilStarted(indexes, toCheck.getRefreshableView(), 0);
        IndexDetailActivity detail = SegiTestSupport.start(opened);
        SegiTestSupport.await(() -> ((TextView) detail.findViewById(R.id.require)).length() > 0);
        assertEquals("Nothing stored in exits or stairs", ((TextView) detail.findViewById(R.id.require)).getText().toString());

        detail.findViewById(R.id.go_to_record).performClick();
        Intent recording = TaskScreens.started(detail);
        SceneRecordActivity record = SegiTestSupport.start(recording);
        ((InputFormView) record.findViewById(R.id.location_ifv)).updateContentTvTxtValue("Stair B");
        ((InputFormView) record.findViewById(R.id.problem_ifv)).updateContentTvTxtValue("Boxes in the exit");
        TaskScreens.attachPhoto(record, record.findViewById(R.id.add_file_imgFv), "exit.jpg");
        record.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(record::isFinishing);
        TaskScreens.returnResult(detail, recording, record);

        // the index is checked now, abnormal, one point off
        SegiTestSupport.await(() -> "1.0".equals(((TextView) detail.findViewById(R.id.subscore)).getText().toString()));
        assertEquals("Abnormal", ((TextView) detail.findViewById(R.id.result)).getText().toString());
        detail.findViewById(R.id.LButton).performClick();
        TaskScreens.returnResult(indexes, opened, detail);
        SegiTestSupport.await(() -> titles(checked).contains("Fire exits are clear") && titles(toCheck).size() == 1);
        assertEquals("[Lobby floor is clean]", titles(toCheck).toString());
    }

    private static List<String> titles(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (Object index : TaskScreens.items(list)) {
            out.add(((IndexInfo) index).checkIndex);
        }
        return out;
    }
}
