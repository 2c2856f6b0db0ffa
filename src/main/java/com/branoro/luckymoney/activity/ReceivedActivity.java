/*
 * Shows the current user's received records for a chosen year: a header with yearly totals sits
 * above a paged list inside a pull-to-refresh ListView. A year loads in two steps:
 * getRedEnvelopeStatisticalByReceivedId fetches the totals, and its reply starts handleData(true)
 * for page 1. Pulling up from the end calls handleData(false) for the next page. Each request map
 * is built on an io thread by lmBean.createTreeMap, then the REST call runs and its result is
 * applied on the main thread. The pull listener and these callbacks share curYearStr, pageIndex,
 * isEnd and isLoading.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.adapter.ReceivedListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByReceivedIdRequest;
import com.branoro.luckymoney.rest.request.StatisticalByReceivedIdRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReceivedActivity extends BaseActivity {

    private static String TAG = ReceivedActivity.class.getSimpleName();

    @BindView(R2.id.empty_layout)
    View empty_layout;

    /**
     * Header widgets are found by hand in headView, because that view is inflated on its own and
     * is not part of the content view that ButterKnife binds.
     */
    TextView lm_received_year;
    TextView lm_received_name;
    TextView lm_received_money_sum;
    TextView lm_received_luckymoney_number;
    TextView lm_received_bestlucky_number;

    LayoutInflater inflate;
    LMBean lmBean;
    ReceivedListAdapter adapter;
    CommonApplication application;
    @BindString(R2.string.lm_spread_year)
    String lm_spread_year;
    @BindString(R2.string.lm_received_luckymoney)
    String lm_received_luckymoney;

    /**
     * The inner ListView taken from pullToRefreshListView; the header and adapter are attached to
     * it.
     */
    ListView lm_received_list;
    @BindView(R2.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    /**
     * The year now shown. Requests send it, and replies compare their captured year against it to
     * drop stale results.
     */
    String curYearStr;
    /**
     * Exactly two choices, last year then this year, in the order the dialog lists them.
     */
    String[] curYear;

    /**
     * Set when the server reports no next page; while true, pulling up only closes the indicator.
     */
    boolean isEnd;
    /**
     * Prevents a second page request while one is in flight.
     */
    boolean isLoading;
    /**
     * Holds the last successful reply's hasNextPage flag.
     */
    boolean loadMore;

    /**
     * One-based page to request next; it moves forward only when the server says another page
     * exists.
     */
    int pageIndex = 1;
    int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_pulltorefresh_listview);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);
        inflate = LayoutInflater.from(this);
        // The cast requires the application object to be a CommonApplication, otherwise
        // ClassCastException.
        application = (CommonApplication) getApplicationContext();
        lmBean = LMBean.getInstance(this);

        afterViews();
    }

    public void afterViews() {
        getCustomActionBar().setTitle(lm_received_luckymoney);; // 设置默认标题


        // If the device clock's year is Y, the choices are Y-1 and Y, and Y is shown first.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        curYear = new String[]{String.valueOf(year - 1), String.valueOf(year)};
        curYearStr = curYear[1];
        lm_received_list = pullToRefreshListView.getRefreshableView();
        View headView = inflate.inflate(R.layout.view_lm_received_head, null);
        lm_received_year = (TextView) headView.findViewById(R.id.lm_received_year);
        // The first label is the bare year; only after a different year is picked does the label
        // use the lm_spread_year format.
        lm_received_year.setText(curYearStr);
        lm_received_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle(R.string.lm_select_year);
                alertBuilder.setItems(curYear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the year already shown does nothing. Otherwise curYearStr
                        // changes before the reload, so replies still in flight for the old year
                        // fail their requestYear check.
                        if (!curYearStr.equals(curYear[which])) {
                            lm_received_year.setText(String.format(lm_spread_year, curYear[which]));
                            curYearStr = curYear[which];
                            getRedEnvelopeStatisticalByReceivedId(); // 刷新数据
                        }
                    }
                });
                alertBuilder.create().show();
            }
        });

        final UserInfo currentUser = application.getMcUser();
        ImageView imageView = (ImageView) headView.findViewById(R.id.lm_received_who);
        lm_received_name = (TextView) headView.findViewById(R.id.lm_received_name);
        lm_received_money_sum = (TextView) headView.findViewById(R.id.lm_received_money_sum);
        lm_received_luckymoney_number = (TextView) headView.findViewById(R.id.lm_received_luckymoney_number);
        lm_received_bestlucky_number = (TextView) headView.findViewById(R.id.lm_received_bestlucky_number);

        // Loads the avatar for the current user's uid into the header image; the third argument is
        // passed empty.
        application.loadHeadImage(imageView, currentUser.getUid(), "");
        lm_received_name.setText(application.getNickName(currentUser.getUid()) + "共收到");

        // The header is added before setAdapter; on older platform versions, adding a header after
        // the adapter is set throws.
        adapter = new ReceivedListAdapter(this);
        lm_received_list.addHeaderView(headView);
        lm_received_list.setAdapter(adapter);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A negative top margin of 2 dp lifts the list slightly into the area above it.
        params.setMargins(0, -ScreenUtil.dip2px(this, 2), 0, 0);
        pullToRefreshListView.setLayoutParams(params);
        pullToRefreshListView.setBackgroundResource(R.color.white);
        // Only a pull from the bottom triggers onPullUpToRefresh, which is why onPullDownToRefresh
        // is left empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setPadding(0, -2, 0, 0);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                                        @Override
                                                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        }

                                                        @Override
                                                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                            // When every page is loaded or a load is running,
                                                            // the indicator is just closed so its spinner does
                                                            // not stay visible.
                                                            if (!isEnd && !isLoading) {
                                                                handleData(false);
                                                            } else {
                                                                pullToRefreshListView.onRefreshComplete();
                                                            }
                                                        }
                                                    }
        );
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header present, getItemAtPosition accounts for the offset and yields null
                // for the header row, so tapping it opens nothing. Items are assumed to be LMData.
                LMData data = (LMData) parent.getItemAtPosition(position);
                if (data != null) {
                    Intent intent = new Intent(ReceivedActivity.this, ShowActivity.class);
                    intent.putExtra("rid", data.getRid());
                    startActivity(intent);
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 空闲或手指拖动时恢复加载图片，惯性滑动时暂停
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Fling is the only other state, and it falls to default.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        application.glideResume();
                        break;
                    default:
                        application.glidePause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first load for the current year starts with the totals, which then trigger page 1 of
        // the list.
        getRedEnvelopeStatisticalByReceivedId();
    }

    /**
     * Loads one page for curYearStr. With reload true it starts again at page 1 and empties the
     * adapter before the request goes out. isLoading is cleared when the reply or error for the
     * year still shown arrives.
     */
    void handleData(final boolean reload) {
        // Set first, so a pull-up during this request is refused by the listener.
        isLoading = true;
        // Captured so that replies can detect a year change made while they were pending.
        final String requestYear = curYearStr;
        if (reload) {
            pageIndex = 1;
            // Clearing before the request leaves the list empty until page 1 arrives.
            adapter.clearData();
        }
        final GetRedEnvelopeByReceivedIdRequest request = new GetRedEnvelopeByReceivedIdRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        request.setPageIndex(String.valueOf(pageIndex));
        request.setPageSize(String.valueOf(pageSize));
        // Two nested subscriptions: the map is built on an io thread, delivered to the main
        // thread, and only then is the REST call made.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> stringStringMap) throws Exception {
                        lmBean.getRestClient().getRedEnvelopeByReceivedId(stringStringMap)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<LMGetRedEnvelopeByReceivedIdInfo>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(LMGetRedEnvelopeByReceivedIdInfo result) {
                                        // A reply for a year the user has since switched away from
                                        // is ignored, so it cannot append rows to the new year's
                                        // list.
                                        if (!requestYear.equals(curYearStr)) {
                                            return;
                                        }
                                        hideLoading();
                                        if (result != null && result.isSuccess()) {
                                            // Example: pageIndex 1 with hasNextPage true becomes 2
                                            // and isEnd stays false, so the next pull asks for
                                            // page 2. With false, pageIndex stays and isEnd
                                            // becomes true.
                                            loadMore = result.getData().isHasNextPage();
                                            if (loadMore) {
                                                pageIndex++;
                                            }
                                            isEnd = !loadMore;
                                            // refreshList clears isLoading and appends the rows; a
                                            // reload has already emptied the adapter.
                                            refreshList(result.getData().getList());
                                        } else {
                                            // On a failed result, pageIndex and isEnd stay
                                            // unchanged, so pulling again retries the same page.
                                            isLoading = false;
                                            pullToRefreshListView.onRefreshComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Errors for an older year are ignored, just like stale
                                        // replies.
                                        if (!requestYear.equals(curYearStr)) {
                                            return;
                                        }
                                        hideLoading();
                                        Log.e("MLog", e.getMessage());
                                        isLoading = false;
                                        pullToRefreshListView.onRefreshComplete();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                });
    }

    /**
     * Appends instead of replacing, which paging relies on; isLoading is cleared here on success.
     */
    void refreshList(List<LMData> datas) {
        isLoading = false;
        adapter.addData(datas);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    void getRedEnvelopeStatisticalByReceivedId(){
        // The spinner is hidden by the list reply from handleData, or by this call's own error
        // path.
        showLoading();
        final StatisticalByReceivedIdRequest request = new StatisticalByReceivedIdRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> stringStringMap) throws Exception {
                        lmBean.getRestClient().getRedEnvelopeStatisticalByReceivedId(stringStringMap)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<LMGetStatisticalByReceivedIdInfo>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(LMGetStatisticalByReceivedIdInfo result) {
                                        // The list reload starts whatever the totals outcome, so
                                        // rows still load when the statistics call reports
                                        // failure.
                                        handleData(true);
                                        if (result != null && result.isSuccess()) {
                                            refreshView(result.getData());
                                        } else {
                                            // A failed result shows zeros instead of keeping the
                                            // previous year's totals.
                                            refreshView(null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On error neither the header nor the list is reloaded.
                                        Log.e("MLog", e.getMessage());
                                        hideLoading();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                });
    }

    /**
     * Null input resets all three header figures to zero; otherwise they come from obj.
     */
    void refreshView(LMGetStatisticalByReceivedIdInfo.Data obj){
        if (obj != null) {
            lm_received_luckymoney_number.setText(String.valueOf(obj.getQuantity()));
            lm_received_bestlucky_number.setText(String.valueOf(obj.getBestLuckQuantity()));
            // The total amount is formatted by StringUtil.formatDecimal, as is the zero in the
            // fallback branch.
            lm_received_money_sum.setText(StringUtil.formatDecimal(obj.getTotalAmount()));
        } else {
            lm_received_luckymoney_number.setText(String.valueOf(0));
            lm_received_bestlucky_number.setText(String.valueOf(0));
            lm_received_money_sum.setText(StringUtil.formatDecimal(0.0));
        }
        // Also closes the pull indicator, so a refresh in progress does not keep spinning after
        // the header update.
        pullToRefreshListView.onRefreshComplete();
    }
}
