/*
 * Shows one user's calendar entries in a list and opens an editor for the entry that is tapped.
 * onCreateView binds the views and then calls afterViews. afterViews reads the "uid" argument,
 * sets up the adapter and the click handler, and then calls getData. getData fetches the entries
 * off the main thread and hands them back on the main thread. The result either fills the list
 * through refreshList or shows the empty view through showEmptyTv. The same uid and client are
 * reused when a Success RequestUpdateScheduleEvent triggers a reload.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.MyAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.branoro.schedule.tool.NetWorkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ListFragment extends BaseFragment {

    /**
     * listView and empty_tv are always shown as opposites: refreshList shows the list, and
     * showEmptyTv shows the empty view.
     */
    @BindView(R.id.listview)
    ListView listView;


    @BindView(R.id.empty_tv)
    View empty_tv;

    MyAdapter adapter;

    ScheduleBeanNew scheduleBeanNew;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding must come before afterViews, because afterViews uses listView straight away.
        ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    void afterViews() {
        // The fragment must be created with an arguments bundle. uid is read only here and reused
        // by every later getData call, including reloads triggered by events.
        uid = getArguments().getString("uid");
        adapter = new MyAdapter();
        scheduleBeanNew = ScheduleBeanNew.getInstance();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the calendar id and the user id are copied from the tapped entry into a
                // UnitsBean, which the editor receives as the "fdid" extra.
                ScheduleResult.DataBean.CalendarsBean item = (ScheduleResult.DataBean.CalendarsBean) parent.getAdapter().getItem(position);
                CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unitsBean = new CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
                unitsBean.setUcalendarid(item.getUcalendarid());
                unitsBean.setUserid(item.getUserid());
                // An instance type of 1 opens the meeting editor, and any other value opens the
                // schedule editor.
                if (item.getInstancetype() == 1) {
                    Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                    intent.putExtra("fdid", unitsBean);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                    intent.putExtra("fdid", unitsBean);
                    startActivity(intent);
                }
            }
        });

        // getData runs only after scheduleBeanNew is assigned, because it reaches the REST client
        // through that object.
        getData();
    }


    String uid;
    public void getData() {
        // With no network, the empty view is shown and no request is sent, so the loading
        // indicator never appears.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            showEmptyTv();
        }else {
            showLoading();
            // The request runs on the IO scheduler and its result arrives on the main thread, so
            // the callbacks can touch views. The subscription is registered through addDisposable.
            addDisposable(scheduleBeanNew.getRestClient().getUserAllCalendars(uid,1,10000)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ScheduleResult>() {
                        @Override
                        public void accept(ScheduleResult result) throws Exception {
                            hideLoading();
                            if (result == null) {
                                showEmptyTv();
                            } else {
                                int code = result.getCode();
                                // The list is filled only when code is 0 and the calendar list is
                                // non-null. A null result, any other code, a null list or an error
                                // all lead to showEmptyTv. An empty but non-null list still goes
                                // to refreshList, which hides the empty view.
                                if (code == 0) {
                                    List<ScheduleResult.DataBean.CalendarsBean> calendarsBeanList = result.getData().getCalendars();
                                    hideLoading();
                                    if (calendarsBeanList != null) {
                                        refreshList(calendarsBeanList);
                                    } else {
                                        showEmptyTv();
                                    }

                                } else {
                                    showEmptyTv();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            showEmptyTv();
                        }
                    }));
        }
    }

    /**
     * Replaces the adapter's data, redraws the list, and swaps visibility so the list is shown.
     */
    void refreshList(List<ScheduleResult.DataBean.CalendarsBean> scheduleResultlist) {
        adapter.setData(scheduleResultlist);
        adapter.notifyDataSetChanged();
        empty_tv.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    void showEmptyTv() {
        empty_tv.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Moves today to the last day of the current month and formats it as yyyy-MM-dd; in a 30-day
     * month, for example, the day part becomes 30.
     */
    private String getMaxDate() {
        Calendar cale = null;
        cale = Calendar.getInstance();
        cale.set(Calendar.DAY_OF_MONTH, cale.getActualMaximum(Calendar.DAY_OF_MONTH));
        DateFormat format2  =   new SimpleDateFormat("yyyy-MM-dd");
        String s = format2.format(cale.getTime());
        return s;
    }

    /**
     * Moves today to the first day of the current month, so the day part of the yyyy-MM-dd string
     * is always 01.
     */
    private String getMinDate() {
        Calendar cale = null;
        cale = Calendar.getInstance();
        cale.set(Calendar.DAY_OF_MONTH, cale.getActualMinimum(Calendar.DAY_OF_MONTH));
        DateFormat format2  =   new SimpleDateFormat("yyyy-MM-dd");
        String s = format2.format(cale.getTime());
        return s;
    }

    /**
     * Only the Success state reloads the list, using the stored uid; other states fall through the
     * switch and do nothing.
     */
    public void onEventMainThread(MdEvent.RequestUpdateScheduleEvent pEvent) {
        switch (pEvent.getState()) {
            case Success:
                getData();
                break;
        }
    }

}
