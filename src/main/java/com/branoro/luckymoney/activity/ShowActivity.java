/*
 * Shows the detail screen of one red envelope, identified by the "rid" intent extra: a header with
 * the sender, greeting, the current user's share and a status line, and below it a paged list of
 * who received a share. handleData fetches one page of details through the rest client on an io
 * thread and preloads receiver profiles; its result is stored in curLmData and drawn by refreshUi
 * on the main thread. Pulling up at the list end asks for the next page, with isLoading and isEnd
 * stopping overlapping or useless requests. Two child screens report back through
 * onActivityResult: a contact picker, which leads to a resend request, and a message editor, whose
 * text is saved and then written into the tapped list row.
 */
package com.branoro.luckymoney.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.adapter.ShowListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSendAgainInfo;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SaveMessageRequest;
import com.branoro.luckymoney.rest.request.SendRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Activity for one envelope's details; its views are bound with ButterKnife, so onCreate must
 * inflate the layout before binding.
 */
@SuppressLint("SimpleDateFormat")
public class ShowActivity extends BaseActivity {
    public static final String TAG = ShowActivity.class.getSimpleName();
    /**
     * Request code for SendMessageActivity; the contact picker started from the footer button uses
     * the literal 100 instead.
     */
    public static final int REQUEST_MESSAGE = 200;

    /**
     * Envelope id from the "rid" intent extra, 0 when absent; it is sent with every request this
     * screen makes.
     */
    int rid;
    /**
     * Optional sender name from the intent; when empty, refreshUi loads the name from the sender's
     * profile instead.
     */
    private String fName;

    @BindString(R.string.lm_luckymoney_detail)
    String lm_luckymoney_detail;

    @BindString(R.string.lm_already_got)
    String lm_already_got;

    @BindString(R.string.lm_whose_luckymoney)
    String lm_whose_luckymoney;
    @BindString(R.string.lm_whose_directional_luckymoney)
    String lm_whose_directional_luckymoney;
    @BindString(R.string.lm_luckymoney)
    String lm_luckymoney;
    @BindString(R.string.lm_show_direct_members)
    String lm_show_direct_members;

