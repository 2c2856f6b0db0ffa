/*
 * Shows a bottom popup listing reservation periods. The caller supplies the periods and the
 * current choice through setSelectedId. A tapped period is accepted only if its end has not passed
 * for the chosen date. When accepted, it goes to SelectReservateTimeListener and the window
 * closes. Otherwise a toast appears and the window stays open.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.util.T;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.ReservateTimeAdapter;
import com.jallatro.order.module.order.model.ReservePeriodInfo;

import java.util.ArrayList;

public class ReservateTimesWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ArrayList<ReservePeriodInfo> mListData;
    private ReservateTimeAdapter mReservateTimeAdapter;
    private SelectReservateTimeListener mSelectReservateTimeListener;
    /**
     * Holds the code of the selected period. A later call with a null selection keeps the previous
     * code.
     */
    private String mHasSelectedId;
    private long mCurChooseDate;

    public ReservateTimesWindow(Context context, SelectReservateTimeListener listener) {
        super(context);
        mSelectReservateTimeListener = listener;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_common_lv_ppw;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        setMaxHeight(getScreenHeight() * 2 / 3);
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {

    }


    /**
     * Uses mListView, so it must run after the constructor's init(). The adapter is built on the
     * first call with a non-empty list. Later calls only give it the new selected code.
     */
    public void setSelectedId(ArrayList<ReservePeriodInfo> data, ReservePeriodInfo selectId, long curChooseDate) {
        mListData = data;
        mCurChooseDate = curChooseDate;
        if (selectId != null) {
            mHasSelectedId = selectId.code;
        }

        if (mListData != null && mListData.size() > 0) {
            if (mReservateTimeAdapter != null) {
                mReservateTimeAdapter.updateSelectedId(mHasSelectedId);
            } else {
                mReservateTimeAdapter = new ReservateTimeAdapter(getContentView().getContext(), mListData, mHasSelectedId);
                mListView.setAdapter(mReservateTimeAdapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mSelectReservateTimeListener != null && mListData != null) {
            ReservePeriodInfo info = mListData.get(position);
            // A period can only be chosen while its end time has not passed yet
            long chooseEndTime = mCurChooseDate + info.endTime;
            if(System.currentTimeMillis() <= chooseEndTime) {
                mSelectReservateTimeListener.callBackFromReservateTime(info);
                dismiss();
            } else {
                // The rejected period leaves the window open and does not call the listener.
                T.show(getContentView().getContext(), R.string.order_bespeak_period_tip);
            }
        }
    }

    public interface SelectReservateTimeListener {
        void callBackFromReservateTime(ReservePeriodInfo info);
    }
}
