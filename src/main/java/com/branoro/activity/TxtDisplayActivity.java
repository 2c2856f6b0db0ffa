/*
 * Shows a plain-text file in a scrollable TextView, taking its source, cache name and action-bar
 * title from the launching intent. onCreate reads the extras, and afterViews sends a source
 * starting with http or ftp (in any letter case) to downloadTxt and opens anything else as a local
 * file with display. downloadTxt checks connectivity off the main thread, builds a cache path from
 * the identifier, then starts a download task kept in mTask; the task's callbacks either display
 * the file or call showReload. mTask is shared with onDestroy, which pauses a running download,
 * and with the pipeline's terminate hook, which hides the loading indicator only when no task was
 * started.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.NetWorkUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Subscription;

public class TxtDisplayActivity extends McBaseActivity {

    /**
     * Intent extra keys read in onCreate: the source URL or file path, the name used for the
     * cached copy, and the action-bar title.
     */
    public static final String TXT_URL = "txt_url";
    public static final String TXT_IDENTIFIER = "txt_identifier";
    public static final String TXT_TITLE = "txt_title";

    private String url;
    private String identifier;
    private String title;

    @BindView(com.branoro.wrap.R.id.content)
    TextView content;

    @BindView(com.solrorix.dc.R.id.tv_reload)
    TextView tvReload;

    /**
     * Set only in the success consumer of downloadTxt; stays null when the network check drops the
     * value or the pipeline errors.
     */
    private BaseDownloadTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solrorix.dc.R.layout.activity_txt_display);

        ButterKnife.bind(this);

        url = getIntent().getStringExtra(TXT_URL);
        identifier = getIntent().getStringExtra(TXT_IDENTIFIER);
        title = getIntent().getStringExtra(TXT_TITLE);

        afterViews();
    }

    private void afterViews() {
        getCustomActionBar().setTitle(title);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        // With an empty or absent URL nothing is loaded and neither a loading indicator nor the
        // reload prompt is shown.
        if (!TextUtils.isEmpty(url)) {
            if (isDownloadUrl(url.toLowerCase())) {
                downloadTxt(url);
            } else {
                display(new File(url));
            }
        }
    }

    private boolean isDownloadUrl(String url) {
        // Plain prefix checks, so "https" and "ftps" sources also count as downloads.
        return url.startsWith("http") || url.startsWith("ftp");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pauses rather than cancels the task started by downloadTxt; mTask is null when no
        // download began.
        if (mTask != null) {
            mTask.pause();
        }
    }

    private void downloadTxt(final String url) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<Boolean> e) throws Exception {
                // Runs on the io scheduler, because the subscribeOn nearest the source decides
                // where subscribe executes; emits exactly one value, then completes.
                e.onNext(NetWorkUtil.isNetworkAvailable(context));
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io())
        .subscribeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Subscription subscription) throws Exception {
                showLoading(false);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .filter(new Predicate<Boolean>() {
            @Override
            public boolean test(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                // When offline the value is dropped and the stream completes empty: the success
                // consumer never runs, mTask stays null and the terminate hook hides the loading
                // indicator.
                if (!aBoolean) {
                    ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
                }

                return aBoolean;
            }
        })
        .observeOn(Schedulers.io())
        .map(new Function<Boolean, String>() {
            @Override
            public String apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                // With identifier "abc" the result is CACHE_PATH + "/txt/abc.txt"; the directory
                // is created here on the io thread before the path reaches the download task.
                File dir = new File(URL.CACHE_PATH + "/txt");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir.getAbsolutePath(), identifier + ".txt");
                return file.getAbsolutePath();
            }
        })
        .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                // Once a download has started, its callbacks hide the loading indicator.
                if (mTask == null) {
                    hideLoading();
                }
            }
        })
        .subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String path) throws Exception {
                // setSyncCallback(true) makes the listener run on the downloader's own thread
                // instead of the main thread, which is why showReload moves its view changes onto
                // the main thread itself.
                mTask = MideaFileDownloader.getInstance().newTask(url, path, new MideaFileDownloadListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // A completed callback alone does not prove the file is there, so the
                        // target path is checked before displaying.
                        File file = new File(task.getTargetFilePath());
                        if (file.exists()) {
                            display(file);
                        } else {
                            showReload();
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        MLog.e(e);
                        ToastBean.getInstance().showToast(com.solrorix.dc.R.string.pdf_connect_timeout);
                        showReload();
                    }
                }).setSyncCallback(true).setCallbackProgressIgnored();
                mTask.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                // Reached for errors thrown by the network check or the path mapping; the reload
                // view is scheduled, then the activity closes with RESULT_CANCELED.
                MLog.e(throwable);
                showReload();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void display(File file) {
        // onResult hides both the loading indicator and the reload prompt before setting the text;
        // onError falls back to the reload view.
        ChatUtil.displayText(file.getPath(), new ChatUtil.TxtCallback() {
            @Override
            public void onResult(String c) {
                hideLoading();
                tvReload.setVisibility(View.GONE);
                content.setText(c);
            }

            @Override
            public void onError() {
                showReload();
            }
        }, false);
    }

    private void showReload() {
        // Flowable.empty completes at once and observeOn delivers that completion on the main
        // thread, so this method can be called from the download callback thread; the subscription
        // is handed to addDisposable.
        addDisposable(Flowable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                        tvReload.setVisibility(View.VISIBLE);
                        content.setVisibility(View.INVISIBLE);
                    }
                })
                .subscribe());
    }
}
