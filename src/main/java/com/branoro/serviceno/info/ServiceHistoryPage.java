package com.branoro.serviceno.info;

import java.util.List;

/** A page of a service number's pushed history (get_sno_pushed_history_by_page). */
public class ServiceHistoryPage {
    private boolean lastPage;
    private List<ServicePushInfo> list;

    public boolean isLastPage() {
        return lastPage;
    }

    public List<ServicePushInfo> getList() {
        return list;
    }
}
