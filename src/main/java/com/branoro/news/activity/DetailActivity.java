/*
 * Shows one news or notice item in a WebView page and lets the user read it, page through its
 * comments and post new ones. onCreate loads a bundled HTML page and requests a token at the same
 * time. getData fetches the detail only after the page has finished and the token call has ended.
 * From there, data flows through refreshUi, the comment request and showContent into JavaScript
 * functions of the page. The page calls back through the MyContent bridge to load more comments
 * and to open profiles, images and attachments. The fields flag, token, count, pageNo, hasComment
 * and detailData are shared state that these steps read and update.
 */
package com.branoro.news.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.request.Dto;
import com.branoro.news.rest.request.GetCommentRequest;
import com.branoro.news.rest.request.SetCommentRequest;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.rest.result.NewsAddCommentResult;
import com.branoro.news.rest.result.NewsCommentResult;
import com.branoro.news.rest.result.NewsDetailResult;
import com.branoro.news.rest.result.TokenResult;
import com.branoro.news.rest.result.TransFileResult;
import com.branoro.news.util.LanguageUtil;
import com.branoro.news.util.ShareTimeUtil;
import com.branoro.news.util.ZipUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    /**
     * Made visible only when refreshUi receives no detail data.
     */
    @BindView(R.id.root)
    RelativeLayout empty_layout;

    @BindView(R.id.ll)
    LinearLayout ll;

    @BindView(R.id.wv)
    WebView wv;

    @BindView(R.id.et_comment_detail)
    EditText et_comment_detail;
    @BindView(R.id.ll_comment)
    View ll_comment;
    @BindView(R.id.view_detail_comment)
    RelativeLayout view_detail_comment;
    @BindView(R.id.tv_comment_all)
    TextView tv_comment_all;

    /**
     * Item id used for the detail request and the share URL; the JSON "extra" in onCreate may
     * overwrite it.
     */
    String fdID;
    /**
     * "1" selects the notice path, which has no comment bar and uses its own detail request; any
     * other value is handled as news with comments.
     */
    String flag;
    /**
     * Module id under which comments are loaded and saved; it is kept separate from fdID.
     */
    String commentId;
    String langType;
    InputMethodManager manager;
    CommonApplication application;
    /**
     * Share thumbnail URL; it starts as the intent extra and is replaced when the content holds an
     * image src.
     */
    String imgurl;
    /**
     * Current comment page, counted from 1; reset to 1 for a fresh load and incremented for each
     * load-more.
     */
    int pageNo = 1;
    int rowSize = 10;
    /**
     * Total shown in tv_comment_all; set from the server row count and incremented locally after a
     * successful post.
     */
    int count = 0;
    /**
     * Set to true once a comment page returns entries; sendComment uses it to choose between
     * inserting the new comment into the page and reloading the whole list.
     */
    private boolean hasComment = false;
    /**
     * URL-encoded token appended to the comment URLs; it stays empty if the token request fails or
     * returns a non-zero result.
     */
    private String token = "";
    /**
     * pageReady and tokenReady are the two conditions checked in getDataWhenReady; both must be
     * true before details load.
     */
    private boolean pageReady = false;
    private boolean tokenReady = false;

    NewsBean newsBean;
    /**
     * Detail currently shown; the news path replaces it with the server object, and showContent
     * and the share menu read it later.
     */
    NewsDetailResult.NewsDetailData detailData;

    /**
     * Main content split on CR-LF-tab sequences; used only to find the first image src for
     * sharing, and null until content arrives.
     */
    String[] strs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        application = (CommonApplication) getApplicationContext();
        newsBean = NewsBean.getInstance(this);
        fdID = getIntent().getStringExtra("fdID");
        flag = getIntent().getStringExtra("flag");
        imgurl = getIntent().getStringExtra("imgurl");
        commentId = getIntent().getStringExtra("commentId");
        langType = getIntent().getStringExtra("langType");
        detailData = new NewsDetailResult.NewsDetailData();

        // Started early so the token request runs alongside the page load; its callback, not this
        // call, moves the flow on.
        getToken();

        // A JSON "extra" holding the same keys that onOptionsItemSelected writes when sharing
        // overrides fdID, flag and commentId; if parsing fails, the plain extras are kept.
        if (getIntent() != null && getIntent().hasExtra("extra")) {
            String extra = getIntent().getStringExtra("extra");
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject json = new JSONObject(extra);
                    fdID = json.optString("fdRelId");
                    flag = json.optString("mideaType");
                    commentId = json.optString("fdRelNews");
                } catch (JSONException e) {
                    Log.e("MLog", e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // Notices hide the whole comment bar and get the notice title.
        if (flag.equals("1")) {
            ll_comment.setVisibility(View.GONE);
            getCustomActionBar().setTitle(R.string.notice_detail);
        } else {
            getCustomActionBar().setTitle(R.string.news_detail);
        }

        final WebSettings settings = wv.getSettings();
        // JavaScript is needed both for the javascript: calls that push data into the page and for
        // the MyContent bridge.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // The two file-URL setters exist only from API 16, so they are guarded; with both off, a
        // file page cannot read other file or cross-origin URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        wv.clearCache(true);
        wv.setWebChromeClient(new WebChromeClient());
        // Exposes MyContent to page scripts under the name "MyContent"; it is registered before
        // loadUrl so the first page can see it.
        wv.addJavascriptInterface(new MyContent(), "MyContent");
        wv.loadUrl("file:///android_asset/detail.html");
        wv.setWebViewClient(new WebViewClient() {
            // Marks the page ready and checks the gate; whichever of this callback and the token
            // callback finishes second triggers getData.
            @Override
            public void onPageFinished(WebView view, String url) {
                pageReady = true;
                getDataWhenReady();
            }
        });
    }

    /**
     * Loads details only when both flags are set, so getData runs once the page functions exist
     * and the token is available or known to be unavailable.
     */
    private void getDataWhenReady() {
        if (pageReady && tokenReady) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears and releases the WebView, then detaches it from its parent before the activity is
        // torn down.
        wv.removeAllViews();
        wv.destroy();

        ViewGroup parent = (ViewGroup) wv.getParent();
        parent.removeView(wv);

        super.onDestroy();
    }

    @OnClick({R.id.view_write_comment})
    void writeComment() {
        view_detail_comment.setVisibility(View.VISIBLE);
        et_comment_detail.requestFocus();
        manager.showSoftInput(et_comment_detail, 1);
    }

    @OnClick({R.id.tv_comment_cancel})
    void cancleComment() {
        manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
        view_detail_comment.setVisibility(View.GONE);
    }

    @OnClick({R.id.tv_comment_send})
    void sendComment() {
        final String comment = et_comment_detail.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, R.string.notext, Toast.LENGTH_SHORT).show();
        } else {
            sendComment(comment);
        }
    }

    /**
     * Posts a comment for commentId with the anonymous and style fields set to 0, then updates the
     * UI in one of two ways. If no comments were shown yet (hasComment false) and the post
     * succeeded, the count goes up and page 1 of comments is reloaded. Otherwise disposeMessage
     * either reports the failure or inserts the new comment at the top of the list already shown.
     */
    void sendComment(String comment) {
        showLoading();

        SetCommentRequest request = new SetCommentRequest();
        request.setFdModuleId(commentId);
        request.setFdModuleName("mip-Announcement");
        request.setFdReply(comment);
        request.setFdAnonymous(0);
        request.setFdStyle(0);

        // The token parameter name depends on whether the package name contains ".test"; the value
        // is the encoded token from getToken, which may be empty.
        String tokenName = "midea_sso_token=";
        if (getPackageName().contains(".test")) {
            tokenName = "mideatest_sso_token=";
        }
        newsBean.getRestClient().addComment(getString(R.string.new_comment_url)+"mip/sys/comment/sysComment/saveSysComment?"+tokenName+token, request)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsAddCommentResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    // Runs on both success and error, so the loading indicator is always hidden
                    // when the request ends; bindUntilEvent drops the result if the activity is
                    // destroyed first.
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsAddCommentResult>() {
                    @Override
                    public void accept(NewsAddCommentResult result) throws Exception {
                        // When hasComment is true the list is already visible, so a successful
                        // post goes to disposeMessage to be added locally; null or failed results
                        // also go there to show the failure toast.
                        if (hasComment || result == null || !result.isSuccess()) {
                            disposeMessage(result);
                        } else {
                            count++;
                            tv_comment_all.setText(String.valueOf(count));
                            manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
                            view_detail_comment.setVisibility(View.GONE);
                            et_comment_detail.setText("");
                            // This is the first comment for the item, so page 1 is reloaded; that
                            // renders the content with the comment section and the new entry.
                            getCommentData(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors only show a toast; the editor stays open and the text is
                        // kept.
                        Toast.makeText(DetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * On success, increments the count and builds a JSON entry for the current user from the
     * application's user record, then calls the page's addCommentsToTop. The department label
     * keeps only the part after the last underscore, so "Group_Dept_Team" becomes "Team", and a
     * name without underscores is used whole. The entry uses a fixed relative-date label instead
     * of a server time.
     */
    void disposeMessage(NewsAddCommentResult result) {
        if (result == null || !result.isSuccess()) {
            Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
        } else {
            count++;
            tv_comment_all.setText(String.valueOf(count));
            manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
            view_detail_comment.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject();

            // keep only the last segment of the department name
            String title = application.getMcUser().getDepartmentName();
            if (title.contains("_")) {
                title = title.substring(title.lastIndexOf("_") + 1, title.length());
            }
            try {
                jsonObject.put("date", "刚刚");
                jsonObject.put("img", "https://avatar.example/muc-api/api/emp/getUserHeadPhoto?sourceId=YOUR_SOURCE_ID&uid="
                        + application.getMcUser().getUid() + "&timeStamp=" + System.currentTimeMillis());
                jsonObject.put("title", title);
                jsonObject.put("name", application.getMcUser().getCn());
                // The content is read from the edit field here and the field is cleared only after
                // the JSON is built; clearing it earlier would send empty content.
                jsonObject.put("content", et_comment_detail.getText().toString());
                jsonObject.put("jid", application.getMcUser().getUid());
            } catch (JSONException e) {
                Log.e("MLog", e.getMessage());
                e.printStackTrace();
            }
            String data = jsonObject.toString();
            // unescape slashes only, so quotes in the comment stay escaped
            data = data.replace("\\/", "/");
            et_comment_detail.setText("");
            wv.loadUrl("javascript:addCommentsToTop(" + data + ")");
            Toast.makeText(this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepares an unpacked copy of the raw detail archive under dir on an IO thread, then loads it
     * on the main thread. It copies the resource to dir/detail.zip, makes sure dir/detail exists,
     * unzips into it, waits one second and calls loadWeb. Any exception is only logged, and
     * loadWeb is then not called.
     */
    public void initSDData(final String dir) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                copyRawToSd(dir);
                if (!new File(dir + "/detail").exists()) {
                    new File(dir + "/detail").mkdirs();
                }
                ZipUtils.unZipFile(dir + "/detail.zip", dir + "/detail");
                Thread.sleep(1000);
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean value) {
                        loadWeb();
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

    /**
     * Streams the raw resource detail into dir/detail.zip in 8192-byte chunks, overwriting any
     * existing file. The loop ends when read returns -1 at end of stream. Errors are logged, and
     * the finally block closes both streams again whether or not the try finished.
     */
    public void copyRawToSd(String dir) {
        InputStream is = getResources().openRawResource(R.raw.detail);
        FileOutputStream fos = null;
        try {
            String targetFilePath = dir + "/detail.zip";
            File targetFile = new File(targetFilePath);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            fos = new FileOutputStream(targetFilePath);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            Log.e("MLog", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("MLog", e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads detail.html from the unpacked folder under getStoragePath and installs a client that
     * calls getData when the page finishes; unlike onCreate, this path does not wait for the token
     * gate.
     */
    void loadWeb() {
        String filePath = "file://" + getStoragePath() + "/detail/detail.html";
        wv.loadUrl(filePath);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getData();
            }
        });
    }

    /**
     * Shows loading and routes by flag: "1" fetches a notice, and any other value, including null,
     * fetches news.
     */
    void getData() {
        showLoading();
        if (TextUtils.equals("1", flag)) {//公告
            getMip3Detail();
        } else {//新闻公告
            getMip4Detail();
        }
    }

    /**
     * Requests a token using the app access token. A result of 0 is taken as success, and the
     * message text is URL-encoded into token; any other result or an error leaves token empty. In
     * every case tokenReady is set, so a failing token call never blocks the detail load.
     */
    private void getToken(){
        newsBean.getRestClient().getToken("mas.token.getSsoToken", application.getAccessToken())
                .subscribeOn(Schedulers.io())
                .compose(this.<TokenResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TokenResult>() {
                    @Override
                    public void accept(TokenResult tokenResult) throws Exception {
                        if(tokenResult.getResult() == 0){
                            token = URLEncoder.encode(tokenResult.getMsg(), "UTF-8");
                        }
                        tokenReady = true;
                        getDataWhenReady();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        tokenReady = true;
                        getDataWhenReady();
                    }
                });
    }

    /**
     * Notice path: fetches a list and copies the first entry's subject, publish time, content,
     * creator and hit count into detailData before calling refreshUi. The publish time is parsed
     * with the pattern yyyy-MM-dd HH:mm into epoch milliseconds, and a parse error leaves it
     * unset. The hit count must be a numeric string for parseInt. Errors hide loading and are
     * logged; on success, refreshUi hides loading later.
     */
    private void getMip3Detail() {
        newsBean.getRestClient().getNewsDetailResult("mip.news.noticelist",fdID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DetailResult>>() {
                    @Override
                    public void accept(List<DetailResult> detailResult) throws Exception {
                        detailData.setFdTitle(detailResult.get(0).getDocSubject());

                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            java.util.Date d = sdf.parse(detailResult.get(0).getDocPublishTime());
                            long l = d.getTime();
                            detailData.setFdContentPublicTime(l);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        detailData.setFdContentMain(detailResult.get(0).getDocContent());
                        detailData.setAuthorName(detailResult.get(0).getDocCreator());
                        detailData.setFdContentClicks(Integer.parseInt(detailResult.get(0).getDocHits()));

                        refreshUi(detailData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Log.e("error",throwable.toString());

                    }
                });
    }

    /**
     * News path: the language comes from the intent's langType when it is non-empty, otherwise
     * from LanguageUtil. A successful result with data replaces detailData and goes to refreshUi.
     * A failed result shows the server message, a null result shows a fixed message, and errors
     * are only logged. doOnTerminate hides loading, although the comment request that follows
     * shows it again.
     */
    private void getMip4Detail() {
        newsBean.getRestClient().getNewsDetail(getString(R.string.new_base_url) + "mip-cms/rest/content/details", !TextUtils.isEmpty(langType) ? langType : LanguageUtil.getLangType(), fdID)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsDetailResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsDetailResult>() {
                    @Override
                    public void accept(NewsDetailResult newsDetailResult) throws Exception {
                        if (newsDetailResult != null) {
                            if (newsDetailResult.isSuccess()) {
                                if (newsDetailResult.getData() != null) {
                                    detailData = newsDetailResult.getData();
                                    refreshUi(newsDetailResult.getData());
                                }
                            } else {
                                Toast.makeText(DetailActivity.this, newsDetailResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MLog", throwable.getMessage());
                    }
                });
    }

    /**
     * Stores the content split into strs for sharing, then renders it. News loads comment page 1,
     * and that response calls showContent; notices skip comments and render at once with
     * showContent(false). A null detail shows the empty layout.
     */
    void refreshUi(NewsDetailResult.NewsDetailData detailData) {
        if (detailData != null) {
            String content = detailData.getFdContentMain();
            if(content!=null) {
                // The regex matches CR, LF and tab in that exact order, so content without that
                // sequence gives a one-element array.
                strs = detailData.getFdContentMain().split("\\r\\n\\t");
            }

            if(!"1".equals(flag)) {
                getCommentData(false);
            }else{
                hideLoading();
                showContent(false);
                ll.setVisibility(View.VISIBLE);
            }
        } else {
            hideLoading();
            empty_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the app-specific external files directory when external storage is mounted and that
     * directory is available; otherwise it returns the internal files directory.
     */
    public String getStoragePath() {
        File fileRoot;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileRoot = getExternalFilesDir(null);
            if (fileRoot == null) {
                fileRoot = getFilesDir();
            }
        } else {
            fileRoot = getFilesDir();
        }
        return fileRoot.getAbsolutePath();
    }

    /**
     * Loads one comment page of rowSize (10) entries for commentId. loadmore false resets pageNo
     * to 1 and true advances it, so a first load followed by two load-more calls requests pages 1,
     * 2 and 3. Every outcome, including errors and failed results, reaches refreshCommentUi, so
     * the page state is always updated.
     */
    void getCommentData(final boolean loadmore) {
        showLoading();

        if (!loadmore) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        Dto dto = new Dto();
        dto.setFdModuleId(commentId);
        dto.setFdModuleName("mip-Announcement");
        dto.setFdStyle(0);

        GetCommentRequest request = new GetCommentRequest();
        request.setDto(dto);
        request.setPage(String.valueOf(pageNo));
        request.setPageSize(String.valueOf(rowSize));

        // Same token parameter rule as in sendComment.
        String tokenName = "midea_sso_token=";
        if (getPackageName().contains(".test")) {
            tokenName = "mideatest_sso_token=";
        }
        newsBean.getRestClient().getComment(getString(R.string.new_comment_url) + "mip/sys/comment/sysComment/findByModuleId?" + tokenName + token, request)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsCommentResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsCommentResult>() {
                    @Override
                    public void accept(NewsCommentResult result) throws Exception {
                        if (result != null) {
                            if (result.isSuccess()) {
                                refreshCommentUi(loadmore, result.getData());
                            } else {
                                refreshCommentUi(loadmore, null);
                                Toast.makeText(DetailActivity.this, result.getMsg().toString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            refreshCommentUi(loadmore, null);
                            Toast.makeText(DetailActivity.this, "获取评论失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshCommentUi(loadmore, null);
                    }
                });
    }

    /**
     * For a non-empty list, sets hasComment, takes the server's total row count, renders the
     * content with the comment section on a first-page load, then appends the entries. A page
     * shorter than rowSize, for example 7 of 10, tells the page there is nothing more; a full page
     * leaves load-more available. An empty list or null data stops the loader and marks the end;
     * on a first-page load the content is then rendered without comments, and count keeps its old
     * value.
     */
    void refreshCommentUi(boolean loadmore, NewsCommentResult.CommentData commentData) {
        List<NewsCommentResult.CommentData.Comment> comments = null;
        if(commentData != null){
            comments = commentData.getList();
        }

        if (comments != null && comments.size() > 0  ) {
            hasComment = true;
            count = commentData.getRowCount();

            if (!loadmore) {
                showContent(true);
            }
            if (comments.size() < rowSize) {
                wv.loadUrl("javascript:showMoreCommentsLoading(false)");
                wv.loadUrl("javascript:showNotMore(true)");
            }
            showComment(comments);
        } else {
            wv.loadUrl("javascript:showMoreCommentsLoading(false)");
            wv.loadUrl("javascript:showNotMore(true)");

            if (!loadmore) {
                showContent(false);

            }
        }
        // Runs in both branches, so the count label and the container become visible even when
        // loading comments failed.
        tv_comment_all.setText(String.valueOf(count));
        ll.setVisibility(View.VISIBLE);
    }

    /**
     * flag here is the parameter, not the field, and is passed to showComments; true comes from a
     * load that found comments. Builds one JSON object with the title, time, decoded content,
     * author, hits, attachment list and localized labels, wraps it in an array and passes it to
     * initContent. An exception outside the inner label block is logged, and the page then
     * receives nothing.
     */
    public void showContent(boolean flag) {
        try {
            String docSubject = detailData.getFdTitle();
            // A time of 0 or less is sent as the raw number, for example "0"; a positive
            // epoch-millisecond value is formatted as yyyy-MM-dd HH:mm.
            String docCreateTime = String.valueOf(detailData.getDocCreateTime());

            if(detailData.getDocCreateTime() >0){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date(detailData.getDocCreateTime());
                docCreateTime = simpleDateFormat.format(date);
            }

            String docContent = detailData.getFdContentMain();
            docContent = turnString(docContent);
            String docCreator = detailData.getAuthorName();
            String docHits = String.valueOf(detailData.getFdContentClicks());

            String filelist = "[]";


            //下载文件信息
            List<NewsDetailResult.NewsDetailData.Attachment> attachmentDtoList = detailData.getAttachmentDtos();
            if (attachmentDtoList != null && attachmentDtoList.size() > 0) {
                // Each attachment becomes a JSON string whose extension is taken from its stored
                // path, starting at the last dot. A path ending in "report.pdf" adds ".pdf" to
                // both the display name and the file id. Arrays.toString joins the strings as
                // "[{...}, {...}]", and that text is stored in fileList as a string value, not as
                // a nested array.
                String[] attachments = new String[attachmentDtoList.size()];
                for (int i = 0; i < attachmentDtoList.size(); i++) {
                    NewsDetailResult.NewsDetailData.Attachment attachmentDto = attachmentDtoList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("size", attachmentDto.getFdAttachmentSize());
                    String name = attachmentDto.getFdAttachmentPath();

                    String ext = attachmentDto.getFdAttachmentPath().substring(name.lastIndexOf(".", name.length()));

                    jsonObject.put("fileName", attachmentDto.getFdAttachmentName() + ext);
                    jsonObject.put("fileId", attachmentDto.getFdDocId() + ext);
                    attachments[i] = jsonObject.toString();
                }
                filelist = Arrays.toString(attachments);
            }

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("docSubject", docSubject);
                jsonObject.put("docCreateTime", docCreateTime);
                jsonObject.put("docContent", docContent);
                jsonObject.put("docCreator", docCreator);

                if (docHits == null || docHits.isEmpty()) {
                    docHits = "0";
                }
                jsonObject.put("docHits", docHits);
                jsonObject.put("fileList", filelist);

                // The labels come from string resources, so the bundled page shows them in the
                // app's language.
                String newComment = getString(R.string.h5_label_new_comment);
                String attachment = getString(R.string.h5_label_attachment);
                String creator = getString(R.string.h5_label_creator);
                String noDetail = getString(R.string.h5_label_no_detail);
                String noMoreComment = getString(R.string.h5_label_no_more_conment);
                String loading = getString(R.string.h5_label_loading);

                jsonObject.put("commentStr", newComment);
                jsonObject.put("attachmentStr", attachment);
                jsonObject.put("creatorStr", creator);
                jsonObject.put("noDetailStr", noDetail);
                jsonObject.put("noMoreCommentStr", noMoreComment);
                jsonObject.put("loadingStr", loading);
            } catch (Exception e) {
                Log.e("MLog",e.getMessage());
                e.printStackTrace();
            }


            jsonArray.put(jsonObject);
            wv.loadUrl("javascript:showComments(" + flag + ")");
            wv.loadUrl("javascript:initContent(" + jsonArray.toString() + ")");
        } catch (Exception e) {
            Log.e("MLog",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Converts one page of comments into JSON entries and appends them through addComments. Each
     * avatar URL is built from the commenter uid plus the current time as a timestamp parameter,
     * so every call produces a new URL; a missing uid falls back to a fixed uid. Anonymous
     * comments (fdAnonymous 1) have their avatar, department and name replaced.
     */
    public void showComment(List<NewsCommentResult.CommentData.Comment> data) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            String img = "https://avatar.example/muc-api/api/emp/getUserHeadPhoto?sourceId=YOUR_SOURCE_ID&uid=";
            String jid = data.get(i).getFdUid();
            if (!TextUtils.isEmpty(data.get(i).getFdUid())) {
                img += data.get(i).getFdUid();
            } else {
                img += "mipjt1";
            }
            img += "&timeStamp=" + System.currentTimeMillis();

            String name = data.get(i).getDocCreatorName();
            // The department id is shortened as in disposeMessage, so "A_B_C" becomes "C"; null
            // stays null and becomes "" below.
            String title = data.get(i).getFdDepartmentId();

            // keep only the last segment of the department name
            if (title != null && title.contains("_")) {
                title = title.substring(title.lastIndexOf("_") + 1, title.length());
            }


            if (data.get(i).getFdAnonymous() == 1) {
                img = "https://avatar.example/muc-api/api/emp/getUserHeadPhoto?sourceId=YOUR_SOURCE_ID&uid=" + "nidaye";
                title = "";
                name = getString(R.string.comment_anonymous);
            }

            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Non-positive creation times are passed to prettyTime as 0.
            String date = ShareTimeUtil.prettyTime(data.get(i).getDocCreateTime() > 0 ? data.get(i).getDocCreateTime() : 0 );
            String content = data.get(i).getFdReply();

            try {
                jsonObject.put("img", img);
                // Empty or null jid, title and date are sent as "", so the page gets strings
                // rather than missing keys; name and content are put as they are.
                if (TextUtils.isEmpty(jid)) {
                    jid = "";
                }
                jsonObject.put("jid", jid);
                jsonObject.put("name", name);
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                jsonObject.put("title", title);
                if (TextUtils.isEmpty(date)) {
                    date = "";
                }
                jsonObject.put("date", date);
                jsonObject.put("content", content);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                Log.e("MLog", e.getMessage());
                e.printStackTrace();
            }

        }

        wv.loadUrl("javascript:addComments(" + jsonArray.toString() + ")");
    }

    /**
     * Decodes a fixed set of HTML entities and strips newlines, tabs, carriage returns and
     * curly-quote entities. The replacements run in order, so "&amp;lt;" becomes "&lt;" and stays
     * that way, because the "&lt;" step has already run.
     */
    public String turnString(String temp) {
        String newStr;
        newStr = temp.replace("&lt;", "<");
        newStr = newStr.replace("&gt;", ">");
        newStr = newStr.replace("&amp;", "&");
        newStr = newStr.replace("&nbsp;", " ");
        newStr = newStr.replace("&quot;", "\"");
        newStr = newStr.replace("&qpos;", "\'");
        newStr = newStr.replace("\n", "");
        newStr = newStr.replace("\t", "");
        newStr = newStr.replace("\r", "");
        newStr = newStr.replace("&rdquo;", "");
        newStr = newStr.replace("&ldquo;", "");
        return newStr;
    }

    public class MyContent {
        @JavascriptInterface
        public void getMoreComments() {
            getCommentData(true);
        }


        @JavascriptInterface
        public void getUserMessage(String jid) {
            Intent intent = new Intent();
            intent.setAction(application.getServerPackageName() + ".VCardActivity");
            intent.putExtra("uid", jid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void readBigImg(int count, String[] list) {
            Intent intent = new Intent();
            intent.setAction(application.getServerPackageName() + ".PicViewerActivity");
            intent.putExtra("urls", list);
            intent.putExtra("url_pos", count);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openFile(String id, String realName) {
            switch (realName.toLowerCase()) {
                case "png":
                case "jpg":
                case "jpeg":
                    Intent intent = new Intent();
                    intent.setAction(application.getServerPackageName() + ".PicViewerActivity");
                    String url = getString(R.string.news_file_trans_url) + "/mas-api/restful/mip4download/YOUR_APP_KEY/mip-bucket/" + id;
                    intent.putExtra("urls", new String[]{url});
                    intent.putExtra("url_pos", 0);
                    startActivity(intent);
                    break;
                case "txt":
                    Intent txtIntent = new Intent();
                    txtIntent.setAction(application.getServerPackageName() + ".TxtDisplayActivity");
                    String txtUrl = getString(R.string.news_file_trans_url) + "/mas-api/restful/mip4download/YOUR_APP_KEY/mip-bucket/" + id;
                    txtIntent.putExtra("txt_url", txtUrl);
                    txtIntent.putExtra("txt_identifier", id);
                    txtIntent.putExtra("txt_title", "附件");
                    startActivity(txtIntent);
                    break;

                default:

                    showLoading();
                    addDisposable(
                            newsBean.getFileRestClient()
                                    .getFileTransUrl(application.getAccessToken(), realName, id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<TransFileResult>() {
                                        @Override
                                        public void accept(TransFileResult result) throws Exception {
                                            hideLoading();
                                            if (result != null) {
                                                // A result of 1 collects the non-null page URLs and
                                                // passes them as a list to the PDF display action;
                                                // other results or a null response show a toast, and
                                                // errors only hide loading.
                                                if (result.getResult() == 1) {
                                                    ArrayList<String> urls = new ArrayList<>();
                                                    for (TransFileResult.Page page : result.getPages()) {
                                                        if (page != null && page.getUrl() != null) {
                                                            urls.add(page.getUrl());
                                                        }
                                                    }
                                                    Intent intent = new Intent(application.getServerPackageName() + ".PdfDisplayActivity");
                                                    intent.putExtra("pdfs", urls);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(DetailActivity.this, "对不起，暂不支持此类型文件查看", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(DetailActivity.this, "附件转换失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            hideLoading();
                                        }
                                    })
                    );
                    break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share action from the news_share menu.
        getMenuInflater().inflate(R.menu.news_share, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing needs loaded content and strs, so the action does nothing before the details
        // arrive.
        if (item.getItemId() == R.id.action_share) {
            if (detailData != null && detailData.getFdContentMain() != null && strs != null) {
                final String title = detailData.getFdTitle();
                String content = Html.fromHtml(detailData.getFdContentMain()).toString();
                // Text longer than 25 characters is cut to its first 20, so a 30-character summary
                // becomes 20 characters while a 23-character one is kept whole.
                if (content.length() > 25) {
                    content = content.substring(0, 20);
                }
                String url;
                // Notices and news use different aliases in the share URL, both keyed by fdID.
                if ("1".equals(flag)) {//公告
                    url = getString(R.string.base_url) + "/pre.do?alias=mip.news.noticedetails&fdId=" + fdID;
                } else {//新闻
                    url = getString(R.string.base_url) + "/pre.do?alias=mip.news.details&fdId=" + fdID;
                }

                final String finalUrl = url;
                final String finalContent = content.trim();
                // use the first image in the content as the share thumbnail
                for (String str : strs) {
                    // Only the first segment containing src= is examined, and its first
                    // space-separated token with src= is cut between its first and last double
                    // quote. src="/img/a.png" gives "/img/a.png", which gets base_url added in
                    // front, while a value containing http is used as is. If no segment has src=,
                    // imgurl keeps the intent value.
                    if (str.contains("src=")) {
                        String[] strings = str.split(" ");
                        for (String ss : strings) {
                            if (ss.contains("src=")) {
                                int start = ss.indexOf("\"");
                                int end = ss.lastIndexOf("\"");
                                ss = ss.substring(start + 1, end);
                                if (ss.contains("http")) {
                                    imgurl = ss;
                                } else {
                                    imgurl = getString(R.string.base_url) + ss;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }

                try {
                    // The payload uses the same keys that onCreate reads from the "extra" value,
                    // so opening a shared item restores fdID, flag and commentId; "option" is not
                    // read there.
                    final JSONObject json = new JSONObject();
                    json.put("fdRelId", fdID);
                    json.put("fdRelNews", commentId);
                    json.put("option", "detail");
                    json.put("mideaType", flag);
                    startShareActivity(2, getPackageName(), json.toString(), title, finalContent, imgurl, finalUrl, 1);
                } catch (Exception e) {
                    Log.e("MLog", e.getMessage());
                    e.printStackTrace();
                }

            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts the share action made of getServerPackageName plus ".ShareActivity"; sharePermission
     * is passed under the key "shareRange".
     */
    void startShareActivity(int openType, String widgetId, String widgetExtra, String title, String content, String imageUrl, String url, int sharePermission) {
        Intent intent = new Intent(application.getServerPackageName() + ".ShareActivity");
        intent.putExtra("openType", openType);
        intent.putExtra("widgetId", widgetId);
        intent.putExtra("widgetExtra", widgetExtra);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("url", url);
        intent.putExtra("shareRange", sharePermission);
        startActivity(intent);
    }
}
