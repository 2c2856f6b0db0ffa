/*
 * Shows a paged, pull-to-refresh list of community news and opens each entry's detail page in a
 * web view. Pulling down requests page 0 and pulling up requests the next page, both through the
 * news processor. onProcessSuccessResult then either replaces or appends rows, depending on
 * pageIndex. pageIndex is the state shared between the request methods and the result callbacks: a
 * load-more request raises it before sending, and a failed load-more lowers it again. The activity
 * registers as a red-dot observer in initViews and removes itself in onDestroy.
 */
package com.jallatro.basicservices.module.news.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.news.action.CommunityNewSetting;
import com.jallatro.basicservices.module.news.logic.CommunityNewsProcessor;
import com.jallatro.basicservices.module.news.model.CommunityNewsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/basicservices/news/activity/community_news",name="资讯列表")
public class CommunityNewsListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RedDotObserver{

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * Backing list shared with the adapter. It is created once in initDatas and changed in place,
     * so the adapter shows new rows after notifyDataSetChanged.
     */
    private ArrayList<CommunityNewsInfo> mOrdersData;

    /**
     * Zero-based index of the last page requested. A pull-down resets it to 0, and each pull-up
     * raises it before the request is sent.
     */
    private int pageIndex = 0;
    /**
     * Sent as the page size. It also decides whether more pages exist: a page with fewer rows than
     * this turns pull-up loading off.
     */
    private int pageSize = 10;
    private NewsListAdapter newsListAdapter;

    @Override
    protected int bindLayoutId() {
        return R.layout.community_news_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // If the launcher passed extras, the menu-name extra becomes the title. Otherwise the
        // fixed news-list string is used.
        if (getIntent().getExtras() != null){
            String menuName = getIntent().getExtras().getString("extra_menu_name");
            ((TextView) findViewById(R.id.title)).setText(menuName);
        }else {
            ((TextView) findViewById(R.id.title)).setText(R.string.news_list);
        }

        findViewById(R.id.LButton).setOnClickListener(this);

        mPullToRefreshListView = findViewById(R.id.refresh_listview);
        // Both pull directions start enabled. Pull-up is switched off later, once a short page
        // arrives.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();

        mListView.setSelector(R.drawable.listview_selector);
        mListView.setDivider(findDrawable(R.color.common_line));
        mListView.setCacheColorHint(findColor(R.color.transparent));
        mListView.setBackgroundColor(Color.WHITE);

        mListView.setOnItemClickListener(this);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(1);

        // Paired with removeObserver in onDestroy.
        RedDotManager.addObserver(this);
    }

    @Override
    protected void initDatas() {
        // The list and adapter must exist before doPullRefreshing starts the first load, because
        // that load's result is written into mOrdersData.
        mOrdersData = new ArrayList<>();
        newsListAdapter = new NewsListAdapter(this,mOrdersData, R.layout.news_list_item);
        mListView.setAdapter(newsListAdapter);
        mPullToRefreshListView.doPullRefreshing(true, 300);
    }

