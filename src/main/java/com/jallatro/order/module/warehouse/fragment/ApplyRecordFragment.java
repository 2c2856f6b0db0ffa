/*
 * Shows one paged list of application records in a pull-to-refresh list, filtered by a state and a
 * record type passed through newInstance. initDatas reads those arguments and starts a pull
 * refresh. Pull-down resets the page to 1, pull-up reuses it, and requestData sends the filters
 * and page through ApplyProcessor. The result callbacks end the refresh, clear rows on page 1,
 * append returned orders and toggle the empty view. A tapped row opens a detail screen for result,
 * and a successful return asks the host activity to refresh.
 */
package com.jallatro.order.module.warehouse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.apply.ui.OaApplyDetailActivity;
import com.jallatro.order.module.warehouse.adapter.MyApplyRecordAdapter;
import com.jallatro.order.module.warehouse.ui.MyApplyRecordActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyRecordFragment extends BaseFragment {

    public static final int REQUEST_CODE = 1000;

    private View mEmptyView;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * State filter from the arguments; 3 and 4 map to an actionType in requestData, and the value
     * is also passed to the detail screen.
     */
    private int mState;
    /**
     * Sent as templateCode and used to pick the detail title, where the combined case must match
     * the exact string "GD_WXSL,GD_ZCLY".
     */
    private String mRecordType;
    /**
     * Next page to request: reset to 1 on pull-down and advanced only when a page returns items,
     * so an empty page is asked for again on the next pull-up.
     */
    private int mPageNo = 1;
    private MyApplyRecordAdapter mAdapter;

    private List<OrderInfo> mDatas = new ArrayList<>();

    public static ApplyRecordFragment newInstance(int state, String recordType) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("recordType", recordType);
        ApplyRecordFragment fragment = new ApplyRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int bindLayoutId() {
        return R.layout.apply_record_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mEmptyView = findViewById(R.id.normal_empty);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setBackgroundResource(R.color.common_bg);
        mListView.setDivider(findDrawable(R.color.common_line));
        mListView.setDividerHeight(1);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setCacheColorHint(findColor(R.color.transparent));

        mAdapter = new MyApplyRecordAdapter(getContext(), mDatas, R.layout.my_apply_record_item);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void initEvents() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageNo = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reuses mPageNo, which already points past the last non-empty page.
                requestData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String title = "";
                // Only the three listed type strings give a title; any other type leaves it empty.
                // A null recordType would throw in the switch, so the arguments must include it.
                switch (mRecordType) {
                    case "GD_WXSL,GD_ZCLY":
                        title = findString(R.string.apply_record);
                        break;
                    case "GD_ZCGH":
                        title = findString(R.string.refund_record);
                        break;
                    case "GD_CCPTK":
                        title = findString(R.string.scrap_record);
                        break;
                    default:
                        break;
                }

                Intent in = new Intent(getActivity(), OaApplyDetailActivity.class);
                // The order is passed as Serializable, so OrderInfo must be serializable for this
                // cast to succeed.
                in.putExtra("extra_data1", (Serializable) mDatas.get(i));
                in.putExtra("extra_data2", mState);
                in.putExtra("title", title);
                startActivityForResult(in, REQUEST_CODE);
            }
        });

    }

    @Override
    protected void visibleToRefreshData() {
    }

    @Override
    protected void initDatas() {
        Bundle arguments = getArguments();
        mState = arguments.getInt("state");
        mRecordType = arguments.getString("recordType");
        mPullToRefreshListView.doPullRefreshing(true, 50);
    }

    private void requestData() {
        // templateId and pageLimit are sent empty and byTime as "0"; actionType is added only for
        // state 3 ("1") or 4 ("2"). Example: state 4 on the second page sends actionType "2" and
        // pageNo "2".
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("templateId", "");
        requestData.put("pageLimit", "");
        requestData.put("byTime", "0");
        if (mState == 3) {
            //已同意为1
            requestData.put("actionType","1");
        }else if(mState == 4){
            //已拒绝为2
            requestData.put("actionType","2");
        }
        requestData.put("templateCode", mRecordType);
        requestData.put("pageNo", mPageNo + "");
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.ORDER_CREATE_LIST, requestData);
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // mPageNo still holds the page just requested, because it is advanced only further down;
        // on page 1 the old rows are dropped before new ones are appended.
        if (mPageNo == 1) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            mPullToRefreshListView.onPullDownRefreshComplete();
        } else {
            mPullToRefreshListView.onPullUpRefreshComplete();
        }

        if (response.getResultCode() == 0) {
            if(response.getResultData() != null){
                ArrayList<OrderInfo> tmp = (ArrayList<OrderInfo>) response.getResultData();
                if (tmp != null) {
                    if (tmp.size() > 0) {
                        // Only a non-empty page moves on, e.g. a first page with 10 items leaves
                        // mPageNo at 2.
                        mPageNo++;
                        mDatas.addAll(tmp);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            setEmptyView();
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        if (mPageNo == 1) {
            mPullToRefreshListView.onPullDownRefreshComplete();
        } else {
            mPullToRefreshListView.onPullUpRefreshComplete();
        }
        setEmptyView();
    }

    private void setEmptyView() {
        // The empty view shows only when no rows are held and nothing has loaded (mPageNo still
        // 1). In that case pull-up loading stays off until data arrives.
        if (mDatas.size() == 0 && mPageNo == 1) {
            mEmptyView.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setPullLoadEnabled(false);
            mPullToRefreshListView.setPullLoadEnabled(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mPullToRefreshListView.setPullRefreshEnabled(true);
            mPullToRefreshListView.setPullLoadEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for RESULT_OK with non-null data; the cast requires the host to be
        // MyApplyRecordActivity.
        if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                MyApplyRecordActivity activity = (MyApplyRecordActivity) getActivity();
                activity.refreshFragment();
            }
        }
    }

}
