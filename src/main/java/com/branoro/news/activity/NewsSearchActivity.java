/*
 * Searches news by keyword and shows the hits in a pull-to-refresh list. The "type" extra sets two
 * search filters once in onCreate. Enter or a pull-down starts a fresh search, and a pull-up asks
 * for the next page. Both paths go through getDate, which calls the REST client and hands each
 * page to refreshUi. The text and pageNo fields are shared between the listeners and getDate, so a
 * load-more continues the keyword and page of the latest search. Tapping a hit opens
 * DetailActivity with ids taken from that entry.
 */
package com.branoro.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.adapter.SearchAdapter;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.util.LanguageUtil;
import com.branoro.news.widget.DrawableEditText;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchActivity extends BaseActivity {

    @BindView(R.id.search_et)
    DrawableEditText search_et;

    @BindView(R.id.lv_search)
    PullToRefreshListView lv_search;

    @BindView(R.id.delete_ib)
    ImageButton delete_ib;

    @BindView(R.id.empty_layout)
    View emptyLayout;

    /**
     * message1 is the warning shown when a pull finds the search box empty.
     */
    @BindString(R.string.message1)
    String message1;
    @BindString(R.string.message2)
    String message2;


    SearchAdapter adapter;
    NewsBean newsBean;

    String text;

    int pageNo = 1;
    int rowSize = 5;
    int type;

    /**
     * Filters sent with every request. Both stay null when type matches no case of the switch, for
     * example the default of -1 when no extra was passed.
     */
    private String searhType;
    private String fdIsNews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(R.string.news_search);
        adapter = new SearchAdapter(this);
        newsBean = NewsBean.getInstance(this);
        type = getIntent().getIntExtra("type", -1);
        // Type 0 searches without a type code and with fdIsNews "Y". Types 2 and 3 send the same
        // filters and differ only in the flag later passed to DetailActivity.
        switch (type){
            case 0:
                searhType=null;
                fdIsNews="Y";
                break;
            case 1:
                searhType="IC";
                fdIsNews="N";
                break;
            case 2:
                searhType="EN";
                fdIsNews = "N";
                break;
            case 3:
                searhType="EN";
                fdIsNews = "N";
                break;
        }


        search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only Enter is acted on. Returning false leaves the key event unconsumed, so the
                // edit text still handles it.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    text = search_et.getText().toString().trim();

                    // The adapter receives the keyword and type even when the keyword is empty,
                    // though no request is then sent.
                    adapter.setKeywords(text);
                    adapter.setType(String.valueOf(type));

                    if(!TextUtils.isEmpty(text)) {
                        getDate(false);
                    }

                    search_et.requestFocus();
                }
                return false;
            }
        });

        delete_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the box leaves the list as it is; old results stay until the next
                // search.
                search_et.setText("");
            }
        });




        lv_search.setAdapter(adapter);
        // BOTH enables pull-down for a fresh search and pull-up for the next page.
        lv_search.setMode(PullToRefreshBase.Mode.BOTH);
        lv_search.setPullToRefreshOverScrollEnabled(false);
        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                text = search_et.getText().toString().trim();

                // An empty keyword only ends the pull animation and warns, so no request goes out
                // without a keyword.
                if (TextUtils.isEmpty(text)) {
                    hideUi();
                    Toast.makeText(NewsSearchActivity.this, message1, Toast.LENGTH_SHORT).show();
                }else {
                    getDate(false);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                text = search_et.getText().toString().trim();

                if (TextUtils.isEmpty(text)) {
                    hideUi();
                    Toast.makeText(NewsSearchActivity.this, message1, Toast.LENGTH_SHORT).show();
                } else {
                    getDate(true);
                }
            }
        });

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null entry at the tapped position is ignored.
                NewsListResult.NewsData.NewsEntity item = (NewsListResult.NewsData.NewsEntity)parent.getItemAtPosition(position);
                if (item != null) {
                    Intent intent = new Intent(NewsSearchActivity.this, DetailActivity.class);
                    intent.putExtra("fdID", item.getFdRelId());
                    intent.putExtra("flag", type == 3 ? "1" : "0");
                    //评论id
                    intent.putExtra("commentId", item.getFdRelNews());
                    intent.putExtra("langType", item.getFdLangType());

                    startActivity(intent);

                }
            }
        });

    }


    /**
     * When loadmore is false, pageNo resets to 1 and the list is replaced. When true, pageNo is
     * incremented and results are appended. pageNo changes before the request and a failed
     * load-more steps it back. Each request asks for 10 rows.
     */
    void getDate(boolean loadmore) {

        showLoading();

        if (!loadmore) {
            pageNo = 1;
        } else {
            pageNo++;
        }

        // The request runs on an io thread, and its callbacks run on the main thread. The
        // subscription ends when the activity is destroyed, so no callback reaches the views after
        // DESTROY.
        NewsBean.getInstance(this).getRestClient().getNewsList(getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal"
        , "midea_china_2017-09-29", LanguageUtil.getLangType(), fdIsNews, searhType,String.valueOf(pageNo),"10",text)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsListResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnTerminate runs after both success and error, so the loading view is
                        // hidden either way.
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsListResult>() {
                    @Override
                    public void accept(NewsListResult result) throws Exception {
                        hideLoading();
                        // A null result, an unsuccessful one or one without data is dropped, and
                        // refreshUi is not called for it.
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            refreshUi(result.getData().getList(), loadmore);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (loadmore) {
                            pageNo--;
                        }
                        // An error changes no list contents; it only ends the pull animation.
                        hideUi();
                    }
                });

    }


    /**
     * A null or empty page clears the adapter on a new search and leaves it untouched on
     * load-more. Which view is shown depends on what the adapter holds afterwards.
     */
    void refreshUi(List<NewsListResult.NewsData.NewsEntity> searchResults, boolean loadmore) {
        // Example: a load-more returning 3 entries while 10 are shown appends them, for 13 rows.
        if(searchResults != null && searchResults.size() > 0) {
            if (loadmore) {
                adapter.addData(searchResults);
            } else {
                adapter.setData(searchResults);
            }
            adapter.notifyDataSetChanged();
        } else if (!loadmore) {
            // Example: a fresh search with 0 hits after 10 shown rows leaves 0 rows, which brings
            // up emptyLayout below.
            adapter.setData(new ArrayList<NewsListResult.NewsData.NewsEntity>());
            adapter.notifyDataSetChanged();
        }
        // Ends the pull animation in every branch, including a load-more that added nothing.
        lv_search.onRefreshComplete();
        // An empty load-more keeps the earlier rows, so the list stays visible in that case.
        if (adapter.getDatas().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
        }

    }

    void hideUi(){
        // Only stops the refresh indicator; list contents and visibility are kept.
        lv_search.onRefreshComplete();
    }

    @OnClick(R.id.cancel_bt)
    void clickCancel(){
        finish();
    }

}
