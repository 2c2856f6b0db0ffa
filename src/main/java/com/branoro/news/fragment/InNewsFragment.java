/*
 * Shows a paged, pull-to-refresh list of in-news entries loaded from a REST endpoint. pageNo is
 * the shared paging state. Pulling down resets it to 1 and replaces the adapter's rows; pulling up
 * increments it and appends. The error handler undoes the increment. Tapping a row opens
 * DetailActivity with the entry's ids, and image loading through the application pauses while the
 * list scrolls.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.branoro.news.adapter.InNewsAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.util.LanguageUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class InNewsFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView; these views are null before that call.
     */
    @BindView(R.id.lv_innews)
    PullToRefreshListView lv_innews;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.empty_tv)
    TextView empty_tv;

    @BindString(R.string.no_data)
    String no_data;
    @BindString(R.string.innews_fdid)
    String innews_fdId;

    InNewsAdapter adapter;
    CommonApplication application;
    NewsBean newsBean;

    int rowSize = 10;
    /**
     * A 1-based page number for the next request. It is changed before each request, so the
     * callbacks read the value that request used.
     */
    int pageNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_innews, container, false);
        ButterKnife.bind(this, view);

        newsBean = NewsBean.getInstance(mContext);
        application = (CommonApplication) mContext.getApplicationContext();
        empty_tv.setText(no_data);

        // BOTH enables pull-down refresh and pull-up load-more on the same list.
        lv_innews.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new InNewsAdapter(mContext);
        lv_innews.setAdapter(adapter);
        lv_innews.setPullToRefreshOverScrollEnabled(false);

        lv_innews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 with loadmore false makes the response replace the current rows
                // instead of adding to them.
                pageNo = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                getData(true);
            }
        });

        lv_innews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asking the parent for the item takes the list's header rows into account, so the
                // position need not be adjusted before the cast.
                NewsListResult.NewsData.NewsEntity NewsList = (NewsListResult.NewsData.NewsEntity) parent.getItemAtPosition(position);

                if (NewsList != null) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fdID", NewsList.getFdRelId());
                    intent.putExtra("imgurl", NewsList.getFdCoverPath());
                    // The notice list passes "1" for the same extra; this list passes "0".
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId", NewsList.getFdRelNews());
                    intent.putExtra("langType", NewsList.getFdLangType());
                    startActivity(intent);
                }
            }
        });

        lv_innews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Images load only while the list is idle. Any scrolling state pauses them, and
                // returning to idle resumes them.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //当停止滚动时恢复加载图片
                        application.glideResume();
                        break;
                    default:
                        //当滚动时暂停加载图片
                        application.glidePause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // First load when the view is created; it behaves like a pull-down refresh of page 1.
        getData(false);

        return view;
    }

    void getData(final boolean loadmore) {
        // The page number is sent as a string, and the page size is the literal "10". The request
        // runs on the IO scheduler, is disposed when the fragment is destroyed, and delivers its
        // result on the main thread, because both callbacks touch views.
        NewsBean.getInstance(mContext).getRestClient()
                .getNewsList(getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal", "midea_china_2017-09-29", LanguageUtil.getLangType(), "N", "IC", String.valueOf(pageNo), "10", null)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsListResult>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    // Runs on success and on error, so the loading indicator is hidden either way.
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsListResult>() {
                    @Override
                    public void accept(NewsListResult result) throws Exception {
                        // Only a successful, non-empty list changes the adapter. An empty or
                        // failed page leaves the current rows as they are.
                        if (result != null && result.isSuccess()) {
                            if (result.getData() != null && result.getData().getList() != null && result.getData().getList().size() > 0) {
                                if (loadmore) {
                                    adapter.addData(result.getData().getList());
                                } else {
                                    adapter.setData(result.getData().getList());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Always stops the pull header or footer, whether or not rows changed.
                        lv_innews.onRefreshComplete();

                        // The empty view follows the adapter's row count after each response.
                        if (adapter.getDatas() == null || adapter.getDatas().size() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // This handler has to exist, since without one RxJava sends the error to its
                    // global handler. An error stops the spinner and steps pageNo back after load-more.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (loadmore) {
                            pageNo--;
                        }
                        lv_innews.onRefreshComplete();

                        if (adapter.getDatas() == null || adapter.getDatas().size() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
