/*
 * Shows billing cost details as a list of cost groups, with a grand total below the list. Each
 * group has a three-column header, nested rows and a footer total. newInstance puts the groups and
 * a totals list into the arguments. initViews builds the adapter over the empty mDatas list, and
 * initDatas fills that list from the arguments and writes the grand total. Each group row binds a
 * fresh child adapter over the group's body rows.
 */
package com.jallatro.order.module.apply.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class BillingCostFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private TextView mTotalHintTv;
    private TextView mTotalTv;

    private BillingCostAdapter mAdapter;
    /**
     * Starts empty so the adapter can be built in initViews before the arguments are read, then is
     * filled in place; mAdapter is given this same list.
     */
    private List<BillingDetailInfo.ChildPageBean.DetailsBean> mDatas = new ArrayList<BillingDetailInfo.ChildPageBean.DetailsBean>();

    /**
     * Both lists are cast to Serializable for the Bundle, so callers must pass Serializable
     * implementations such as ArrayList or the cast throws ClassCastException.
     */
    public static BillingCostFragment newInstance(List<BillingDetailInfo.ChildPageBean.DetailsBean> datas, List<String> totals){
        Bundle bundle=new Bundle();
        bundle.putSerializable("datas", (Serializable) datas);
        bundle.putSerializable("totals", (Serializable) totals);
        BillingCostFragment fragment=new BillingCostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.billing_cost_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mTotalHintTv = (TextView) findViewById(R.id.total_hint_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);

        mAdapter = new BillingCostAdapter(R.layout.billing_cost_view_item,mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
        // Needs the "datas" argument from newInstance, since a null list makes addAll throw, and
        // needs mAdapter already created in initViews.
        List<BillingDetailInfo.ChildPageBean.DetailsBean> temp = (List<BillingDetailInfo.ChildPageBean.DetailsBean>) getArguments().getSerializable("datas");
        mDatas.addAll(temp);
        mAdapter.setNewData(mDatas);

        // totals needs at least three entries: entry 0 becomes the label with a full-width colon
        // appended, and entry 2 becomes the amount followed by the unit_yuan string. For example,
        // ["Total", x, "120"] shows "Total：" and "120" plus that unit, while x is not shown.
        List<String> totals = (List<String>) getArguments().getSerializable("totals");
        mTotalHintTv.setText(totals.get(0) + "：");
        mTotalTv.setText(totals.get(2) + getContext().getString(R.string.unit_yuan));
    }


    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    class BillingCostAdapter extends BaseQuickAdapter<BillingDetailInfo.ChildPageBean.DetailsBean, BaseViewHolder> {

        public BillingCostAdapter(int layoutResId, @Nullable List<BillingDetailInfo.ChildPageBean.DetailsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BillingDetailInfo.ChildPageBean.DetailsBean item) {
            RecyclerView childRecyclerView = helper.getView(R.id.child_recycler_view);

            // heads needs three entries for the column titles, and foots at least three, of which
            // entries 0 and 2 fill the group total.
            List<String> heads = item.heads;
            List<String> foots = item.foots;
            helper.setText(R.id.name_tv, item.subTitle)
                    .setText(R.id.left_tv, heads.get(0))
                    .setText(R.id.middle_tv, heads.get(1))
                    .setText(R.id.right_tv, heads.get(2))
                    .setText(R.id.total_hint_tv, foots.get(0) + "：")
                    .setText(R.id.total_tv, foots.get(2));

            // Vertical scrolling is turned off so the nested list does not scroll inside the outer
            // list.
            LinearLayoutManager manager = new LinearLayoutManager(mContext){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            childRecyclerView.setLayoutManager(manager);
            // A new child adapter is made on every bind, so a recycled row never keeps the rows of
            // the previous group.
            BillingCostChildAdapter childAdapter = new BillingCostChildAdapter(R.layout.billing_cost_child_view_item, item.bodys);
            childRecyclerView.setAdapter(childAdapter);
        }
    }

    class BillingCostChildAdapter extends BaseQuickAdapter<List<String>, BaseViewHolder> {

        private List<List<String>> mDatas;
        public BillingCostChildAdapter(int layoutResId, @Nullable List<List<String>> data) {
            super(layoutResId, data);

            mDatas = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, List<String> item) {
            ImageView divideView = helper.getView(R.id.divide_view);

            helper.setText(R.id.left_tv, item.get(0))
                    .setText(R.id.middle_tv, item.get(1))
                    .setText(R.id.right_tv, item.get(2));

            // This adapter has no header, so the layout position equals the row index; with three
            // rows, only position 2 hides its divider.
            if(helper.getLayoutPosition() == mDatas.size() - 1){
                divideView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
