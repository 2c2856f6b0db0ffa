/*
 * Holds a drawer query result: two lists of DcOrderResult entries, one for orders and one for
 * tasks, and two maps from string keys to DcTemplate. All accessors are plain and unchecked, so
 * any list or map that was never set reads as null.
 */
package com.branoro.rest.bean;

import java.util.List;
import java.util.Map;

/**
 * 抽屉查询
 */

public class DcOrder {

    private List<DcOrderResult> orderResults;
    private List<DcOrderResult> taskResults;
    /**
     * Keyed by string. A lookup with a key that is not present returns null, not a default
     * template.
     */
    private Map<String, DcTemplate> orderTemplate;
    private Map<String, DcTemplate> taskTemplate;

    public List<DcOrderResult> getOrderResults() {
        return orderResults;
    }

    public void setOrderResults(List<DcOrderResult> orderResults) {
        this.orderResults = orderResults;
    }

    public List<DcOrderResult> getTaskResults() {
        return taskResults;
    }

    public void setTaskResults(List<DcOrderResult> taskResults) {
        this.taskResults = taskResults;
    }

    public Map<String, DcTemplate> getOrderTemplate() {
        return orderTemplate;
    }

    public void setOrderTemplate(Map<String, DcTemplate> orderTemplate) {
        this.orderTemplate = orderTemplate;
    }

    public Map<String, DcTemplate> getTaskTemplate() {
        return taskTemplate;
    }

    public void setTaskTemplate(Map<String, DcTemplate> taskTemplate) {
        this.taskTemplate = taskTemplate;
    }
}
