/*
 * Lets the user pick contacts or group chats, then either hands the chosen identifiers back to the
 * caller or acts on them itself by forwarding chat messages, sharing a card or file, or sending
 * text or an image. onCreate runs injectExtras to copy the launch extras into fields, then
 * afterViews derives the title, mode flags, selection strip and first fragment from them. The
 * current choice lives in uidList, which the horizontal adapter displays, while uids keeps the
 * preselected entries. Public methods such as addUid, removeUid, refreshSelected and
 * setResult(String, String, boolean) change or act on the choice, and actionType decides which
 * branch setResult and clickOk take. Share delivery results come back through the @Subscribe
 * handler for MessageSentEvent.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.adapter.ContactChooseHorizontalAdapter;
import com.branoro.bean.ChatBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.event.RefreshMultiForwardEvent;
import com.branoro.fragment.ContactCreateFragment;
import com.branoro.fragment.McBaseChooserFragment;
import com.branoro.fragment.NewOrganizationFragment;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.ThemeAspect;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

/**
 * 联系人选择界面
 * from plugin 插件模式，有些不一样
 * actionType 统一跳转类型
 */
public class ContactChooserActivity extends McBaseActivity {
    /**
     * Key for the preselected identifiers. injectExtras accepts the value either as a list of
     * UserIdentifierInfo parcelables or as a list of plain account strings.
     */
    public static final String JIDS_EXTRA = "jids";
    public static final String IS_CHOONSE_EXTRA = "isChoonse";//是不是多选
    /**
     * afterViews lowercases this value and looks for the substrings "plugin" and "notdel". clickOk
     * also compares it exactly against "mail" and "videoConference", and checks whether it starts
     * with "contactPlugin".
     */
    public static final String FROM_EXTRA = "from";  //mail plugin
    public static final String IS_SINGLE_EXTRA = "isSingle";//单选
    public static final String IS_COMPERESELECT_EXTRA = "isCompereselect";
    public static final String SHARE_EXTRA = "share";
    public static final String ACTION_TYPE_EXTRA = "actionType";
    /**
     * When true, preselected entries can be removed from the strip, and setEnabled enables OK even
     * if the count matches the original selection.
     */
    public static final String CANCEL_ABLE_EXTRA = "cancelAble";
    public static final String QR_CODE_PATH_EXTRA = "qrCodePath";
    public static final String CAN_CHOOSE_OWN_EXTRA = "canChooseOwn";
    public static final String MESSAGES_EXTRA = "messages";
    public static final String V_CARD_STR_EXTRA = "vCardStr";
    public static final String SKY_DRIVE_STR_EXTRA = "skyDriveStr";
    public static final int REQUEST_CODE = 2;
    /**
     * Result code that shareFail sets when a share message reports a failed or unknown delivery
     * state. Callers can tell it apart from RESULT_OK.
     */
    public static final int RESULT_FAIL = 199;

    // 主题与视图切面的连接点
    private static JoinPoint.StaticPart onCreateStaticPart;
    private static JoinPoint.StaticPart afterViewsStaticPart;

    static {
        // Runs before any instance exists, so both StaticPart fields are set by the time onCreate
        // or afterViews builds a JoinPoint from them.
        initJoinPoints();
    }

    /**
     * Builds the two static join point descriptors once, when the class loads. onCreate and
     * afterViews wrap them in per-call JoinPoints and pass them to ThemeAspect and CustomAspect in
     * their finally blocks, so the aspects run even if the body throws.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ContactChooserActivity.java", ContactChooserActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.ContactChooserActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 170);
        afterViewsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "afterViews", "com.branoro.activity.ContactChooserActivity", "", "", "",
                        "void"), 264);
    }

    /**
     * Chosen in afterViews from actionType and written to the custom action bar.
     */
    String actionBarTitle;
    @BindString(com.branoro.wrap.R.string.add)
    String addTitle;

    @BindString(com.solrorix.dc.R.string.contact_forwarding)
    String contact_forwarding;
    @BindString(com.solrorix.dc.R.string.share_qr_code)
    String share_qr_code;
    @BindView(com.solrorix.dc.R.id.confirm_layout)
    View confirm_layout;
    @BindView(com.solrorix.dc.R.id.ok)
    Button ok;
    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;

    private McBaseChooserFragment currentFragment;

    /**
     * True when the from extra contains "plugin" in any letter case. In plugin mode, clickOk
     * returns a user list instead of uids, and removeUid and addUid allow the user's own account.
     */
    boolean plugin;
    /**
     * True when from contains "notdel". Together with plugin it decides whether preselected
     * entries in the strip are locked.
     */
    boolean notDel;
    ContactChooseHorizontalAdapter adapter;
    /**
     * Current selection, kept in insertion order so the strip shows the picks in the order they
     * were made. Adding an entry that is already present leaves the set unchanged. Created in
     * afterViews, so it is null before that.
     */
    Set<UserIdentifierInfo> uidList;
    /**
     * Preselected identifiers from the launch extras. The adapter uses them to lock entries, and
     * setEnabled compares the current count against their count.
     */
    Set<UserIdentifierInfo> uids = new LinkedHashSet<>();
    boolean isChoonse = false;//标记是否多选
    boolean isSingle;
    String from;
    boolean isCompereselect;
    /**
     * ADD_MEMBER is used when no actionType extra is given. An EXTRA_TEXT extra overrides it with
     * SHARE_FROM_INTENT.
     */
    OrganizationActionType actionType = OrganizationActionType.ADD_MEMBER;
    boolean cancelAble = false;
    public String qrCodePath;
    public String vCardStr;
    public String skyDriveStr;
    boolean canChooseOwn = false;
    /**
     * App keys other than this client's own that addUid accepts. It is loaded in afterViews, so
     * addUid needs afterViews to have run first.
     */
    private List<String> keyList;
    /**
     * Messages to forward. tranMessage sends all of them, while the multi-forward path in clickOk
     * forwards only the first.
     */
    ArrayList<IMMessage> messages;

    public boolean isCanChooseOwn() {
        return canChooseOwn;
    }

    /**
     * Entry point for launching this screen. The builder stores each option under the same key
     * that injectExtras reads back.
     */
    public static IntentBuilder intent(Activity activity) {
        return new IntentBuilder(activity);
    }

