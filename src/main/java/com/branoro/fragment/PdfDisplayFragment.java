/*
 * Shows a PDF in a fragment, either from a local file path or by downloading a URL into a cache
 * file first. newInstance stores the path and display type in the arguments. onActivityCreated
 * reads them and calls loadFile, which the reload area also calls again when tapped. For URLs, an
 * RxJava chain works out the cache file on an io thread, then on the main thread starts a download
 * task whose completion passes the file to display, which configures the PDF view and its
 * listeners. showLoading, hideLoading and showReload share the reload container and switch between
 * spinner and reload text, and the next/previous buttons wrap around the page range.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.MD5Util;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Subscription;

public class PdfDisplayFragment extends McBaseFragment {
    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_pageno)
    TextView tv_pageno;
    @BindView(R.id.bt_next)
    ImageButton bt_next;
    @BindView(R.id.bt_pre)
    ImageButton bt_pre;
    @BindView(R.id.bottom_action_container)
    View bottomView;
    @BindView(R.id.reload_container)
    View reloadContainer;
    @BindView(R.id.loading_pb)
    View loadingView;
    @BindView(R.id.tv_reload)
    View reloadText;
    /**
     * Argument key for the display type; PDF_PATH below is the key for the path or URL.
     */
    private static final String DISPLAY_TYPE = "displayType";

    /**
     * Only the two non-MULTI types make the bottom action bar visible and get the page-change
     * listener that updates the current page number.
     */
    public static final int DISPLAY_TYPE_URL = 0;
    public static final int DISPLAY_TYPE_URL_MULTI = 1;
    public static final int DISPLAY_TYPE_FILE_PATH = 2;
    public static final int DISPLAY_TYPE_FILE_PATH_MULTI = 3;

    private static final String PDF_PATH = "pdfPath";
    private String path;
    /**
     * Stays 0, the same value as DISPLAY_TYPE_URL, until onActivityCreated copies it from the
     * arguments.
     */
    private int type = 0;
    /**
     * The download started by the latest loadUrlFile; each reload replaces it, and onDestroyView
     * pauses whichever one is current.
     */
    private BaseDownloadTask mTask;


    /**
     * Fragment arguments are kept by the framework when the fragment is recreated, so path and
     * type are read back from them rather than held only in fields.
     */
    public static PdfDisplayFragment newInstance(String path,int type) {
        PdfDisplayFragment fragment = new PdfDisplayFragment();
        Bundle args = new Bundle();
        args.putString(PDF_PATH, path);
        args.putInt(DISPLAY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_display, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here runs before onActivityCreated, so the views used by loadFile are already
        // set when it runs.
        ButterKnife.bind(this,getView());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the arguments written by newInstance; both values are read before loadFile,
        // because loadFile branches on type.
        path = bundle.getString(PDF_PATH);
        type = bundle.getInt(DISPLAY_TYPE);
        loadFile();
    }

    @Override
    public void onDestroyView() {
        // Stops the pending download when the view is torn down; when no URL was loaded, mTask is
        // null and nothing is done.
        if (mTask != null) {
            mTask.pause();
        }
        super.onDestroyView();
    }

    private void loadFile() {
        // A type outside the four constants matches no case, so nothing is loaded and the layout
        // stays as inflated.
        switch (type){
            case DISPLAY_TYPE_URL:
                bottomView.setVisibility(View.VISIBLE);
                loadUrlFile(path);
                break;
            case DISPLAY_TYPE_URL_MULTI:
                loadUrlFile(path);
                break;
            case DISPLAY_TYPE_FILE_PATH:
                bottomView.setVisibility(View.VISIBLE);
                loadDiskFile(path);
                break;
            case DISPLAY_TYPE_FILE_PATH_MULTI:
                loadDiskFile(path);
                break;
        }
    }

    private void loadDiskFile(String path) {
        // No existence check here: display does nothing for a missing file, so no reload prompt
        // appears in that case.
        File file = new File(path);
        display(file);
    }

    private void loadUrlFile(String fileUrl) {
        Flowable.just(fileUrl)
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String s) throws Exception {
                        File file;
                        // Builds a structured cache path from the query. For example,
                        // "...&sys=hr&fd=docs&page=p7&midea=1" gives sysName "hr", fdName "docs",
                        // pageName "p7" and the file CACHE_PATH/hr/docs/p7-pdfview.pdf. The
                        // markers must appear in the order sys, fd, page; if one is missing,
                        // substring throws and the error consumer shows the reload prompt.
                        if (fileUrl.contains("&sys=")){
                            int sysindex = fileUrl.indexOf("&sys=");
                            int fdindex = fileUrl.indexOf("&fd=");
                            int pageindex = fileUrl.indexOf("&page=");
                            int mideaindex = fileUrl.indexOf("&midea");
                            String sysName = fileUrl.substring(sysindex+5,fdindex);
                            String fdName = fileUrl.substring(fdindex+4,pageindex);
                            String pageName;
                            if (mideaindex>=0){
                                pageName = fileUrl.substring(pageindex+6,mideaindex);
                            } else {
                                // Without the trailing marker, the page part is not cut out; the
                                // MD5 of the whole URL names the file instead.
                                pageName = MD5Util.getMd5(fileUrl);
                            }
                            String dirName = "/"+sysName +"/"+ fdName;
                            File dir = new File(URL.CACHE_PATH +dirName);
                            file = new File(dir.getAbsolutePath(),pageName+"-pdfview.pdf");
                            // The parts come from the URL, so a part such as ".." could point
                            // outside the cache. The resulting IOException reaches the error
                            // consumer below, which shows reload.
                            if (!isInsideDir(new File(URL.CACHE_PATH), file)) {
                                throw new IOException("Invalid file path: " + fileUrl);
                            }
                            if (!dir.exists()){
                                dir.mkdirs();
                            }
                        }else {
                            // URLs without the sys marker all share one flat downFiles directory,
                            // and getFilename names the file inside it.
                            File dir = new File(URL.CACHE_PATH +"/downFiles/");
                            dir.mkdirs();
                            String filename = getFilename(fileUrl);
                            file = new File(dir.getAbsolutePath(),filename);
                        }

                        return file;
                    }
                }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading();
                    }
                }).compose(this.<File>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                               @Override
                               public void accept(File file) throws Exception {
                                   // The download target is the file mapped above. Progress
                                   // callbacks are switched off, so only completion and error are
                                   // handled.
                                   mTask = MideaFileDownloader.getInstance().newTask(fileUrl, file.getAbsolutePath(), new MideaFileDownloadListener() {
                                       @Override
                                       protected void completed(final BaseDownloadTask task) {
                                           super.completed(task);
                                           // Checks the path the task actually wrote to; if no
                                           // file is there, the reload prompt is shown instead.
                                           File file = new File(task.getTargetFilePath());
                                           if (file.exists()) {
                                               display(file);
                                           } else {
                                               showReload();
                                           }
                                       }

                                       @Override
                                       public void error(BaseDownloadTask task, Throwable e) {
                                           // Every download error shows the same timeout toast,
                                           // whatever its cause.
                                           ToastBean.getInstance().showToast(R.string.pdf_connect_timeout);
                                           showReload();
                                       }

                                   }).setCallbackProgressIgnored();

                                   mTask.start();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Receives the path-building failures from the map step, such as
                                // the IOException or a substring error.
                                MLog.e(throwable);
                                showReload();
                            }
                        }
                );
    }

    private void display(final File file) {
        // A null or missing file does nothing here; the caller's loading state is left as it was.
        if (file != null && file.exists()) {
            PDFView.Configurator configurator = pdfView.fromFile(file);
            if (type == DISPLAY_TYPE_URL || type == DISPLAY_TYPE_FILE_PATH) {
                configurator.onPageChange(new OnPageChangeListener() {
                                              @Override
                                              public void onPageChanged(int page, int pageCount) {
                                                  tv_pageno.setText(String.valueOf(page + 1));
                                              }
                                          }
                );
            }

            configurator.onRender(new OnRenderListener() {
                @Override
                public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                    // After the first render, the page width is fitted to the view.
                    pdfView.fitToWidth();
                }

            });

            configurator.onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    tv_amount.setText(String.valueOf(nbPages));
                    hideLoading();
                    // Hides the container that showLoading made visible, so a finished load clears
                    // both the spinner and the reload area.
                    reloadContainer.setVisibility(View.GONE);
                }
            }).onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // For the URL types the cached file is deleted on any load error, so the next
                    // reload downloads it again.
                    if (type == DISPLAY_TYPE_URL || type == DISPLAY_TYPE_URL_MULTI) {
                        file.delete();
                    }
                    showReload();
                }
            });

            // Starts the asynchronous load; the listeners above report its outcome.
            configurator.load();
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so that, with base "/cache", "/cache2/x.pdf" is rejected while "/cache/a/x.pdf" is
     * accepted; the base itself also counts as inside.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private final String getFilename(String url) {
        String suffixes = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|txt|html|zip|java|doc|pdf|xls";
        Pattern pat = Pattern.compile("[\\w]+[\\.]+(" + suffixes + ")");//正则判断
        Matcher mc = pat.matcher(url);//条件匹配
        return mc.find() ?  mc.group():MD5Util.getMd5(url);//截取文件名后缀名
    }

    private void showReload(){
        // The empty Flowable only serves to run the block on the main thread, so download and
        // PDF-error callbacks can call this from any thread.
        Flowable.empty()
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                        reloadContainer.setVisibility(View.VISIBLE);
                        reloadText.setVisibility(View.VISIBLE);
                    }
                }).subscribe();
    }

    @Override
    public void showLoading() {
        // The reload container also works as the loading overlay: it stays visible with the reload
        // text hidden and the spinner shown.
        reloadContainer.setVisibility(View.VISIBLE);
        reloadText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Only the spinner is hidden here. Callers decide what happens to the container:
        // loadComplete hides it, and showReload keeps it and shows the text.
        super.hideLoading();
        loadingView.setVisibility(View.GONE);
    }

    @OnClick(R.id.bt_next)
    void clickNext() {
        // Wraps from the last page to the first; with 5 pages on index 4, next is 5, which exceeds
        // 4, so it jumps to 0 and the label shows "1".
        int next = pdfView.getCurrentPage() + 1;
        if (next > pdfView.getPageCount() - 1) {
            next = 0;
        }
        pdfView.jumpTo(next);
        // The label is set directly because MULTI types have no page-change listener to update it.
        tv_pageno.setText(String.valueOf(next + 1));
    }

    @OnClick(R.id.bt_pre)
    void clickPre() {
        // Wraps from the first page to the last: on index 0 with 5 pages it jumps to index 4 and
        // shows "5".
        int pre = pdfView.getCurrentPage() - 1;
        if (pre < 0) {
            pre = pdfView.getPageCount() - 1;
        }
        pdfView.jumpTo(pre);
        tv_pageno.setText(String.valueOf(pre + 1));
    }


    @OnClick(R.id.reload_container)
    void clickReload() {
        // Reruns the whole load with the same path and type; for URL types, this starts a new
        // download task.
        loadFile();
    }
}
