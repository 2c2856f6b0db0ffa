/*
 * Shows the details of one service account and lets the user subscribe, open its chat, view
 * history, pick a receive mode, clear messages or unsubscribe. The activity reads a service id
 * (and optionally a ready ServiceInfo and a session id) from the launching intent, then fills its
 * views from three sources in turn: the intent's ServiceInfo straight away, the local ServiceDao
 * row, and the server record. The shared fields curSubscribeInfo and isSubcribe decide what
 * refreshView, the options menu and the click handlers show and do. EventBus events carry
 * subscribe changes and receive-mode changes back into this screen.
 */
package com.branoro.serviceno;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.http.result.Result;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.widget.ActionSheet;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.commonui.widget.watermark.WaterMarkDrawable;
import com.branoro.map.sdk.rest.result.Retry;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.serviceno.bean.SNToastBean;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceRecModeChangeEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.util.DeviceInfoUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceDetailActivity extends BaseActivity {
    public static final String SID_EXTRA = "sid";
    public static final String SERVICE_NO_EXTRA = "serviceNo";
    public static final String SESSION_SID_EXTRA = "SId";

    @BindView(R.id.icon_iv)
    ImageView icon_iv;
    @BindView(R.id.name_tv)
    TextView name_tv;
    @BindView(R.id.summary_tv)
    TextView summary_tv;
    @BindView(R.id.subscribe_btn)
    Button subscribe_btn;
    @BindView(R.id.tv_rec_mode)
    TextView tv_rec_mode;
    @BindView(R.id.ll_option)
    View ll_option;

    @BindView(R.id.service_detail_content)
    FrameLayout contentView;

    @BindString(R.string.service_clear)
    String service_clear;
    @BindString(R.string.message_unsubscribe)
    String message_unsubscribe;

    /**
     * Service id from the intent; afterViews finishes the activity when it is null, so every other
     * method assumes it is set.
     */
    private Integer sid;
    /**
     * ServiceInfo passed in the intent, shown before any lookup finishes.
     */
    private ServiceInfo serviceNo;
    /**
     * Session id used only when clearing messages; stays null when the intent lacks it.
     */
    private String sessionSid;
    private ServiceBean serviceBean;

    /**
     * The ServiceInfo currently on screen; null hides the subscribe button.
     */
    private ServiceInfo curSubscribeInfo;
    /**
     * True only when a local database row exists for sid, meaning the user is subscribed.
     */
    private boolean isSubcribe;
    /**
     * Handle returned by regLinkBean, handed back to unRegLinkBean in onDestroy.
     */
    private Object linkBeanHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        // Binding must happen before init and afterViews, because they write to the bound views.
        ButterKnife.bind(this);

        init();
        afterViews();
    }

    private void init() {
        serviceBean = ServiceBean.getInstance();
        injectExtras();
    }

    /**
     * Re-reads the extras when a new intent is set, but the screen is not reloaded here, so the
     * views keep the old service until something calls handleData or refreshView.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Each extra is copied only if its key is present, so a missing key keeps the earlier value
     * rather than clearing it.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                // The id must be put as an Integer (a Serializable); another boxed type would fail
                // this cast.
                sid = (Integer) extras.getSerializable(SID_EXTRA);
            }
            if (extras.containsKey(SERVICE_NO_EXTRA)) {
                serviceNo = extras.getParcelable(SERVICE_NO_EXTRA);
            }
            if (extras.containsKey(SESSION_SID_EXTRA)) {
                sessionSid = extras.getString(SESSION_SID_EXTRA, "");
            }
        }
    }

    private void afterViews() {
        getCustomActionBar().setTitle(R.string.service_detail);
        getCustomActionBar().showBottomLine(true);
        // Registered here and released in onDestroy, even when the activity finishes at once for a
        // missing sid.
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);
        if (sid == null) {
            finish();
        } else {
            // Order matters: refreshFirst shows the intent's data as unsubscribed, then handleData
            // starts the slower database and network loads that may replace it.
            refreshFirst();
            handleData();
            refreshRecMode();
            // The watermark needs all three: the resource flag, a true entry for this sid in the
            // map, and a non-empty device watermark string; any exception leaves the content
            // without it.
            if(getResources().getBoolean(R.bool.service_detail_show_water_mark)) {
                try {
                    //根据服务号ID获取是否设置了显示水印
                    Boolean showWaterMark = serviceBean.getWaterMarkMap().get(sid);
                    if (showWaterMark != null && showWaterMark) {
                        String markStr = DeviceInfoUtil.getWaterMark();
                        if (!TextUtils.isEmpty(markStr)) {
                            WaterMarkDrawable drawable = new WaterMarkDrawable("" + markStr);
                            contentView.setForeground(drawable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    @OnClick(R.id.subscribe_btn)
    void clickSubscribe() {
        // Does nothing until some ServiceInfo has loaded.
        if (curSubscribeInfo != null) {
            if (!isSubcribe) {
                // Not subscribed: asks ServiceBean to subscribe; the chat screen is opened later
                // by the ADD branch of onEventMainThread.
                handleAdd();
            } else {
                // Already subscribed: the button reads as an entry button and jumps to the chat,
                // closing this screen.
                Intent intent = new Intent(this, ServiceChatActivity.class);
                intent.putExtra("sid", curSubscribeInfo.getSid());
                startActivity(intent);
                finish();
            }
        }
    }

    private void handleAdd() {
        serviceBean.addSubscribe(curSubscribeInfo);
    }

    @OnClick(R.id.history_lyout)
    void clickHistoryMsg() {
        if (sid != null) {
            Intent intent = new Intent(this, ServiceHistoryActivity.class);
            intent.putExtra("sid", sid);
            startActivity(intent);
        }
    }

    @OnClick(R.id.rec_mode)
    void selectRecMode() {
        // The sheet lists the sn_rec_mode strings; option 0 requests mode 0 and option 1 requests
        // mode 2, matching the two cases refreshRecMode knows.
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        // Only a request is posted; the label changes when a
                        // ServiceRecModeChangeEvent arrives and onEvent calls refreshRecMode.
                        EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(sid,0));
                        break;
                    case 1:
                        EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(sid,2));
                        break;
                }
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.sn_rec_mode))
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    /**
     * Shows the intent's ServiceInfo as not subscribed until the database says otherwise.
     */
    private void refreshFirst() {
        if (serviceNo != null) {
            curSubscribeInfo = serviceNo;
            isSubcribe = false;
            refreshView();
        }
    }

    /**
     * Starts two independent loads, local and remote, which each call refreshView when done;
     * either may finish first.
     */
    private void handleData() {
        // The first pipeline reads the local row on the io scheduler.
        Observable.just(sid)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading is shown once here and hidden by whichever pipeline terminates
                        // first.
                        showLoading();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<ServiceInfo>>() {
                    @Override
                    public List<ServiceInfo> apply(Integer integer) throws Exception {
                        ServiceInfo temp = new ServiceDao(ServiceDetailActivity.this).queryForSid(sid);
                        // RxJava 2 rejects null values from map, so the possibly null row is
                        // wrapped in a one-element list to reach the subscriber.
                        return Collections.singletonList(temp);
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ServiceInfo>>() {
                    @Override
                    public void accept(List<ServiceInfo> list) throws Exception {
                        ServiceInfo temp = list.get(0);
                        isSubcribe = temp != null;
                        // The local row replaces only nothing or the intent's object (compared by
                        // identity), so a server result that already arrived is not overwritten by
                        // older local data.
                        if (temp != null && (curSubscribeInfo == null || curSubscribeInfo == serviceNo)) {
                            curSubscribeInfo = temp;
                        }
                        refreshView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

        // The second pipeline fetches the service by id as a string, retried by the Retry
        // transformer.
        ServiceBean.getInstance().getSnRestClient()
                .getServiceById("" + sid)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(new Retry<Result<ServiceInfo>>())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .map(new Function<Result<ServiceInfo>, Result<ServiceInfo>>() {
                    @Override
                    public Result<ServiceInfo> apply(Result<ServiceInfo> result) throws Exception {
                        if (result.getData() != null) {
                            ServiceInfo subscribe = result.getData();
                            // Stores a sort letter made from the title's pinyin without tones,
                            // joined with no separator and upper-cased, then writes it back to the
                            // local row; update changes only an existing row, so an unsubscribed
                            // service is not added to the database.
                            subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "",
                                    PinyinFormat.WITHOUT_TONE).toUpperCase());
                            try {
                                new ServiceDao(CommonApplication.getAppContext()).getDao().update(subscribe);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                    @Override
                    public void onSuccess(Result<ServiceInfo> result) throws Exception {
                        // The server data always wins here, even over the local row; a null data
                        // field hides the subscribe button through refreshView.
                        curSubscribeInfo = result.getData();
                        refreshView();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failed server load shows the error message and closes the screen.
                        SNToastBean.getInstance(ServiceDetailActivity.this).showToast(e.getMessage());
                        finish();
                    }
                });


    }

    /**
     * Redraws everything from curSubscribeInfo and isSubcribe; callers must set both first.
     */
    private void refreshView() {
        if (curSubscribeInfo != null) {
            // Stamps the current user id onto the shown info, which later subscribe, clear and
            // delete calls receive.
            curSubscribeInfo.setUid(application.getLastUid());

            name_tv.setText(curSubscribeInfo.getTitle());
            summary_tv.setLinkTextColor(Color.parseColor("#3DA5FE"));
            summary_tv.setMovementMethod(MideaLinkMovementMethod.getInstance());
            summary_tv.setText(curSubscribeInfo.getSummary());
            subscribe_btn.setText(isSubcribe ? getString(R.string.service_entry) : getString(R.string.message_subscribe));
            // The options row and (through supportInvalidateOptionsMenu) the more menu are shown
            // only to subscribers.
            ll_option.setVisibility(isSubcribe ? View.VISIBLE : View.GONE);
            supportInvalidateOptionsMenu();
            subscribe_btn.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(curSubscribeInfo.getIcon())
                    .apply(new RequestOptions().placeholder(R.drawable.appicon).circleCrop())
                    .into(icon_iv);

            // When isD() is true the button is disabled; if both flags are 1 the deleted text wins
            // because it is set last.
            if (curSubscribeInfo.isD()) {
                subscribe_btn.setEnabled(false);
                if (curSubscribeInfo.getIsBlock() == 1) {
                    subscribe_btn.setText(R.string.service_is_disable);
                }
                if (curSubscribeInfo.getIsDeleted() == 1) {
                    subscribe_btn.setText(R.string.service_is_delete);
                }
            }
        } else {
            subscribe_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Opened from the menu's more item, which exists only while subscribed.
     */
    private void clickMore() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    // Clearing needs confirmation and passes sessionSid, which may be null if the
                    // intent had none.
                    case 0://clear
                        if (curSubscribeInfo != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetailActivity.this);
                            builder.setTitle(curSubscribeInfo.getTitle() + service_clear)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            serviceBean.clearMessage(curSubscribeInfo, sessionSid);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        }
                        break;
                    // The second entry is labelled from isSubcribe when the sheet is built:
                    // unsubscribe asks for confirmation, subscribe goes straight to handleAdd.
                    case 1: //add or del
                        if (curSubscribeInfo != null) {
                            if (isSubcribe) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetailActivity.this);
                                builder.setTitle(curSubscribeInfo.getTitle() + message_unsubscribe)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                serviceBean.delSubscribe(curSubscribeInfo);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                            } else {
                                handleAdd();
                            }

                        }
                        break;
                }

            }
        };

        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.service_clear), isSubcribe ? getString(R.string.message_unsubscribe) : getString(R.string.message_subscribe))
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();

    }

    /**
     * Reacts to subscription changes on the main thread: ADD opens the chat with a welcome flag,
     * DELETE closes this screen, REFRESH reloads both sources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceSubscribeChangeEvent event) {
        switch (event.getAction()) {
            case ADD: {
                Intent intent = new Intent(this, ServiceChatActivity.class);
                // Relies on curSubscribeInfo being set, as it is when the subscribe came from this
                // screen.
                intent.putExtra("sid", curSubscribeInfo.getSid());
                intent.putExtra("need_welcome", true);
                startActivity(intent);
                finish();
            }
            break;
            case DELETE: {
                finish();
            }
            break;
            case REFRESH: {
                handleData();
            }
            break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.service_detail, menu);
        // The menu is inflated and then emptied for non-subscribers, so the more action appears
        // only after subscribing and a menu invalidation.
        if (!isSubcribe) {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        if (id == R.id.action_more) {
            clickMore();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceRecModeChangeEvent event) {
        refreshRecMode();
    }

    private void refreshRecMode(){
        // Mode 0 and mode 2 have labels; any other value leaves the previous text.
        int recMode = CommonApplication.getAppContext().getServiceRecMode(sid);
        switch (recMode) {
            case 0:
                tv_rec_mode.setText(R.string.sn_rec_mode_normal);
                break;
            case 2:
                tv_rec_mode.setText(R.string.sn_rec_mode_aid);
                break;
        }
    }
}