    /**
     * The order matters: views must be bound before afterViews touches ok and selected, the
     * adapter must exist before afterViews configures it, and injectExtras must run before
     * afterViews because the title, flags and selection all come from the extras. The theme aspect
     * is applied in finally, so it runs even if setup throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_contact_chooser);
            ButterKnife.bind(this);
            adapter = new ContactChooseHorizontalAdapter(context);
            injectExtras();
            afterViews();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    /**
     * Each field is overwritten only when its key is present, so a missing extra keeps the field's
     * default. With no extras at all, every default stays.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            if (extras.containsKey(JIDS_EXTRA)) {
                try {
                    // Generic erasure lets this list actually hold strings. When the first element
                    // is a String, every element is turned into an identifier through toString
                    // with a null app key; otherwise the identifiers are taken as they are.
                    ArrayList<UserIdentifierInfo> us = extras.getParcelableArrayList(JIDS_EXTRA);
                    if (us != null && us.size() > 0) {
                        //如果传入的是 String
                        if (String.class.isAssignableFrom(us.get(0).getClass())) {
                            for (int i = 0; i < us.size(); i++) {
                                UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(us.get(i).toString(), null);
                                uids.add(info);
                            }
                        } else {
                            uids.addAll(us);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        ArrayList<String> ss = extras.getStringArrayList(JIDS_EXTRA);
                        for (int i = 0; i < ss.size(); i++) {
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(ss.get(i), null);
                            uids.add(userIdentifierInfo);
                        }
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
            }
            if (extras.containsKey(IS_CHOONSE_EXTRA)) {
                isChoonse = extras.getBoolean(IS_CHOONSE_EXTRA);
            }
            if (extras.containsKey(FROM_EXTRA)) {
                from = extras.getString(FROM_EXTRA);
            }
            if (extras.containsKey(IS_SINGLE_EXTRA)) {
                isSingle = extras.getBoolean(IS_SINGLE_EXTRA);
            }
            if (extras.containsKey(IS_COMPERESELECT_EXTRA)) {
                isCompereselect = extras.getBoolean(IS_COMPERESELECT_EXTRA);
            }
            if (extras.containsKey(SHARE_EXTRA)) {
                share = extras.getParcelable(SHARE_EXTRA);
            }
            if (extras.containsKey(ACTION_TYPE_EXTRA)) {
                actionType = (OrganizationActionType) extras.getSerializable(ACTION_TYPE_EXTRA);
            }
            if (extras.containsKey(CANCEL_ABLE_EXTRA)) {
                cancelAble = extras.getBoolean(CANCEL_ABLE_EXTRA);
            }
            if (extras.containsKey(QR_CODE_PATH_EXTRA)) {
                qrCodePath = extras.getString(QR_CODE_PATH_EXTRA);
            }
            if (extras.containsKey(V_CARD_STR_EXTRA)) {
                vCardStr = extras.getString(V_CARD_STR_EXTRA);
            }
            if (extras.containsKey(SKY_DRIVE_STR_EXTRA)) {
                skyDriveStr = extras.getString(SKY_DRIVE_STR_EXTRA);
            }
            if (extras.containsKey(CAN_CHOOSE_OWN_EXTRA)) {
                canChooseOwn = extras.getBoolean(CAN_CHOOSE_OWN_EXTRA);
            }
            if (extras.containsKey(MESSAGES_EXTRA)) {
                messages = (ArrayList<IMMessage>) extras.getSerializable(MESSAGES_EXTRA);
            }
            // 暂不支持多图
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                ToastBean.getInstance().showToast("暂不支持美信外分享多张图片");
                finish();
            }
            // Text shared in from another app switches the screen to SHARE_FROM_INTENT.
            // shareFromIntent later sends shareContextTxt to the chosen chat.
            if (extras.containsKey(Intent.EXTRA_TEXT)) {
                actionType = OrganizationActionType.SHARE_FROM_INTENT;
                shareContextTxt = extras.getString(Intent.EXTRA_TEXT);
            }
        }
    }

    /**
     * Filled only from EXTRA_TEXT. shareFromIntent sends it when shareFilePath is empty.
     */
    private String shareContextTxt;//intent Extra
    ShareInfo share;
    /**
     * Receiver of a SHARE, stored by setResult before the pop opens. btn_sure passes shareRecId
     * and shareRecAppkey to mcShare, and sendComment reads all three to send the comment to the
     * same receiver.
     */
    String shareRecId;
    String shareRecAppkey;
    boolean shareRecIsGroup;
    private PopupWindow pop;
    private TextView et_comment;
    /**
     * Text of et_comment, captured when the confirm button is pressed. sendComment sends it only
     * after the share message itself reports a successful delivery.
     */
    private String comment;
    /**
     * shareFromIntent sends this as an image and gives it priority over shareContextTxt whenever
     * it is non-empty.
     */
    private String shareFilePath;
    @BindString(com.solrorix.dc.R.string.contact_chooser)
    String chooseTitle;
    @BindString(com.solrorix.dc.R.string.mc_share)
    String shareTitle;