    @BindView(R.id.title_layout)
    RelativeLayout title_layout;
    @BindView(R.id.show_layout)
    View show_layout;
    @BindView(R.id.pull_refresh_list)
    PullToRefreshListView pullToRefreshListView;

    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.lm_show_footerbt)
    TextView lm_show_footerbt;
    @BindView(R.id.title_tv)
    TextView title_tv;
    /**
     * The header views below belong to the list header inflated in afterViews, not to the activity
     * layout, so ButterKnife cannot bind them and they are looked up by hand.
     */
    TextView lm_show_dir_names;
    ImageView lm_show_who;
    TextView lm_show_name;
    TextView lm_show_greeting;
    TextView lm_show_mySplitAmount;
    TextView lm_show_status;
    ImageView lm_show_type;
    TextView lm_show_sorry;
    TextView lm_show_tochange;

    LayoutInflater inflate;
    ListView listView;
    ShowListAdapter adapter;

    LMBean lmBean;
    /**
     * Last successful detail response; refreshUi, handleChat and the footer click handler all read
     * it, and a failed or unsuccessful response leaves the previous value in place.
     */
    LMData curLmData;
    boolean isLoading;
    boolean isEnd;
    /**
     * isEnd is the inverse of loadMore after every successful page; pageIndex is the 1-based page
     * to request next, and pageSize fixes each page at 10 rows.
     */
    boolean loadMore;
    int pageIndex = 1;
    int pageSize = 10;

    /**
     * List position of the row whose message is being edited, set by showSendMessage and read
     * later by refreshMessage when the save succeeds.
     */
    int messagePostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // Set before super.onCreate so that the flag is already in place while the base class's
      // onCreate runs.
      noActionBar=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_show);
        ButterKnife.bind(this);
        // Any exception during setup is only printed, which leaves the screen open with whatever
        // setup had finished.
        try {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);
            inflate = LayoutInflater.from(this);
            rid = getIntent().getIntExtra("rid", 0);
            fName = getIntent().getStringExtra("fName");
            lmBean = LMBean.getInstance(this);
            afterViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the header, the pull-to-refresh list and the scroll handling, then starts the first
     * load; it relies on the inflater field set in onCreate.
     */
    public void afterViews() {
        title_tv.setText(lm_luckymoney_detail);
        empty_layout.setVisibility(View.GONE);
        // Inflated without a parent and then added as the ListView's header, so it scrolls with
        // the detail rows and takes list position 0.
        final View headerView = inflate.inflate(R.layout.view_lm_show_header, null);
        lm_show_dir_names = headerView.findViewById(R.id.lm_show_dir_names);
        lm_show_who = headerView.findViewById(R.id.lm_show_who);
        lm_show_name = headerView.findViewById(R.id.lm_show_name);
        lm_show_greeting = headerView.findViewById(R.id.lm_show_greeting);
        lm_show_mySplitAmount = headerView.findViewById(R.id.lm_show_mySplitAmount);
        lm_show_status = headerView.findViewById(R.id.lm_show_status);
        lm_show_type = headerView.findViewById(R.id.lm_show_type);
        lm_show_sorry = headerView.findViewById(R.id.lm_show_sorry);
        lm_show_tochange = headerView.findViewById(R.id.lm_show_tochange);
        lm_show_tochange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "to change" link in the header opens the wallet; it is only visible when the
                // user received a share.
                LMBean.getInstance(context).openWallet();
            }
        });
        listView = pullToRefreshListView.getRefreshableView();
        listView.addHeaderView(headerView);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        adapter = new ShowListAdapter(this);
        // Only pulling up from the list end triggers a refresh, which is why onPullDownToRefresh
        // is empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If the last page was already loaded or a request is still running, the pull is
                // only closed again; otherwise the next page is fetched without clearing the list.
                if (isEnd || isLoading)
                    pullToRefreshListView.onRefreshComplete();
                else
                    handleData(false);
            }
        });
        // h is the scroll distance over which the title bar fades in, and itemH is the assumed
        // height of every list row used to estimate the scroll offset.
        final int h = ScreenUtil.dip2px(context, 50);
        final int itemH = ScreenUtil.dip2px(context, 60);
        final AbsListView.OnScrollListener alphaListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Alpha grows linearly with scroll: with h at 100 px, y = 40 gives (40 / 100) *
                // 255 = 102, and from y = 100 onward it stays fully opaque at 255.
                int y = getScrollY(itemH);
                int alpha;
                if (y <= 0) {
                    alpha = 0;
                } else if (y > 0 && y < h) {
                    alpha = (int) (((float) y / h) * 255);
                } else {
                    alpha = 255;
                }
                title_layout.setBackgroundColor(Color.argb(alpha, 238, 95, 80));
            }
        };
        // The list keeps a single scroll listener, so this one both pauses image loading while
        // flinging and passes every onScroll call on to the alpha listener.
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 快速滑动时暂停图片加载
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        application.glidePause();
                        break;
                    default:
                        application.glideResume();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                alphaListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // First load: resets paging to page 1 and clears the adapter before requesting.
        handleData(true);
    }


    /**
     * Estimates the list's total scroll offset as the hidden part of the first visible child plus
     * all rows above it at a fixed itemHeight; for example, first visible position 2, child top at
     * -30 and itemHeight 120 give 30 + 2 * 120 = 270. With no child laid out it returns 0.
     */
    public int getScrollY(int itemHeight) {
        int top;
        int y = 0;
        ListView listView = pullToRefreshListView.getRefreshableView();
        View c = listView.getChildAt(0);
        if (c != null) {
            top = -c.getTop();
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            y = top + firstVisiblePosition * itemHeight;
        }
        return y;
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; request 100 comes back from the contact picker,
        // REQUEST_MESSAGE from the message editor.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Both ids default to empty strings when the picker leaves them out; the "jids"
                // array is joined into one comma-separated string.
                String jid = "";
                if (data.hasExtra("jid")) {
                    jid = data.getStringExtra("jid");
                }
                String jids = "";
                if (data.hasExtra("jids")) {
                    jids = StringUtil.listToString(data.getStringArrayExtra("jids"), ',');
                }
                handleAgain(jid, jids);
            } else if (requestCode == REQUEST_MESSAGE) {
                if (data.hasExtra("message")) {
                    handleSendMessage(data.getStringExtra("message"));
                }
            }
        }
    }

    /**
     * Saves a message for this envelope under the current user's uid: the request map is built on
     * an io thread, the save call runs on io, and its result is handled on the main thread. On
     * success the text is put into the row remembered in messagePostion; an unsuccessful reply
     * shows a toast, and a network error is only logged.
     */
    void handleSendMessage(final String msg) {
        final SaveMessageRequest sendMesReq = new SaveMessageRequest();
        sendMesReq.setRid(String.valueOf(rid));
        sendMesReq.setJid(application.getMcUser().getUid());
        sendMesReq.setMsg(msg);
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(sendMesReq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> stringStringMap) throws Exception {
                lmBean.getRestClient().saveMessage(stringStringMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<LMBase>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull LMBase result) {
                                if (result != null && result.isSuccess()) {
                                    refreshMessage(msg);
                                } else {
                                    Toast.makeText(ShowActivity.this, getString(R.string.lm_message_fail), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                Log.e("MLog", e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

    }

    /**
     * Writes the saved text into the adapter row at messagePostion and redraws the list; nothing
     * happens when that position has no item.
     */
    void refreshMessage(String message) {
        RedEnvelopeDtlsList packet = adapter.getItem(messagePostion);
        if (packet != null) {
            packet.setMessage(message);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server to send this envelope again to the chosen receiver; received_ids is set only
     * when the picker returned more than one id. A successful reply passes the new send record id
     * on to handleChat, and an error is only logged.
     */
    void handleAgain(final String jid, String jids) {
        final SendRedEnvelopeRequest request = new SendRedEnvelopeRequest();
        request.setRid(rid + "");
        request.setReceived_id(jid);
        if (!TextUtils.isEmpty(jids)) {
            request.setReceived_ids(jids);
        }
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> stringStringMap) throws Exception {
                lmBean.getRestClient().sendRedEnvelope(stringStringMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LMSendAgainInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ;
                    }

                    @Override
                    public void onNext(LMSendAgainInfo value) {
                        if (value != null && value.isSuccess()) {
                            handleChat(jid, value.getData().getSendRecordId());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MLog", e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }

    /**
     * Builds a map from curLmData's jid, rid, type and message plus the new sendRecordId; when
     * curLmData is null, nothing is built.
     */
    void handleChat(String jid, int sendRecordId) {
        if (curLmData != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("actionType", "2");   // 2、再次发送
            data.put("jid", String.valueOf(curLmData.getJid()));
            data.put("rid", String.valueOf(curLmData.getRid()));
            data.put("type", String.valueOf(curLmData.getType()));
            data.put("message", curLmData.getMessage());
            data.put("sendRecordId", String.valueOf(sendRecordId));
        }
    }

    void handleData(final boolean isReload) {
        // Set before any request and cleared in refreshUi or on a request error. Together with isEnd it keeps
        // onPullUpToRefresh from starting a second page request while one is in flight.
        isLoading = true;
        // A reload starts again at page 1 and empties the adapter, so that rows from earlier pages
        // are not kept alongside the new first page.
        if (isReload) {
            pageIndex = 1;
            adapter.clearData();
            showLoading();
        }
        final GetRedEnvelopeRequest request = new GetRedEnvelopeRequest();
        request.setRid(rid + "");
        request.setDtlPageIndex(String.valueOf(pageIndex));
        request.setDtlPageSize(String.valueOf(pageSize));
        request.setJid(application.getMcUser().getUid());
        // The request map is built on an io thread, and concatMap then turns it into the detail
        // request, so the two steps run in order for this single map.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<Map<String, String>, ObservableSource<LMRedEnvelopeInfo>>() {
                    @Override
                    public ObservableSource<LMRedEnvelopeInfo> apply(Map<String, String> stringStringMap) throws Exception {
                        return lmBean.getRestClient().getRedEnvelope(stringStringMap);
                    }
                })
                .doOnNext(new Consumer<LMRedEnvelopeInfo>() {
                    @Override
                    public void accept(@NonNull LMRedEnvelopeInfo result) throws Exception {
                        // Runs before the switch to the main thread: the comma-separated sendee
                        // uids are preloaded, and blockingSubscribe holds the result back until
                        // that preload ends, so refreshUi can look up their nicknames. Preload
                        // errors are swallowed, and the result still reaches the UI.
                        if (result != null && result.isSuccess()) {
                            if (!TextUtils.isEmpty(result.getData().getSendee())) {
                                String[] uids = result.getData().getSendee().split(",");
                                if (uids != null && uids.length > 0) {
                                    Observable preLoad = application.preLoadUsers(uids);
                                    if (preLoad != null) {
                                        preLoad.compose(ShowActivity.this.<Object>bindToLifecycle()).blockingSubscribe(new Observer<Object>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(@NonNull Object o) {

                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                })
                .compose(this.<LMRedEnvelopeInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LMRedEnvelopeInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ;
                    }

                    @Override
                    public void onNext(LMRedEnvelopeInfo result) {
                        hideLoading();
                        // On success, pageIndex moves forward only when the server reports a next
                        // page, so the next pull-up asks for that page; isEnd becomes true on the
                        // last page. refreshUi runs in every case and clears isLoading, even when
                        // curLmData was not replaced.
                        if (result != null && result.isSuccess()) {
                            curLmData = result.getData();
                            loadMore = curLmData.getRedEnvelopeDtls().isHasNextPage();
                            if (loadMore)
                                pageIndex++;
                            isEnd = !loadMore;
                        }
                        refreshUi();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner and the pull indicator are closed and isLoading
                        // is cleared, so a later pull-up can try the same pageIndex again.
                        hideLoading();
                        isLoading = false;
                        pullToRefreshListView.onRefreshComplete();
                        Log.e("MLog", e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        ;
                    }
                });
    }

    /**
     * Draws the header, the status line, the footer button and any new detail rows from curLmData;
     * with no data yet it only clears isLoading and leaves the views as they are.
     */
    void refreshUi() {
        isLoading = false;
        application.getMcUser();
        if (curLmData != null) {
            application.loadHeadImage(lm_show_who, curLmData.getJid(), "");
            String messageStr = curLmData.getMessage();
            if (!TextUtils.isEmpty(messageStr)) {
                lm_show_greeting.setText(curLmData.getMessage());
                lm_show_greeting.setVisibility(View.VISIBLE);
            } else
                lm_show_greeting.setVisibility(View.GONE);
            // A positive share for the current user shows the amount and the wallet link and hides
            // the sorry text; otherwise the amount and the link are hidden and the sorry text
            // keeps whatever visibility it had.
            if (curLmData.getMySplitAmount() > 0) {
                lm_show_mySplitAmount.setVisibility(View.VISIBLE);
                lm_show_tochange.setVisibility(View.VISIBLE);
                lm_show_sorry.setVisibility(View.GONE);
                lm_show_mySplitAmount.setText(StringUtil.formatDecimal(curLmData.getMySplitAmount()));
            } else {
                lm_show_mySplitAmount.setVisibility(View.GONE);
                lm_show_tochange.setVisibility(View.GONE);
            }
            // 指定人姓名
            if (LMType.Direct == LMType.getLmType(curLmData.getType())) {
                lm_show_dir_names.setVisibility(View.VISIBLE);
                // Each uid is replaced by its nickname when one is known, and the trailing comma
                // is then cut off; for example "u1,u2", with only u1 known as "Ann", becomes
                // "Ann,u2".
                String[] names = curLmData.getSendee().split(",");
                StringBuilder namesBuilder = new StringBuilder();
                for (String uid : names) {
                    if (application.getNickName(uid) != null) uid = application.getNickName(uid);
                    namesBuilder.append(uid);
                    namesBuilder.append(",");
                }
                String directMem = namesBuilder.substring(0, namesBuilder.length() - 1);
                if (!TextUtils.isEmpty(directMem))
                    lm_show_dir_names.setText(String.format(lm_show_direct_members, directMem));

            } else
                lm_show_dir_names.setVisibility(View.GONE);
            // The sender line is filled the same way for all three types; only the Lucky type
            // shows the type badge.
            final LMType type = LMType.getLmType(curLmData.getType());
            switch (type) {
                case Lucky:
                    // 传递进来的fName正常即可使用，未传递的时候为空
                    if (TextUtils.isEmpty(fName))
                        application.loadProfile(lm_show_name, getString(R.string.lm_whose_luckymoney), curLmData.getJid(), null);
                    else
                        lm_show_name.setText(getString(R.string.lm_whose_luckymoney, fName));
                    lm_show_type.setVisibility(View.VISIBLE);
                    break;
                case Common:
                    if (TextUtils.isEmpty(fName))
                        application.loadProfile(lm_show_name, getString(R.string.lm_whose_luckymoney), curLmData.getJid(), null);
                    else
                        lm_show_name.setText(getString(R.string.lm_whose_luckymoney, fName));
                    lm_show_type.setVisibility(View.GONE);
                    break;
                case Direct:
                    if (TextUtils.isEmpty(fName))
                        application.loadProfile(lm_show_name,
                                getString(R.string.lm_whose_directional_luckymoney),
                                curLmData.getJid(), null);
                    else
                        lm_show_name
                                .setText(getString(R.string.lm_whose_directional_luckymoney,
                                        fName));
                    lm_show_type.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // There are four status texts, chosen by whether every share is taken and whether the
            // sender is the current user; the sender's own view also shows amounts.
            if (curLmData.isSplitOver()) {
                if (!TextUtils.isEmpty(curLmData.getJid())
                        && TextUtils.equals(curLmData.getJid(), application.getMcUser().getUid())) {
                    lm_show_status.setText(String.format(getString(R.string.lm_splitover_sec_of_me),
                            curLmData.getQuantity(),
                            StringUtil.formatDecimal(curLmData.getTotalAmount()),
                            StringUtil.formatDuring(curLmData.getDuration())));
                } else {
                    lm_show_status
                            .setText(String.format(getString(R.string.lm_splitover_sec_of_other), curLmData.getQuantity(), StringUtil.formatDuring(curLmData.getDuration())));
                }

            } else {
                if (!TextUtils.isEmpty(curLmData.getJid())
                        && TextUtils.equals(curLmData.getJid(), application.getMcUser().getUid())) {
                    lm_show_status.setText(String.format(getString(R.string.lm_already_got_of_me),
                            curLmData.getReceivedCount(), curLmData.getQuantity(),
                            StringUtil.formatDecimal(curLmData.getSplitAmount()),
                            StringUtil.formatDecimal(curLmData.getTotalAmount())));
                } else {
                    lm_show_status.setText(String.format(getString(R.string.lm_already_got_of_other),
                            curLmData.getQuantity(), curLmData.getReceivedCount()));
                }
            }
            // expired is now minus the expiry time, in milliseconds, so a value of 0 or less means
            // the envelope has not yet expired; if the time cannot be parsed it stays 0.
            long expired = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(curLmData.getExpiredTime());
                expired = Calendar.getInstance().getTime().getTime() - date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The resend button appears only when the jid is empty, shares are still left, the
            // type is 1 or 2, and expired is 0 or less; in every other case it is hidden.
            if (curLmData.getJid().equals("") && curLmData.isSplitOver() == false
                    && (curLmData.getType() == 1 || curLmData.getType() == 2)
                    && expired <= 0) {
                lm_show_footerbt.setVisibility(View.VISIBLE);
                lm_show_footerbt.setText(getString(R.string.lm_send_again));
                lm_show_footerbt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the contact picker with the envelope's quantity and type; its
                        // reply returns through onActivityResult with request code 100.
                        Intent intent = new Intent(ShowActivity.this, ChooseContactGroupActivity.class);
                        intent.putExtra("quantity", curLmData.getQuantity());
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 100);
                    }
                });
            } else {
                lm_show_footerbt.setVisibility(View.GONE);
            }

            // 追加尚未显示的领取明细
            for (RedEnvelopeDtlsList info : curLmData.getRedEnvelopeDtls().getList()) {
                // contains compares rows with equals, so a row that is already shown is skipped
                // when a page is loaded again, and new rows are appended after the existing ones.
                if (!adapter.getDatas().contains(info))
                    adapter.addData(info);
            }
            adapter.setType(type);
            adapter.notifyDataSetChanged();
            // Closes the pull-to-refresh indicator once the new rows are in the adapter.
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Called for a tapped detail row: it remembers the row's position for refreshMessage and opens
     * the message editor with no transition animation.
     */
    public void showSendMessage(View v, int messagePostion) {
        this.messagePostion = messagePostion;
        Intent intent = new Intent(ShowActivity.this, SendMessageActivity.class);
        startActivityForResult(intent, REQUEST_MESSAGE);
        overridePendingTransition(0, 0);

    }
}
