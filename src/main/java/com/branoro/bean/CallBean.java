/*
 * Starts outgoing and answers incoming one-to-one, phone and group calls, and relays
 * call-signalling messages over the chat layer. Each call starter (telCall, call, beCall,
 * groupCall, and beGroupCall through fixBeGroupCall) follows the same steps: it looks up user
 * names, serializes a CallParams with Gson, launches the call screen activity by class name, then
 * saves a CallMessage record. EventBus subscribers decode JSON call messages. They either forward
 * them through ChatBean or, for messages from other users, decide whether to ring, start an
 * incoming group call or broadcast an update inside the app. The single instance keeps the current
 * session id mSid and peer uid mUid. The starters write these fields and the send helpers and
 * handlers read them, so the most recent call decides where later signalling goes.
 */
package com.branoro.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.activity.GroupCallActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.GNetTangEvent;
import com.branoro.commonui.model.CallParams;
import com.branoro.commonui.model.GroupEntity;
import com.branoro.commonui.model.UserEntity;
import com.branoro.commonui.model.UserStatus;
import com.branoro.commonui.model.UserType;
import com.branoro.commonui.util.SystemUtil;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.CallMessageDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.MideaCallMessageEvent;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.utils.AppUtil;
import com.branoro.utils.GroupUtil;
import com.branoro.utils.NetWorkUtil;
import com.branoro.widget.ActionSheet;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CallBean {
    /**
     * Intent extra keys read by the call screen. EXTRA carries the CallParams JSON and EXTRA_TELS
     * the list of number option labels. EXTRA_TEL carries the dialed number, and only telCall sets
     * it.
     */
    private static final String EXTRA_TEL = "extra_tel";
    private static final String EXTRA_TELS = "extra_tels";
    private static final String EXTRA = "extra";
    private static final String EXTRA_TEST_SIMULATE_MESSAGE_TYPE = "extra_test_simulate_message_type";
    /**
     * Passed as EXTRA_TEST_SIMULATE_MESSAGE_TYPE by telCall, call, beCall and groupCall;
     * fixBeGroupCall launches the screen without this extra.
     */
    private static final int TEST_SIMULATE_MESSAGE_ACCEPT = 1;
    private static final int TEST_SIMULATE_MESSAGE_REJECT = 2;
    private static final String EXTRA_Call_Params = "extra_call_params";
    private static final String EXTRA_User_Type = "extra_user_type";
    /**
     * Every call screen launch in this class sets this extra to UserAppAccessBean's
     * hasMX_PHONE_DDN() result.
     */
    public static final String EXTRA_ENABLE_SPECIAL_LINE = "enableSpecialLine";
    /**
     * Action of the in-app broadcasts sent by the call message handler; each such intent is
     * limited to this app's package with setPackage.
     */
    private static final String ACTION_IM_SEND = "action_im_send";
    /**
     * App key passed to most organization user lookups here. It starts null and is not assigned
     * anywhere in this class, so the lookups use whatever value other code has stored.
     */
    public static String CALLBEAN_S_APPKEY = null;

    /**
     * Set only on incoming calls (beCall and fixBeGroupCall), so the screen receives the
     * conference id carried by the received message.
     */
    private static final String EXTRA_CONFERENCE_ID = "extra_conference_id";
    private static final String EXTRA_START_FROM_FLOATING_WINDOW = "extra_start_from_floating_window";

    /**
     * Session id of the current call conversation. call writes the chat sid with the peer, and
     * beCall writes it only when the call is accepted. groupCall writes the group id, and so does
     * the message handler's group path. sendIm, sendGroupIm and the SingleChat and GroupMemberAdd
     * handlers read it.
     */
    private String mSid;
    /**
     * Peer uid of the last one-to-one call set by call or beCall; the SingleChat handler sends to
     * it when the event JSON decodes to null.
     */
    private String mUid;

    private static CallBean callBean;
    /**
     * Context from ConnectApplication.getAppContext(), used for strings, broadcasts and starting
     * activities. Because it is not an Activity, every startActivity here adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    private CallBean(Context context) {
        try {
            this.context = context;
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Creates the instance on first call. Since the constructor does the EventBus registration, no
     * call events are handled until something has called this once.
     */
    public static CallBean getInstance() {
        if (callBean == null) {
            callBean = new CallBean(ConnectApplication.getAppContext());
        }
        return callBean;
    }

    /**
     * Runs on the main thread. Forwards the raw event string through ChatBean on the current
     * session mSid, addressed to the decoded toJid with its messageType. When Gson yields null, as
     * it does for an empty string, the string goes to mUid, the last one-to-one peer, with a null
     * type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.SingleChatEvent event) {
        IMMessage.ElementMideaCall elementMideaCall = new Gson().fromJson(event.getStr(), IMMessage.ElementMideaCall.class);
        if (elementMideaCall != null) {
            ChatBean.getInstance().chatMideaCallMessage(mSid, elementMideaCall.toJid, event.getStr(), elementMideaCall.messageType);
        } else {
            ChatBean.getInstance().chatMideaCallMessage(mSid, mUid, event.getStr(), null);
        }
    }

    /**
     * Group variant: the session and target come from the message's own groupJid and toJid rather
     * than mSid. When decoding yields null, the event is dropped and nothing is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.GroupChatEvent event) {
        IMMessage.ElementMideaCall elementMideaCall = new Gson().fromJson(event.getStr(), IMMessage.ElementMideaCall.class);
        if (elementMideaCall != null) {
            ChatBean.getInstance().chatMideaCallMessage(elementMideaCall.groupJid, elementMideaCall.toJid, event.getStr(), elementMideaCall.messageType);
        }
    }


    /**
     * A message without addJidArray is forwarded on mSid with mSid also as the target, matching
     * how group messages in this class are addressed to the group session itself. Any message that
     * names members to add is refused with a toast and nothing is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.GroupMemberAddEvent event) {
        IMMessage.ElementMideaCall elementMideaCall = new Gson().fromJson(event.getStr(), IMMessage.ElementMideaCall.class);
        if (elementMideaCall == null) {
            return;
        }
        String conferenceId = elementMideaCall.conferenceId; // 会议id
        String sendJid = elementMideaCall.sendId;
        String peerJid = elementMideaCall.peerJid;
        String groupCall = elementMideaCall.groupCall; //群聊标识
        String groupJid = elementMideaCall.groupJid;//讨论组id
        String groupName = elementMideaCall.groupName;//讨论组名称
        String callJidArray = elementMideaCall.callJidArray;//讨论组成员
        String addJidArray = elementMideaCall.addJidArray;
        String myJid = MapSDK.getUid();
        if (TextUtils.isEmpty(addJidArray)) {
            ChatBean.getInstance().chatMideaCallMessage(mSid, mSid, event.getStr(), elementMideaCall.messageType);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_call_cannot_add_member);
        }
    }

    /**
     * Decodes the message, loads this user's record and builds a discussion name from
     * callJidArray, then shows the cannot-add-member toast. The event string must decode to an
     * object with callJidArray set, because both are dereferenced directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.SingleChangeGroupEvent event) {
        IMMessage.ElementMideaCall elementMideaCall = new Gson().fromJson(event.getStr(), IMMessage.ElementMideaCall.class);
        String conferenceId = elementMideaCall.conferenceId; // 会议id
        String messageType = elementMideaCall.messageType;
        String sendJid = elementMideaCall.sendId;
        String describe = elementMideaCall.describe;
        String peerJid = elementMideaCall.peerJid;
        String groupCall = elementMideaCall.groupCall; //群聊标识
        String groupJid = elementMideaCall.groupJid;//讨论组id
        String groupName = elementMideaCall.groupName;//讨论组名称
        String callJidArray = elementMideaCall.callJidArray;//讨论组成员
        String addJidArray = elementMideaCall.addJidArray;
        String myJid = MapSDK.getUid();
        OrganizationUser myUserInfo = OrganizationUserDao.getInstance().searchUserByUid(myJid, CALLBEAN_S_APPKEY);
        String myName = myUserInfo.getCn();
        // Splits the comma list, e.g. "u1,u2" becomes ["u1","u2"], for the name lookup in
        // getDiscussionName.
        String[] jidArray = callJidArray.split(",");
        String discussionName = getDiscussionName(jidArray);
        ToastBean.getInstance().showToast(R.string.mc_call_cannot_add_member);
    }

    /**
     * Runs on an EventBus background thread, which keeps the user lookups and JSON work off the
     * main thread. Handles call-signalling messages from other users. A null body, a body that
     * decodes to null and any message sent by this user's own uid are all ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MideaCallMessageEvent event) {
        IMMessage message = event.getMessage();
        message.serial();
        String body = message.getBody();
        if (body != null) {
            IMMessage.ElementMideaCall elementMideaCall = new Gson().fromJson(message.getBody(), IMMessage.ElementMideaCall.class);
            if (elementMideaCall != null) {
                // Both ends count in seconds from the same clock. sendIm and the group senders
                // write sendTime as SystemUtil.getWebsiteDatetime()/1000, so the differences below
                // are in seconds.
                long nTime = SystemUtil.getWebsiteDatetime() / 1000;
                if (TextUtils.equals(elementMideaCall.sendId, MapSDK.getUid())) {
                    //自己的消息不需要自己处理
                    return;
                }
                String messageType = elementMideaCall.messageType;
                // sendTime must be a decimal string; Long.valueOf throws NumberFormatException for
                // anything else.
                long sTime = Long.valueOf(elementMideaCall.sendTime);
                MLog.i("time", "nTime:" + nTime + "   sTime" + sTime);
                String conferenceId = elementMideaCall.conferenceId; // 会议id
                String sendJid = elementMideaCall.sendId;
                String peerJid = elementMideaCall.peerJid;
                String groupCall = elementMideaCall.groupCall; //群聊标识
                String groupName = elementMideaCall.groupName;//讨论组名称
                String callJidArray = elementMideaCall.callJidArray;//讨论组成员
                String addJidArray = elementMideaCall.addJidArray;
                String myJid = MapSDK.getUid();
                // Own record from SessionBean, dereferenced directly for the nickname used as this
                // user's entry in the group-switch parameters.
                OrganizationUser myUserInfo = SessionBean.getInstance().getUser(myJid, CALLBEAN_S_APPKEY);
                String myNickname = myUserInfo.getCn();
                // messageType must be non-null for equals. Type "0" can open a screen or broadcast
                // group details. Types "3" and "2" only broadcast the sender, and any other type
                // is ignored.
                if (messageType.equals("0")) {
                    // No groupCall flag means a one-to-one call, so beCall opens the incoming
                    // screen for the sender with the message's conference id.
                    if (groupCall == null) {
                        // Freshness window with strict bounds. With nTime 1000, sTime 950 gives 50
                        // and the call rings; sTime 930 gives 70 and the message is dropped, as is
                        // a difference of exactly 65.
                        if (-65 < (nTime - sTime) && (nTime - sTime) < 65) {
                            beCall(elementMideaCall.sendId, elementMideaCall.conferenceId);
                        }
                    } else {
                        if (-65 < (nTime - sTime) && (nTime - sTime) < 65) {
                            // When peerJid is this user, no screen is opened here. Instead the
                            // group details go out as JSON in a broadcast with the "changeGroup"
                            // marker to listeners of ACTION_IM_SEND. Any other member gets an
                            // incoming group call through beGroupCall.
                            if (TextUtils.equals(peerJid, myJid)) {
                                Intent intent = new Intent(ACTION_IM_SEND);
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("groupCall", groupCall);
                                intent.putExtra("sendJid", sendJid);
                                intent.putExtra("changeGroup", "changeGroup");
                                CallParams callParams = new CallParams();
                                callParams.mySelf = new UserEntity(myJid, UserType.Recipient, myNickname, null, UserStatus.UserStatus_NotJoined);
                                callParams.peer = null;
                                callParams.group = new GroupEntity();
                                callParams.group.setGroupId(message.getSId());
                                // From here on, signalling from this instance goes to this group
                                // session.
                                mSid = message.getSId();
                                callParams.group.setGroupName(groupName);
                                String[] jidArray = callJidArray.split(",");
                                ArrayList<UserEntity> userlist = new ArrayList<>();
                                for (String jid : jidArray) {
                                    // Entries made only of digits are treated as phone numbers and
                                    // get no directory lookup. For example, "12345" becomes id
                                    // "(86)12345" with "12345" as both number and display name.
                                    // Other entries are looked up and fall back to the uid itself
                                    // as the name when no record exists.
                                    if (!SystemUtil.isNumeric(jid)) {
                                        OrganizationUser jidUserInfo = SessionBean.getInstance().getUser(jid, CALLBEAN_S_APPKEY);
                                        UserEntity user = new UserEntity(jid, UserType.Recipient, jidUserInfo != null ? jidUserInfo.getCn() : jid, null, UserStatus.UserStatus_NotJoined);
                                        userlist.add(user);
                                    } else {
                                        UserEntity user = new UserEntity("(86)" + jid, jid, UserType.Recipient, jid, null, UserStatus.UserStatus_NotJoined);
                                        userlist.add(user);
                                    }
                                }
                                callParams.group.setParticipants(userlist);
                                String json = new Gson().toJson(callParams);
                                intent.putExtra("groupJson", json);
                                context.sendBroadcast(intent);
                            } else {
                                //处理群聊逻辑
                                beGroupCall(conferenceId, message.getSId(), callJidArray, sendJid);
                            }
                        }
                    }
                } else if (messageType.equals("3")) {
                    // The type "3" broadcast carries only the sender's id.
                    Intent intent = new Intent(ACTION_IM_SEND);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("sendJid", sendJid);
                    context.sendBroadcast(intent);
                } else if (messageType.equals("2")) {
                    // The type "2" broadcast adds groupCall only when it is non-empty, so
                    // listeners can tell a group message from a one-to-one one.
                    Intent intent = new Intent(ACTION_IM_SEND);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("sendJid", sendJid);
                    if (!TextUtils.isEmpty(groupCall)) {
                        intent.putExtra("groupCall", groupCall);
                    }
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Starts an outgoing call to a plain phone number, with bareNickname shown as the peer's name.
     * Own name and unit fall back to the own uid when there is no directory record or field, so
     * this path tolerates a missing record.
     */
    public void telCall(final String tel, final String bareNickname) {
        // Observable.empty() completes as soon as it is subscribed, and subscribeOn moves that
        // subscription to AppUtil.appPool(). The doOnTerminate action is therefore just the body
        // below running on that scheduler. The other call starters and the group senders use the
        // same pattern.
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    public void run() throws Exception {
                        EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
                        // When offline, the loading dialog is hidden and a network toast is shown;
                        // nothing is launched and no record is saved.
                        if (!NetWorkUtil.isNetworkAvailable(ConnectApplication.getAppContext())) {
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                        } else if (ConnectApplication.getInstance().getCallState() == 0) {
                            String myJid = MapSDK.getUid();
                            OrganizationUser myUserInfo = OrganizationUserDao.getInstance().searchUserByUid(myJid, CALLBEAN_S_APPKEY);
                            String myNickname = "";
                            if (myUserInfo != null && myUserInfo.getCn() != null) {
                                myNickname = myUserInfo.getCn();
                            } else {
                                myNickname = myJid;
                            }
                            String myUnit = "";
                            if (myUserInfo != null && !TextUtils.isEmpty(myUserInfo.getDepartmentname())) {
                                myUnit = myUserInfo.getDepartmentname();
                            } else
                                myUnit = myJid;

                            CallParams callParams = new CallParams();
                            // Dashes are stripped first, e.g. "010-1234-5678" becomes
                            // "01012345678". The peer id is that number with "(86)" in front,
                            // while EXTRA_TEL and the record get the stripped number.
                            String newTel = tel.replace("-", "");
                            callParams.mySelf = new UserEntity(myJid, UserType.Originator, myNickname, null, UserStatus.UserStatus_NotJoined, myUnit);
                            callParams.peer = new UserEntity("(86)" + newTel, newTel, UserType.Recipient, bareNickname, null, UserStatus.UserStatus_NotJoined);

                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());

                            String json = new Gson().toJson(callParams);

                            ArrayList<String> list = new ArrayList<>();
                            // The own-mobile option uses the directory mobile when one exists and
                            // otherwise falls back to tel exactly as passed in, dashes included.
                            // These two labels are hard-coded text, unlike the resource strings
                            // used by the other starters.
                            String mobile = tel;
                            if (myUserInfo != null && myUserInfo.getMobile() != null) {
                                mobile = myUserInfo.getMobile();
                            }
                            if (!TextUtils.isEmpty(mobile))
                                list.add("切换到自己的手机:" + mobile);

                            if (myUserInfo != null && !TextUtils.isEmpty(myUserInfo.getTelephonenumber()))
                                list.add("切换到自己的座机:" + myUserInfo.getTelephonenumber());

                            Intent intent = new Intent();
                            // The call screen is addressed by class name through a ComponentName
                            // in this package, not by a class reference.
                            ComponentName componentName = new ComponentName(CallBean.this.context, "com.tang.gnettangsdkui.activity.CallActivity");
                            intent.putExtra(EXTRA, json).putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE, TEST_SIMULATE_MESSAGE_ACCEPT)
                                    .putExtra(EXTRA_TELS, list).putExtra(EXTRA_TEL, newTel).putExtra(EXTRA_ENABLE_SPECIAL_LINE, UserAppAccessBean.getInstance().hasMX_PHONE_DDN())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(componentName);

                            CallBean.this.context.startActivity(intent);
                            // The record is saved after the screen has started. Any failure while
                            // saving is only printed, so it does not affect the call.
                            try {
                                CallMessage callMessage = new CallMessage();
                                callMessage.setFId(myJid);
                                callMessage.setFName(bareNickname);
                                callMessage.setTel(newTel);
                                // A phone call has no chat session, so the record's session id is
                                // built from the number, e.g. "service_no_01012345678".
                                callMessage.setSId("service_no_" + newTel);
                                callMessage.setTimestamp(IMTime.currentTimeMillis());
                                CallMessageDao dao = new CallMessageDao();
                                dao.save(callMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                            ToastBean.getInstance().showToast(R.string.mc_dialed_busy_call_state);
                        }
                    }
                }).subscribe();
    }

    /**
     * Starts an outgoing one-to-one call to a directory user. Unlike telCall, both users' records
     * from SessionBean are dereferenced directly, so both must resolve.
     */
    public void call(final String uid) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    public void run() throws Exception {
                        EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
                        // mSid and mUid are set before the network and call-state checks, so they
                        // change even when the call does not start. The chat sid is derived by
                        // SidManager from the peer uid and own uid.
                        mSid = MIMClient.getManager(SidManager.class).getChatSid(uid, MapSDK.getUid());
                        mUid = uid;
                        if (!NetWorkUtil.isNetworkAvailable(ConnectApplication.getAppContext())) {
                            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                        } else if (ConnectApplication.getInstance().getCallState() == 0) {
                            String myJid = MapSDK.getUid();
                            OrganizationUser myUserInfo = SessionBean.getInstance().getUser(myJid, CALLBEAN_S_APPKEY);
                            String myNickname = myUserInfo.getCn();
                            String myUnit = myUserInfo.getDepartmentname();
                            OrganizationUser bareUserInfo = SessionBean.getInstance().getUser(uid, CALLBEAN_S_APPKEY);
                            String bareNickname = bareUserInfo.getCn();

                            CallParams callParams = new CallParams();
                            callParams.mySelf = new UserEntity(myJid, UserType.Originator, myNickname, null, UserStatus.UserStatus_NotJoined, myUnit);
                            callParams.peer = new UserEntity(uid, UserType.Recipient, bareNickname, null, UserStatus.UserStatus_NotJoined);

                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());

                            String json = new Gson().toJson(callParams);

                            // Options for the call screen, in order: peer mobile, peer desk phone,
                            // own mobile, own desk phone. Each is added only when that number is
                            // non-empty, so the list may be empty.
                            ArrayList<String> list = new ArrayList<>();
                            if (!TextUtils.isEmpty(bareUserInfo.getMobile())) {
                                list.add(context.getString(R.string.call_other_cellphone, bareUserInfo.getMobile()));
                            }

                            if (!TextUtils.isEmpty(bareUserInfo.getTelephonenumber())) {
                                list.add(context.getString(R.string.call_other_telephone, bareUserInfo.getTelephonenumber()));
                            }

                            if (!TextUtils.isEmpty(myUserInfo.getMobile())) {
                                list.add(context.getString(R.string.switch_to_cellphone, myUserInfo.getMobile()));
                            }

                            if (!TextUtils.isEmpty(myUserInfo.getTelephonenumber())) {
                                list.add(context.getString(R.string.switch_to_telephone, myUserInfo.getTelephonenumber()));
                            }

                            Intent intent = new Intent();
                            ComponentName componentName = new ComponentName(CallBean.this.context, "com.tang.gnettangsdkui.activity.CallActivity");
                            intent.putExtra(EXTRA, json).putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE, TEST_SIMULATE_MESSAGE_ACCEPT)
                                    .putExtra(EXTRA_TELS, list).putExtra(EXTRA_ENABLE_SPECIAL_LINE, UserAppAccessBean.getInstance().hasMX_PHONE_DDN())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(componentName);
                            CallBean.this.context.startActivity(intent);
                            // Record runs from the own uid to uid on the chat session mSid.
                            try {
                                CallMessage callMessage = new CallMessage();
                                callMessage.setFId(myJid);
                                callMessage.setSId(mSid);
                                callMessage.setToId(uid);
                                callMessage.setTimestamp(IMTime.currentTimeMillis());
                                CallMessageDao dao = new CallMessageDao();
                                dao.save(callMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                            ToastBean.getInstance().showToast(R.string.mc_dialed_busy_call_state);
                        }
                    }
                }).subscribe();
    }

    /**
     * Opens the incoming-call screen for a one-to-one call from uid and passes conferenceId on. No
     * loading dialog is shown on this path, although the offline branch still posts a hide.
     * Missing directory records are tolerated: names fall back to the record's uid, or stay empty
     * when there is no record.
     */
    public void beCall(final String uid, final String conferenceId) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    public void run() throws Exception {
                        // The chat sid is computed first, but mSid is replaced only when the call
                        // is accepted, so a busy reply does not move the current session.
                        final String sid = MIMClient.getManager(SidManager.class).getChatSid(uid, MapSDK.getUid());
                        if (!NetWorkUtil.isNetworkAvailable(ConnectApplication.getAppContext())) {
                            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                        } else if (ConnectApplication.getInstance().getCallState() == 0) {
                            mSid = sid;
                            mUid = uid;
                            String myJid = MapSDK.getUid();
                            // The own lookup uses MIMClient.getAppKey(), while the caller's lookup
                            // below uses CALLBEAN_S_APPKEY.
                            OrganizationUser myUserInfo = OrganizationUserDao.getInstance().searchUserByUid(myJid, MIMClient.getAppKey());
                            String myNickname = "";
                            if (myUserInfo != null) {
                                if (!TextUtils.isEmpty(myUserInfo.getCn())) {
                                    myNickname = myUserInfo.getCn();
                                } else myNickname = myUserInfo.getUid();
                            }
                            String myUnit = myUserInfo != null ? myUserInfo.getDepartmentname() : null;

                            OrganizationUser bareUserInfo = OrganizationUserDao.getInstance().searchUserByUid(uid, CALLBEAN_S_APPKEY);
                            String bareNickname = "";
                            if (bareUserInfo != null) {
                                if (!TextUtils.isEmpty(bareUserInfo.getCn())) {
                                    bareNickname = bareUserInfo.getCn();
                                } else bareNickname = bareUserInfo.getUid();
                            }

                            CallParams callParams = new CallParams();
                            // Roles are the reverse of call: this user is the Recipient and the
                            // caller is the Originator.
                            callParams.mySelf = new UserEntity(myJid, UserType.Recipient, myNickname, null, UserStatus.UserStatus_NotJoined, myUnit);
                            callParams.peer = new UserEntity(uid, UserType.Originator, bareNickname, null, UserStatus.UserStatus_NotJoined);

                            String json = new Gson().toJson(callParams);

                            ArrayList<String> list = new ArrayList<>();
                            if (bareUserInfo != null && !TextUtils.isEmpty(bareUserInfo.getMobile())) {
                                list.add(context.getString(R.string.call_other_cellphone, bareUserInfo.getMobile()));
                            }

                            if (bareUserInfo != null && !TextUtils.isEmpty(bareUserInfo.getTelephonenumber())) {
                                list.add(context.getString(R.string.call_other_telephone, bareUserInfo.getTelephonenumber()));
                            }

                            if (myUserInfo != null && !TextUtils.isEmpty(myUserInfo.getMobile())) {
                                list.add(context.getString(R.string.switch_to_cellphone, myUserInfo.getMobile()));
                            }

                            if (myUserInfo != null && !TextUtils.isEmpty(myUserInfo.getTelephonenumber())) {
                                list.add(context.getString(R.string.switch_to_telephone, myUserInfo.getTelephonenumber()));
                            }

                            Intent intent = new Intent();
                            ComponentName componentName = new ComponentName(CallBean.this.context, "com.tang.gnettangsdkui.activity.CallActivity");
                            intent.putExtra(EXTRA, json).putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE, TEST_SIMULATE_MESSAGE_ACCEPT)
                                    .putExtra(EXTRA_TELS, list).putExtra(EXTRA_CONFERENCE_ID, conferenceId).putExtra(EXTRA_ENABLE_SPECIAL_LINE, UserAppAccessBean.getInstance().hasMX_PHONE_DDN())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(componentName);
                            CallBean.this.context.startActivity(intent);
                            try {
                                // Record runs from the caller uid to the own uid.
                                CallMessage callMessage = new CallMessage();
                                callMessage.setFId(uid);
                                callMessage.setSId(mSid);
                                callMessage.setToId(myJid);
                                callMessage.setTimestamp(IMTime.currentTimeMillis());
                                CallMessageDao dao = new CallMessageDao();
                                dao.save(callMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // While busy, the caller gets a type "5" message carrying the busy
                            // text. sendIm reads mSid, so mSid is swapped to the caller's chat sid
                            // for the send and then restored. For example, with a call in "s1" and
                            // a new one arriving on "s2", mSid goes s1, then s2 for the send, then
                            // back to s1.
                            ToastBean.getInstance().showToast(R.string.calling_cannot_dial);
                            String currentSid = mSid;
                            mSid = sid;
                            sendIm(context.getString(R.string.mc_dialed_busy_state), "5", uid);
                            mSid = currentSid;
                        }
                    }
                }).subscribe();
    }

    /**
     * Starts an outgoing group call on the group session bareJid with uidList as participants. The
     * SelectGroupCallEvent handler calls it with a newly created team id. The own record is
     * dereferenced directly.
     */
    public void groupCall(final String[] uidList, final String bareJid) {

        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    public void run() throws Exception {
                        EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
                        // mSid becomes the group id before any check, so it changes even when the
                        // call does not start.
                        mSid = bareJid;
                        if (!NetWorkUtil.isNetworkAvailable(ConnectApplication.getAppContext())) {
                            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                        } else if (ConnectApplication.getInstance().getCallState() == 0) {
                            String myJid = MapSDK.getUid();
                            OrganizationUser myUserInfo = OrganizationUserDao.getInstance().searchUserByUid(myJid, CALLBEAN_S_APPKEY);
                            String myNickname = myUserInfo.getCn();
                            String myUnit = myUserInfo.getDepartmentname();

                            CallParams callParams = new CallParams();
                            callParams.mySelf = new UserEntity(myJid, UserType.Originator, myNickname, null, UserStatus.UserStatus_NotJoined, myUnit);
                            callParams.peer = null;
                            callParams.group = new GroupEntity();
                            callParams.group.setGroupId(bareJid);
                            // The group is shown under the caller's own nickname.
                            callParams.group.setGroupName(myNickname);

                            ArrayList<UserEntity> userList = new ArrayList<>();
                            StringBuilder builder = new StringBuilder();
                            // Each uid becomes a Recipient named from the directory or, failing
                            // that, the uid. The builder collects the same uids as a comma list
                            // for the announcement below.
                            for (String uid : uidList) {
                                builder.append(uid).append(",");
                                OrganizationUser userInfo = OrganizationUserDao.getInstance().searchUserByUid(uid, CALLBEAN_S_APPKEY);
                                UserEntity user = new UserEntity(uid, UserType.Recipient, userInfo != null && userInfo.getCn() != null ? userInfo.getCn() : uid, null, UserStatus.UserStatus_NotJoined);
                                userList.add(user);
                            }
                            // Drops the trailing comma, e.g. ["a","b"] builds "a,b," and becomes
                            // "a,b". This reads the last character, so uidList must hold at least
                            // one entry.
                            if (builder.charAt(builder.length() - 1) == ',')
                                builder.deleteCharAt(builder.length() - 1);
                            callParams.group.setParticipants(userList);

                            String json = new Gson().toJson(callParams);

                            // Only this user's own numbers are offered as options; no peer numbers
                            // are listed for group calls.
                            ArrayList<String> list = new ArrayList<>();
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                            if (!TextUtils.isEmpty(myUserInfo.getMobile())) {
                                list.add(context.getString(R.string.switch_to_cellphone, myUserInfo.getMobile()));
                            }

                            if (!TextUtils.isEmpty(myUserInfo.getTelephonenumber())) {
                                list.add(context.getString(R.string.switch_to_telephone, myUserInfo.getTelephonenumber()));
                            }

                            Intent intent = new Intent();
                            ComponentName componentName = new ComponentName(CallBean.this.context, "com.tang.gnettangsdkui.activity.CallActivity");
                            intent.putExtra(EXTRA, json).putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE, TEST_SIMULATE_MESSAGE_ACCEPT)
                                    .putExtra(EXTRA_TELS, list).putExtra(EXTRA_ENABLE_SPECIAL_LINE, UserAppAccessBean.getInstance().hasMX_PHONE_DDN())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(componentName);
                            CallBean.this.context.startActivity(intent);
                            // Tells the members about the new group call with type "1" and the
                            // joined uid list, sent on the group's session bareJid.
                            sendGroupImOnSid(bareJid, "1", context.getString(R.string.mc_create_group_call), builder.toString());
                            try {
                                CallMessage callMessage = new CallMessage();
                                callMessage.setFId(myJid);
                                // The record has the sender and the group session but no single
                                // target.
                                callMessage.setSId(mSid);
                                callMessage.setTimestamp(IMTime.currentTimeMillis());
                                CallMessageDao dao = new CallMessageDao();
                                dao.save(callMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                            ToastBean.getInstance().showToast(R.string.calling_cannot_dial);
                        }
                    }

                }).subscribe();

    }

    /**
     * Handles an incoming group call. It first preloads every member plus the sender, then builds
     * the screen in fixBeGroupCall. If preloading fails, the error is only logged and no screen is
     * shown.
     */
    public void beGroupCall(final String conferenceId, final String sid, final String callUidArray, final String sendUid) {
        StringBuilder sb = new StringBuilder(callUidArray);
        // Adds the sender when the list lacks it: "a,b" with sender "c" becomes "a,b,c", and
        // "a,b," becomes "a,b,c". contains is a substring test on the whole string. An empty list
        // stays empty and splits to one empty entry.
        if (!TextUtils.isEmpty(callUidArray) && !callUidArray.contains(sendUid)) {
            if (!callUidArray.endsWith(",")) {
                sb.append(",");
            }
            sb.append(sendUid);
        }
        String[] uidArray = sb.toString().split(",");
        CommonApplication.getApp().preLoadUsers(uidArray).subscribe(new OrgObserver<List<OrganizationUser>>(context) {
            @Override
            public void onSuccess(List<OrganizationUser> result) throws Exception {
                // Participants are built from callUidArray as received, not from the extended
                // list, so the sender is preloaded but not listed as a participant.
                fixBeGroupCall(conferenceId, sid, callUidArray, sendUid);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        });
    }

    /**
     * Builds and launches the incoming group call screen after preloading. The sender and own
     * records read through OrgDaoFactory are dereferenced directly. When busy, nothing is launched
     * and the group gets a busy reply.
     */
    private void fixBeGroupCall(final String conferenceId, final String sid, final String callIdArray, final String sendUid) {
        if (!NetWorkUtil.isNetworkAvailable(ConnectApplication.getAppContext())) {
            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
            EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
        } else if (ConnectApplication.getInstance().getCallState() == 0) {
            OrganizationUser sendUserInfo = OrgDaoFactory.getUserDao(ConnectApplication.getAppContext()).searchUserByUid(sendUid, CALLBEAN_S_APPKEY);
            String sendNickname = sendUserInfo.getCn();
            String myJid = MapSDK.getUid();
            OrganizationUser myUserInfo = OrgDaoFactory.getUserDao(ConnectApplication.getAppContext()).searchUserByUid(myJid, CALLBEAN_S_APPKEY);
            String myNickname = myUserInfo.getCn();
            String myUnit = myUserInfo.getDepartmentname();

            CallParams callParams = new CallParams();
            callParams.mySelf = new UserEntity(myJid, UserType.Recipient, myNickname, null, UserStatus.UserStatus_NotJoined, myUnit);
            callParams.peer = null;
            callParams.group = new GroupEntity();
            callParams.group.setGroupId(sid);
            // The group is shown under the sender's nickname, which mirrors groupCall, where the
            // originator names it after themself.
            callParams.group.setGroupName(sendNickname);
            String[] uidArray = callIdArray.split(",");
            ArrayList<UserEntity> userlist = new ArrayList<>();
            // Members without a directory name keep their uid as the display name.
            for (String uid : uidArray) {
                String name = uid;
                OrganizationUser organizationUser = OrgDaoFactory.getUserDao(ConnectApplication.getAppContext()).searchUserByUid(uid, CALLBEAN_S_APPKEY);
                if (organizationUser != null && organizationUser.getCn() != null) {
                    name = organizationUser.getCn();
                }
                UserEntity user = new UserEntity(uid, UserType.Recipient, name, null, UserStatus.UserStatus_NotJoined);
                userlist.add(user);
            }

            callParams.group.setParticipants(userlist);

            String json = new Gson().toJson(callParams);
            ArrayList<String> list = new ArrayList<>();

            if (!TextUtils.isEmpty(myUserInfo.getMobile())) {
                list.add(context.getString(R.string.switch_to_cellphone, myUserInfo.getMobile()));
            }

            if (!TextUtils.isEmpty(myUserInfo.getTelephonenumber())) {
                list.add(context.getString(R.string.switch_to_telephone, myUserInfo.getTelephonenumber()));
            }

            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context, "com.tang.gnettangsdkui.activity.CallActivity");
            // Unlike the other starters, this launch omits EXTRA_TEST_SIMULATE_MESSAGE_TYPE and
            // EXTRA_TEL. It carries the conference id from the received message.
            intent.putExtra(EXTRA, json).putExtra(EXTRA_TELS, list)
                    .putExtra(EXTRA_ENABLE_SPECIAL_LINE, UserAppAccessBean.getInstance().hasMX_PHONE_DDN())
                    .putExtra(EXTRA_CONFERENCE_ID, conferenceId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 传递会议标识符
            intent.setComponent(componentName);
            context.startActivity(intent);

            try {
                CallMessage callMessage = new CallMessage();
                // The record holds only the group session and time.
                callMessage.setSId(sid);
                callMessage.setTimestamp(IMTime.currentTimeMillis());
                CallMessageDao dao = new CallMessageDao();
                dao.save(callMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The busy reply goes to the whole group session as type "5" with the member list, not
            // only to the sender.
            sendGroupImOnSid(sid, "5", context.getString(R.string.mc_dialed_busy_state), callIdArray);
        }
    }


    /**
     * Synchronously builds a JSON call message and sends it through ChatBean on the current mSid
     * to toJid. type is both the JSON messageType and the message type argument. sendTime is
     * seconds as a string, the form the message handler parses with Long.valueOf and checks
     * against its 65-second window. Errors are only printed.
     */
    void sendIm(final String info, final String type, final String toJid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageType", type);
            jsonObject.put("describe", info);
            jsonObject.put("sendJid", MapSDK.getUid());
            long nTime = SystemUtil.getWebsiteDatetime() / 1000;
            jsonObject.put("sendTime", nTime + "");
            ChatBean.getInstance().chatMideaCallMessage(mSid, toJid, jsonObject.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends on whatever mSid holds at the time of the call.
     */
    void sendGroupIm(final String type, final String toJid, final String info, final String callUidArray) {
        sendGroupImOnSid(mSid, type, info, callUidArray);
    }

    /**
     * Sends on the app pool scheduler. The JSON carries groupCall "1", so receivers' message
     * handlers take the group path and read the participants from callJidArray. sid is both the
     * session and the target.
     */
    private void sendGroupImOnSid(final String sid, final String type, final String info, final String callUidArray) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    public void run() throws Exception {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("messageType", type);
                            jsonObject.put("describe", info);
                            jsonObject.put("sendJid", MapSDK.getUid());
                            jsonObject.put("callJidArray", callUidArray);
                            jsonObject.put("groupCall", "1");
                            jsonObject.put("callJidArray", callUidArray);
                            long nTime = SystemUtil.getWebsiteDatetime() / 1000;
                            jsonObject.put("sendTime", nTime + "");
                            ChatBean.getInstance().chatMideaCallMessage(sid, sid, jsonObject.toString(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).subscribe();

    }

    /**
     * Like sendGroupImOnSid, but adds conferenceId, groupJid and peerJid; receivers compare
     * peerJid with their own uid to choose a broadcast over a new screen. mSid is read when the
     * action runs on the pool, so a change to mSid before then changes the destination.
     */
    void sendGroupIm(final String conferenceId, final String callJidArray, final String type, final String groupJid, final String toJid, final String info, final String peerJid, final String groupName) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    public void run() throws Exception {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("conferenceId", conferenceId);
                            jsonObject.put("messageType", type);
                            jsonObject.put("describe", info);
                            jsonObject.put("sendJid", MapSDK.getUid());
                            jsonObject.put("callJidArray", callJidArray);
                            jsonObject.put("groupCall", "1");
                            jsonObject.put("groupJid", groupJid);
                            jsonObject.put("callJidArray", callJidArray);
                            long nTime = SystemUtil.getWebsiteDatetime() / 1000;
                            jsonObject.put("sendTime", nTime + "");
                            jsonObject.put("peerJid", peerJid);
                            ChatBean.getInstance().chatMideaCallMessage(mSid, mSid, jsonObject.toString(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).subscribe();

    }

    /**
     * Builds a short group name from the users' directory names, sorted by pinyin and joined with
     * commas. Names are appended until the text exceeds 15 characters. For example, "Alexander"
     * and "Benjamin" give "Alexander," (10), then "Alexander,Benjamin," (19), and the loop stops
     * there, so a cut-off result ends with a comma. With no names, or if the query throws
     * SQLException, the result is an empty string.
     */
    public String getDiscussionName(String[] uids) {
        StringBuilder nameSB = new StringBuilder();
        try {
            String[] names = OrganizationUserDao.getInstance().queryNamesForIds(uids);
            // The comparator compares only the pinyin of each name's first character. Names with
            // equal keys keep their queried order, because Arrays.sort on objects is stable.
            Comparator pinyinComparator = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    //按首字的拼音排序
                    char str1 = ((String) o1).charAt(0);
                    char str2 = ((String) o2).charAt(0);
                    String str1Str = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(str1));
                    String str2Str = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(str2));
                    return str1Str.compareTo(str2Str);
                }

                // Concatenates all readings of a polyphonic character into one key. A null or
                // empty array gives "", which sorts before any non-empty key.
                private String concatPinyinStringArray(String[] pinyinArray) {
                    StringBuffer pinyinSbf = new StringBuffer();
                    if ((pinyinArray != null) && (pinyinArray.length > 0)) {
                        if (pinyinSbf.length() > 15) {
                            return pinyinSbf.toString();
                        }
                        for (int i = 0; i < pinyinArray.length; i++) {
                            pinyinSbf.append(pinyinArray[i]);
                        }
                    }
                    return pinyinSbf.toString();
                }
            };
            Arrays.sort(names, pinyinComparator);
            for (int i = 0; i < names.length; i++) {
                if (nameSB.length() > 15) {
                    break;
                }
                String name = names[i];
                nameSB.append(name);
                if (i != names.length - 1) {
                    nameSB.append(",");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nameSB.toString();
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. It names the group from the
     * selected members, shows a loading dialog and creates the chat group through SyncImBean.
     */
    @Subscribe
    public void onEvent(final SelectGroupCallEvent event) {
        List<UserIdentifierInfo> items = event.getGroupCallMemberList();
        final String[] uids = UserIdentifierInfo.list2Uids(items);
        String discussionName = getDiscussionName(uids);
        EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
        // On success, the new team id becomes the session for groupCall, which shows its own
        // loading dialog again and hides it on every branch. A null team only hides the loading.
        SyncImBean.createGroup(items, GroupUtil.randomHeadPic(), MapSDK.getUid(), discussionName, new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void call(TeamInfo teamInfo) {
                if (teamInfo != null) {
                    groupCall(uids, teamInfo.getTeam_id());
                } else {
                    EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
                }
            }
        });
    }

    /**
     * Fetches the user's record and then offers the ways to call them. This only works from a
     * BaseActivity; for any other context nothing happens.
     */
    public void beginCallWay(Context context, final String uid) {
        if (context instanceof BaseActivity) {
             final BaseActivity activity = (BaseActivity) context;
            // Of the two subscribeOn calls, the one nearest the source, Schedulers.io(), decides
            // where the request runs. bindToLifecycle ties the request to the activity's
            // lifecycle, results arrive on the main thread for the sheet, and onFinal hides the
            // loading after success or failure.
            Organization.getInstance(context)
                    .getUser(OrgRequestHeaderBuilder.min(), uid, MapSDK.getBaseAppKey())
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            activity.showLoading();
                        }
                    })
                    .compose(activity.<OrganizationUser>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<OrganizationUser>(context) {
                        @Override
                        public void onSuccess(OrganizationUser u) throws Exception {
                            beginCallWay(activity,u);
                        }

                        @Override
                        public void onFailed(Throwable e) {

                        }

                        @Override
                        public void onFinal() {
                            super.onFinal();
                            activity.hideLoading();
                        }
                    });
        }
    }

    /**
     * Shows an action sheet of call options for the user's mobile number. Without a mobile number,
     * only a toast is shown.
     */
    private void beginCallWay(final FragmentActivity context,@NonNull final OrganizationUser user){
        final List<String> list = new ArrayList<>();
        final List<Integer> res = new ArrayList<>();
        final String mobile = user.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            // list holds labels and res holds string ids at the same positions, so a clicked index
            // maps back to its id. The in-app option needs the VOIP or DDN permission and the
            // normal line needs DIAL. With neither permission, the sheet shows only cancel.
            if (UserAppAccessBean.getInstance().hasMX_PHONE_VOIP() || UserAppAccessBean.getInstance().hasMX_PHONE_DDN()) {
                // This string id is resolved by name in the app package at runtime, not through R.
                int strRes = context.getResources().getIdentifier("tangsdk_call", "string", context.getPackageName());
                list.add(context.getString(strRes));
                res.add(strRes);
            }
            if (UserAppAccessBean.getInstance().hasMX_PHONE_DIAL()) {
                list.add(context.getString(R.string.normal_line));
                res.add(R.string.normal_line);
            }
            ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(final ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                    // Resolves the same id again to compare with the clicked entry. The in-app
                    // option starts call with the user's uid, and the normal line hands the mobile
                    // number to AppUtil.doCallAction.
                    int strRes = context.getResources().getIdentifier("tangsdk_call", "string", context.getPackageName());
                    int i = res.get(index);
                    if (i == strRes) {
                        call(user.getUid());
                    } else if (i == R.string.normal_line) {
                        AppUtil.doCallAction(mobile,actionSheet.getContext());
                    }
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                }
            };
            ActionSheet sheet = ActionSheet.createBuilder(context, context.getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(list.toArray(new String[0]))
                    .setCancelableOnTouchOutside(true)
                    .setListener(listener)
                    .build();
            sheet.show();
        } else {
            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.phone_num_is_empty);
        }
    }

    /**
     * Opens GroupCallActivity for session sid with is_remind set to true. FLAG_ACTIVITY_NEW_TASK
     * is needed because context is not an Activity.
     */
    public void selectGroupMember(String sid) {
        Intent intent = new Intent(context, GroupCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sid", sid);
        intent.putExtra("is_remind", true);
        context.startActivity(intent);
    }
}
