package com.solrorix.dc.view;

import android.content.Context;

import com.branoro.rest.bean.DcOrderResult;
import com.branoro.rest.bean.DcTemplate;

import java.util.List;
import java.util.Map;

/**
 * The pending item screen: orders and tasks with their templates, and the total in the title.
 */
public interface DcTaskView {

    /**
     * The context the Sige client is built with.
     */
    Context getContext();

    void refreshOrder(List<DcOrderResult> orders, Map<String, DcTemplate> templates);

    void refreshTask(List<DcOrderResult> tasks, Map<String, DcTemplate> templates);

    void refreshTitle(int totalCount);

    void finishRequest();
}
