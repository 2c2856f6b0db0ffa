/*
 * Shows a paged, pull-to-refresh list of recommended news with an image banner as a list header
 * that advances on its own. onCreateView wires the list, starts the first list and banner
 * requests, and schedules a Timer that moves the banner forward every three seconds on the UI
 * thread. getRecommendResult pages through the list as pull-down and pull-up drive pageNo, while
 * getPagesResult fetches banner entries and refreshPageResult rebuilds the header from them.
 * onDestroy releases the banner and cancels the timer.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.branoro.news.adapter.RecommendAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.AdListResult;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.util.LanguageUtil;
import com.branoro.news.widget.MyViewPager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment {
    int rowSize = 4;
    int pageNo = 1;

    @BindView(R.id.lv_recommend)
    PullToRefreshListView lv_recommend;

    RecommendAdapter adapter;
    CommonApplication application;

    /**
     * Created in refreshPageResult rather than bound, and replaced with a new instance on each
     * banner refresh; null until the first banner data arrives.
     */
    MyViewPager mvp;
    @BindString(R.string.pages_fdId)
    String pages_fdId;

    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.empty_tv)
    TextView empty_tv;

    /**
     * Timer thread and task that drive the banner's auto-advance; both are cancelled and cleared
     * in onDestroy.
     */
    Timer timer;
    TimerTask timerTask;

    @BindString(R.string.base_url)
    String base_url;

    /**
     * Parallel lists filled by refreshPageResult: entry i of each comes from banner entity i,
     * which keeps click positions aligned with the entities.
     */
    List<String> imgUrls;
    List<String> imgDescs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_recommend, container, false);
        ButterKnife.bind(this,view);

        // Created before any request starts, because refreshPageResult clears and fills them.
        imgUrls = new ArrayList<>();
        imgDescs = new ArrayList<>();
        application = (CommonApplication) mContext.getApplicationContext();

        adapter = new RecommendAdapter(mContext);
        lv_recommend.setAdapter(adapter);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        lv_recommend.setMode(PullToRefreshBase.Mode.BOTH);
        lv_recommend.setPullToRefreshOverScrollEnabled(false);
        lv_recommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 as a replace and also refetches the banner; pull-up
                // only pages the list.
                pageNo = 1;
                getRecommendResult(false);
                getPagesResult();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; the error handler steps it back, so a failed fetch
                // of page 4 leaves pageNo at 3 and the next pull-up retries page 4.
                pageNo++;
                getRecommendResult(true);
            }
        });
        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through the parent so header rows, including the banner, are accounted for;
                // those rows give null and fall through the check.
                NewsListResult.NewsData.NewsEntity data = (NewsListResult.NewsData.NewsEntity) parent.getItemAtPosition(position);
                if (data != null) {
                     Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("fdID", data.getFdRelId());
                    intent.putExtra("imgurl", data.getFdCoverPath());
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId",  data.getFdRelNews());
                    intent.putExtra("langType",  data.getFdLangType());
                    startActivity(intent);
                }
            }
        });
        lv_recommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Non-idle states call glidePause and the idle state calls glideResume, so the two
                // calls track the scroll state.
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
        getRecommendResult(false);
        getPagesResult();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it checks that the activity is
                // still alive and posts the page change to the UI thread, where view changes must
                // happen.
                if(mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the advance until a banner exists and reports more than one
                            // child; e.g. with mvp still null before the first banner response, a
                            // tick does nothing.
                            if (mvp != null && mvp.getVp() != null && mvp.getChildCount() > 1) {
                                // Moves the banner one page forward from its current item on each
                                // tick.
                                mvp.getVp().setCurrentItem(mvp.getVp().getCurrentItem() + 1);
                            }
                        }
                    });
                }
            }
        };
        // First tick after 3000 ms, then every 3000 ms until cancelled in onDestroy.
        timer.schedule(timerTask, 3000, 3000);
        return view;
    }
    /**
     * Fetches page pageNo of recommended news with page size "10" and the current language;
     * loadmore picks append versus replace on success and whether pageNo is rolled back on
     * failure. The loading indicator shown here is hidden by doOnTerminate after either outcome.
     */
    private void getRecommendResult(final boolean loadmore){
        showLoading();
        // The request runs on Schedulers.io(), is disposed at the fragment's DESTROY event, and
        // its result is handled on the main thread because it updates the adapter and views.
        NewsBean.getInstance(mContext).getRestClient().getNewsList(getString(R.string.new_base_url)+ "mip-cms/rest/content/mxPortal", "midea_china_2017-09-29",
                LanguageUtil.getLangType(), "Y", null,String.valueOf(pageNo),"10", null)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsListResult>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                }).subscribe(new Consumer<NewsListResult>() {
                    @Override
                    public void accept(NewsListResult result) throws Exception {
                        // Only a successful non-empty list changes the adapter, so an empty next
                        // page leaves the existing rows in place.
                        if (result != null && result.isSuccess() &&
                                result.getData() != null && result.getData().getList() != null &&
                                result.getData().getList().size() > 0) {
                                if(loadmore){
                                    adapter.addData(result.getData().getList());
                                }else {
                                    adapter.setData(result.getData().getList());
                                }
                            adapter.notifyDataSetChanged();
                        }
                        // Stops the refresh spinner on every successful response.
                        lv_recommend.onRefreshComplete();
                        if(adapter.getDatas() == null || adapter.getDatas().size() == 0){
                            empty_layout.setVisibility(View.VISIBLE);
                        }else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (loadmore) {
                            pageNo--;
                        }
                        lv_recommend.onRefreshComplete();
                        // The error path also settles the empty view from what the adapter already
                        // holds, so a failed first load shows the empty layout while a failed
                        // later load keeps the rows.
                        if(adapter.getDatas() == null || adapter.getDatas().size() == 0){
                            empty_layout.setVisibility(View.VISIBLE);
                        }else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }
                });
    }
    /**
     * Fetches the first page of banner entries (page "1", size "10"); a successful non-empty
     * result rebuilds the banner, while failures are only logged and keep the current banner.
     */
    private void getPagesResult(){
        NewsBean.getInstance(mContext).getRestClient().getAdList(getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal", "midea_china_2017-09-29",
                LanguageUtil.getLangType(), "N", "AD", "1", "10", null)
                .subscribeOn(Schedulers.io())
                .compose(this.<AdListResult>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdListResult>() {
                    @Override
                    public void accept(AdListResult result) throws Exception {
                        if (result != null && result.isSuccess()) {
                            AdListResult.AdData data = result.getData();
                            if (data != null && data.getList() != null && data.getList().size() > 0) {
                                refreshPageResult(data.getList());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // String.valueOf keeps the log call working when getMessage() returns
                        // null, logging "null" instead.
                        Log.e("news",String.valueOf(throwable.getMessage()));
                    }
                });
    }
    /**
     * Rebuilds imgUrls and imgDescs from the entities and replaces the list header with a new
     * banner built from them.
     */
    void refreshPageResult(final List<AdListResult.AdData.AdEntity> adEntities){
        imgUrls.clear();
        imgDescs.clear();
        for(int i=0;i<adEntities.size(); i++){
            // Paths containing "http" are used as given and others are prefixed with base_url,
            // e.g. "img/a.jpg" becomes base_url + "img/a.jpg"; a null path adds "" so both lists
            // keep one entry per entity.
            if(adEntities.get(i).getPath()!=null){
                if(adEntities.get(i).getPath().contains("http")){
                    imgUrls.add(adEntities.get(i).getPath());
                }else {
                    imgUrls.add(base_url + adEntities.get(i).getPath());
                }
            }else{
                imgUrls.add("");
            }

            imgDescs.add(adEntities.get(i).getFdTitle());
        }
        // Header changes need a live activity; without one the lists are refilled but the banner
        // header is left as it was.
        if(mActivity != null) {
            if(mvp != null){
                // Removing the previous header first keeps a single banner at the top; without it
                // each pull-down would stack another one.
                lv_recommend.getRefreshableView().removeHeaderView(mvp);
            }
            mvp = new MyViewPager(mContext);
            mvp.setOnImageClickListener(imgUrls, imgDescs, new MyViewPager.ImageCycleViewListener() {
                @Override
                public void onImageClick(int position, View v) {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    // position indexes adEntities directly, which holds because the loop above
                    // adds exactly one URL and one description per entity, in order.
                    intent.putExtra("fdID",adEntities.get(position).getFdRelId());
                    intent.putExtra("imgurl", adEntities.get(position).getPath());
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId",  adEntities.get(position).getFdRelNews());
                    intent.putExtra("langType",  adEntities.get(position).getFdLangType());
                    startActivity(intent);
                }
            },true);
            lv_recommend.getRefreshableView().addHeaderView(mvp);
        }
    }


    @Override
    public void onDestroy() {
        // Releases the banner, then cancels the task and the timer so no further tick posts work
        // after the fragment is destroyed.
        if(mvp!=null){
            mvp.destory();
            mvp = null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        application = null;
        super.onDestroy();
    }
}
