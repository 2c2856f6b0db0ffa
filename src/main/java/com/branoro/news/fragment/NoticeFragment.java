/*
 * Shows a paged, pull-to-refresh list of notices fetched through the REST client, with notice_fdId
 * identifying the notice source. Pulling down resets pageNo to 1 and replaces the rows; pulling up
 * increments it and appends. A failed request rolls the increment back. Tapping a notice opens
 * DetailActivity with its id and flag "1".
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.news.R;
import com.branoro.news.activity.DetailActivity;
import com.branoro.news.adapter.NoticeAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.NoticeResult;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NoticeFragment extends BaseFragment {

    @BindView(R.id.lv_notice)
    PullToRefreshListView lv_notice;

    @BindView(R.id.empty_layout)
    View empty_layout;

    @BindView(R.id.empty_tv)
    TextView empty_tv;

    @BindString(R.string.no_notice)
    String no_notice;

    /**
     * Sent with every request to select which notices the service returns.
     */
    @BindString(R.string.notice_fdid)
    String notice_fdId;

    NoticeAdapter adapter;
    CommonApplication application;
    NewsBean newsBean;

    /**
     * rowSize is the page size sent with each request. pageNo is the 1-based page and is changed
     * before each request is made.
     */
    int rowSize = 10;
    int pageNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_notice, container, false);
        ButterKnife.bind(this, view);

        newsBean = NewsBean.getInstance(mContext);
        adapter = new NoticeAdapter(mContext);
        application = (CommonApplication) mContext.getApplicationContext();

        // BOTH lets the list refresh from the top and load more from the bottom.
        lv_notice.setMode(PullToRefreshBase.Mode.BOTH);
        lv_notice.setAdapter(adapter);
        lv_notice.setPullToRefreshOverScrollEnabled(false);
        lv_notice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The increment happens before the request. The error handler steps it back so the
                // next pull-up asks for the same page again.
                pageNo++;
                getData(true);
            }
        });

        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the notice id and the flag are passed; unlike the in-news list, no image or
                // language extras are sent.
                NoticeResult result = (NoticeResult) parent.getItemAtPosition(position);

                if (result != null) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fdID", result.fdId);
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                }
            }
        });

        getData(false);

        return view;
    }

    void getData(final boolean loadmore) {
        // The request runs on the IO scheduler, is disposed on fragment destroy so no callback
        // touches destroyed views, and delivers its result on the main thread.
        newsBean.getRestClient()
                .getNoticeResult("mip.news.noticelist", "sysPortalInterfaceDataService", notice_fdId, pageNo, rowSize)
                .subscribeOn(Schedulers.io())
                .compose(this.<List<NoticeResult>>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoticeResult>>() {
                    @Override
                    public void accept(List<NoticeResult> newsResults) throws Exception {
                        // Only a null list is skipped. A non-null list, even an empty one, goes to
                        // setData on refresh or addData on load-more.
                        if (newsResults != null) {
                            if (loadmore) {
                                adapter.addData(newsResults);
                            } else {
                                adapter.setData(newsResults);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        lv_notice.onRefreshComplete();

                        // The empty view follows the adapter's count after every successful
                        // response. The error path leaves it unchanged.
                        if (adapter.getCount() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are logged, the spinner stops, and the list keeps its current rows.
                        throwable.printStackTrace();
                        // Undoes the pull-up increment so pageNo still names the last page that
                        // loaded.
                        if (loadmore) {
                            pageNo--;
                        }
                        lv_notice.onRefreshComplete();
                    }
                });
    }

}
