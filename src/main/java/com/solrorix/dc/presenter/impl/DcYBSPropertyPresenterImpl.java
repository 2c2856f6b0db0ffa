/*
 * Drives browsing of an organization tree, keeping a breadcrumb path of selected departments and
 * showing each selected department's child nodes. showNode first updates the path through
 * setCurTitle, then fetches the department's child departments and its employees together and
 * merges them into one node list for the view. The titles list persists across calls: setCurTitle
 * truncates it or appends to it, and passes the same list instance to the view each time.
 */
package com.solrorix.dc.presenter.impl;

import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.rest.MucSigeRestApi;
import com.branoro.rest.bean.DcYBSOrgDept;
import com.branoro.rest.bean.DcYBSOrgEmps;
import com.branoro.rest.bean.DcYBSOrgNode;
import com.solrorix.dc.presenter.DcYBSPropertyPresenter;
import com.solrorix.dc.view.DcYBSPropertyView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DcYBSPropertyPresenterImpl implements DcYBSPropertyPresenter {

    private DcYBSPropertyView propertyView;
    /**
     * The path from the first selected department to the current one, matched by department
     * number.
     */
    private List<DcYBSOrgDept> titles=new ArrayList<>();

    public DcYBSPropertyPresenterImpl(DcYBSPropertyView propertyView){
        this.propertyView = propertyView;
    }
    @Override
    public void showNode(DcYBSOrgDept dept, String uid) {
        //设置title
        setCurTitle(dept);
        // zip emits only once both requests succeed. If either fails, the error is logged and the
        // list is not refreshed, while the title has already changed.
        Observable.zip(MucSigeRestApi.client().deptsOfProvider("c306e250",uid,dept.getDepartmentNumber()), MucSigeRestApi.client().empsByDeptOfProvider("c306e250",dept.getDepartmentNumber()), new BiFunction<Result<List<DcYBSOrgDept>>, Result<List<DcYBSOrgEmps>>, List<DcYBSOrgNode>>() {
            @Override
            public List<DcYBSOrgNode> apply(Result<List<DcYBSOrgDept>> deptsResult, Result<List<DcYBSOrgEmps>> empsResult) throws Exception {
                List<DcYBSOrgNode> orgNodes=new ArrayList<>();
                // Employees come before departments in the merged list.
                orgNodes.addAll(empsResult.getData());
                orgNodes.addAll(deptsResult.getData());
                return orgNodes;
            }
        }).compose(((RxAppCompatActivity)propertyView.getContext()).bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DcYBSOrgNode>>() {
            @Override
            public void accept(List<DcYBSOrgNode> DcYBSOrgNodes) throws Exception {
                propertyView.refreshList(DcYBSOrgNodes);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });

    }

    /**
     * When the department is already in the path, every entry after it is removed. Otherwise it is
     * appended. Example: path [root, A, B] and selecting A gives [root, A]. Membership and the
     * cut point are both found by department number.
     */
    @Override
    public void setCurTitle(DcYBSOrgDept dept){
        //首先判断选中的部门是否已在title中
        if(titleContains(dept)){
            // mark turns true only after the matching entry, so that entry stays and later ones
            // go. The removal check must come before the match check, or the selected department
            // itself would be removed.
            boolean mark=false;
            for(Iterator<DcYBSOrgDept> iter = titles.iterator(); iter.hasNext();) {
                DcYBSOrgDept temp=iter.next();
                if(mark)
                    iter.remove();
                if(TextUtils.equals(temp.getDepartmentNumber(), dept.getDepartmentNumber())){
                    mark=true;
                }

            }
        }else{
            titles.add(dept);
        }
        propertyView.refreshTitle(titles);
    }
    /**
     * A linear scan by department number, where TextUtils.equals treats two nulls as equal. Any
     * exception is swallowed and gives false, so the department is appended.
     */
    private boolean titleContains(DcYBSOrgDept dept){
        try {
            for (DcYBSOrgDept item : titles) {
                if (TextUtils.equals(item.getDepartmentNumber(), dept.getDepartmentNumber())) {
                    return true;
                }
            }
        }catch (Exception e){

        }
        return false;
    }
}
