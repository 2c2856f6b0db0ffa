/*
 * Shows a month calendar whose day cells are drawn from a map of date keys to schedule units, and
 * lists the units of the selected day below it. Two loaders fill the shared mScheduleMap on the
 * main thread. getDataForMonth fetches a range around the selected month and rebinds the whole map
 * to the calendar adapter. getData fetches one day, first trying the map unless its date argument
 * is null, and fills the list only when the fetched day matches mCalendar. Day clicks update
 * mCalendar and the titles and then call getData, page changes call getDataForMonth, and update
 * events reload one day; both requests stop when the view is destroyed.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.CalendarAdapter;
import com.branoro.schedule.adapter.ScheduleListAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.tool.NetWorkUtil;
import com.branoro.schedule.util.DateUtil;
import com.branoro.schedule.widget.calendarexaple.CalendarBean;
import com.branoro.schedule.widget.calendarexaple.CalendarDateView;
import com.branoro.schedule.widget.calendarexaple.CalendarView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * 新日历页面
 */

public class NewCalendarFragment extends BaseFragment {
    @BindView(R2.id.dateView)
    CalendarDateView calendarDateView;
    @BindView(R2.id.empty_view)
    TextView emptyView;
    @BindView(R2.id.list)
    RecyclerView list;
    @BindView(R2.id.header)
    TextView header;
    /**
     * Selected day. It starts at the moment of creation and is moved by day clicks. It is the base
     * for the month range and decides whether a day's result reaches the list.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private CalendarAdapter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> mAdapter;
    private ScheduleListAdapter mListAdapter;
    /**
     * Maps a day key to that day's units. getData writes keys as year-month-day with zero-padded
     * month and day, and stores null for a day with no units, so its cache step treats that day as
     * missing and fetches it again.
     */
    private ArrayMap<String, List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> mScheduleMap = new ArrayMap<>();
    /**
     * Only the month request is kept, so a new page selection can dispose the previous one before
     * starting its own.
     */
    private Disposable mDisposable;
    /**
     * User whose calendar is requested. newInstance sets it, and onViewCreated fills it from the
     * application's current user when it is null or empty.
     */
    private String mUid;

