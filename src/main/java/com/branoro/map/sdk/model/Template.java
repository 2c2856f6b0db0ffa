package com.branoro.map.sdk.model;

/**
 * 功能描述：反馈模板 <br>
 * A ready-made feedback text the user can tick (app/feedback/template).
 */
public class Template {

    private String id;
    private String summary;

    public String getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }
}