    /**
     * Turns the parsed extras into UI state: title, action bar, derived flags, the selected strip
     * and its handlers, the OK button, and the first fragment. It reads fields set by
     * injectExtras, so it must run after that method.
     */
    void afterViews() {
        JoinPoint point = Factory.makeJP(afterViewsStaticPart, this, this);
        try {
            // SHARE inflates the share dialog view here. initShareView reads share directly, so
            // the SHARE action needs a non-null share extra.
            if (actionType == OrganizationActionType.SHARE) {
                actionBarTitle = shareTitle;
                initShareView();
            } else if (actionType == OrganizationActionType.CREATE_SESSION || actionType == OrganizationActionType.SINGLE_CHOOSE) {
                actionBarTitle = chooseTitle;
            } else if (actionType == OrganizationActionType.FORWARDING) {
                actionBarTitle = contact_forwarding;
            } else if (actionType == OrganizationActionType.SHARE_TO_MEIXIN || actionType == OrganizationActionType.SHARE_TO_MEXIN_MULTI) {
                actionBarTitle = share_qr_code;
            } else if (actionType == OrganizationActionType.SHARE_FROM_INTENT) {
                actionBarTitle = shareTitle;
            } else {
                //默认
                actionBarTitle = addTitle;
            }
            // Multi-user forwarding forces multi-choice mode and allows the user's own account as
            // a target. So for FORWARDING with multi-forward support, both flags end up true
            // whatever the extras said.
            isChoonse = isChoonse || supportMultiForward();
            canChooseOwn = canChooseOwn || supportMultiForward();
            // groupChatManager is fetched here for tranMessage, shareFromIntent and shareToMeixin
            // to look up group names. Those dialogs therefore need afterViews to have run.
            groupChatManager = MIMClient.getManager(GroupChatManager.class);
            keyList = UserAppAccessBean.getInstance().getGroupCrossKeyList();
            getCustomActionBar().setTitle(actionBarTitle);
            getCustomActionBar().showBottomLine(true);
            // The left button walks back through fragments pushed by changeFragment, and finishes
            // the activity only when the back stack is empty.
            getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
                @Override
                public void leftClick() {
                    int count = getSupportFragmentManager().getBackStackEntryCount();
                    if (count == 0) {
                        finish();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
            // The checks ignore letter case. For example, "contactPlugin" lowercases to
            // "contactplugin", which gives plugin = true and notDel = false.
            if (!TextUtils.isEmpty(from)) {
                plugin = from.toLowerCase().contains("plugin");
                notDel = from.toLowerCase().contains("notdel");
            }
            // Unlike the substring checks above, this match is exact and case-sensitive, so only
            // "mail" allows choosing the user's own account.
            if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "mail")) {
                canChooseOwn = true;
            }
            // The working selection starts as a copy of the preselected entries. The adapter also
            // gets the originals, so it can tell which entries are locked.
            uidList = new LinkedHashSet<>();
            if (uids != null) {
                uidList.addAll(uids);
                //处理涉及到插件和非插件的业务
                adapter.setPlugin(plugin);
                adapter.setNotDel(notDel);
                adapter.setOriginalUidList(uids);
                adapter.setCancelAble(cancelAble);
            }
            adapter.setData(getUidList());
            // The confirm bar with the OK button is shown only in multi-choice mode. In
            // single-choice flows, setResult(String, String, boolean) acts on the tapped item
            // directly.
            confirm_layout.setVisibility(isChoonse ? View.VISIBLE : View.GONE);
            LinearLayoutManager manager = new LinearLayoutManager(ContactChooserActivity.this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selected.setLayoutManager(manager);
            selected.setHasFixedSize(true);
            selected.setAdapter(adapter);
            setEnabled(adapter.getItemCount());
            adapter.setOnItemClickListener(new ContactChooseHorizontalAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    UserIdentifierInfo item = adapter.getData().get(position);

                    // A preselected entry is locked unless cancelAble is set, except in plugin
                    // mode without notDel. For example, plugin = true and notDel = false lets
                    // every entry be removed; plugin = false locks the originals.
                    if (!plugin || notDel) {
                        if (uids != null && uids.contains(item) && !cancelAble) {
                            //当作不可删除处理
                            return;
                        }
                    }

                    // The entry is removed from both the working set and the originals, so
                    // setEnabled's count comparison then uses the smaller original count.
                    if (item != null) {
                        uidList.remove(item);
                        if (uids != null) {
                            uids.remove(item);
                        }
                        // Removing the user's own account during multi-forwarding, while another
                        // fragment is showing, posts RefreshMultiForwardEvent so listeners can
                        // update their own-account state.
                        if (supportMultiForward() && !(currentFragment instanceof ContactCreateFragment) &&
                                TextUtils.equals(item.getAccount(), MapSDK.getUid())) {
                            EventBus.getDefault().post(new RefreshMultiForwardEvent());
                        }
                        refreshSelected();
                    }
                }
            });
            // The PC entry appears only when forwarding, single or multi, and only when the
            // app-access settings allow showing the user's own PC.
            adapter.setShowPC((isForwarding() || supportMultiForward()) && UserAppAccessBean.getInstance().showMyPc());
            selected.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // State 0 is RecyclerView's idle state. Glide requests are paused while the
                    // strip scrolls and resumed once it stops.
                    if (newState == 0) {
                        GlideUtil.resume();
                    } else {
                        GlideUtil.pause();
                    }
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOk();
                }
            });
            // The first fragment is a ContactCreateFragment created with a SHARE_TO_MEIXIN action
            // type in its bundle. Fragments pushed later through changeFragment go onto the back
            // stack, which leftClick and the back key unwind.
            Bundle bundle = new Bundle();
            bundle.putSerializable(ACTION_TYPE_EXTRA, OrganizationActionType.SHARE_TO_MEIXIN);
            currentFragment = ContactCreateFragment.newInstance(bundle);
            FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, com.branoro.R.id.container);
        } finally {
            CustomAspect.aspectOf().afterViews(point);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The receiver is already stored in the shareRec fields by setResult. Here the shared pop is
     * simply displayed, and mcShare sends once the user confirms.
     */
    private void showSharePop(final String uid,final String appkey,boolean isGroup) {
        showPop(uid, appkey, isGroup);
    }

    /**
     * Outside multi-choice SHARE, a null uid or ShareInfo aborts, and the send jid is set to the
     * single receiver. Group receivers use the group id as both sid and uid. After sending,
     * loading stays on until onEvent(MessageSentEvent) reports the delivery result.
     */
    void mcShare(ShareInfo i, String uid, String appKey) {
        if (actionType != OrganizationActionType.SHARE || !isChoonse) {
            if (uid == null || i == null) {
                return;
            }
            i.setSendJid(uid);
        }
        if (shareRecIsGroup) {
            ChatBean.getInstance().chatMessage(uid, uid, i, "");
        } else {

            // In multi-choice SHARE, the same ShareInfo is reused for every selected identifier:
            // its send jid is overwritten before each send, and each receiver gets its own sid.
            if (actionType == OrganizationActionType.SHARE && isChoonse) {
                if (uidList != null && uidList.size() > 0) {
                    String sid;
                    String account;
                    String appKey1;
                    for (UserIdentifierInfo jid : uidList) {
                        account = jid.getAccount();
                        appKey1 = jid.getAppKey();
                        i.setSendJid(account);
                        // The plain chat sid for the user's own account and the target is passed
                        // through createUniqueSid with this client's app key and the target's app
                        // key. Targets with different app keys therefore get distinct sessions.
                        sid = MIMClient.getManager(SidManager.class).getChatSid(MapSDK.getUid(), account);
                        sid = MIMClient.getManager(SidManager.class).createUniqueSid(sid,MIMClient.getAppKey(),appKey1);
                        ChatBean.getInstance().chatMessage(sid, account, i, appKey1);
                    }
                }
            } else {

                String sid = MIMClient.getManager(SidManager.class).getChatSid(MapSDK.getUid(), uid);
                sid = MIMClient.getManager(SidManager.class).createUniqueSid(sid, MIMClient.getAppKey(),appKey);
                ChatBean.getInstance().chatMessage(sid, uid, i,appKey);
            }
        }
        showLoading();
    }

    /**
     * Lets a finish signal from the search screen close this chooser too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchActivity.FinishActivityEvent event) {
        finish();
    }

    /**
     * Only MESSAGE_CHAT_SHARE messages matter here. Delivery state 0 continues to sendComment,
     * state 1 ends with shareFail, and any other state is logged and also ends with shareFail. Any
     * exception thrown while handling the event is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentEvent event) {
        hideLoading();
        try {
            IMMessage imMessage = event.getMessage();
            if (imMessage == null) {
                ToastBean.getInstance().showToast("imMessage == null");
            } else {
                if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_SHARE) {
                    // 0：发送成功，1：发送失败
                    if (imMessage.getMsgDeliveryState() == 0) {
                        sendComment();
                    } else if (imMessage.getMsgDeliveryState() == 1) {
                        shareFail();
                    } else {
                        MLog.e("美信分享状态未知 DeliveryState:" + imMessage.getMsgDeliveryState());
                        shareFail();
                    }
                }

            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }

    }

    /**
     * With an empty comment the share finishes at once. Otherwise the comment is sent one second
     * later to the same receivers the share went to, and then shareSuccess closes the screen. The
     * Handler is created on the main thread because onEvent is delivered on MAIN.
     */
    private void sendComment() {
        if (TextUtils.isEmpty(comment)) {
            //文本信息为空
            shareSuccess();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    if (actionType == OrganizationActionType.SHARE && isChoonse) {
                        for (UserIdentifierInfo jid : uidList) {
                            ChatBean.getInstance().chatMessage(null, jid.getAccount(), comment, jid.getAppKey());
                        }
                    } else if (shareRecIsGroup) {
                        // For a group receiver, the group id serves as both sid and target, with
                        // an empty app key, matching how mcShare addressed the group.
                        ChatBean.getInstance().chatMessage(shareRecId, shareRecId, comment, "");
                    } else {
                        // For a single receiver the sid is null here, unlike mcShare, which
                        // computed one.
                        ChatBean.getInstance().chatMessage(null, shareRecId, comment, shareRecAppkey);
                    }

                    shareSuccess();
                }
            }, 1000);
        }
    }

    public boolean isForwarding() {
        return actionType == OrganizationActionType.FORWARDING;
    }

    /**
     * Closes the pop, then reports RESULT_FAIL and closes the screen.
     */
    void shareFail() {
        hideLoadingAndClosePop();
        setResult(RESULT_FAIL);
        finish();
    }

    /**
     * Closes the pop, then reports RESULT_OK and closes the screen.
     */
    void shareSuccess() {
        hideLoadingAndClosePop();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only dismisses the pop. Loading is hidden earlier, by onEvent, before either ending path
     * runs.
     */
    void hideLoadingAndClosePop() {
        closePop();
    }

    View mShareView;

    /**
     * Builds the view that initPop later wraps in a PopupWindow, so the two must run in this
     * order. It is called only for the SHARE action, and reads the share's image URL, title and
     * subtitle.
     */
    private void initShareView() {
        mShareView = LayoutInflater.from(ContactChooserActivity.this).inflate(com.solrorix.dc.R.layout.dialog_share_content, null);
        ImageView imageView = (ImageView) mShareView.findViewById(com.solrorix.dc.R.id.iv_share);
        TextView tv_title = (TextView) mShareView.findViewById(com.branoro.R.id.title);
        TextView tv_content = (TextView) mShareView.findViewById(com.branoro.wrap.R.id.content);
        View btn_cancel = mShareView.findViewById(com.branoro.wrap.R.id.btn_cancel);
        View btn_sure = mShareView.findViewById(com.branoro.wrap.R.id.btn_sure);
        View fl_main = mShareView.findViewById(com.solrorix.dc.R.id.fl_main);
        et_comment = (TextView) mShareView.findViewById(com.solrorix.dc.R.id.et_comment);
        GlideApp.with(this).load(share.getImageUrl()).into(imageView);
        tv_title.setText(share.getTitle());
        tv_content.setText(share.getSubTitle());
        // Tapping the dimmed area around the card dismisses the pop, the same as cancel.
        fl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePop();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePop();

            }
        });
        // The comment must be read here, before sending, because sendComment reads the comment
        // field only after the share delivery reports success.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                comment = et_comment.getText().toString();
                mcShare(share, shareRecId, shareRecAppkey);
            }
        });
    }

    /**
     * The PopupWindow is created once and reused by later showPop calls. It covers the whole
     * window and is focusable, so the comment field can receive typing.
     */
    private void initPop() {
        if (pop == null) {
            pop = new PopupWindow(mShareView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
        }
        pop.setFocusable(true);
    }

    /**
     * Centres the share pop over ll_main. Its parameters take no part in showing it.
     */
    private void showPop(final String uid,final String appkey,boolean isGroup) {
        initPop();
        if (pop != null) {
            pop.showAtLocation((View) findViewById(com.solrorix.dc.R.id.ll_main), Gravity.CENTER, 0, 0);
        }
    }

    private void closePop() {
        if (pop != null) {
            pop.dismiss();
        }
    }

    /**
     * A non-empty selection whose count differs from the original count enables OK and shows the
     * count, e.g. 2 originals and 3 chosen. When the counts are equal, OK is enabled only if
     * cancelAble is set. An empty selection always disables OK and shows the plain confirm label.
     */
    void setEnabled(int size) {
        if (size > 0) {
            if (uids != null && uids.size() != size) {
                ok.setEnabled(true);
                ok.setText(getString(com.solrorix.dc.R.string.dept_chooser, size));
            } else {
                if (cancelAble) {
                    ok.setEnabled(true);
                    ok.setText(getString(com.solrorix.dc.R.string.dept_chooser, size));
                } else {
                    ok.setEnabled(false);
                    ok.setText(getString(com.branoro.wrap.R.string.confirm));
                }
            }
        } else {
            ok.setEnabled(false);
            ok.setText(getString(com.branoro.wrap.R.string.confirm));
        }
    }

    /**
     * An empty selection only shows a toast. In non-plugin mode the branches are, in order:
     * multi-choice SHARE opens the share pop, CREATE_GROUP needs at least two members, then a mail
     * result, a video-conference add, multi-forwarding, and finally the default uids result.
     * Plugin mode returns a user list instead.
     */
    void clickOk() {
        if (!uidList.isEmpty()) {
            if (!plugin) {
                if (actionType == OrganizationActionType.SHARE && isChoonse) {
                    showPop(null,null,false);
                } else if (actionType == OrganizationActionType.CREATE_GROUP && uidList.size() < 2) {
                    ToastBean.getInstance().showToast(getString(com.solrorix.dc.R.string.group_member_limit));
                } else {
                    if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "mail")) {
                        returnToMail(uidList);
                    } else if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "videoConference")) {
                        addMember(uidList);
                        finish();
                        return;
                    } else if (supportMultiForward()) {
                        ArrayList<UserIdentifierInfo> data = new ArrayList<>();
                        for (UserIdentifierInfo userIdentifierInfo : uidList) {
                            if (!filer(userIdentifierInfo.getAccount(), userIdentifierInfo.getAppKey(), userIdentifierInfo instanceof ContactChooserActivity.GroupIdentifierInfo)) {
                                data.add(userIdentifierInfo);
                            } else {
                                return;
                            }

                        }
                        forward(messages.get(0), data);
                        return;
                    }
                    // The default result carries the account list and the full identifiers as
                    // JSON, so callers can read app keys and group types too.
                    Intent intent = new Intent();
                    intent.putExtra("uids", UserIdentifierInfo.list2Uids(uidList));
                    intent.putExtra("uids_identifier_json", new Gson().toJson(uidList));
                    intent.putExtra(IS_COMPERESELECT_EXTRA, isCompereselect);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // plugin is true only when from is non-empty, so startsWith cannot hit a null
                // here. Plugin sources that do not start with "contactPlugin" leave the screen
                // open.
                mResult = true;
                if (from.startsWith("contactPlugin")) {
                    getUserList();
                }
            }
        } else {
            ToastBean.getInstance().showToast(getString(com.solrorix.dc.R.string.tips_contact_choose_null));
        }
    }

    public void addMember(Collection<UserIdentifierInfo> uids) {

    }

    /**
     * Each chosen identifier is looked up by account and app key, and the whole list is returned
     * as JSON under "users". An empty set returns nothing and leaves the screen open.
     */
    private void returnToMail(Set<UserIdentifierInfo> jidList) {
        if (jidList.size() > 0) {
            List<OrganizationUser> users = new ArrayList<>();
            for (UserIdentifierInfo item : jidList) {
                String uid = item.getAccount();
                String appkey = item.getAppKey();
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, appkey);
                users.add(user);
            }
            Intent intent = new Intent();
            intent.putExtra("users", new Gson().toJson(users));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Pushes the fragment onto the back stack so leftClick and the back key can return to the
     * previous one. commitAllowingStateLoss lets the change commit even after the activity's state
     * has been saved. currentFragment is tracked so refreshSelected and onKeyUp can reach it.
     */
    public void changeFragment(McBaseChooserFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(com.branoro.R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        this.currentFragment = fragment;
    }

    /**
     * Rebinds the strip to the current set, scrolls to the newest entry, lets the current fragment
     * refresh its check marks, and recomputes the OK state. Above 50 items the jump is instant
     * rather than smooth: for example, 60 items jumps straight to position 59.
     */
    public void refreshSelected() {
        Set<UserIdentifierInfo> data = getUidList();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 50) {
            selected.scrollToPosition(adapter.getItemCount() - 1);
        } else if (adapter.getItemCount() > 0) {
            selected.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
        if (currentFragment != null) {
            currentFragment.refresh();
        }
        setEnabled(adapter.getItemCount());
    }

    public void removeUid(String uid, String userAppKey) {
        removeUid(uid, userAppKey, 0);
    }

    /**
     * The user's own account cannot be deselected unless canChooseOwn or plugin is set, mirroring
     * the rule in addUid. The tranMessage cancel button calls this with mode 1; other callers use
     * mode 0.
     */
    public void removeUid(String uid, String userAppKey, int mode) {
        if (!canChooseOwn && uid.equals(MapSDK.getUid()) && !plugin) {
            ToastBean.getInstance().showToast(com.solrorix.dc.R.string.tips_choose_self);
        } else {
            UserIdentifierInfo i = UserIdentifierInfo.ConstantPool.obtain(uid, userAppKey);
            i.setMode(mode);
            if (uidList.contains(i)) {
                uidList.remove(i);
            }
        }
    }


    public void addUid(String uid,String userAppKey,String name) {
        addUid(uid, userAppKey,name, false);
    }

    /**
     * Checks run in this order: single mode clears the set, then the size limit, then access to
     * the app key, then the own-account rule. Because the clear comes first, single mode never
     * hits the limit. For example, with a limit of 3 and 3 chosen, a fourth pick only shows the
     * limit toast.
     */
    public void addUid(String uid,String userAppKey,String name, boolean isGroup) {
        if (getIsSingle()) {
            if (uidList.size() > 0) {
                uidList.clear();
            }
        }
        int limit = UserAppAccessBean.getInstance().getGroupLimit();
        if (uidList.size() >= limit) {
            ToastBean.getInstance().showToast(String.format(getString(com.solrorix.dc.R.string.tips_chooser_limit), limit));
        } else {
            // Only this client's own app key, or one listed in keyList, may be chosen. Anything
            // else shows the no-access toast and is not added.
            if (!TextUtils.equals(userAppKey,MIMClient.getAppKey())  &&!keyList.contains(userAppKey)){
                    ToastBean.getInstance().showToast(com.solrorix.dc.R.string.tips_choose_without_access);
            }else{
                if (!canChooseOwn && uid.equals(MapSDK.getUid()) && !plugin) {
                    ToastBean.getInstance().showToast(com.solrorix.dc.R.string.tips_choose_self);
                } else {
                    UserIdentifierInfo identifierInfo;
                    // Groups are stored as GroupIdentifierInfo, so clickOk and forward can tell
                    // them apart with instanceof.
                    if (isGroup) {
                        identifierInfo = new GroupIdentifierInfo(uid,userAppKey,name);
                    }else{
                        identifierInfo =UserIdentifierInfo.ConstantPool.obtain(uid,userAppKey,name);
                    }
                    uidList.add(identifierInfo);
                }
            }
        }
    }
    GroupChatManager groupChatManager;
    /**
     * Resolves a display name for the confirmation dialog. A group uses its local team name, or
     * stays empty on SQLException. The user's own account shows as "my computer". An unknown user
     * shows the raw id, and a known user shows the cn.
     */
    void tranMessage(final String id, final String appkey, final boolean isGroup) {
        String name = "";
        if (isGroup) {
            TeamInfo teamInfo = null;
            try {
                teamInfo = groupChatManager.getTeamInfoLocal(id);
                name = teamInfo.getName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (id.equals(MapSDK.getUid())) {
                name = getString(com.solrorix.dc.R.string.my_computer);
            } else {
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(id,appkey);
                if (user==null){
                    name = id;
                }else{
                    name = user.getCn();
                }
            }
        }
        AlertDialog materialDialog = new AlertDialog.Builder(this)
                .setMessage(getString(com.solrorix.dc.R.string.mc_send_to, name))
                .setPositiveButton(com.solrorix.dc.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Forwards every message to the chosen target, then reports RESULT_OK and
                        // closes. With no messages, the dialog closes and nothing happens.
                        if (messages != null && messages.size() > 0) {
                            for (IMMessage message : messages) {
                                ChatBean.getInstance().forward(message, isGroup, id,appkey);
                            }
                            Toast.makeText(ContactChooserActivity.this, com.solrorix.dc.R.string.mc_tran_success
                                    , Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                })
                .setNegativeButton(com.solrorix.dc.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling deselects the target, using mode 1, and refreshes the strip,
                        // so the user can choose again.
                        removeUid(id, appkey, 1);
                        refreshSelected();
                    }
                }).create();
        materialDialog.show();
    }

    /**
     * Resolves the name like tranMessage. For SELECT_FOR_PLUGIN, a single user is looked up with
     * getOrgUserList and a group is returned as team JSON. Otherwise, the shared file takes
     * priority over the shared text; whichever is sent, the chat opens and this screen closes. If
     * both are empty, only the dialog closes.
     */
    void shareFromIntent(final String id, final String appkey, final boolean isGroup) {
        String name = "";
        TeamInfo teamInfo = null;
        if (isGroup) {
            try {
                teamInfo = groupChatManager.getTeamInfoLocal(id);
                name = teamInfo.getName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (id.equals(MapSDK.getUid())) {
                name = getString(com.solrorix.dc.R.string.my_computer);
            } else {
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(id,appkey);
                if (user == null) {
                    name = id;
                } else {
                    name = user.getCn();
                }
            }
        }
        final String sessionName = name;
        final TeamInfo finalTeamInfo = teamInfo;
        AlertDialog materialDialog = new AlertDialog.Builder(this)
                .setMessage(getString(com.solrorix.dc.R.string.mc_send_to, name))
                .setPositiveButton(com.solrorix.dc.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sid = id;

                        if (actionType == OrganizationActionType.SELECT_FOR_PLUGIN){
                            if (!isGroup){
                                mResult = true;
                                // The selection is reset to just the confirmed user, so
                                // getOrgUserList looks up and returns exactly one person.
                                uidList.clear();
                                uidList.add(UserIdentifierInfo.ConstantPool.obtain(id,appkey,sessionName));
                                getOrgUserList();
                            }else{
                                Intent intent = new Intent();
                                mResult = true;
                                intent.putExtra("EXTRA_CHOOSE_RESULT", mResult);
                                if ( finalTeamInfo!=null){
                                    intent.putExtra("EXTRA_CHOOSE_TEAM", new Gson().toJson(finalTeamInfo));
                                }
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }else {
                            if (!isGroup) {
                                SidManager sidManager = MIMClient.getManager(SidManager.class);
                                // For a single chat, the sid is built from the target first and
                                // the user's own account second, then made unique with this
                                // client's app key and the target's app key. For a group, the
                                // group id is used as the sid.
                                sid = sidManager.getChatSid(id, MapSDK.getUid());
                                sid = sidManager.createUniqueSid(sid,MIMClient.getAppKey(),appkey);
                            }
                            if (!TextUtils.isEmpty(shareFilePath)) {
                                ChatBean.getInstance().chatImage(sid, id, shareFilePath,"");
                                ChatActivity.intent(ContactChooserActivity.this).sid(sid).uid(id).name(sessionName).start();
                                finish();
                            } else if (!TextUtils.isEmpty(shareContextTxt)) {
                                ChatBean.getInstance().chatMessage(sid, id, shareContextTxt,"");
                                ChatActivity.intent(ContactChooserActivity.this).sid(sid).uid(id).name(sessionName).start();
                                finish();
                            }
                        }
                    }
                })
                .setNegativeButton(com.solrorix.dc.R.string.cancel, null).create();
        materialDialog.show();
    }

    /**
     * Sends exactly one shared item. A QR image path wins over a vCard string, which wins over a
     * drive share. The success toast and finish run even when all three are empty. The dialog text
     * is the share-to prefix joined directly to the resolved name.
     */
    void shareToMeixin(final String jid,final String appkey, boolean isGroup) {
        String name = "";
        if (isGroup) {
            TeamInfo teamInfo = null;
            try {
                teamInfo = groupChatManager.getTeamInfoLocal(jid);
                name = teamInfo.getName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (jid.equals(MapSDK.getUid())) {
                name = getString(com.solrorix.dc.R.string.my_computer);
            } else {
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(jid,appkey);
                if (user == null) {
                    name = jid;
                } else {
                    name = user.getCn();
                }
            }
        }
        AlertDialog materialDialog = new AlertDialog.Builder(this)
                .setMessage(getString(com.solrorix.dc.R.string.mc_share_to) + name)
                .setPositiveButton(com.solrorix.dc.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sid = jid;
                        if (!isGroup) {
                            SidManager sidManager = MIMClient.getManager(SidManager.class);
                            sid = sidManager.getChatSid(jid, MapSDK.getUid());
                            // The unique sid uses the SDK's base app key here, while the other
                            // send paths use MIMClient.getAppKey.
                            sid = sidManager.createUniqueSid(sid,MapSDK.getBaseAppKey(),appkey);
                        }
                        if (!TextUtils.isEmpty(qrCodePath)) {
                            ChatBean.getInstance().chatImage(sid, jid, qrCodePath,appkey);
                        } else if (!TextUtils.isEmpty(vCardStr)) {
                            ChatBean.getInstance().chatMessage(sid, jid, vCardStr,appkey);
                        } else if (!TextUtils.isEmpty(skyDriveStr)) {
                            ChatBean.getInstance().chatSkyDriveShare(sid, jid, skyDriveStr);
                        }
                        Toast.makeText(ContactChooserActivity.this, com.solrorix.dc.R.string.mc_share_success
                                , Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton(com.solrorix.dc.R.string.cancel, null).create();
        materialDialog.show();
    }

    /**
     * Inside the organization tree, back first climbs one department level. Only when goBack
     * reports nothing was consumed does the normal back handling run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //如果是组织架构往上返回
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof NewOrganizationFragment) {
            NewOrganizationFragment org = (NewOrganizationFragment) currentFragment;
            if (org.goBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the live selection set, not a copy. Changes made through it show up in the strip
     * after refreshSelected.
     */
    public Set<UserIdentifierInfo> getUidList() {
        return uidList;
    }


    /**
     * Creates an empty set on first use, so callers never receive null.
     */
    public Set<UserIdentifierInfo> getOriginalUidList() {
        if (uids == null) {
            uids = new LinkedHashSet<>();
        }
        return uids;
    }

    //是否多选
    public boolean getIsChoonse() {
        return isChoonse;
    }

    public String getFrom() {
        return from;
    }

    public boolean getIsSingle() {
        return isSingle;
    }

    public boolean getCancelAble() {
        return cancelAble;
    }

    /**
     * Acts on a single tapped target according to actionType, unless filer blocks it. FORWARDING
     * and SHARE_TO_MEXIN_MULTI both confirm and forward through tranMessage. SHARE_FROM_INTENT and
     * SELECT_FOR_PLUGIN both go through shareFromIntent. SHARE stores the receiver and opens the
     * comment pop.
     */
    public void setResult(String uid,String appkey,boolean isGroup) {
        if (!filer(uid, appkey,isGroup)) {
            switch (actionType) {
                case FORWARDING:
                    tranMessage(uid, appkey,isGroup);
                    break;
                case SHARE_TO_MEXIN_MULTI:
                    tranMessage(uid, appkey,isGroup);
                    break;
                case SHARE_FROM_INTENT:
                    shareFromIntent(uid, appkey,isGroup);
                    break;
                case SELECT_FOR_PLUGIN:
                    shareFromIntent(uid, appkey,isGroup);
                    break;
                case SHARE:
                    shareRecId = uid;
                    shareRecAppkey = appkey;
                    shareRecIsGroup = isGroup;
                    showSharePop(uid, appkey,isGroup);
                    break;
                case SHARE_TO_MEIXIN:
                    shareToMeixin(uid,appkey,isGroup);
                    break;
                default:
                    // The default case returns uid, appkey and cn; a user not in
                    // OrganizationUserDao gets an empty cn, as in getUserList.
                    OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid,appkey);
                    Intent intent = new Intent();
                    intent.putExtra("uid", uid);
                    intent.putExtra("appkey", appkey);
                    intent.putExtra("cn", user == null ? "" : user.getCn());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Blocks only one case: SHARE_TO_MEIXIN to the last logged-in account, as a single chat with
     * this client's app key, when the access_share_my_self resource is true. For example, sharing
     * to a group or to a user on another app key always passes.
     */
    private boolean filer(String uid,String appkey,boolean isGroup) {
        boolean filer = false;
        if (actionType == OrganizationActionType.SHARE_TO_MEIXIN &&
                !isGroup && getResources().getBoolean(com.solrorix.dc.R.bool.access_share_my_self) && TextUtils.equals(ConnectApplication.getInstance().getLastUid(), uid)
                &&TextUtils.equals(appkey,MIMClient.getAppKey())) {
            ToastBean.getInstance().showToast(getString(com.solrorix.dc.R.string.mc_cant_share_my_self));
            filer = true;
        }
        return filer;
    }

    public OrganizationActionType getActionType() {
        return actionType;
    }

    /**
     * Adds no state of its own. Its type alone marks an identifier as a group chat, and clickOk
     * and forward check for it with instanceof.
     */
    public static class GroupIdentifierInfo extends UserIdentifierInfo{

        public GroupIdentifierInfo(String account, String appKey, String name) {
            super(account, appKey, name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request REQUEST_ORG_USER_ITEM_CLICK returns the chosen user as a Serializable "user" extra, which is shared
        // straight away as a single chat.
        if (resultCode == RESULT_OK && requestCode == SearchActivity.REQUEST_ORG_USER_ITEM_CLICK && data != null && data.hasExtra("user")) {
            // The chosen user's id and app key go straight to shareToMeixin as a single chat,
            // which asks for confirmation before sending.
            OrganizationUser user = (OrganizationUser) data.getSerializableExtra("user");
            if (user != null) {
                shareToMeixin(user.getId(),user.getAppkey(),false);
            }
        }
        // The base class still sees every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set to true by the plugin flows before their result intent is built. It is returned as
     * EXTRA_CHOOSE_RESULT.
     */
    boolean mResult;

    /**
     * Looks up each chosen account off the main thread and builds a map with ten profile fields.
     * Unknown users keep their uid and get empty strings for the other fields, while entries with
     * an empty account are skipped. The list is returned to the caller as JSON through result.
     */
    void getUserList() {
        Flowable.just(uidList)
                .subscribeOn(Schedulers.io())
                .map(new Function<Set<UserIdentifierInfo>, List<Map>>() {
                    @Override
                    public List<Map> apply(Set<UserIdentifierInfo> items) throws Exception {
                        List<Map> users = new ArrayList<>();
                        for (UserIdentifierInfo i : items) {
                            String jid = i.getAccount();
                            String appkey = i.getAppKey();
                            if (!TextUtils.isEmpty(jid)) {
                                OrganizationUser me = null;
                                me = OrganizationUserDao.getInstance().searchUserByUid(jid,appkey);
                                Map<String, String> map = new HashMap<>();
                                if (me == null) {
                                    map.put("uid", jid);
                                    map.put("mail", "");
                                    map.put("positionname", "");
                                    map.put("cn", "");
                                    map.put("telephonenumber", "");
                                    map.put("employeenumber", "");
                                    map.put("gender", "");
                                    map.put("mobile", "");
                                    map.put("departmentname", "");
                                    map.put("departmentnameEn", "");
                                } else {
                                    map.put("uid", me.getUid());
                                    map.put("mail", me.getMail());
                                    map.put("positionname", me.getPositionname());
                                    map.put("cn", me.getCn());
                                    map.put("telephonenumber", me.getTelephonenumber());
                                    map.put("employeenumber", me.getEmployeenumber());
                                    map.put("gender", me.getGender());
                                    map.put("mobile", me.getMobile());
                                    map.put("departmentname", me.getDepartmentname());
                                    map.put("departmentnameEn", me.getDepartmentnameEn());
                                }

                                users.add(map);
                            }
                        }
                        return users;
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Map>>() {
                    @Override
                    public void accept(List<Map> users) throws Exception {
                        // Runs on the main thread because of the observeOn above. The errors
                        // handled below are only logged, and the screen stays open.
                        hideLoading();
                        String json = new Gson().toJson(users);
                        result(json);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Like getUserList, but it returns the stored user records themselves and drops any account
     * that the DAO cannot find. EXTRA_CHOOSE_USER is added only if at least one user was found;
     * EXTRA_CHOOSE_RESULT is always sent.
     */
    void getOrgUserList() {
        Flowable.just(uidList)
                .subscribeOn(Schedulers.io())
                .map(new Function<Set<UserIdentifierInfo>, List<OrganizationUser>>() {
                    @Override
                    public List<OrganizationUser> apply(Set<UserIdentifierInfo> items) throws Exception {
                        List<OrganizationUser> users = new ArrayList<>();
                        for (UserIdentifierInfo i : items) {
                            String jid = i.getAccount();
                            String appkey = i.getAppKey();
                            if (!TextUtils.isEmpty(jid)) {
                                OrganizationUser me = null;
                                me = OrganizationUserDao.getInstance().searchUserByUid(jid,appkey);
                                if (me != null) {
                                    users.add(me);
                                }
                            }
                        }
                        return users;
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrganizationUser>>() {
                    @Override
                    public void accept(List<OrganizationUser> users) throws Exception {
                        hideLoading();
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CHOOSE_RESULT", mResult);
                        if (users.size() > 0) {
                            String json = new Gson().toJson(users);
                            intent.putExtra("EXTRA_CHOOSE_USER", json);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * An empty JSON string leaves out EXTRA_CHOOSE_USER, but RESULT_OK and EXTRA_CHOOSE_RESULT are
     * still returned.
     */
    void result(String json) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CHOOSE_RESULT", mResult);
        if (!TextUtils.isEmpty(json)) {
            intent.putExtra("EXTRA_CHOOSE_USER", json);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void doNoThing(View view) {

    }

    /**
     * Multi-user forwarding needs both the FORWARDING action and the feature switch in
     * DifferentBean. Other actions always get false.
     */
    public boolean supportMultiForward() {
        return (actionType == OrganizationActionType.FORWARDING && DifferentBean.getInstance().supportForwardMultiUser());
    }

    /**
     * Forwards one message to each target in turn. The subscribeOn nearest the source decides the
     * thread, so the iteration and doForward run on the app pool. On completion, the toast shows,
     * RESULT_OK is set and the activity closes. The stream is tied to this activity's lifecycle
     * through bindToLifecycle.
     */
    public void forward(final IMMessage message, final List<UserIdentifierInfo> identifierInfoList) {
        Observable.fromIterable(identifierInfoList)
                .subscribeOn(AppUtil.appPool())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .doOnNext(new Consumer<UserIdentifierInfo>() {
                    @Override
                    public void accept(UserIdentifierInfo userIdentifierInfo) throws Exception {
                        // Group targets are recognised by their GroupIdentifierInfo type, not by a
                        // flag stored in the identifier.
                        ChatBean.getInstance().doForward(message, userIdentifierInfo instanceof GroupIdentifierInfo,
                                userIdentifierInfo.getAccount(), userIdentifierInfo.getAppKey());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    // This runs on completion only: the toast shows, RESULT_OK is set and the
                    // activity closes. On error, doOnError below adds a log line and the
                    // subscriber hides loading.
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                        Toast.makeText(getApplicationContext(), com.solrorix.dc.R.string.mc_tran_success
                                , Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();

                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
                .compose(this.<UserIdentifierInfo>bindToLifecycle())
                .subscribe(new Consumer<UserIdentifierInfo>() {
                    @Override
                    public void accept(UserIdentifierInfo userIdentifierInfo) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                    }
                });
    }

    /**
     * Fluent builder: each setter writes one extra under the matching constant and returns this.
     * get returns the intent, for example to start it for a result, while start launches it from
     * the stored context.
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ContactChooserActivity.class);
        }

        /**
         * Stored as a parcelable list, which injectExtras reads first.
         */
        public IntentBuilder jids(ArrayList<UserIdentifierInfo> jids) {
            intent.putExtra(JIDS_EXTRA, jids);
            return this;
        }

        public IntentBuilder isChoonse(boolean isChoonse) {
            intent.putExtra(IS_CHOONSE_EXTRA, isChoonse);
            return this;
        }

        public IntentBuilder from(String from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public IntentBuilder isSingle(boolean isSingle) {
            intent.putExtra(IS_SINGLE_EXTRA, isSingle);
            return this;
        }

        public IntentBuilder isCompereselect(boolean isCompereselect) {
            intent.putExtra(IS_COMPERESELECT_EXTRA, isCompereselect);
            return this;
        }

        public IntentBuilder share(ShareInfo share) {
            intent.putExtra(SHARE_EXTRA, share);
            return this;
        }

        public IntentBuilder actionType(OrganizationActionType actionType) {
            intent.putExtra(ACTION_TYPE_EXTRA, actionType);
            return this;
        }

        public IntentBuilder cancelAble(boolean cancelAble) {
            intent.putExtra(CANCEL_ABLE_EXTRA, cancelAble);
            return this;
        }

        /**
         * Writes the same QR code path key as qrCodePath, so whichever of the two is called last
         * wins.
         */
        public IntentBuilder cancelAbleqrCodePath(String qrCodePath) {
            intent.putExtra(QR_CODE_PATH_EXTRA, qrCodePath);
            return this;
        }

        public IntentBuilder vCardStr(String vCardStr) {
            intent.putExtra(V_CARD_STR_EXTRA, vCardStr);
            return this;
        }

        public IntentBuilder canChooseOwn(boolean canChooseOwn) {
            intent.putExtra(CAN_CHOOSE_OWN_EXTRA, canChooseOwn);
            return this;
        }

        public IntentBuilder messages(ArrayList<IMMessage> messages) {
            intent.putExtra(MESSAGES_EXTRA, messages);
            return this;
        }

        /**
         * setFlags replaces every flag already on the intent instead of adding to them.
         */
        public IntentBuilder flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public IntentBuilder qrCodePath(String  qrCodePath){
            intent.putExtra(QR_CODE_PATH_EXTRA, qrCodePath);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }

    }
}
