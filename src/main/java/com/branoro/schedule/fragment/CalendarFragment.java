/*
 * Shows a calendar screen with a month pager, a one-row week pager and a list of the selected
 * day's entries below them. Tapping a day, the header's today button or a successful update event
 * stores the day in dateStr, reloads through getData and posts a sticky MdEvent.DateEvent. getData
 * fetches that day's units for the list, plus the dates around now that carry entries, which
 * become markers on both pagers. After layout, the month grid's row height sizes both pagers and
 * sets the drag distances that FControl uses while the list is dragged, and showWeek and hideWeek
 * swap between the week strip and the shifted month grid.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.FControl;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.CalendarListAdapter;
import com.branoro.schedule.adapter.MonthCalendarAdapter;
import com.branoro.schedule.adapter.WeekCalendarAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.helper.CalendarAdapterHelper;
import com.branoro.schedule.helper.MonthCalendarAdapterHelper;
import com.branoro.schedule.helper.WeekCalendarAdapterHelper;
import com.branoro.schedule.listener.OnCalendarClickListener;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.tool.NetWorkUtil;
import com.branoro.schedule.util.DateManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the selected day and the layout measurements as instance state shared by the pager
 * listeners, the touch controller and the request callbacks; the ButterKnife-bound views exist
 * only after onCreateView has bound them.
 */
public class CalendarFragment extends BaseFragment {

