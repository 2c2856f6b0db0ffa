/*
 * Shows one module received through the launching intent and lets the user add, update or open it,
 * rate it and read its comments. onCreate reads the module and binds the views, then afterViews
 * wires the listeners and starts updateData. updateData fetches the comment count and score; its
 * final callback redraws the screen and only then calls getSnapshot for the screenshots. The event
 * handlers update the module's state and the progress button as download and refresh events
 * arrive, and they share the isUpdating flag with refreshView so a redraw does not overwrite live
 * download progress. A submitted rating or a returned comment count also feeds back into the
 * stored values and triggers a redraw.
 */
package com.branoro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.branoro.adapter.AppSnapshotAdapter;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.StorageUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.CommentAndScore;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.map.sdk.rest.result.Snapshot;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  模块详情界面
 */
public class ModuleDetailActivity extends McBaseActivity {
    /**
     * Key under which start() stores the module and onCreate reads it back with
     * getParcelableExtra.
     */
    public static final String MODULE_EXTRA = "module";

    /**
     * Opens the detail screen for module, passing the module itself as an intent extra so no
     * lookup is needed on arrival.
     */
    public static void start(Context context, ModuleInfo module) {
        Intent intent = new Intent(context, ModuleDetailActivity.class);
        intent.putExtra(MODULE_EXTRA, module);
        context.startActivity(intent);
    }

    /**
     * The module on show; progress and interruption events change its state in place, and
     * refreshView reads that state to pick the button text.
     */
    private ModuleInfo module;
    private ModuleBean moduleBean;

    /**
     * True from a state-5 progress event until a state-2 event, a fail event or a
     * DownloadInterruption; while it is set, refreshView leaves the progress button alone.
     */
    private boolean isUpdating;
    /**
     * Comment count and score from the last successful fetch; both stay 0 until one succeeds, and
     * a failed fetch keeps the old values, which are still drawn.
     */
    private int commentNum;
    private int score;

    /**
     * A new adapter is created each time a non-empty snapshot list arrives.
     */
    private AppSnapshotAdapter mAdapter;

