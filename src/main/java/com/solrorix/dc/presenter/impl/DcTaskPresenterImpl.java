/*
 * Loads pending work items for the current user from a REST service and hands them to the view,
 * split into orders and tasks. The user comes from JSON stored in config. When none is stored,
 * each query method only calls finishRequest. queryPendingOrderList builds its own filter, splits
 * results by category, counts items per template, and on the main thread refreshes both lists,
 * their template maps and a title holding the combined count. queryPendingOrderByCondition takes a
 * caller-built filter and puts every result into one list chosen by the type argument.
 * queryPendingOrderCountByMidea only updates the title from a server-side total. Network calls run
 * on the io scheduler and view calls on the main thread.
 */
package com.solrorix.dc.presenter.impl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.rest.SigeRestApi;
import com.branoro.rest.SigeResult;
import com.branoro.rest.bean.DcOrder;
import com.branoro.rest.bean.DcOrderData;
import com.branoro.rest.bean.DcOrderResult;
import com.branoro.rest.bean.DcPendingOrder;
import com.branoro.rest.bean.DcTemplate;
import com.branoro.rest.bean.DcUntreatedNum;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.solrorix.dc.presenter.DcTaskPresenter;
import com.solrorix.dc.view.DcTaskView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DcTaskPresenterImpl implements DcTaskPresenter {

    /**
     * Supplies the Context for the REST client and receives results, title counts and
     * finishRequest calls.
     */
    private DcTaskView dcTaskView;

    public DcTaskPresenterImpl(DcTaskView dcTaskView){
        this.dcTaskView = dcTaskView;
    }

    @Override
    public void queryPendingOrderList() {
        SigeAdminUserInfo userInfo = getUserInfo();
        if(userInfo==null)
        {
            // finishRequest is called even when nothing is requested, so the view's end-of-request
            // handling still runs.
            dcTaskView.finishRequest();
            return;
        }
        DcPendingOrder dcPendingOrder = new DcPendingOrder();
        // The organ ID is fixed to "0". The numeric user ID is turned into a string by
        // concatenation.
        dcPendingOrder.setOrganId("0");
        dcPendingOrder.setUserId(""+userInfo.getUserId());
        // The filter bean is posted as a JSON body. This map runs on the io thread.
        SigeRestApi.sigeClient(dcTaskView.getContext()).queryPendingOrderList(getRequestBody(dcPendingOrder)).subscribeOn(Schedulers.io()).map(new Function<SigeResult<DcOrderData>, DcOrder>() {
            @Override
            public DcOrder apply(SigeResult<DcOrderData> dcOrderDataSigeResult) throws Exception {

                // On an unsuccessful result, null data or an empty list, the DcOrder is returned
                // without any setter being called, so the subscriber's null checks guard those
                // fields.
                DcOrder dcOrder = new DcOrder();
                if(dcOrderDataSigeResult.isSuccess()){
                    DcOrderData dcOrderData = dcOrderDataSigeResult.getData();
                    List<DcOrderResult> dcOrderResults = dcOrderData != null ? dcOrderData.getResultList() : null;
                    if(dcOrderResults != null && dcOrderResults.size()>0){
                        List<DcOrderResult> orders = new ArrayList<>();
                        List<DcOrderResult> tasks = new ArrayList<>();
                        //部分所需的模板
                        Map<String, DcTemplate> orderUnDeal = new HashMap<>();
                        Map<String, DcTemplate> taskUnDeal = new HashMap<>();
                        for (DcOrderResult dcOrderResult : dcOrderResults){
                            // Category "1" means an order. Every other category ID counts as a
                            // task.
                            switch (dcOrderResult.getCategoryId()){
                                case "1":
                                    // Each item also bumps the count for its template in the map
                                    // for its side, for example two orders with template T1 give
                                    // T1 a count of 2.
                                    temp(orderUnDeal, dcOrderResult);
                                    orders.add(dcOrderResult);
                                    break;
                                default:
                                    temp(taskUnDeal, dcOrderResult);
                                    tasks.add(dcOrderResult);
                                    break;
                            }
                        }
                        dcOrder.setOrderResults(orders);
                        dcOrder.setTaskResults(tasks);
                        dcOrder.setOrderTemplate(orderUnDeal);
                        dcOrder.setTaskTemplate(taskUnDeal);
                    }
                }
                return dcOrder;
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<DcOrder>() {
                    @Override
                    public void accept(DcOrder dcOrder) throws Exception {
                        // finishRequest is called first, before the lists are pushed.
                        dcTaskView.finishRequest();
                        List<DcOrderResult> orderDatas = dcOrder.getOrderResults();
                        List<DcOrderResult> taskDatas = dcOrder.getTaskResults();
                        // Fresh maps are built so the view always gets non-null maps, which stay
                        // empty when no templates were set.
                        Map<String, DcTemplate> mapOrder = new HashMap<String, DcTemplate>();
                        Map<String, DcTemplate> mapTask = new HashMap<String, DcTemplate>();
                        if(dcOrder != null) {
                            if (dcOrder.getOrderTemplate() != null) {
                                mapOrder.putAll(dcOrder.getOrderTemplate());
                            }
                            if (dcOrder.getTaskTemplate() != null) {
                                mapTask.putAll(dcOrder.getTaskTemplate());
                            }
                        }
                        // Tasks are refreshed before orders.
                        dcTaskView.refreshTask(taskDatas, mapTask);
                        dcTaskView.refreshOrder(orderDatas,mapOrder);
                        // Null lists count as zero. For example, 3 orders and 2 tasks give a title
                        // count of 5.
                        int totalCount = 0;
                        if(orderDatas != null){
                            totalCount = orderDatas.size();
                        }
                        if(taskDatas != null){
                            totalCount += taskDatas.size();
                        }
                        dcTaskView.refreshTitle(totalCount);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or mapping error the view gets no lists, only
                        // finishRequest.
                        MLog.e(throwable);
                        dcTaskView.finishRequest();
                    }
                });
    }

    @Override
    public void queryPendingOrderCountByMidea() {
        SigeAdminUserInfo userInfo = getUserInfo();
        if(userInfo==null)
        {
            dcTaskView.finishRequest();
            return;
        }
        // The same fixed organ ID "0" and user ID are sent as plain arguments, with no JSON body.
        SigeRestApi.sigeClient(dcTaskView.getContext()).queryPendingOrderCountByMidea("0",""+userInfo.getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SigeResult<DcUntreatedNum>>() {
            @Override
            public void accept(SigeResult<DcUntreatedNum> sigeResult) throws Exception {
                if(sigeResult.isSuccess()){
                    if(sigeResult.getData() !=null){
                        String getTotalCount=sigeResult.getData().getTotalCount();
                        // The title changes only for a successful, non-empty total. parseInt
                        // throws for a non-numeric value.
                        if(!android.text.TextUtils.isEmpty(getTotalCount))
                            dcTaskView.refreshTitle(Integer.parseInt(getTotalCount));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    @Override
    public void queryPendingOrderByCondition(final int type,DcPendingOrder dcPendingOrder) {
        SigeAdminUserInfo userInfo = getUserInfo();
        if(userInfo==null)
        {
            dcTaskView.finishRequest();
            return;
        }
        dcPendingOrder.setUserId(""+userInfo.getUserId());
        SigeRestApi.sigeClient(dcTaskView.getContext()).queryPendingOrderList(getRequestBody(dcPendingOrder)).subscribeOn(Schedulers.io()).map(new Function<SigeResult<DcOrderData>, DcOrder>() {
            @Override
            public DcOrder apply(SigeResult<DcOrderData> dcOrderDataSigeResult) throws Exception {

                DcOrder dcOrder = new DcOrder();
                if(dcOrderDataSigeResult.isSuccess()){
                    DcOrderData dcOrderData = dcOrderDataSigeResult.getData();
                    List<DcOrderResult> dcOrderResults = dcOrderData.getResultList();
                    if(dcOrderResults != null && dcOrderResults.size()>0){
                        List<DcOrderResult> orders = new ArrayList<>();
                        List<DcOrderResult> tasks = new ArrayList<>();
                        for (DcOrderResult dcOrderResult : dcOrderResults){
                            // type does not depend on the item, so all results land in a single
                            // list: type 1 puts them in orders, and any other value puts them in
                            // tasks. No template maps are built here.
                            switch (type){
                                case 1:
                                    orders.add(dcOrderResult);
                                    break;
                                default:
                                    tasks.add(dcOrderResult);
                                    break;
                            }
                        }
                        dcOrder.setOrderResults(orders);
                        dcOrder.setTaskResults(tasks);
                    }
                }
                return dcOrder;
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<DcOrder>() {
                    @Override
                    public void accept(DcOrder dcOrder) throws Exception {
                        dcTaskView.finishRequest();
                        // Only the list matching type is refreshed, with a null template map. The
                        // title is not changed.
                        switch (type){
                            case 1:
                                List<DcOrderResult> orderDatas = dcOrder.getOrderResults();
                                dcTaskView.refreshOrder(orderDatas,null);
                                break;
                            default:
                                List<DcOrderResult> taskDatas = dcOrder.getTaskResults();
                                dcTaskView.refreshTask(taskDatas,null);
                                break;
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        dcTaskView.finishRequest();

                    }
                });
    }

    /**
     * Serializes any bean with a default Gson and labels it as UTF-8 JSON for OkHttp.
     */
    private RequestBody getRequestBody(Object object) {
        Gson gson = new Gson();
        String body = gson.toJson(object);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        return requestBody;
    }

    /**
     * Counts items per template ID. The first item for an ID creates an entry named after that
     * item's template instance, with a count of 1, and each later item adds 1. For example, T1,
     * T1, T2 gives T1:2 and T2:1.
     */
    private void temp(Map<String,DcTemplate> unOrderDealMap,DcOrderResult dcOrderResult){
        String templateId = dcOrderResult.getTemplateId();
        if(unOrderDealMap.containsKey(templateId)){
            DcTemplate dcTemplate = unOrderDealMap.get(templateId);
            dcTemplate.setUnDealWithNum(dcTemplate.getUnDealWithNum()+1);
            // The same object is put back, so this put does not change the map's contents.
            unOrderDealMap.put(templateId,dcTemplate);
        }else{
            DcTemplate dcTemplate = new DcTemplate();
            dcTemplate.setTemplateId(templateId);
            dcTemplate.setTemplateName(dcOrderResult.getTemplateInstName());
            dcTemplate.setUnDealWithNum(1);
            unOrderDealMap.put(templateId,dcTemplate);
        }
    }
    /**
     * Parses the stored JSON again on every call and returns null when the config value is missing
     * or empty.
     */
    public SigeAdminUserInfo getUserInfo(){
        String sigeUserInfoStr = ConfigBean.getInstance().get("user_dc_sige_user_info");
        if(!TextUtils.isEmpty(sigeUserInfoStr)){
            SigeAdminUserInfo userInfo = new Gson().fromJson(sigeUserInfoStr,SigeAdminUserInfo.class);
            return userInfo;
        }
        return null;
    }
}