    @BindView(R.id.calendarContainer)
    ViewGroup calendarContainer;
    @BindView(R.id.mListView)
    ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        // Binding has to happen before afterViews, because every init step there reads the bound
        // views.
        ButterKnife.bind(this, view);
        afterViews();
        return view; } 
    @BindView(R.id.mWeekViewPager)
    ViewPager mWeekViewPager;
    ScheduleBeanNew scheduleBeanNew;
    CalendarListAdapter adapter;
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;
    private TextView tv_date;
    String uid;

    @BindView(R.id.mMonthViewPager)
    ViewPager mMonthViewPager;

    /**
     * Writes zero-padded month and day; dateStr, tvToday and the dates returned by the server all
     * use this form.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Writes month and day without padding, which is the form of the marker dates handed to the
     * pager adapters; when parsing, SimpleDateFormat ignores the letter count for numbers, so this
     * also reads zero-padded text.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-M-d");
    public String dateStr;
    private String tvToday;
    /**
     * -1 means the container's natural height has not been captured; once stored it never changes,
     * so later resumes do not stack the drag distance onto an already enlarged height.
     */
    private int baseContainerHeight = -1;


    @Override
    public void onResume() {
        super.onResume();
        // Posted so the container is measured first. With a natural height of 800 and a row height
        // of 120, lvTargetDragY is 600 and the container becomes 1400. Until the pager runnable
        // has set lvTargetDragY it is still 0, and the height stays natural.
        calendarContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = calendarContainer.getLayoutParams();
                if (baseContainerHeight < 0) {
                    baseContainerHeight = calendarContainer.getMeasuredHeight();
                }
                int measuredHeight = baseContainerHeight;
                layoutParams.height = (int) (lvTargetDragY + measuredHeight);
                calendarContainer.setLayoutParams(layoutParams);
            }
        });

    }


    void afterViews() {
        // getArguments() must be non-null here; a missing or empty "uid" is replaced by the
        // logged-in user's uid further down, before getData needs it.
        uid = getArguments().getString("uid");
        adapter = new CalendarListAdapter();
        scheduleBeanNew = ScheduleBeanNew.getInstance();
        Calendar cal = Calendar.getInstance();
        //取出年、月、日
        this.mCurrYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and the value is passed in that form to the helpers'
        // position lookups and setSelectView.
        this.mCurrMonth = cal.get(Calendar.MONTH);
        this.mCurrDay = cal.get(Calendar.DAY_OF_MONTH);
        // tvToday stays fixed at the day the view was built; the header's today button resets
        // dateStr to it.
        tvToday = sdf.format(cal.getTime());
        dateStr = tvToday;


        initViewPager();
        initViewPagerListener();

        // initListView creates tv_date, which the pager click listeners write to; it runs before
        // any click can arrive.
        initListView();
        touchControl();
        if (TextUtils.isEmpty(uid)){
            uid = ((CommonApplication)getActivity().getApplicationContext()).getMcUser().getUid();
        }
        // Posted sticky, so subscribers that register later still receive the current day.
        EventBus.getDefault().postSticky(new MdEvent.DateEvent(dateStr));
        getData();
    }

    public String getDateStr() {
        return dateStr;
    }

    private DateManager mDateManager;

    private MonthCalendarAdapter mMonthAdapter;
    private WeekCalendarAdapter mWeekAdapter;
    private MonthCalendarAdapterHelper mMonthHelper;
    private WeekCalendarAdapterHelper mWeekHelper;

    /**
     * Also called by the today button, which builds new adapters and moves both pagers back to the
     * mCurr fields.
     */
    private void initViewPager() {

        //ViewPager设置默认位置长度相关参数
        mDateManager = new DateManager(5);
        mDateManager.initDate();

        //设置月视图ViewPager
        mMonthAdapter = new MonthCalendarAdapter(getActivity(), mDateManager);
        mMonthHelper = mMonthAdapter.getHelper();
        mMonthViewPager.setAdapter(mMonthAdapter);
        mMonthAdapter.setOncCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View v, String date) {
                try {
                    // dateStr is assigned before parsing, so a date that sdf cannot parse leaves
                    // the new dateStr in place while the header, the data and the event are not
                    // updated.
                    dateStr = date;
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年M月d日");
                    String tDate = sdf3.format(sdf.parse(dateStr));
                    tv_date.setText(tDate);
                    getData();
                    EventBus.getDefault().postSticky(new MdEvent.DateEvent(dateStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //设置周视图ViewPager
        mWeekAdapter = new WeekCalendarAdapter(getActivity(), mDateManager);
        mWeekHelper = mWeekAdapter.getHelper();
        mWeekViewPager.setAdapter(mWeekAdapter);
        mWeekAdapter.setOncCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View v, String date) {
                try {
                    dateStr = date;
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年M月d日");
                    String tDate = sdf3.format(sdf.parse(dateStr));
                    tv_date.setText(tDate);
                    getData();
                    EventBus.getDefault().postSticky(new MdEvent.DateEvent(dateStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //设置ViewPager初始位置
        mMonthViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Reads the height of the first row of the first month page; this runs only after
                // the pager has laid out its pages.
                ViewGroup temp = (ViewGroup) mMonthViewPager.getChildAt(0);
                childHeight = temp.getChildAt(0).getHeight();

                ViewGroup.LayoutParams params1 = mMonthViewPager.getLayoutParams();
                // Six rows hold any month, since a month spans at most six weeks.
                params1.height = childHeight * 6;
                mMonthViewPager.setLayoutParams(params1);

                ViewGroup.LayoutParams params2 = mWeekViewPager.getLayoutParams();
                params2.height = childHeight;
                mWeekViewPager.setLayoutParams(params2);

                // The month and week heights differ by five rows. With a row of 120 the list may
                // be pulled 600 down.
                lvTargetDragY = childHeight * 5;
                // Offset of the month row holding the selected day; for row 3 at height 120 it is
                // 360.
                calTargetDragY = childHeight * mMonthAdapter.mSelectedRow;

                //设置周视图ViewPager位置
                int weekPosition = mWeekHelper.getWeekPosition(mCurrYear, mCurrMonth, mCurrDay);
                // Jumps without animation; setSelectView then marks the day on the page now
                // showing.
                mWeekViewPager.setCurrentItem(weekPosition, false);
                mWeekAdapter.setSelectView(mCurrYear, mCurrMonth, mCurrDay);

                //设置月视图ViewPager位置
                int monthPosition = mMonthHelper.getMonthPosition(mCurrYear, mCurrMonth);
                mMonthViewPager.setCurrentItem(monthPosition, false);
                mMonthAdapter.setSelectView(mCurrYear, mCurrMonth, mCurrDay);
            }
        });
    }

    private void initViewPagerListener() {

        //ViewPager滑动监听事件
        mMonthViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll callback re-arms the flag that touchControl clears before switching
                // views.
                isMonthScroll = true;
            }

            @Override
            public void onPageSelected(int position) {
                mMonthAdapter.selectMarkView(position);
                // A page reached while the flag is false posts no DateEvent2; the flag becomes
                // true again on the next onPageScrolled callback.
                if (isMonthScroll) {
                    EventBus.getDefault().postSticky(new MdEvent.DateEvent2(mMonthHelper.getDateStrByPosition(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //ViewPager滑动监听事件
        mWeekViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                isWeekScroll = true;
            }

            @Override
            public void onPageSelected(int position) {
                mWeekAdapter.selectMarkView(position);
                if (isWeekScroll) {
                    EventBus.getDefault().postSticky(new MdEvent.DateEvent2(mWeekHelper.getDateStrByPosition(position)));
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Replaces the list contents for the selected day; the header row is not part of the adapter
     * data.
     */
    void refreshList(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> scheduleResultlist) {
        adapter.setData(scheduleResultlist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both pagers get the same marker list, so the month and week views mark the same days.
     */
    void refreshDateList(List<String> data) {
        mMonthAdapter.setScheduleData(data);
        mWeekAdapter.setScheduleData(data);
    }

    /**
     * Starts two independent requests: one for the units of dateStr that fill the list, and one
     * over a wide window around now whose dates become pager markers.
     */
    public void getData() {

        // Without a network only a toast is shown; no loading indicator appears and the current
        // list and markers stay as they were.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Shown once for both requests and hidden by the range request's success or by either
        // error handler.
        showLoading();
        try {
            Date starDate = sdf2.parse(dateStr);
            long starTime = starDate.getTime();
            // 24 * 3600 * 1000 = 86,400,000 ms, one day from the start of dateStr, which sdf2
            // parses to midnight in the default time zone.
            long endTime = starTime + 24 * 3600 * 1000;
            addDisposable(scheduleBeanNew.getRestClient().getUserCalendarList(uid, starTime, endTime, 1)
                    .map(new Function<CalendarInfoResult, List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> apply(CalendarInfoResult result) throws Exception {
                            List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> meetingBeanList = new ArrayList<>();
                            if (result != null) {
                                List<CalendarInfoResult.DataBean.CalendarsBean> userArrBeanList = result.getData().getCalendars();
                                if (userArrBeanList != null) {
                                    meetingBeanList = userArrBeanList.get(0).getUnits();
                                } else {
                                    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unitsBean = new CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
                                    unitsBean.setNull(true);
                                    meetingBeanList.add(unitsBean);
                                }
                            }
                            return meetingBeanList;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public void accept(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> unitsBeen) throws Exception {
                            refreshList(unitsBeen);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            MLog.e(throwable); }
                    }));
            Date dt = new Date();
            // 190天前后的日程标记
            long beginTime = dt.getTime() - 16416000000L;
            // Together with beginTime this spans 380 days centred on the current time, independent
            // of dateStr.
            long lastTime = dt.getTime() + 16416000000L;

            addDisposable(scheduleBeanNew.getRestClient().getUserCalendarList(uid, beginTime, lastTime, 1).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CalendarInfoResult>() {
                        @Override
                        public void accept(CalendarInfoResult calendarInfoResult) throws Exception {
                            hideLoading();
                            if (calendarInfoResult != null) {
                                List<CalendarInfoResult.DataBean.CalendarsBean> userArrBeanList = calendarInfoResult.getData().getCalendars();
                                List<String> dateList = new ArrayList<>();

                                if (userArrBeanList != null)
                                for (CalendarInfoResult.DataBean.CalendarsBean calendarsBean : userArrBeanList) {
                                    String date = calendarsBean.getDate();
                                    Date date1 = sdf.parse(date);
                                    String dateStr = sdf2.format(date1);
                                    dateList.add(dateStr);
                                }
                                refreshDateList(dateList);
                            }
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            MLog.e(throwable);
                        }
                    }));


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    private void initListView() {

        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent because it is added as a list header rather than as a
            // child of a view group.
            View view = inflater.inflate(R.layout.list_header, null);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年M月d日");
            // The formatted date for today is fixed here, and the today button below reuses it.
            final String tDate = sdf3.format(sdf.parse(tvToday));
            tv_date.setText(tDate);
            mListView.setDivider(null);
            // The header takes list position 0, which pushes every adapter item down by one.
            mListView.addHeaderView(view);
            view.findViewById(R.id.tv_today).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds both pagers so they move back to the day the fragment was created,
                    // not to the last selection.
                    initViewPager();
                    tv_date.setText(tDate);
                    dateStr = tvToday;
                    getData();
                    EventBus.getDefault().postSticky(new MdEvent.DateEvent(dateStr));
                }
            });
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, which holds no bean.
                    if (position == 0) return;
                    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean bean = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) parent.getItemAtPosition(position);
                    // Placeholder units from getData are not opened.
                    if (!bean.isNull()) {
                        // instancetype 1 opens the meeting editor; every other value opens the
                        // schedule editor. Both receive the bean under the "fdid" extra.
                        if (bean.getInstancetype() == 1) {
                            Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                            intent.putExtra("fdid", bean);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                            intent.putExtra("fdid", bean);
                            startActivity(intent);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float lvTargetDragY;//列表拉出距离
    private float calTargetDragY;
    private int childHeight;//日历单行高度


    /**
     * Gives FControl the list and the month pager; it drives the drag and reports direction and
     * end positions through the listener below.
     */
    private void touchControl() {
        final FControl fControl = new FControl(mListView, mMonthViewPager);
        fControl.setMainViewTransListener(new FControl.ViewTransListener() {
            // These flags make each callback act once until another callback re-arms it. isTop
            // arms isBottom and transToDir, transToDir arms isTop and isBottom, and isBottom arms
            // isTop and transToDir.
            private boolean isRunTop = true;
            private boolean isRunBottom = true;
            private boolean isRunTrans = true;

            @Override
            public void transToDir(boolean dir) {
                if (isRunTrans) {
                    isRunTop = true;
                    isRunBottom = true;
                    isRunTrans = false;
                    // A false direction clears isMonthScroll and then runs hideWeek later through
                    // mHandler, outside the touch callback.
                    if (!dir) {
                        //点击周视图转换月视图，再点击列表回到周视图
                        isMonthScroll = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideWeek();
                            }
                        });
                    }
                }
            }

            @Override
            public void isTop() {
                if (isRunTop) {
                    //点击周视图转换月视图，再点击列表回到周视图（去除动画）
                    isWeekScroll = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWeek();
                        }
                    });
                    isRunTop = false;
                    isRunBottom = true;
                    isRunTrans = true;
                }
            }

            @Override
            public void isBottom() {
                if (isRunBottom) {
                    isRunTop = true;
                    isRunBottom = false;
                    isRunTrans = true;
                }
            }
        });

        //列表触摸监听
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The list drag limit is lvTargetDragY, and the month grid offset is the selected
                // row times the row height, recomputed on each event because the selected row can
                // change. The return value tells the list whether FControl consumed the event.
                return fControl.onTouchEvent(event, lvTargetDragY, childHeight * mMonthAdapter.mSelectedRow);
            }
        });
    }

    private boolean isMonthScroll = true;
    private boolean isWeekScroll = true;
    /**
     * Created with the fragment; showWeek and hideWeek run through it rather than directly inside
     * the touch listener callbacks.
     */
    private Handler mHandler = new Handler();

    private void showWeek() {
        // Year and month come from the month page currently showing, and the day comes from the
        // month adapter's selection.
        int mSelcetedDay = mMonthAdapter.mSelcetedDay;
        int[] dates = mMonthHelper.getDateByPosition(mMonthViewPager.getCurrentItem());
        int weekPosition = mWeekHelper.getWeekPosition(dates[0], dates[1], mSelcetedDay);
        // The day is selected before the jump so that the target week page already shows it
        // marked.
        mWeekAdapter.setSelectView(dates[0], dates[1], mSelcetedDay);
        mWeekViewPager.setCurrentItem(weekPosition, false);
        if (mWeekViewPager.getVisibility() != View.VISIBLE) {
            mWeekViewPager.setVisibility(View.VISIBLE);
        }
    }

    private void hideWeek() {
        // INVISIBLE, not GONE, so the week strip keeps its space in the layout.
        if (mWeekViewPager.getVisibility() != View.INVISIBLE) {
            mWeekViewPager.setVisibility(View.INVISIBLE);
        }
        // Indices 0, 1 and 2 are year, month and day of the week adapter's selection on its
        // current page.
        int[] dates = mWeekAdapter.getSelectedDateByPosition(mWeekViewPager.getCurrentItem());
        // A year before CalendarAdapterHelper.STARTYEAR leaves the month pager untouched.
        if (dates[0] >= CalendarAdapterHelper.STARTYEAR) {
            int monthPosition = mMonthHelper.getMonthPosition(dates[0], dates[1]);
            mMonthAdapter.setSelectView(dates[0], dates[1], dates[2]);
            mMonthViewPager.setCurrentItem(monthPosition, false);
            calTargetDragY = mMonthAdapter.mSelectedRow * childHeight;
            // Shifts the grid up so the selected row sits where the week strip was. Row 2 at
            // height 120 gives -240.
            mMonthViewPager.setTranslationY(-calTargetDragY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.RequestUpdateScheduleEvent event) {
        // Only a Success state reloads the data; every other state is ignored.
        switch (event.getState()) {
            case Success:
                getData();
                break;
            default:
                break;
        }
    }

}