    /**
     * A null or empty uid makes the view fall back to the logged-in user's uid.
     */
    public static NewCalendarFragment newInstance(String uid) {
        NewCalendarFragment fragment = new NewCalendarFragment();
        fragment.mUid = uid;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_calendar, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mUid)) {
            mUid = ((CommonApplication) getActivity().getApplicationContext()).getMcUser().getUid();
        }
        // The calendar adapter starts empty; getDataForMonth later hands it mScheduleMap.
        mAdapter = new CalendarAdapter<>();
        calendarDateView.setAdapter(mAdapter);
        calendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            // Restores a cell's default background.
            @Override
            public void resetView(View view) {
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setBackgroundResource(R.drawable.background_item);
            }

            // Today's cell gets the selected background and white text. Other cells get the plain
            // background, with grey text when mothFlag is non-zero and black text otherwise.
            @Override
            public void beforeItemChange(View view, int position, CalendarBean bean) {
                TextView text = (TextView) view.findViewById(R.id.text);
                if (bean.isToday()) {
                    text.setBackgroundResource(R.drawable.background_select_item);
                    text.setTextColor(0xffffffff);
                } else {
                    text.setTextColor(bean.mothFlag != 0 ? 0xff9299a1 : 0xff000000);
                    text.setBackgroundResource(R.drawable.background_item);
                }
            }

            // mCalendar is updated before getData is called, so the success handler's same-day
            // check compares against the newly selected day.
            @Override
            public void onItemClick(View view, int position, CalendarBean bean) {
                // getString and getActivity need the fragment to be attached, so the titles are
                // only updated while it is added.
                if (isAdded()) {
                    ((BaseActivity) getActivity())
                            .getCustomActionBar()
                            .setTitle(getString(R.string.date_ym_format, bean.year, bean.moth));
                    NewCalendarFragment.this.header.setText(getString(R.string.date_ymd_format, bean.year, bean.moth, bean.day));
                }
                ((TextView) view.findViewById(R.id.text)).setTextColor(0xffffffff);
                // bean.moth is 1-based while Calendar months are 0-based, so a bean month of 3 is
                // stored as 2. Hour and minute are zeroed here; seconds are zeroed later inside
                // getData.
                mCalendar.set(bean.year, bean.moth - 1, bean.day, 0, 0);

                // Fetches only while resumed. The key uses the same zero-padded form the handler
                // writes, for example month 3 day 5 ends in "-03-05", so a day already in the map
                // is served without a request. A clone is passed because getData moves the
                // calendar it receives.
                if (isResumed()) {
                    getData(String.format(Locale.getDefault(), "%d-%02d-%02d", bean.year, bean.moth, bean.day), (Calendar) mCalendar.clone());
                }
            }
        });
        calendarDateView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the range around mCalendar; the pager position itself is not read.
                getDataForMonth();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mListAdapter = new ScheduleListAdapter();
        mListAdapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item) {
                // An instancetype of 1 opens the meeting editor and any other value opens the
                // schedule editor. Both screens receive the whole item under the key "fdid".
                if (item.getInstancetype() == 1) {
                    Intent intent = new Intent(NewCalendarFragment.this.mContext, MeetingEditInfoActivity.class);
                    intent.putExtra("fdid", item);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                    intent.putExtra("fdid", item);
                    startActivity(intent);
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mListAdapter);
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        ((BaseActivity) getActivity()).getCustomActionBar().setTitle(getString(R.string.date_ym_format, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1));
        header.setText(getString(R.string.date_ymd_format, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)));

        // Initial load: the month range for the calendar cells, then today's units for the list.
        // The null date skips the cache, and a fresh Calendar leaves mCalendar unchanged.
        getDataForMonth();
        getData(null, Calendar.getInstance());

    }

    /**
     * Loads one day's units for the list and for that day's cell. A non-null date enables a lookup
     * in mScheduleMap, and the request runs only when that lookup emits nothing. Without network
     * it only shows a toast.
     */
    public void getData(final String date, final Calendar calendar) {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {

            // concat subscribes to the network source only after the cache source completes empty.
            // firstElement below cancels after the first list, so a cache hit never makes a
            // request and never calls showLoading.
            Flowable.concat(
                    Flowable.create(new FlowableOnSubscribe<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public void subscribe(FlowableEmitter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> e) throws Exception {
                            if (!TextUtils.isEmpty(date)) {
                                List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units = mScheduleMap.get(date);
                                // Stored nulls and absent keys both count as missing. RxJava 2
                                // also rejects null values in onNext.
                                if (units != null) {
                                    e.onNext(units);
                                }
                            }
                            e.onComplete();
                        }
                    }, BackpressureStrategy.LATEST),
                    Flowable.create(new FlowableOnSubscribe<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public void subscribe(FlowableEmitter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> e) throws Exception {
                            // Any exception from building the window, the request or reading the
                            // body is passed to onError and ends in the logging consumer.
                            try {
                                // This mutates the caller's calendar: start at midnight, end one day
                                // later, then step back so the success handler below formats the
                                // same day. Removing the step back would file the result under the
                                // next day's key.
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                // A calendar at 14:30 on some day gives a start at that day's
                                // midnight and an end at the next midnight. Adding DAY_OF_YEAR
                                // keeps wall-clock time, so the window is 24 hours except across a
                                // daylight-saving change.
                                long starTime = calendar.getTimeInMillis();
                                calendar.add(Calendar.DAY_OF_YEAR, 1);
                                long endTime = calendar.getTimeInMillis();
                                // execute() blocks. The subscribeOn(io) nearest this source makes
                                // it run on the io scheduler rather than the main thread.
                                Response<CalendarInfoResult> response = ScheduleBeanNew.getInstance().getRestClient().getUserCalendarList2(mUid, starTime, endTime, 1).execute();
                                calendar.add(Calendar.DAY_OF_YEAR, -1);
                                if (response.isSuccessful()) {
                                    CalendarInfoResult result = response.body();
                                    if (result != null) {
                                        // Only the first calendar entry is used. An empty or null
                                        // list, or a null body, is emitted as an empty list so the
                                        // handler clears the day.
                                        List<CalendarInfoResult.DataBean.CalendarsBean> calendars = result.getData().getCalendars();
                                        if (calendars != null && !calendars.isEmpty()) {
                                            e.onNext(calendars.get(0).getUnits());
                                        } else {
                                            e.onNext(new ArrayList<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>());
                                        }
                                    } else {
                                        e.onNext(new ArrayList<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>());
                                    }
                                    e.onComplete();

                                } else {
                                    // A non-2xx response becomes an HttpException that carries the
                                    // response.
                                    Throwable t = new HttpException(response);
                                    e.onError(t);
                                }
                            } catch (Exception ex) {
                                e.onError(ex);
                            }
                        }
                    }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Subscription>() {
                                @Override
                                public void accept(Subscription subscription) throws Exception {
                                    // Runs only when the cache step was empty and the network
                                    // source is reached.
                                    showLoading();
                                }
                            }))
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs after success, error or disposal, including a cache hit where
                            // showLoading was never called.
                            hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public void accept(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> unitsBeen) throws Exception {
                            // Rebuilt from the calendar, which the network step has moved back to
                            // the requested day, so the key matches the one onItemClick builds.
                            String date = String.format(Locale.getDefault(), "%d-%02d-%02d",
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.DAY_OF_MONTH));
                            // Only a result for the day in mCalendar changes the list. A late
                            // answer for a day the user has since left updates only the map and
                            // the cells.
                            boolean isThisMonth = DateUtil.isSameDay(calendar, mCalendar);
                            if (unitsBeen.isEmpty()) {
                                if (isThisMonth) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    NewCalendarFragment.this.list.setVisibility(View.GONE);
                                }
                                // changed is true only when the day had units before, so the
                                // calendar is redrawn just to remove them. Storing null keeps the
                                // cache step fetching this day again.
                                boolean changed = mScheduleMap.get(date) != null;
                                mScheduleMap.put(date, null);
                                if (changed) {
                                    calendarDateView.notifyDataSetChanged();
                                }
                            } else {
                                // Redraws only when the day gains units where it had none or no
                                // entry. Replacing one non-empty list with another leaves the
                                // calendar cells as they were.
                                boolean changed = mScheduleMap.get(date) == null;
                                mScheduleMap.put(date, unitsBeen);
                                if (changed) {
                                    calendarDateView.notifyDataSetChanged();
                                }
                                if (isThisMonth) {
                                    emptyView.setVisibility(View.GONE);
                                    NewCalendarFragment.this.list.setVisibility(View.VISIBLE);
                                    mListAdapter.setData(unitsBeen);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors are only logged, so the list and the map keep their previous
                            // content.
                            MLog.e(throwable);
                        }
                    });
        } else {
            // Without network no request is made and the list is left as it was.
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取所选日期所在月份前后范围内的日程数据，并刷新日历
     */
    public void getDataForMonth() {
        // Disposing the previous month request stops it from applying an older range after a newer
        // page was chosen.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            Calendar calendar = Calendar.getInstance();
            // Worked range: a copy of mCalendar is moved to day 1, back 7 days, forward 2 months,
            // then pinned to day 15. For a March selection in a non-leap year, March 1 minus 7
            // days is February 22, two months later is April 22, and pinning gives April 15. The
            // request spans late February to mid April at mCalendar's time of day.
            calendar.setTimeInMillis(mCalendar.getTimeInMillis());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DATE, -7);
            long starTime = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 2);
            calendar.set(Calendar.DAY_OF_MONTH, 15);
            long endTime = calendar.getTimeInMillis();
            // observeOn(main) comes before map, so the writes into mScheduleMap happen on the main
            // thread, like getData's handler. The subscribeOn(io) nearest the source decides where
            // the request runs.
            mDisposable = ScheduleBeanNew.getInstance().getRestClient()
                    .getUserCalendarList(mUid, starTime, endTime, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<CalendarInfoResult, Boolean>() {
                        @Override
                        public Boolean apply(CalendarInfoResult calendarInfoResult) throws Exception {
                            Boolean hasCalendars;
                            if (calendarInfoResult != null &&
                                    calendarInfoResult.getData() != null &&
                                    calendarInfoResult.getData().getCalendars() != null) {
                                List<CalendarInfoResult.DataBean.CalendarsBean> calendars =
                                        calendarInfoResult.getData().getCalendars();
                                for (CalendarInfoResult.DataBean.CalendarsBean calendar : calendars) {
                                    // Entries are keyed by the server's date string and replace
                                    // existing ones; days the server does not return keep their
                                    // earlier values.
                                    mScheduleMap.put(calendar.getDate(), calendar.getUnits());
                                }
                                hasCalendars = true;
                            } else {
                                hasCalendars = false;
                            }
                            return hasCalendars;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            showLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Placed after observeOn(main), so it runs on the main thread whether
                            // the stream ends by success, error or disposal.
                            hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // The calendar adapter receives mScheduleMap and is redrawn, so the
                            // cells reflect every key gathered so far by both loaders.
                            mAdapter.setData(mScheduleMap);
                            calendarDateView.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed month request leaves the earlier map and the calendar cells
                            // unchanged.
                            MLog.e(throwable);
                        }
                    });
        } else {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On a successful update it reloads one day with a null date, which skips the cache and forces
     * a request. Every other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.RequestUpdateScheduleEvent event) {
        switch (event.getState()) {
            case Success:
                // With no date, the selected day is reloaded on a copy, so getData's changes to
                // its calendar leave mCalendar intact.
                if (TextUtils.isEmpty(event.getDate())) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mCalendar.getTimeInMillis());
                    getData(null, calendar);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // The event date is parsed with the pattern "yyyy-MM-dd HH:mm" and moved to
                    // midnight. The list changes only if that day is the selected one; otherwise
                    // only the map and the cells are refreshed.
                    calendar.setTime(DateUtil.getDate(event.getDate(), "yyyy-MM-dd HH:mm"));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    getData(null, calendar);
                }
                break;
            default:
                break;
        }
    }

}