    @BindView(R.id.app_icon)
    ImageView app_icon;
    @BindView(R.id.app_name)
    TextView app_name;
    @BindView(R.id.app_size)
    TextView app_size;
    @BindView(R.id.app_version)
    TextView app_version;
    @BindView(R.id.app_info)
    TextView app_info;
    @BindView(R.id.progress_button)
    ProgressButton progressButton;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.app_score_bar)
    RatingBar appScoreBar;
    @BindView(R.id.app_score)
    TextView appScore;
    @BindView(R.id.app_comment_count)
    TextView appCommentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_detail);
        // Binding must come before afterViews, which uses the bound fields, and the module must be
        // read first because updateData needs its identifier.
        ButterKnife.bind(this);
        module = getIntent().getParcelableExtra(MODULE_EXTRA);
        afterViews();
    }

    /**
     * Sets up the action bar, the horizontal screenshot list, the star tint and the click
     * listeners, then starts the first data load.
     */
    private void afterViews() {
        moduleBean = ModuleBean.getInstance(this);
        getCustomActionBar().setTitle(getString(R.string.module_detail_title));
        getCustomActionBar().showBottomLine(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Glide requests are paused while the list scrolls and resumed once it comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }
        });
        tintRatingBar(appScoreBar);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickProgressButton();
            }
        });
        findViewById(R.id.app_score_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMark();
            }
        });
        findViewById(R.id.app_comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickComment();
            }
        });
        updateData();
    }

    /**
     * Fetches the comment count and score for the module. The loading indicator appears on
     * subscribe, and the subscription is dropped when the activity is destroyed. Whatever the
     * outcome, onFinal hides the loader, redraws and chains the screenshot request, so screenshots
     * are requested only after this call has finished.
     */
    private void updateData() {
        MapSDK.provideMapRestClient(this).getCommentAndScore(module.getIdentifier())
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .compose(new Retry<Result<CommentAndScore>>())
                .compose(this.<Result<CommentAndScore>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new com.branoro.map.sdk.rest.result.MapObserver<Result<CommentAndScore>>() {

                    @Override
                    public void onSuccess(Result<CommentAndScore> result) throws Exception {
                        // Both values come from the same result payload; onFailed leaves the
                        // previous values untouched.
                        commentNum = result.getData().getCommentNum();
                        score = result.getData().getScore();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onFinal() {
                        hideLoading();
                        refreshView();
                        getSnapshot();
                    }
                });
    }

    /**
     * Loads the screenshots for this module's identifier and version; a failure is only logged, so
     * the list keeps whatever it last showed.
     */
    private void getSnapshot() {
        MapSDK.provideMapRestClient(this).getSnapshots(module.getIdentifier(),module.getVersion())
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<List<Snapshot>>>())
                .compose(this.<Result<List<Snapshot>>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new com.branoro.map.sdk.rest.result.MapObserver<Result<List<Snapshot>>>() {

                    @Override
                    public void onSuccess(Result<List<Snapshot>> result) throws Exception {
                        refreshSnapshot(result.getData());
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Chooses the button action in a fixed order: a busy module only shows a toast, and a module
     * that is not a favorite is added as one. A favorite in state 3 is opened if
     * ModuleUIHelper.filter allows it, and any other favorite is updated. For example, a favorite
     * in state 2 goes to moduleBean.update.
     */
    void clickProgressButton() {
        if (module.isBusy()) {
            ToastBean.getInstance().showToast(R.string.app_installing);
        } else {
            if (!module.isFavorite()) {
                moduleBean.addFavorite(module);
            } else {
                if (module.getState() == 3) {
                    if (ModuleUIHelper.filter(this, module))
                        ModuleUIHelper.openModule(this, module);
                } else {
                    moduleBean.update(module);
                }
            }
        }
    }

    /**
     * An empty list hides the screenshot row. Otherwise a new adapter is built whose item click
     * opens PicViewerActivity with every image URL and the tapped position.
     */
    private void refreshSnapshot(List<Snapshot> snapshots) {
        if(snapshots.size()>0){
            mAdapter = new AppSnapshotAdapter();
            mAdapter.setOnItemClickListener(new AppSnapshotAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String[] urls, int position) {
                    Intent intent = new Intent(context,PicViewerActivity.class);
                    // PicViewerActivity receives the image list under "urls" and the starting
                    // index under "url_pos".
                    intent.putExtra("urls",urls);
                    intent.putExtra("url_pos",position);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(mAdapter);
            mAdapter.setData(snapshots);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the module fields only when a module is present, but always draws the score and
     * comment count. The button state is chosen only while no download is in progress.
     */
    private void refreshView() {
        if (module != null) {
            progressButton.setEnabled(true);
            GlideApp.with(this).load(URL.getDownloadUrl(module.getIcon()))
                    .placeholder(com.branoro.wrap.R.drawable.appicon).into(app_icon);
            app_name.setText(module.getName());
            // The size is multiplied by 1000 before formatting, so a getSize of 2048 reaches
            // StorageUtils.size as 2048000.
            app_size.setText(getString(R.string.app_size_format, StorageUtils.size(module.getSize() * 1000)));
            app_version.setText(getString(R.string.app_version_format, module.getVersion()));
            // An empty or null summary falls back to the no-description text.
            if(TextUtils.isEmpty(module.getSummary())) {
                app_info.setText(getString(R.string.mc_no_des));
            }else {
                app_info.setText(module.getSummary());
            }

            // Button mapping for a favorite module: state 2 shows full progress with the install
            // text, and state 6 shows zero progress with the waiting text. State 3 shows the open
            // text if ModuleBean reports the module exists and the download text otherwise. Any
            // other state shows the update text.
            if (!isUpdating) {
                if (!module.isFavorite()) {
                    progressButton.setState(0);
                    progressButton.setCurrentText(R.string.add_app);
                } else {
                    if (module.getState() == 2) {
                        progressButton.setProgress(100);
                        progressButton.setCurrentText(R.string.install_app);
                    } else if (module.getState() == 3) {
                        if (ModuleBean.getInstance(progressButton.getContext()).isExits(module)) {
                            progressButton.setState(3);
                            progressButton.setCurrentText(R.string.open_app);
                        } else {
                            progressButton.setState(0);
                            progressButton.setCurrentText(com.branoro.wrap.R.string.download);
                        }

                    } else if (module.getState() == 6) {
                        progressButton.setProgress(0);
                        progressButton.setCurrentText(R.string.waiting);
                    } else {
                        progressButton.setState(0);
                        progressButton.setCurrentText(R.string.to_update);
                    }
                }
            }
        }
        // The integer score drives both the label and the stars, so a score of 4 shows "4分" and
        // four filled stars.
        appScore.setText(String.format("%d分",score));
        appScoreBar.setRating(score);
        appCommentCount.setText(String.format("%d条",commentNum));
    }

    /**
     * A change event for this module, matched by identifier, triggers a full refetch and redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (event.getModule() != null && module!=null && event.getModule().getIdentifier().equals(module.getIdentifier())) {
            updateData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (event.getModule() != null && module!=null && event.getModule().getIdentifier().equals(module.getIdentifier())) {
            // The flag must be cleared before updateData so that the redraw is allowed to reset
            // the button.
            isUpdating = false;
            updateData();
        }
    }

    /**
     * Progress events are matched by module id, with TextUtils.equals handling null ids. The new
     * state is copied into the module and the display type is capped at 2, so 5 becomes 2 and 1
     * stays 1. The button is then set directly for the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshModuleProgressEvent event) {
        if (TextUtils.equals(event.getModuleId(), module.getIdentifier())) {
            module.setState(event.getState());
            module.setDisplayType(Math.min(2, module.getDisplayType()));
            // State 5 marks a download as running and shows the reported progress. State 2 ends
            // the download and shows full progress with the installing text.
            if (event.getState() == 5) {
                isUpdating = true;
                progressButton.setCurrentText(com.branoro.wrap.R.string.downloading);
                progressButton.setProgress(event.getProgress());
            } else if (event.getState() == 2) {
                isUpdating = false;
                progressButton.setProgress(100);
                progressButton.setCurrentText(com.branoro.wrap.R.string.installing);
            } else if (event.getState() == 3) {
                progressButton.setState(3);
                progressButton.setCurrentText(com.branoro.wrap.R.string.open);
            } else if (event.getState() == 6) {
                progressButton.setProgress(0);
                progressButton.setCurrentText(R.string.waiting);
            } else {
                progressButton.setState(0);
                progressButton.setCurrentText(com.branoro.wrap.R.string.add);
            }
        }
    }

    /**
     * Applies to any interruption and does nothing unless a download is marked as running. In that
     * case it resets the button to its download text and puts the module back to state 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        if (isUpdating) {
            isUpdating = false;
            progressButton.setState(0);
            progressButton.setCurrentText(com.branoro.wrap.R.string.download);
            module.setState(1);
        }
    }

    /**
     * Builds a rating dialog whose label follows the stars as they change. Submit sends the chosen
     * rating through addScore, and the dialog is shown through McDialogFragment.
     */
    void clickMark() {
        View v = LayoutInflater.from(this).inflate(R.layout.view_app_score_dialog, null);
        final RatingBar scoreBar = ((RatingBar) v.findViewById(R.id.app_score_bar));
        tintRatingBar(scoreBar);
        // A step of 1 keeps the rating whole, so the int cast at submit loses nothing; for
        // example, 3.0 becomes 3.
        scoreBar.setStepSize(1);
        final TextView appScore = (TextView) v.findViewById(R.id.label_app_score);
        scoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                appScore.setText(getString(R.string.app_score_format, String.valueOf(v)));
            }
        });

        Dialog scoreDialog = new AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton(com.branoro.wrap.R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addScore((int) scoreBar.getRating());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (scoreDialog != null)
            McDialogFragment.newInstance(scoreDialog).show(getSupportFragmentManager());
    }

    /**
     * Recolors a RatingBar whose progress drawable must be a LayerDrawable with at least three
     * layers, since layers 0 to 2 are read. Layer 0 gets the empty-star gray and layers 1 and 2
     * get the star color. SRC_IN keeps each layer's shape and replaces its color, and the same
     * wrapped layers back both the progress and the indeterminate drawables.
     */
    private void tintRatingBar(RatingBar mark) {
        int markColor = ContextCompat.getColor(this, R.color.app_star_color);
        int emptyColor = ContextCompat.getColor(this, com.branoro.news.R.color.darkgray);
        LayerDrawable stars = (LayerDrawable) mark.getProgressDrawable();
        Drawable[] drawables = new Drawable[stars.getNumberOfLayers()];
        drawables[0] = DrawableCompat.wrap(stars.getDrawable(0));
        drawables[1] = DrawableCompat.wrap(stars.getDrawable(1));
        drawables[2] = DrawableCompat.wrap(stars.getDrawable(2));
        drawables[0].setColorFilter(emptyColor, PorterDuff.Mode.SRC_IN);
        drawables[1].setColorFilter(markColor, PorterDuff.Mode.SRC_IN);
        drawables[2].setColorFilter(markColor, PorterDuff.Mode.SRC_IN);
        mark.setProgressDrawable(new LayerDrawable(drawables));
        mark.setIndeterminateDrawable(new LayerDrawable(drawables));
    }

    /**
     * Opens the comment list for this module; the updated count comes back through
     * onActivityResult under REQUEST_CODE.
     */
    void clickComment() {
        AppCommentActivity.startForResult(this, REQUEST_CODE, module.getIdentifier());
    }

    /**
     * Submits the rating for this module; the parameter hides the score field. On success it shows
     * a toast and refetches, so the displayed score comes from the server rather than from the
     * value sent.
     */
    private void addScore(int score) {
        MapSDK.provideMapRestClient(this).addScore(module.getIdentifier(), false, score)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .compose(this.<Result>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {

                    @Override
                    public void onSuccess(Result result) throws Exception {
                        ToastBean.getInstance().showToast(com.branoro.R.string.dialog_submit_success);
                        updateData();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Request code for the comment screen, and the result extra that carries its comment count.
     */
    public static final int REQUEST_CODE = 101;
    public static final String COMMENT_COUNT = "count";

    /**
     * Results that are not OK are ignored. The count only grows, so a stored 5 with a returned 3
     * stays 5, while a returned 7 becomes 7; the screen is then redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CODE) {
            commentNum = Math.max(commentNum, data.getIntExtra(COMMENT_COUNT, 0));
            refreshView();
        }
    }
}
