package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/** A page of the service numbers the user has not subscribed to (get_un_sub_sno_list). */
public class ServicePage {
    private boolean hasNextPage;
    private List<ServiceInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ServiceInfo> getList() {
        return list;
    }
}
