/*
 * Shows invoice details as a list of cards, one per entry in the "datas" argument. Each card fills
 * a fixed key/value block from the entry's contents. It also embeds a nested list whose fresh
 * adapter gets an inflated header of four column titles and a footer of two values before it is
 * attached. The fragment's list starts empty, is handed to the adapter in initViews, and is filled
 * from the arguments in initDatas.
 */
package com.jallatro.order.module.apply.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BillingInvoiceFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private BillingInvoiceAdapter mAdapter;
    /**
     * Filled in place in initDatas; mAdapter is given this same list.
     */
    private List<BillingDetailInfo.ChildPageBean.DetailsBean> mDatas = new ArrayList<BillingDetailInfo.ChildPageBean.DetailsBean>();

    /**
     * The list is cast to Serializable for the Bundle, so it must be a Serializable implementation
     * such as ArrayList, or the cast throws ClassCastException.
     */
    public static BillingInvoiceFragment newInstance(List<BillingDetailInfo.ChildPageBean.DetailsBean> datas){
        Bundle bundle=new Bundle();
        bundle.putSerializable("datas", (Serializable) datas);
        BillingInvoiceFragment fragment=new BillingInvoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.billing_invoice_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mAdapter = new BillingInvoiceAdapter(getContext(), R.layout.billing_invoice_view_item, mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
        // Requires the "datas" argument from newInstance, since a null list makes addAll throw,
        // and mAdapter must already exist from initViews.
        List<BillingDetailInfo.ChildPageBean.DetailsBean> temp = (List<BillingDetailInfo.ChildPageBean.DetailsBean>) getArguments().getSerializable("datas");
        mDatas.addAll(temp);
        mAdapter.setNewData(mDatas);
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    class BillingInvoiceAdapter extends BaseQuickAdapter<BillingDetailInfo.ChildPageBean.DetailsBean, BaseViewHolder>{

        /**
         * Context from the fragment, used only to get a LayoutInflater for each card's header and
         * footer views.
         */
        private Context mContext;
        public BillingInvoiceAdapter(Context context, int layoutResId, @Nullable List<BillingDetailInfo.ChildPageBean.DetailsBean> data) {
            super(layoutResId, data);

            mContext = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, BillingDetailInfo.ChildPageBean.DetailsBean item) {
            View view = helper.getView(R.id.occupy_view);
            RecyclerView childRecyclerView = helper.getView(R.id.child_recycler_view);

            // The occupy view is hidden for the first card and shown for every other card. Both
            // branches are set because a recycled holder may still carry the other state.
            if(helper.getLayoutPosition() == 0){
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            // contents needs at least eight entries. Entry 0 supplies only a key, for hint_tv, and
            // entries 1 to 7 each fill a left key and right value pair, so seven pairs in all.
            List<BillingDetailInfo.ChildPageBean.DetailsBean.ContentsBean> contents = item.contents;
            helper.setText(R.id.order_tv, item.subTitle)
                    .setText(R.id.hint_tv, contents.get(0).ctKey)
                    .setText(R.id.one_left_tv, contents.get(1).ctKey)
                    .setText(R.id.one_right_tv, contents.get(1).ctValue)
                    .setText(R.id.two_left_tv, contents.get(2).ctKey)
                    .setText(R.id.two_right_tv, contents.get(2).ctValue)
                    .setText(R.id.three_left_tv, contents.get(3).ctKey)
                    .setText(R.id.three_right_tv, contents.get(3).ctValue)
                    .setText(R.id.four_left_tv, contents.get(4).ctKey)
                    .setText(R.id.four_right_tv, contents.get(4).ctValue)
                    .setText(R.id.five_left_tv, contents.get(5).ctKey)
                    .setText(R.id.five_right_tv, contents.get(5).ctValue)
                    .setText(R.id.six_left_tv, contents.get(6).ctKey)
                    .setText(R.id.six_right_tv, contents.get(6).ctValue)
                    .setText(R.id.seven_left_tv, contents.get(7).ctKey)
                    .setText(R.id.seven_right_tv, contents.get(7).ctValue)
            ;

            // A new child adapter per bind means the header and footer below are each added once,
            // instead of piling up on an adapter reused across binds.
            BillingInvoiceChildAdapter adapter = new BillingInvoiceChildAdapter(R.layout.billing_invoice_child_view_item, item.bodys);
            // The window's decor view is passed only as the parent for layout parameters during
            // inflation; with attachToRoot false, the header and footer are not added to it.
            ViewGroup parentView = (ViewGroup) getActivity().getWindow().getDecorView();
            {
                // heads needs at least four entries, one title per column of the child rows.
                final List<String> heads = item.heads;
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.billing_invoice_child_header_item, parentView, false);

                TextView oneTv = (TextView) headerView.findViewById(R.id.one_tv);
                TextView twoTv = (TextView) headerView.findViewById(R.id.two_tv);
                TextView threeTv = (TextView) headerView.findViewById(R.id.three_tv);
                TextView fourTv = (TextView) headerView.findViewById(R.id.four_tv);

                oneTv.setText(heads.get(0));
                twoTv.setText(heads.get(1));
                threeTv.setText(heads.get(2));
                fourTv.setText(heads.get(3));
                adapter.addHeaderView(headerView);
            }

            {
                // foots needs at least four entries; only entries 0 and 3 are shown, in the
                // footer's two text views.
                final List<String> foots = item.foots;
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.billing_invoice_child_footer_item, parentView, false);

                TextView onefootTv = (TextView) footerView.findViewById(R.id.one_tv);
                TextView twofootTv = (TextView) footerView.findViewById(R.id.two_tv);

                onefootTv.setText(foots.get(0));
                twofootTv.setText(foots.get(3));

                adapter.addFooterView(footerView);
            }

            childRecyclerView.setAdapter(adapter);
        }
    }

    class BillingInvoiceChildAdapter extends BaseQuickAdapter<List<String>, BaseViewHolder>{

        public BillingInvoiceChildAdapter(int layoutResId, @Nullable List<List<String>> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, List<String> item) {
            // Each body row needs at least four cells, one per column under the four header
            // titles.
            helper.setText(R.id.one_tv, item.get(0))
                    .setText(R.id.two_tv, item.get(1))
                    .setText(R.id.three_tv, item.get(2))
                    .setText(R.id.four_tv, item.get(3))
                    ;
        }
    }
}
