/*
 * Drives the screen shown when a user opens a red envelope. On creation it reads the envelope ids
 * from the launching Intent and at once asks the server to grab it, then shows one of three
 * overlay layouts according to the result code. A grab result of 11 or 12 shows the unpack layout,
 * whose sticker sends a split request, and both grab and split responses pass through refreshView.
 * Each request picks the new or the legacy REST endpoint by useNewPay, and every subscription goes
 * into one CompositeDisposable that onDestroy clears.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.util.Util;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.util.DeviceUtil;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.bean.DialogBean;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.bean.LMRestHandlerBean;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.exception.NewRobSpliteExeception;
import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMSplitRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSplitResult;
import com.branoro.luckymoney.rest.request.RobRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SplitRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UnPackActivity extends AppCompatActivity {

    @BindView(R.id.unpack_main_layout)
    View unpack_main_layout;

    @BindView(R.id.unpack_layout)
    View unpack_layout;

    @BindView(R.id.pack_layout)
    View pack_layout;

    @BindView(R.id.overdue_layout)
    View overdue_layout;


    @BindView(R.id.unpack_who)
    ImageView unpack_who;

    @BindView(R.id.unpack_name)
    TextView unpack_name;

    @BindView(R.id.unpack_greeting)
    TextView unpack_greeting;

    @BindView(R.id.unpack_type)
    ImageView unpack_type;

    @BindView(R.id.pack_who)
    ImageView pack_who;

    @BindView(R.id.pack_name)
    TextView pack_name;

    @BindView(R.id.pack_message)
    TextView pack_message;

    @BindView(R.id.overdue_who)
    ImageView overdue_who;

    @BindView(R.id.overdue_name)
    TextView overdue_name;

    @BindString(R.string.lm_luckymoney)
    String lm_luckymoney;

    /**
     * rid and sendRecordId default to 0 when the Intent lacks them, and both are sent to the
     * server as decimal strings.
     */
    private int rid;
    private int sendRecordId;
    private String appKey;
    private String sid;
    private LMType type;
    private String message;
    private String sendId;
    private UserInfo info;
    private String uid;
    private LMRestHandlerBean lmRestHandlerBean;
    private CommonApplication application;
    /**
     * Display name passed in by the caller; it is forwarded to ShowActivity and, when non-empty,
     * used in place of a nickname lookup in the unpack header and as a name fallback in sendChat.
     */
    private String fName;
    /**
     * Holds every in-flight grab and split request so that onDestroy can dispose of them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_unpack);

        ButterKnife.bind(this);

        rid = getIntent().getIntExtra("rid", 0);
        sid = getIntent().getStringExtra("sid");
        appKey = getIntent().getStringExtra("appKey");
        sendRecordId = getIntent().getIntExtra("sendRecordId", 0);
        // type drives two display rules in refreshView: Direct skips the pack layout and jumps to
        // the details screen, and Lucky shows unpack_type.
        type = (LMType) getIntent().getSerializableExtra("type");
        message = getIntent().getStringExtra("message");
        sendId = getIntent().getStringExtra("sendId");
        fName = getIntent().getStringExtra("fName");

        application = (CommonApplication) getApplicationContext();

        // info is read once here, and uid is the current user's id as of creation; sendChat
        // reports it as the event's uid.
        info = application.getMcUser();
        uid = info.getUid();

        lmRestHandlerBean = LMRestHandlerBean.getInstance(this);

        afterViews();
    }

    private void afterViews() {

        // setOnClickListener(null) still makes these inner layouts clickable, so taps inside them
        // are consumed and do not reach unpack_main_layout, whose click closes the screen.
        unpack_layout.setOnClickListener(null);
        pack_layout.setOnClickListener(null);
        overdue_layout.setOnClickListener(null);

        // The grab request is sent on every creation, because onCreate always reaches this call
        // and nothing is restored from savedInstanceState.
        handleRobRedEnvelope();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The three close buttons and a tap on the background outside the inner layouts all finish the
     * screen without animation.
     */
    @OnClick(R.id.unpack_close)
    void clickClose1()
    {
        finishNoAnim();
    }

    @OnClick(R.id.pack_close)
    void clickClose2()
    {
        finishNoAnim();
    }

    @OnClick(R.id.overdue_close)
    void clickClose3()
    {
        finishNoAnim();
    }

    @OnClick(R.id.unpack_main_layout)
    void clickClose4()
    {
        finishNoAnim();
    }

    @OnClick(R.id.unpack_sticker)
    void clickSticker(){
        handleSplitRedEnvelope();
    }

    /**
     * Opens the details screen for the same rid and fName, then closes this one; clickPackRead
     * does the same, and refreshView uses both as its "go to details" step.
     */
    @OnClick(R.id.unpack_read)
    void clickUnPackRead(){
        Intent intent = new Intent(this, ShowActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("fName", fName);
        startActivity(intent);
        finishNoAnim();
    }

    @OnClick(R.id.pack_read)
    void clickPackRead()
    {
        Intent intent = new Intent(this, ShowActivity.class);
        intent.putExtra("rid",rid);
        intent.putExtra("fName", fName);
        startActivity(intent);
        finishNoAnim();
    }

    /**
     * Passing 0, 0 to overridePendingTransition right after finish suppresses the exit animation.
     */
    private void finishNoAnim(){
        finish();
        overridePendingTransition(0, 0);
    }

    private void handleRobRedEnvelope() {
        // Shows the loading dialog; every callback of newRob and oldRob hides it before acting.
        DialogBean.getInstance().showLoading(this);

        RobRedEnvelopeRequest request = new RobRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        request.setSendRecordId(String.valueOf(sendRecordId));
        // Only oldRob consumes this map; the new endpoint takes its parameters from
        // createRobAndSplitMap instead.
        Map<String, String> map = LMBean.getInstance(this).createTreeMap(request);

        if(LMBean.getInstance(getBaseContext()).useNewPay()){
            newRob();
        } else {
            oldRob(map);
        }
    }

    /**
     * 获取参数
     */
    private Map<String, String> createRobAndSplitMap(){
        // Shared by newRob and newSplit. It holds rid, sendRecordId, the application's last uid
        // and the device ip, imei and mac, all as strings; the capacity of 6 matches the six keys.
        Map<String, String> reuest = new HashMap<>(6);

        reuest.put("rid", String.valueOf(rid));
        reuest.put("uid", CommonApplication.getApp().getLastUid());
        reuest.put("ip", DeviceUtil.getLocalIpAddress());
        reuest.put("imei", DeviceUtil.getIMEI());
        reuest.put("mac", DeviceUtil.getMacAddres());
        reuest.put("sendRecordId", String.valueOf(sendRecordId));
        return reuest;
    }

    /**
     * 抢红包
     */
    private void newRob(){

        // Starts a timer keyed by this class and "newRob"; only the error path reads it, adding
        // the elapsed milliseconds to the reported exception.
        TimeUtil.startRecording(getClass(), "newRob");

        // The request runs on a new thread while the callbacks run on the main thread, because
        // they touch views and show toasts.
        disposables.add(LMBean.getInstance(this).
                getRestClient().
                redpackRob(createRobAndSplitMap()).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMBase>() {
                    @Override
                    public void accept(LMBase result) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // Passing null as the uid means a grab result of code 14 never posts a
                        // split event.
                        refreshView(result, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the user sees a toast, the error and its timing are reported
                        // to the application, and the screen closes.
                        DialogBean.getInstance().hideLoading();
                        throwable.printStackTrace();
                        Toast.makeText(UnPackActivity.this, getString(R.string.lm_grab_fail), Toast.LENGTH_SHORT).show();
                        String msg = "Luckymoney: redpack/rob " + TimeUtil.endRecording(UnPackActivity.this.getClass(), "newRob") + "ms";
                        CommonApplication.getApp().reportError(new NewRobSpliteExeception(throwable.getMessage(), new Throwable(msg)));
                        finishNoAnim();
                    }
                }));
    }

    /**
     * 抢红包 (老版本接口)
     */
    @Deprecated
    private void oldRob(Map<String, String> map){
        // Legacy grab: it uses the io scheduler and the tree map built in handleRobRedEnvelope,
        // and on failure it shows a toast and closes but reports nothing.
        disposables.add(LMBean.getInstance(this)
                .getRestClient().robRedEnvelope(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMBase>() {
                    @Override
                    public void accept(LMBase value) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        refreshView(value, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        Toast.makeText(UnPackActivity.this, getString(R.string.lm_grab_fail), Toast.LENGTH_SHORT).show();
                        finishNoAnim();
                    }
                }));
    }

    /**
     * Reached from the unpack sticker; like the grab, it chooses the new or the legacy endpoint by
     * useNewPay.
     */
    private void handleSplitRedEnvelope() {

        DialogBean.getInstance().showLoading(this);

        if(LMBean.getInstance(getBaseContext()).useNewPay()){
            newSplit();
        } else {
            oldSplit();
        }

    }

    /**
     * 老版本拆红包
     */
    private void oldSplit(){
        DialogBean.getInstance().showLoading(this);

        SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        // The legacy split sends a tree map built from only jid and rid, without sendRecordId or
        // the device fields.
        disposables.add(LMBean.getInstance(this).
                getRestClient().
                splitRedEnvelope(LMBean.getInstance(this).createTreeMap(request)).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LMSplitRedEnvelopeInfo>() {
                    @Override
                    public void accept(LMSplitRedEnvelopeInfo value) throws Exception {

                        DialogBean.getInstance().hideLoading();
                        // Passes the jid from the response data, or null when the data block is
                        // absent; refreshView hands it to sendChat on code 14.
                        refreshView(value, (value.getData() != null ? value.getData().getJid() : null));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the screen closes silently, with no toast and no report.
                        DialogBean.getInstance().hideLoading();
                        finishNoAnim();
                    }
                }));
    }

    /**
     * 新版拆红包
     */
    private void newSplit(){
        SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));

        // This timer is read only in the error path below, as in newRob.
        TimeUtil.startRecording(getClass(), "newSplit");

        disposables.add(LMBean.getInstance(this).
                getRestClient().
                redpackSplit(createRobAndSplitMap()).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LMSplitResult>() {
                    @Override
                    public void accept(LMSplitResult value) throws Exception {

                        DialogBean.getInstance().hideLoading();
                        refreshView(value, (value.getData() != null ? value.getData().getJid() : null));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike newRob's failure path, no toast is shown here; the error is
                        // reported and the screen closes.
                        DialogBean.getInstance().hideLoading();

                        String msg = "Luckymoney: redpack/split " + TimeUtil.endRecording(UnPackActivity.this.getClass(), "newSplit") + "ms";
                        CommonApplication.getApp().reportError(new NewRobSpliteExeception(throwable.getMessage(), new Throwable(msg)));
                        finishNoAnim();
                    }
                }));

    }


    /**
     * Posts an LMSplitEvent on the default EventBus that describes who split envelope rid and to
     * whom it was sent. The send-to name is the cached user's cn, then fName, then the raw jid.
     * Example: with no cached user for jid "u42" and an empty fName, the name becomes "u42".
     */
    private void sendChat(String jid) {

        UserInfo userInfo = application.getUserByUid(jid);

        LMSplitEvent event = new LMSplitEvent();
        event.setSid(sid);
        event.setUid(uid);

        event.setAppKey(appKey);
        event.setfApp(application.getBaseAppKey());
        event.setRid(String.valueOf(rid));
        event.setSendToId(jid);

        if(userInfo != null){
            event.setSendToName(userInfo.getCn());
        }else {
            event.setSendToName(TextUtils.isEmpty(fName) ? jid : fName);
        }

        // The splitter's id and name come from the current user, read fresh from the application
        // rather than from the uid cached in onCreate.
        event.setSplitId(application.getMcUser().getUid());
        event.setSplitName(application.getMcUser().getCn());

        EventBus.getDefault().post(event);
    }

    /**
     * Routes a grab or split response by its code. The uid parameter shadows the field and carries
     * the jid from a split response, or null after a grab.
     */
    private void refreshView(LMBase base, String uid) {

        switch (base.getCode()) {
            // These four codes show the pack layout with the sender's avatar and nickname and the
            // status text that lmRestHandlerBean maps to the code, except for Direct envelopes,
            // which go straight to the details screen.
            case 40001:
            case 16:
            case 13:
            case 10:
                if (type == LMType.Direct) {
                    //直接跳转红包详情
                    clickUnPackRead();
                    // This break leaves the whole switch, so a Direct envelope never touches the
                    // layouts.
                    break;
                }
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.GONE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.VISIBLE);

                application.loadHeadImage(pack_who, sendId, "");
                pack_name.setText(application.getNickName(sendId));
                pack_message.setText(lmRestHandlerBean.getStatusMsg(base.getCode()));
                break;
            // Code 14 opens the details screen and, when the split response carried a jid, posts
            // the split event. finishNoAnim only calls finish, so sendChat still runs after it.
            case 14:
                clickPackRead();
                if(!TextUtils.isEmpty(uid)){
                    sendChat(uid);
                }
                break;
            case 15:
                clickPackRead();
                break;
            // Code 17 shows only the overdue layout, with the sender's avatar and a "come from"
            // name.
            case 17:
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.VISIBLE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.GONE);

                application.loadHeadImage(overdue_who, sendId, "");
                overdue_name.setText(String.format(getString(R.string.lm_come_from), application.getNickName(sendId)));
                break;
            // Codes 11 and 12 show the unpack layout, whose sticker starts the split whose
            // response comes back through this method. Example: a grab that returns 11 for a Lucky
            // envelope shows unpack_type and the greeting from the Intent's message.
            case 11:
            case 12:
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                unpack_layout.setVisibility(View.VISIBLE);
                pack_layout.setVisibility(View.GONE);
                overdue_layout.setVisibility(View.GONE);

                application.loadHeadImage(unpack_who, sendId, "");
                unpack_name.setText(String.format(getString(R.string.lm_come_from),
                        TextUtils.isEmpty(fName) ? application.getNickName(sendId) : fName));
                unpack_type.setVisibility(type == LMType.Lucky ? View.VISIBLE: View.GONE);
                unpack_greeting.setText(message);
                break;
            // Code 40102 shows the server message prefixed by the code, as "[40102] " followed by
            // msg. Either button closes the screen; the positive one opens the wallet first.
            case 40102:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.lm_tip)
                        .setMessage("[" + base.getCode() + "] " + base.getMsg())
                        .setPositiveButton(R.string.lm_go_to_wallet, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LMBean.getInstance(getBaseContext()).openWallet();
                                finishNoAnim();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishNoAnim();
                            }
                        })
                        .create().show();
                break;
            // Any other code falls back to the details screen.
            default:
                clickPackRead();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing of pending requests here stops their callbacks from touching views after the
        // activity is gone.
        disposables.clear();
        // glidePause is called only when onDestroy runs on the main thread, as checked by Glide's
        // Util.
        if(Util.isOnMainThread()){
            application.glidePause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way the close buttons do, without a transition
        // animation.
        this.finishNoAnim();
    }
}
