package com.jallatro.task.module.quality.activity;

import android.content.Intent;

import com.framework.form.view.InputFormView;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.InspectTaskInfo;
import com.jallatro.task.module.quality.model.RecordListInfo;
import com.jallatro.task.module.quality.provider.LocalRecordDbAdapter;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 32: a quality task is downloaded to the phone, checked there without the server, and the
 * record kept on the phone is uploaded later.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectTasksActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void aTaskCheckedOnThePhoneIsUploadedLater() throws Exception {
        InspectTasksActivity tasks = TaskScreens.openMenu("RES_TASK_INSPECT");
        PullToRefreshListView list = tasks.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> names(list).contains("Quality check East Court"));
        int eastCourt = names(list).indexOf("Quality check East Court");

        // download it
        tasks.findViewById(R.id.RButton).performClick();
        TaskScreens.tap(list.getRefreshableView(), eastCourt);
        tasks.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(() -> ((InspectTaskInfo) TaskScreens.items(list).get(eastCourt)).hasCached);
        TaskScreens.tap(list.getRefreshableView(), eastCourt);
        LocalIndexListActivity local = TaskScreens.next(tasks);
        SegiTestSupport.await(() -> titles(local.noAssessPlv).size() == 2);

        // check an index on the phone: a problem with a photo, kept until uploaded
        Intent opened = TaskScreens.tapUntilStarted(local, local.noAssessPlv.getRefreshableView(), 0);
        IndexDetailActivity detail = SegiTestSupport.start(opened);
        detail.findViewById(R.id.go_to_record).performClick();
        Intent recording = TaskScreens.started(detail);
        SceneRecordActivity record = SegiTestSupport.start(recording);
        ((InputFormView) record.findViewById(R.id.location_ifv)).updateContentTvTxtValue("Bin room");
        ((InputFormView) record.findViewById(R.id.problem_ifv)).updateContentTvTxtValue("Bins not emptied");
        TaskScreens.attachPhoto(record, record.findViewById(R.id.add_file_imgFv), "bins.jpg");
        record.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(record::isFinishing);
        TaskScreens.returnResult(detail, recording, record);
        detail.findViewById(R.id.LButton).performClick();
        Object shown = TaskScreens.items(local.noAssessPlv).get(0);
        TaskScreens.returnResult(local, opened, detail);
        // the result reloads the lists from the phone's database
        SegiTestSupport.await(() -> TaskScreens.items(local.noAssessPlv).get(0) != shown);
        String instId = ((IndexInfo) TaskScreens.items(local.noAssessPlv).get(0)).instId;
        assertEquals(1, LocalRecordDbAdapter.getInstance().queryByInstId(instId).size());
        assertEquals(0, recordsOnTheServer(instId));

        // upload what was kept
        local.findViewById(R.id.RButton).performClick();
        TaskScreens.tap(local.noAssessPlv.getRefreshableView(), 0);
        local.findViewById(R.id.submit).performClick();
        // the dialog's close deletes the uploaded records on a thread of its own
        SegiTestSupport.await(() -> titles(local.assessedPlv).contains("Bins are emptied")
                && LocalRecordDbAdapter.getInstance().queryByInstId(instId).isEmpty());
        assertEquals(1, recordsOnTheServer(instId));
        assertEquals("[Fire hoses are checked]", titles(local.noAssessPlv).toString());
    }

    private static int recordsOnTheServer(String instId) throws Exception {
        Object page = SegiTestSupport.call(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_RECORD_PAGE_LIST,
                new JSONObject().put("instId", instId).put("pageNo", "1").put("pageLength", "10")).getResultData();
        return page == null ? 0 : ((RecordListInfo) page).recordInfos.size();
    }

    private static List<String> names(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (Object task : TaskScreens.items(list)) {
            out.add(((InspectTaskInfo) task).taskName);
        }
        return out;
    }

    private static List<String> titles(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (Object index : TaskScreens.items(list)) {
            out.add(((IndexInfo) index).checkIndex);
        }
        return out;
    }
}
