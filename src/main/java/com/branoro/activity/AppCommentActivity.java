/*
 * Lists the comments for one app identifier page by page and lets the user post a new one.
 * getCommentList loads a page through the map REST client. A refresh, either the first load or a
 * pull, restarts at page 1 and replaces the adapter's list and totals. Scrolling to the bottom
 * fetches and appends the next page while currentPage is below pages. The dialog's submit calls
 * addComment, whose terminate hook reloads the first page, and finish returns the comment total to
 * the caller as a "count" extra with RESULT_OK.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.http.result.Result;
import com.branoro.adapter.AppCommentAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.SystemUtil;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.widget.DividerItemDecoration;
import com.branoro.widget.OnRecyclerViewVerticalScrollListener;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AppCommentActivity extends McBaseActivity {

  /**
   * Extra key for the app identifier; when the extra is missing or empty, getCommentList returns
   * without loading anything.
   */
  public static final String IDENTIFIER_EXTRA = "identifier";

  @BindView(R.id.pull_refresh_layout)
  PullToRefreshRecyclerView mRefreshLayout;

  /**
   * Inner list taken from the pull-to-refresh wrapper in afterViews rather than bound by
   * ButterKnife.
   */
  RecyclerView mRecyclerView;

  private AppCommentAdapter mAdapter;

  /**
   * total and pages come only from a first-page response; currentPage counts the pages requested
   * so far and is 0 before any request.
   */
  private int total;
  private int currentPage;
  private int pages;

  /**
   * Opens the screen for a result, so the caller receives the comment total through
   * onActivityResult under requestCode.
   */
  public static void startForResult(Activity context, int requestCode, String identifier) {
    Intent intent = new Intent(context, AppCommentActivity.class);
    intent.putExtra(IDENTIFIER_EXTRA, identifier);
    context.startActivityForResult(intent, requestCode);
  }

  String identifier;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_comment);
    ButterKnife.bind(this);
    identifier = getIntent().getStringExtra(IDENTIFIER_EXTRA);
    afterViews();
  }

  private void afterViews() {
    getCustomActionBar().setTitle(getString(R.string.app_comment));
    getCustomActionBar().showBottomLine(true);

    mRecyclerView = mRefreshLayout.getRefreshableView();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, com.branoro.R.drawable.mc_recyclerview_divider)));
    mAdapter = new AppCommentAdapter();
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addOnScrollListener(new OnRecyclerViewVerticalScrollListener() {
      @Override
      public void onScrolledToBottom() {
        // Example: with pages 3 and two pages loaded, currentPage is 2, so reaching the bottom
        // requests page 3; once currentPage is 3, further scrolling fetches nothing.
        if (currentPage < pages) {
          getCommentList(true);
        }
      }
    });
    mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override
      public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getCommentList(false);
      }
    });

    findViewById(R.id.app_comment_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickComment();
      }
    });

    getCommentList(false);
  }

  /**
   * Builds a bottom-aligned, full-width dialog with a text field and an anonymous checkbox; submit
   * passes the text and the checkbox state to addComment, then dismisses the dialog.
   */
  void clickComment() {
    final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
    bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    bottomDialog.setContentView(R.layout.view_app_comment_dialog);
    bottomDialog.setCanceledOnTouchOutside(true);

    final CheckBox anonymous = (CheckBox)bottomDialog.findViewById(R.id.anonymous);
    final EditText editInputText = (EditText) bottomDialog.findViewById(com.branoro.wrap.R.id.edit_input_text);
    TextView submitBtn = (TextView) bottomDialog.findViewById(R.id.submit_btn);

    submitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addComment(editInputText.getText().toString(), anonymous.isChecked());
        bottomDialog.dismiss();
      }
    });

    Window window = bottomDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);

    // The soft keyboard is requested only once the dialog is showing, for whichever view then has
    // focus.
    bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        SystemUtil.showSoftInput(AppCommentActivity.this, bottomDialog.getCurrentFocus());
      }
    });

    if (bottomDialog != null) {
      McDialogFragment.newInstance(bottomDialog)
          .show(getSupportFragmentManager());
    }
  }

  /**
   * Requests one page and applies it on the main thread: loadMore true appends the next page,
   * false reloads from page 1 and resets the totals.
   */
  private void getCommentList(final boolean loadMore) {
    if (TextUtils.isEmpty(identifier)) {
      return;
    }

    // a refresh starts again from the first page
    if (!loadMore) {
      currentPage = 0;
    }

    // Pre-increment reserves the page number before the request: a refresh sets 0 and so asks for
    // page 1, and a load-more after page 2 asks for page 3. page is kept so the failure handler
    // can check whether another call has moved currentPage since.
    final int page = ++currentPage;
    MapSDK.provideMapRestClient(this)
        .getCommentList(identifier, page)
        .subscribeOn(Schedulers.io())
        .subscribeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            // Only a refresh shows the pull spinner, but onRefreshComplete runs on terminate for
            // both kinds of request.
            if(!loadMore) {
              mRefreshLayout.setRefreshing();
            }
          }
        })
        .compose(new Retry<Result<CommentList>>())
        .compose(this.<Result<CommentList>>bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(new Action() {
          @Override
          public void run() throws Exception {
            mRefreshLayout.onRefreshComplete();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MapObserver<Result<CommentList>>() {
          @Override public void onSuccess(Result<CommentList> result) throws Exception {
            // A load-more only appends; pages and total keep the values from the last successful
            // refresh.
            if(loadMore) {
              mAdapter.addList(result.getData().getList());
            } else {
              pages = result.getData().getPages();
              total = result.getData().getTotal();
              mAdapter.setTotal(result.getData().getTotal());
              mAdapter.setList(result.getData().getList());
            }
          }

          @Override public void onFailed(Throwable throwable) {
            MLog.e(throwable);
            // After a failed load-more, currentPage steps back so the next bottom scroll asks for
            // the same page again, unless another request has already moved it. Example: page 3
            // fails while currentPage is still 3, so it returns to 2.
            if (loadMore && currentPage == page) {
              currentPage = page - 1;
            }
          }
        });
  }

  /**
   * Posts the comment with the anonymous flag, showing the loading view on subscribe; the toast
   * appears only on success.
   */
  private void addComment(String comment, boolean anonymous) {
    MapSDK.provideMapRestClient(this)
        .addComment(identifier, anonymous, comment)
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            showLoading();
          }
        })
        .compose(new Retry<Result>())
        .compose(this.<Result>bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(new Action() {
          @Override
          public void run() throws Exception {
            hideLoading();
            // The first page is reloaded after success and failure alike, so the list and the
            // returned total follow the server.
            getCommentList(false);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MapObserver<Result>() {
          @Override public void onSuccess(Result result) throws Exception {
            ToastBean.getInstance().showToast(com.branoro.R.string.dialog_submit_success);
          }

          @Override public void onFailed(Throwable throwable) {
            MLog.e(throwable);
          }
        });
  }

  @Override
  public void onBackPressed() {
    // Back goes straight to finish, which sets the result before closing.
    finish();
  }

  @Override
  public void finish() {
    Intent intent = new Intent();
    // total stays 0 if no refresh has succeeded yet.
    intent.putExtra("count", total);
    setResult(RESULT_OK, intent);
    super.finish();
  }
}
