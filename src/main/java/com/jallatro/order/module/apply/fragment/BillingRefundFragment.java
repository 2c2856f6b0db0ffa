/*
 * Shows refund details from only the first entry of the "datas" argument. Its heads fill three
 * column titles above the list, its bodys become the list rows, and its foots fill three text
 * views in a footer. initViews inflates the footer and adds it to the adapter, and initDatas later
 * writes into those text views.
 */
package com.jallatro.order.module.apply.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.BillingDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillingRefundFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private TextView mLeftTv;
    private TextView mMiddleTv;
    private TextView mRightTv;
    private TextView mOneTv;
    private TextView mTowTv;
    private TextView mThreeTv;

    private CostInfoAdapter mAdapter;
    /**
     * The fragment, mAdapter and the adapter's own mDatas field all hold this one list, so rows
     * added here are the rows the divider check counts.
     */
    private List<List<String>> mDatas = new ArrayList<List<String>>();


    public static BillingRefundFragment newInstance(List<BillingDetailInfo.ChildPageBean.DetailsBean> datas){
        Bundle bundle=new Bundle();
        bundle.putSerializable("datas", (Serializable) datas);
        BillingRefundFragment fragment=new BillingRefundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.billing_refund_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLeftTv = (TextView) findViewById(R.id.left_tv);
        mMiddleTv = (TextView) findViewById(R.id.middle_tv);
        mRightTv = (TextView) findViewById(R.id.right_tv);

        mAdapter = new CostInfoAdapter(R.layout.billing_refund_view_item, mDatas);
        // The footer's text views are looked up on footView itself and kept in fields, so
        // initDatas can fill them later.
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.billing_refund_footer_item, null);
        mAdapter.addFooterView(footView);
        mRecyclerView.setAdapter(mAdapter);

        mOneTv = (TextView) footView.findViewById(R.id.one_tv);
        mTowTv = (TextView) footView.findViewById(R.id.two_tv);
        mThreeTv = (TextView) footView.findViewById(R.id.three_tv);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
        List<BillingDetailInfo.ChildPageBean.DetailsBean> temp = (List<BillingDetailInfo.ChildPageBean.DetailsBean>) getArguments().getSerializable("datas");

        // A null or empty argument leaves the list empty and the title and footer texts unset;
        // entries after the first are ignored.
        if(temp != null && temp.size() > 0){
            BillingDetailInfo.ChildPageBean.DetailsBean detailsBean = temp.get(0);

            List<List<String>> bodys = detailsBean.bodys;
            mDatas.addAll(bodys);
            mAdapter.setNewData(mDatas);

            // heads and foots each need at least three entries; entries 0 to 2 are shown.
            List<String> heads = detailsBean.heads;
            mLeftTv.setText(heads.get(0));
            mMiddleTv.setText(heads.get(1));
            mRightTv.setText(heads.get(2));

            List<String> foots = detailsBean.foots;
            mOneTv.setText(foots.get(0));
            mTowTv.setText(foots.get(1));
            mThreeTv.setText(foots.get(2));
        }
    }


    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    class CostInfoAdapter extends BaseQuickAdapter<List<String>, BaseViewHolder>{

        private List<List<String>> mDatas;
        public CostInfoAdapter(int layoutResId, @Nullable List<List<String>> data) {
            super(layoutResId, data);

            mDatas = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, List<String> item) {
            ImageView divideView = helper.getView(R.id.divide_view);

            helper.setText(R.id.left_tv, item.get(0))
                .setText(R.id.middle_tv, item.get(1))
                .setText(R.id.right_tv, item.get(2));

            // The footer comes after the rows, so a row's layout position equals its index; with
            // four rows, position 3 hides its divider. The else branch shows it again on recycled
            // holders.
            if(helper.getLayoutPosition() == mDatas.size() - 1){
                divideView.setVisibility(View.INVISIBLE);
            }else{
                divideView.setVisibility(View.VISIBLE);
            }
        }
    }
}
