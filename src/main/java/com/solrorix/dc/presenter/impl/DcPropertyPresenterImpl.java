/*
 * Drives a department picker: showNode first records the department in the breadcrumb path, then
 * requests sub-departments and employees together, merges them with employees first, and shows the
 * merged list. The titles list is the breadcrumb path; setCurTitle trims or extends it and
 * titleContains searches it by department number. The view's context must be an
 * RxAppCompatActivity, so requests stop with its lifecycle.
 */
package com.solrorix.dc.presenter.impl;

import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.rest.MucSigeRestApi;
import com.branoro.rest.bean.DcOrgDept;
import com.branoro.rest.bean.DcOrgEmps;
import com.branoro.rest.bean.DcOrgNode;
import com.solrorix.dc.presenter.DcPropertyPresenter;
import com.solrorix.dc.view.DcPropertyView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description 属性选择器
 */

public class DcPropertyPresenterImpl implements DcPropertyPresenter {
    private DcPropertyView propertyView;
    private List<DcOrgDept> titles = new ArrayList<>();

    public DcPropertyPresenterImpl(DcPropertyView propertyView) {
        this.propertyView = propertyView;
    }

    @Override
    public void showNode(DcOrgDept node) {
        setCurTitle(node);
        // zip emits once both requests answer; if either fails, the error consumer runs and the
        // list is not refreshed.
        Observable.zip(MucSigeRestApi.client().depts(node.getDepartmentNumber(), "YOUR_DC_CLIENT_ID"), MucSigeRestApi.client().emps(node.getDepartmentNumber(), "YOUR_DC_CLIENT_ID"),
                new BiFunction<Result<List<DcOrgDept>>, Result<List<DcOrgEmps>>, List<DcOrgNode>>() {
                    @Override
                    public List<DcOrgNode> apply(Result<List<DcOrgDept>> listResult, Result<List<DcOrgEmps>> empResult) throws Exception {
                        List<DcOrgNode> data = new ArrayList<>();
                        // Employees come before sub-departments in the result; a null data list
                        // makes addAll throw, which ends in the error consumer.
                        data.addAll(empResult.getData());
                        data.addAll(listResult.getData());
                        return data;
                    }
                })
                .compose(((RxAppCompatActivity)propertyView.getContext()).<List<DcOrgNode>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DcOrgNode>>() {
                    @Override
                    public void accept(List<DcOrgNode> nodes) throws Exception {
                        propertyView.refreshList(nodes);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Override
    public void setCurTitle(DcOrgDept node) {
        // Going back to a department already in the path cuts off every entry after the one
        // with node's department number, and keeps that entry. Example: [A, B, C] with B gives [A, B]. A new
        // department is appended.
        if (titleContains(node)) {
            Iterator<DcOrgDept> iter = titles.iterator();
            boolean mark = false;
            while (iter.hasNext()) {
                DcOrgDept temp = iter.next();
                // mark is tested before it is set, so the matching entry itself is kept and only
                // later entries are removed.
                if (mark) {
                    iter.remove();
                }
                if (TextUtils.equals(temp.getDepartmentNumber(), node.getDepartmentNumber())) {
                    mark = true;
                }
            }
        } else {
            titles.add(node);
        }
        // The view gets the path in both cases.
        propertyView.refreshTitle(titles);
    }

    /**
     * Matches by department number with TextUtils.equals, so two null numbers count as equal; any
     * exception, such as a null title, yields false.
     */
    private boolean titleContains(DcOrgDept title) {
        try {
            for (DcOrgDept item : titles) {
                if (TextUtils.equals(item.getDepartmentNumber(), title.getDepartmentNumber())) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
