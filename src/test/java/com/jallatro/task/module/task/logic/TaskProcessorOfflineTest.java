package com.jallatro.task.module.task.logic;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 32's rule: a rank picked on the phone is kept across a new download of the task, until it is submitted. */
@RunWith(RobolectricTestRunner.class)
public class TaskProcessorOfflineTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRankPickedOnThePhoneSurvivesANewDownload() throws Exception {
        TaskProcessor tasks = TaskProcessor.getInstance();
        JSONObject download = new JSONObject().put("taskIds", "TK7");
        assertEquals(0, SegiTestSupport.call(tasks, TaskRequestSetting.SYNC_INDEXS_BY_TASKID, download).getResultCode());
        assertEquals(0, SegiTestSupport.callLocal(tasks, TaskRequestSetting.SAVE_INDEX_RANK_RESULT,
                new ArrayList<>(Arrays.asList("RK-A2", "A", "Q8", "TK7"))).getResultCode());

        SegiTestSupport.call(tasks, TaskRequestSetting.SYNC_INDEXS_BY_TASKID, download);
        HashMap<String, Object> local = (HashMap<String, Object>) SegiTestSupport.callLocal(tasks,
                TaskRequestSetting.QUERY_INDEXS_BY_TASKID_DB, "TK7").getResultData();
        IndexInfo hoses = null;
        for (IndexInfo index : (List<IndexInfo>) local.get("uncheckedList")) {
            if ("Q8".equals(index.instId)) {
                hoses = index;
            }
        }
        assertEquals("A", hoses.rankNameL);

        HashMap<String, Object> ask = new HashMap<>();
        ask.put("taskId", "TK7");
        ask.put("instIds", new ArrayList<>(Arrays.asList("Q8")));
        List<JSONObject> toSubmit = (List<JSONObject>) SegiTestSupport.callLocal(tasks, TaskRequestSetting.QUERY_NEED_RANK_LOCAL_INDEXS_DB, ask).getResultData();
        assertEquals(1, toSubmit.size());
        assertEquals("RK-A2", toSubmit.get(0).getString("rankId"));
    }
}
