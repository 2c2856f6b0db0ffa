/*
 * Shows a paged, pull-to-refresh list of news entries and opens DetailActivity for a tapped entry.
 * onCreateView binds the views, wires the refresh, click and scroll listeners, then loads page 1.
 * getData fetches the page held in pageNo on an io thread and applies the result on the main
 * thread. Pull-down resets pageNo to 1 and replaces the adapter contents, pull-up advances pageNo
 * and appends, and a failed append steps pageNo back.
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
import com.branoro.news.adapter.OutNewsAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.util.LanguageUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OutNewsFragment extends BaseFragment {
    @BindString(R.string.outnews_fdId)
    String outnews_fdId;
    int rowSize = 10;
    int pageNo = 1;

    OutNewsAdapter adapter;

    NewsBean newsBean;

    CommonApplication application;

    @BindView(R.id.lv_outnews)
    PullToRefreshListView lv_outnews;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.empty_tv)
    TextView empty_tv;
    @BindString(R.string.no_data)
    String no_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with the container but attachToRoot false lets the fragment manager attach the
        // view itself, while layout params still come from the parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_outnews, container, false);
        // Binding must happen before any use of the @BindView and @BindString fields, including
        // empty_tv and no_data just below.
        ButterKnife.bind(this,view);
        newsBean = NewsBean.getInstance(mContext);
        application = (CommonApplication) mContext.getApplicationContext();
        empty_tv.setText(no_data);
        // BOTH enables pull-down and pull-up, which the OnRefreshListener2 below splits into a
        // reload and a next-page load.
        lv_outnews.setMode(PullToRefreshBase.Mode.BOTH);
        adapter =  new OutNewsAdapter(mContext);
        lv_outnews.setAdapter(adapter);
        lv_outnews.setPullToRefreshOverScrollEnabled(false);
        lv_outnews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 before the call makes getData request the first page, whose
                // result replaces the list.
                pageNo = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so getData asks for the next page; the error
                // handler undoes it, e.g. pageNo 3 becomes 4, the call fails, and it returns to 3
                // so the next pull-up asks for page 4 again.
                pageNo ++;
                getData(true);
            }
        });
        lv_outnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent so positions line up with the adapter even
                // with list header rows; header rows yield null and are skipped by the check
                // below.
                NewsListResult.NewsData.NewsEntity data = (NewsListResult.NewsData.NewsEntity) parent.getItemAtPosition(position);
                if(data != null){
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fdID",data.getFdRelId());
                    intent.putExtra("imgurl", data.getFdCoverPath());
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId",  data.getFdRelNews());
                    intent.putExtra("langType",  data.getFdLangType());
                    startActivity(intent);
                }
            }
        });
        lv_outnews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state (touch scrolling or fling) calls glidePause, and returning to
                // idle calls glideResume, so the two calls follow the list's scroll state.
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        //正常状态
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
        // Initial load of page 1, as a replace rather than an append.
        getData(false);
        return view;
    }

    /**
     * Requests one page of news for pageNo with a page size of "10" and the current language from
     * LanguageUtil; loadmore chooses append versus replace on success and whether pageNo is rolled
     * back on failure.
     */
    void getData(final boolean loadmore){
        // Network work runs on Schedulers.io(), the subscription is disposed when the fragment
        // reaches DESTROY so results never reach destroyed views, and results are delivered on the
        // main thread because they touch the adapter and views.
        NewsBean.getInstance(mContext).getRestClient().getNewsList(getString(R.string.new_base_url)+ "mip-cms/rest/content/mxPortal", "midea_china_2017-09-29",
                LanguageUtil.getLangType(), "N", "EN",String.valueOf(pageNo),"10", null)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsListResult>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                    // doOnTerminate runs after both success and error, so the loading indicator is
                    // hidden in either case.
                    hideLoading();
            }
        })
                .subscribe(new Consumer<NewsListResult>() {
                    @Override
                    public void accept(NewsListResult result) throws Exception {
                        // Only a successful, non-empty list changes the adapter; an empty or
                        // failed response leaves the current rows as they are.
                        if(result != null && result.isSuccess() && result.getData() != null && result.getData().getList() != null && result.getData().getList().size() >0) {
                            if(loadmore){
                                adapter.addData(result.getData().getList());
                            }else {
                                adapter.setData(result.getData().getList());
                            }

                            adapter.notifyDataSetChanged();

                        }
                        // Called on every successful response so the pull header or footer stops
                        // spinning.
                        lv_outnews.onRefreshComplete();
                        // The empty view follows what the adapter holds after the update, not the
                        // response, so an empty next page still keeps the existing rows shown.
                        if(adapter.getDatas() == null || adapter.getDatas().size() == 0){
                            empty_layout.setVisibility(View.VISIBLE);
                        }else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a load-more advanced pageNo, so only it is undone; a pull-down
                        // failure leaves pageNo at 1.
                        if(loadmore){
                            pageNo --;
                        }
                        lv_outnews.onRefreshComplete();
                    }
                });
    }
}
