/*
 * Shows the current user's sent red envelopes for a chosen year. A header row holds the avatar,
 * name, total amount and count, and below it a list is paged in by pulling up from the end.
 * getRedEnvelopeStatisticalByJid fetches the year's totals, and any response it receives starts
 * handleData(true) to reload the list from page 1. Each request is turned into a parameter map on
 * an io thread before the REST call, and results are handled on the main thread. pageIndex, isEnd,
 * isLoading and curYearStr are shared by these callbacks to pace paging and to drop list responses
 * for a year no longer shown.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.branoro.luckymoney.adapter.SendedListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByJidInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByJidRequest;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeStatisticalRequest;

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

public class SendedActivity extends BaseActivity {
    private static String TAG = SendedActivity.class.getSimpleName();

    @BindView(com.branoro.luckymoney.R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @BindView(com.branoro.luckymoney.R.id.empty_layout)
    View empty_layout;
    @BindString(R.string.lm_my_send_luckymoney)
    String lm_my_send_luckymoney;
    @BindString(R.string.lm_total_sended)
    String lm_total_sended;
    @BindString(R.string.lm_spread_year)
    String lm_spread_year;

    /**
     * 标注是否还有下页数据
     */
    boolean loadMore;
    /**
     * Set only from a successful page response, as the inverse of hasNextPage; while true, pulling
     * up just closes the indicator without a request.
     */
    boolean isEnd;
    /**
     * 标注数据是否加载中
     */
    boolean isLoading;

    /**
     * One-based page to request next. It is reset to 1 on reload and advanced only when the server
     * reports another page.
     */
    int pageIndex = 1;
    /**
     * Rows per page, sent to the server as a string.
     */
    int pageSize = 10;
    /**
     * The choices in the year dialog: for a current year Y, it holds Y-1 first and then Y.
     */
    String[] curYear;
    /**
     * The year currently shown. List requests capture it so late responses for another year can be
     * ignored.
     */
    String curYearStr;

    /**
     * 列表内容
     */
    ListView lm_sended_list;
    /**
     * 列表头部显示的发红包人名称
     */
    TextView lm_sended_name;
    /**
     * 年度发包 （总金额）
     */
    TextView lm_sended_money_sum;
    /**
     * 发红包次数
     */
    TextView lm_sended_luckymoney_number;
    /**
     * 显示年份；可选择
     */
    TextView lm_sended_year;

    SendedListAdapter adapter;

    CommonApplication application;
    LMBean lmBean;
    LayoutInflater inflate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.luckymoney.R.layout.view_common_pulltorefresh_listview);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);
        inflate = LayoutInflater.from(this);
        // The cast expects the application object to be a CommonApplication; it supplies the user,
        // avatar loading and Glide pause or resume.
        application = (CommonApplication) getApplicationContext();
        lmBean = LMBean.getInstance(this);
        // This runs after ButterKnife.bind, because it uses the bound list view and strings.
        afterViews();
    }

    public void afterViews() {
        getCustomActionBar().setTitle(lm_my_send_luckymoney);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        curYear = new String[]{String.valueOf(year - 1), String.valueOf(year)};
        // The screen starts on the current year, which is the second entry of curYear.
        curYearStr = curYear[1];

        // Inflated without a parent, because it is attached to the list as a header row below.
        View headerView = inflate.inflate(com.branoro.luckymoney.R.layout.view_lm_send_head, null);
        lm_sended_name = (TextView) headerView.findViewById(R.id.lm_sended_name);
        lm_sended_money_sum = (TextView) headerView.findViewById(R.id.lm_sended_money_sum);
        lm_sended_luckymoney_number = (TextView) headerView.findViewById(R.id.lm_sended_luckymoney_number);
        lm_sended_year = (TextView) headerView.findViewById(R.id.lm_sended_year);
        lm_sended_year.setText(curYearStr);
        lm_sended_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any loading indicator so the dialog is not shown on top of it.
                hideLoading();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.lm_select_year);
                builder.setItems(curYear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the year already shown does nothing. Another year updates the
                        // label and curYearStr, then reloads the totals, whose response reloads
                        // the list.
                        if (!curYearStr.equals(curYear[which])) {
                            lm_sended_year.setText(String.format(lm_spread_year, curYear[which]));
                            curYearStr = curYear[which];
                            getRedEnvelopeStatisticalByJid();
                        }
                    }
                });
                builder.create().show();
            }
        });

        // The library wraps a plain ListView, and the header and adapter go on that inner view.
        lm_sended_list = pullToRefreshListView.getRefreshableView();
        adapter = new SendedListAdapter(this);


        // The header is added before setAdapter, which older Android versions require.
        lm_sended_list.addHeaderView(headerView);
        lm_sended_list.setAdapter(adapter);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative top margin of 2dp together with -2px of padding shifts the list slightly
        // upward.
        params.setMargins(0, -ScreenUtil.dip2px(this, 2f), 0, 0);
        pullToRefreshListView.setLayoutParams(params);
        pullToRefreshListView.setPadding(0, -2, 0, 0);
        pullToRefreshListView.setBackgroundResource(R.color.white);
        // Only pulling up from the end triggers a refresh, so the pull-down callback is left
        // empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A page is requested only when more exist and none is in flight. Otherwise the
                // indicator is closed at once so it does not keep spinning.
                if (!isEnd && !isLoading) {
                    handleData(false);
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        pullToRefreshListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The header row has no data item, so its position yields null and the
                        // check skips it.
                        LMData lmData = (LMData) parent.getItemAtPosition(position);
                        if (lmData != null) {
                            Intent intent = new Intent(com.branoro.luckymoney.activity.SendedActivity.this, com.branoro.luckymoney.activity.ShowActivity.class);
                            intent.putExtra("rid", lmData.getRid());
                            startActivity(intent);
                        }
                    }
                });

        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading runs while idle or while the finger drags. It pauses in the
                // remaining state, a fling.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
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

        UserInfo userInfo = application.getMcUser();
        // The avatar and name are filled only for a user with a non-empty uid; otherwise the
        // header keeps its layout defaults.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            ImageView imageView = (ImageView) headerView.findViewById(R.id.lm_sended_who);
            application.loadHeadImage(imageView, userInfo.getUid(), "");
            lm_sended_name.setText(String.format(lm_total_sended, userInfo.getCn()));
        }
        // The first load fetches totals first, and the list follows from that response.
        getRedEnvelopeStatisticalByJid();
    }

    void handleData(final boolean reload) {
        // Cleared in refreshList, or when a request for the year still shown fails.
        isLoading = true;
        // Captures the year this request is for. Both callbacks compare it with curYearStr and
        // return early once the user has switched years.
        final String requestYear = curYearStr;
        if (reload) {
            // On reload, paging restarts and old rows are removed before the request, so new rows
            // are not appended to a previous year's list.
            pageIndex = 1;
            adapter.clearData();
        }
        final GetRedEnvelopeByJidRequest request = new GetRedEnvelopeByJidRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        request.setPageSize(String.valueOf(pageSize));
        request.setPageIndex(String.valueOf(pageIndex));
        // createTreeMap runs on an io thread. Its map then becomes the parameters of the REST
        // call, which subscribes on io again and reports back on the main thread.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        lmBean.getRestClient().getRedEnvelopeByJid(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<LMGetRedEnvelopeByJidInfo>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(LMGetRedEnvelopeByJidInfo info) {
                                        if (!requestYear.equals(curYearStr)) {
                                            return;
                                        }
                                        hideLoading();
                                        // On success, hasNextPage drives both fields. Page 1 with
                                        // more pages moves pageIndex to 2 and leaves isEnd false;
                                        // the last page leaves pageIndex unchanged and sets isEnd
                                        // true. An unsuccessful response leaves paging as it was.
                                        if (info != null && info.isSuccess()) {
                                            //处理成功返回值
                                            loadMore = info.getData().isHasNextPage();
                                            if (loadMore) {
                                                pageIndex++;
                                            }
                                            isEnd = !loadMore;
                                        }
                                        assert info != null;
                                        // The list is passed on, or null when data is absent.
                                        // refreshList also clears isLoading and the pull
                                        // indicator, so this call is needed even when the response
                                        // failed.
                                        refreshList(info.getData() != null ? info.getData().getList() : null);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (!requestYear.equals(curYearStr)) {
                                            return;
                                        }
                                        hideLoading();
                                        Log.e("MLog", e.getMessage());
                                        isLoading = false;
                                        // Closes the pull indicator so a later pull can start a
                                        // new request.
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
     * Appends one page to the adapter and redraws it. A reload shows only fresh rows because
     * handleData cleared the adapter before the request.
     */
    void refreshList(List<LMData> dataList) {
        isLoading = false;
        adapter.addData(dataList);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * Loads the header totals for curYearStr while a loading indicator shows. Any delivered
     * response also reloads the list from page 1. A network error only hides the indicator,
     * leaving both list and header as they were.
     */
    void getRedEnvelopeStatisticalByJid() {
        showLoading();
        final GetRedEnvelopeStatisticalRequest request = new GetRedEnvelopeStatisticalRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        lmBean.getRestClient().getRedEnvelopeStatisticalByJid(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<LMGetStatisticalByReceivedIdInfo>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(LMGetStatisticalByReceivedIdInfo info) {
                                        hideLoading();
                                        // The list reload starts before the header update and runs
                                        // even when the statistics response reports failure.
                                        handleData(true);
                                        if (info != null && info.isSuccess()) {
                                            //处理成功返回值
                                            refreshStatistical(info.getData());
                                        } else {
                                            // An unsuccessful response resets the header to zeros
                                            // instead of leaving the previous year's figures.
                                            refreshStatistical(null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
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
     * Given null, it renders a zero amount through the same decimal formatter and a count of 0.
     */
    void refreshStatistical(LMGetStatisticalByReceivedIdInfo.Data statistical) {
        if (statistical != null) {
            lm_sended_money_sum.setText(StringUtil.formatDecimal(statistical.getTotalAmount()));
            lm_sended_luckymoney_number.setText(String.valueOf(statistical.getQuantity()));
        } else {
            lm_sended_money_sum.setText(StringUtil.formatDecimal(0.0));
            lm_sended_luckymoney_number.setText(String.valueOf(0));
        }
    }
}