    @Override
    protected void initEvents() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getRefreshReuqest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreReuqest();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RedDotManager.removeObserver(this);
    }

    private void getRefreshReuqest(){
        // Resetting to 0 makes onProcessSuccessResult replace the list instead of appending to it.
        pageIndex = 0;
        Map<String,String> params = new HashMap<>();
        params.put("appFlag", "3");
        params.put("pagination.index",pageIndex + "");
        params.put("pagination.pageSize",pageSize + "");
        processNetAction(CommunityNewsProcessor.getInstance(),CommunityNewSetting.COMMUNITY_NEWS_TYPE,params);
    }

    private void getMoreReuqest(){
        Map<String,String> params = new HashMap<>();
        params.put("appFlag", "3");
        // Pre-increment means the index is raised before sending, so from page 0 this asks for
        // index 1. A failure undoes the increment in onProcessFailResult.
        params.put("pagination.index",++pageIndex + "");
        params.put("pagination.pageSize",pageSize + "");
        processNetAction(CommunityNewsProcessor.getInstance(),CommunityNewSetting.COMMUNITY_NEWS_TYPE,params);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.LButton){
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Only responses to the news action with result code 0 are handled here.
        if (response.getResultCode() == 0 && request.getActionId() == CommunityNewSetting.COMMUNITY_NEWS_TYPE){
           if (response.getResultData() != null){
               ArrayList<CommunityNewsInfo> tmp = (ArrayList<CommunityNewsInfo>)response.getResultData();
               // An empty page changes neither the rows nor the pull-up setting.
               if (tmp.size() > 0){
                   // pageIndex 0 means the load came from a pull-down, so the old rows are cleared
                   // first. Any other index appends the page to the end.
                   if (pageIndex == 0){
                       mOrdersData.clear();
                       mOrdersData.addAll(tmp);
                       refreshRedPointData();
                       newsListAdapter.notifyDataSetChanged();
                   }else {
                       mOrdersData.addAll(tmp);
                       refreshRedPointData();
                       newsListAdapter.notifyDataSetChanged();
                   }
                   // Example: with pageSize 10, a page of 7 rows is treated as the last one and
                   // disables pull-up, while a full page of 10 keeps pull-up on.
                   if (tmp.size() < pageSize){
                       mPullToRefreshListView.setPullLoadEnabled(false);
                   }else {
                       mPullToRefreshListView.setPullLoadEnabled(true);
                   }
               }
           }
           // Both indicators are closed because nothing here records which pull started the
           // request.
           mPullToRefreshListView.onPullDownRefreshComplete();
           mPullToRefreshListView.onPullUpRefreshComplete();
           // The empty view is attached only when no rows remain after the response.
           if (mOrdersData.size() == 0){
               mListView.setEmptyView(findViewById(R.id.normal_empty));
           }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // Only a failed load-more (pageIndex above 0) is rolled back, so the next pull-up retries
        // the same page. For example, if index 2 fails, pageIndex returns to 1 and the retry asks
        // for 2 again.
        if (request.getActionId() == CommunityNewSetting.COMMUNITY_NEWS_TYPE && pageIndex > 0){
            pageIndex--;
        }
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        if (mOrdersData.size() == 0){
            mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
    }

    /**
     * Red-dot notifications arrive here but leave the list unchanged.
     */
    @Override
    public void onUpdate(NotiyUiInfo notiyUiInfo) {
    }

    private void refreshRedPointData(){
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check stops a position outside the current rows from indexing the list.
        if (mOrdersData != null && position < mOrdersData.size()){
            // The detail URL is the server base URL plus the news H5 path, with the entry id
            // passed as infoId. The entry title is also passed to the web page activity.
            WebHtmlActivity.navigation(this, findString(R.string.content_detail),FusionConfig.C_SERVER_URL +"h5/community-news-h5/?#/news/newsDetail?isHideHeader=1&infoId="+mOrdersData.get(position).id,findString(R.string.news_information),mOrdersData.get(position).title);
            // Opening an entry clears its red dot. The adapter is refreshed only when the flag was
            // actually set.
            if (mOrdersData.get(position).isAddRedPoint){
                mOrdersData.get(position).isAddRedPoint = false;
                newsListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds each entry to a news_list_item row: title, time, an optional image and the red dot.
     */
    class NewsListAdapter extends CommonAdapter<CommunityNewsInfo>{

        public NewsListAdapter(Context context, List<CommunityNewsInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, CommunityNewsInfo item, int position){
            helper.setText(R.id.tv_title,item.title);
            helper.setText(R.id.tv_time,item.time);
            ImageView news_img = helper.getView(R.id.news_img);

            // A row with no image hides the image view. The VISIBLE branch is needed because a
            // reused row may still be GONE from an earlier item.
            if (TextUtils.isEmpty(item.image)){
                news_img.setVisibility(View.GONE);
            }else {
                news_img.setVisibility(View.VISIBLE);
                // The stored image path is joined to the image base URL, and a default icon
                // resource is passed along with it.
                ImageLoaderUtil.load(getContext(),news_img, FusionConfig.C_IMAGE_URL + item.image,R.drawable.service_icon_default);
            }
            helper.getView(R.id.red_dotImage).setVisibility(item.isAddRedPoint ? View.VISIBLE : View.GONE);

        }
    }

}
