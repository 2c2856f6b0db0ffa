/*
 * Sends chat messages of every kind through the IM SDK, runs file uploads and downloads, and turns
 * SDK and app events back into database writes and chat-list updates. A single lazily created
 * instance registers itself on the default EventBus, so its onEvent handlers only receive anything
 * after init or getInstance has run once. Most send methods hop onto the app pool, build an
 * IMMessage with MessageBuilder and pass it to sendChatMessage, which shows, stores and sends it.
 * File messages are stored with a placeholder task id and uploaded first; they are sent only once
 * onEvent(FileTransDoneEvent) swaps the server task id into the body. The two tracking sets tell
 * the transfer handlers whether a task is a download or an upload started here, and the optional
 * chat adapter receives every UI update.
 */
package com.branoro.bean;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.sticker.model.Sticker;
import com.branoro.Wrap;
import com.branoro.adapter.ChatAdapterInterface;
import com.branoro.adapter.payload.ChatPayLoad;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.MessageDeleteEvent;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.ShareFileDeleteEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.network.file.FileTaskHelper;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.model.ShareInfo;
import com.branoro.model.VideoState;
import com.branoro.type.VideoStateType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FileUtil;
import com.branoro.wrap.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds the in-flight transfer bookkeeping and the adapter of the chat
 * screen currently bound. All state lives in instance fields, so every caller and every EventBus
 * delivery shares the same sets and the same adapter reference.
 */
public class ChatBean {
    /**
     * Placeholder written into a file message body in place of the server task id before upload.
     * The done handler replaces it with the real id, and a body that still contains it counts as
     * not fully uploaded. Because it starts with "%", downFile and downVideo treat any task id
     * starting with "%" as not yet on the server and skip it; getVideoState checks for it the same
     * way.
     */
    public static final String TASKID_PATTERN = "%taskid_pattern%";
    private static ChatBean chatBean;
    /**
     * Monitor for getInstance, so two threads calling it at the same time cannot each build an
     * instance and register twice on the EventBus.
     */
    private static Object object = new Object();
    //正在下载的TaskID，避免同一TaskID(Rich)重复下载
    private Set<String> mDownloadSet = Collections.synchronizedSet(new HashSet<String>());
    //正在上传的消息ID
    private Set<Integer> mUploadSet = new HashSet<>();
    /**
     * Adapter of the chat screen currently shown, or null when none is bound. Every use checks it
     * for null first, so sending, storing and transfer tracking go on without a screen and only
     * the UI refresh is skipped.
     */
    private ChatAdapterInterface chatAdapter;
    /**
     * Task ids whose thumbnail download has finished. A later done event for the same id that
     * matches neither tracking set (the rich-text item case) refreshes the list item once and
     * removes the id. It is only read and written inside the synchronized done handler.
     */
    private HashSet<String> thumTaskIdSetInAdapter = new HashSet<>();

    /**
     * Per-message video state that getVideoState starts from when an entry exists; lookups use
     * IMMessage's equals and hashCode, so the key must be the same message object or an equal one.
     */
    HashMap<IMMessage, VideoState> cache = new HashMap<>();

    /**
     * Private, so getInstance is the only creator; registering here ties EventBus delivery to the
     * singleton's existence, and nothing in this class ever unregisters it.
     */
    private ChatBean() {
        EventBus.getDefault().register(this);
    }

    /**
     * Called only to force creation, so the EventBus subscriptions are in place before the first
     * SDK events arrive; the returned instance is ignored.
     */
    public static void init() {
        getInstance();
    }

    /**
     * The null check and the assignment both happen under the lock, so exactly one instance is
     * built even with concurrent first calls; later calls return it unchanged.
     */
    public static ChatBean getInstance() {
        synchronized (object) {
            if (chatBean == null) {
                chatBean = new ChatBean();
            }
            return chatBean;
        }
    }

    /**
     * Forgets every in-flight download. After this, done, progress and error events for those task
     * ids are no longer handled as downloads, and checkInDownloadSet will accept the same task id
     * again, so a second request can start.
     */
    public void clearDownloadSet() {
        if (mDownloadSet != null) {
            mDownloadSet.clear();
        }
    }

    /**
     * Plain text with no @ mentions; delegates to the six-argument overload with null atIds and
     * atAppkeys.
     */
    public void chatMessage(final String sid, final String toID, final String chatStr, String toAppkey) {
        chatMessage(sid, toID, chatStr, null, null, toAppkey);
    }

    /**
     * Sends an audio/video call record. Observable.empty completes at once, so doOnTerminate
     * simply runs the action on the app pool thread; this pattern is how every send method here
     * leaves the caller's thread. The body must be a JSON object, because it is parsed again to
     * choose the push text.
     */
    public void chatMessage(final String sid, final String toID, final String avchatBody) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        MessageBuilder builder = MessageBuilder.builder()
                                .sid(sid)
                                .uid(toID)
                                .subType(MessageType.SubType.MESSAGE_CHAT_AV_CHAT)
                                .body(avchatBody)
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(null);
                        // The push text depends on the call outcome: HANGUP pushes the call
                        // duration after a prefix, REFUSE and CANCEL push fixed texts, and any
                        // other operation leaves the push text unset. For example, operation
                        // HANGUP with callDuration "01:20" pushes the prefix followed by "01:20".
                        JSONObject body = new JSONObject(avchatBody);
                        String operation = body.optString("operation");
                        int chatType = body.optInt("chatType");
                        String callDuration = body.optString("callDuration");
                        if (TextUtils.equals("HANGUP", operation)) {
                            builder.push("通话时长" + callDuration);
                        } else if (TextUtils.equals("REFUSE", operation)) {
                            builder.push("拒绝接听");
                        } else if (TextUtils.equals("CANCEL", operation)) {
                            builder.push("取消通话");
                        }
                        IMMessage message = builder.build();
                        // The insert index is the adapter's current item count, so the new bubble
                        // is appended at the end of the list; with no adapter 0 is passed, and
                        // sendChatMessage skips the adapter step anyway.
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Sends a cloud-disk share; the body is forwarded as given and toAppkey is left null, so the
     * message builder gets no cross-domain app key.
     */
    public void chatSkyDriveShare(final String sid, final String toID, final String shareBody) {
        Observable.empty().subscribeOn(AppUtil.appPool())

                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(toID)
                                .subType(MessageType.SubType.MESSAGE_CHAT_CLOUD_DISK)
                                .body(shareBody)
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(null)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Share card message; the ShareInfo is serialized with Gson, so the body's JSON field names
     * follow ShareInfo's fields.
     */
    public void chatMessage(final String sid, final String toID, final ShareInfo shareInfo, final String toAppkey) {
        Observable.empty().subscribeOn(AppUtil.appPool())

                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(toID)
                                .subType(MessageType.SubType.MESSAGE_CHAT_SHARE)
                                .body(new Gson().toJson(shareInfo))
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Common text message; atIds and atAppkeys are passed to the builder unchanged as strings, and
     * the message follows the usual show, store, send path of sendChatMessage.
     */
    public void chatMessage(final String sid, final String toID, final String chatStr, final String atIds, final String atAppkeys, final String toAppkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(toID)
                                .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                                .body(chatStr)
                                .atIds(atIds)
                                .atAppkeys(atAppkeys)
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Same flow as the common text overload but with the bulletin subtype, so receivers can tell
     * the two apart by subtype only.
     */
    public void chatBulletinMessage(final String sid, final String toID, final String chatStr, final String atIds, final String atAppkeys, final String toAppkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(toID)
                                .subType(MessageType.SubType.MESSAGE_CHAT_BULLETIN)
                                .body(chatStr)
                                .atIds(atIds)
                                .atAppkeys(atAppkeys)
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Location message; coordinates are stored as strings, e.g. lat 31.25 becomes "31.25", and the
     * address becomes the element's description before the element is serialized into the body.
     */
    public void chatLocationMessage(final String sid, final String toID, final double lat, final double lon, final String address, final String toAppkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage.ElementLocation elementLocation = new IMMessage.ElementLocation();
                        elementLocation.latitude = String.valueOf(lat);
                        elementLocation.longitude = String.valueOf(lon);
                        elementLocation.desc = address;
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(toID)
                                .subType(MessageType.SubType.MESSAGE_CHAT_LOCATION)
                                .body(elementLocation.toJson())
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Red-packet message; receiveId is used as the session id and uid as the recipient. It is also
     * reached from onEvent(LmChatEvent) with the serialized event as body.
     */
    public void chatLuckyMoneyMessage(final String receiveId, final String uid, final String body, final String toAppkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(receiveId)
                                .uid(uid)
                                .subType(MessageType.SubType.MESSAGE_CHAT_RED_PACKET)
                                .body(body)
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Video-conference invite; unlike the red-packet send it forwards @ mentions, otherwise it
     * follows the same build-and-send path.
     */
    public void chatVideoConferenceMessage(final String receiveId, final String uid, final String body, final String atIds, final String atAppkeys, final String toAppkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(receiveId)
                                .uid(uid)
                                .subType(MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE)
                                .body(body)
                                .atIds(atIds)
                                .atAppkeys(atAppkeys)
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }

    /**
     * Sticker message; the push text comes from the sticker's short string for the app context,
     * and the @ mention setters are not called at all on this builder.
     */
    public void chatStickerMessage(final String receiveId, final String uid, final Sticker sticker, String toAppkey) {
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(receiveId)
                                .uid(uid)
                                .subType(MessageType.SubType.MESSAGE_CHAT_STICKER)
                                .body(sticker.toJson())
                                .push(sticker.toShortString(CommonApplication.getAppContext()))
                                .toAppkey(toAppkey)
                                .build();
                        sendChatMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                    }
                })
                .subscribe();
    }


    /**
     * Returns the source with a backslash put in front of each character the class matches, so a
     * session-id delimiter can be handed to String.split and matched literally; e.g. "|" becomes
     * "\|". The pattern is compiled on each call.
     */
    public String escapeRegex(String source) {
        Pattern regexEscaper = Pattern.compile("([^a-zA-z0-9]|\\\\|\\[|\\]|\\^)");
        return regexEscaper.matcher(source).replaceAll("\\\\$1");
    }

    /**
     * 红包领取提示：领取对象是自己时只在本地生成消息，否则通过IM发送
     *
     * @param sid
     * @param uid
     * @param body
     */
    private void chatSplitLuckMoneyMessage(final String sid, final String uid, final String body, final String appKey) {
        // The body is read twice: once as the message body and once as ElementSplitLucyMoney to
        // get sendToId, so it must be JSON with that field's name.
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(uid)
                                .subType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP)
                                .body(body)
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(appKey)
                                .build();
                        IMMessage.ElementSplitLucyMoney elementSplitLucyMoney = new Gson().fromJson(body, IMMessage.ElementSplitLucyMoney.class);
                        // When the tip is meant for someone other than the current IM user, it
                        // goes through the IM server and, if a chat screen is bound, is appended
                        // to it with a recipient chosen from the session type.
                        if (!TextUtils.equals(elementSplitLucyMoney.sendToId, MIMClient.getUsername())) {
                            MIMClient.getManager(ChatManager.class).sendMsg(message);
                            if (chatAdapter != null) {
                                message.setSId(sid);
                                // Group sessions address the group id itself; one-to-one sessions
                                // address uid; any other session type keeps the recipient the
                                // builder set.
                                switch (MIMClient.getManager(SidManager.class).getType(sid)) {
                                    case GROUPCHAT: {
                                        message.setToId(sid);
                                        break;
                                    }
                                    case CONTACT: {
                                        message.setToId(uid);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                chatAdapter.addSent(message, false, chatAdapter.getChatItemCount());
                            }
                        } else {
                            // Tip for the current user: nothing is sent over IM; the message is
                            // built locally, marked sent, stored and announced as if it had been
                            // received.
                            message.setSId(sid);
                            switch (MIMClient.getManager(SidManager.class).getType(sid)) {
                                case GROUPCHAT: {
                                    message.setToId(sid);
                                    break;
                                }
                                case CONTACT: {
                                    String delimiter = Wrap.getSidDelimiter();
                                    // In a one-to-one session where uid is the current map user
                                    // and the sid joins two ids with the delimiter, the recipient
                                    // becomes whichever part is not that user. Example: delimiter
                                    // "#", sid "a#b", own uid "a" gives recipient "b"; if both
                                    // parts differ from the own uid, the second part wins because
                                    // it is set last.
                                    if (TextUtils.equals(uid, MapSDK.getUid()) && sid.contains(delimiter)) {
                                        String[] strings = sid.split(escapeRegex(delimiter));
                                        if (!TextUtils.isEmpty(strings[0]) && !TextUtils.equals(strings[0], MapSDK.getUid())) {
                                            message.setToId(strings[0]);
                                        }
                                        if (!TextUtils.isEmpty(strings[1]) && !TextUtils.equals(strings[1], MapSDK.getUid())) {
                                            message.setToId(strings[1]);
                                        }
                                    } else {
                                        message.setToId(uid);
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            // Marked as sent straight away because this copy never goes through
                            // the send pipeline that would otherwise update its delivery state.
                            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                            // The row is stored under the unique sid built from the sid and both
                            // app keys, and the plain sid is put back right after the write, so
                            // listeners of the received event see the same sid the chat screen
                            // uses.
                            message.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(message.getSId(), message.getApp_key(), message.getfApp()));
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                            message.setSId(sid);
                            MIMClient.getManager(EventManager.class).postMessageReceivedEvent(Collections.singletonList(message), null);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * 发送电话消息
     *
     * @param sid
     * @param uid
     * @param body
     * @param callType
     */
    public void chatMideaCallMessage(final String sid, final String uid, final String body, final String callType) {
        // Telephone message. A group session with callType "2", or any non-contact session with
        // callType "0" (groups included), gets msgIsDeleted 2 and is not added to the chat list;
        // every other case is shown. All three branches still send the message, and nothing here
        // writes it to the database directly.
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        IMMessage message = MessageBuilder.builder()
                                .sid(sid)
                                .uid(uid)
                                .subType(MessageType.SubType.MESSAGE_CHAT_TELEPHONE)
                                .body(body)
                                .atIds(null)
                                .atAppkeys(null)
                                .toAppkey(null)
                                .build();
                        if (MIMClient.getManager(SidManager.class).getType(sid) == SidType.GROUPCHAT
                                && TextUtils.equals(callType, "2")) {
                            message.setMsgIsDeleted(2);
                        } else if (MIMClient.getManager(SidManager.class).getType(sid) != SidType.CONTACT
                                && TextUtils.equals(callType, "0")) {
                            message.setMsgIsDeleted(2);
                        } else {
                            if (chatAdapter != null) {
                                chatAdapter.addSent(message, false, chatAdapter.getChatItemCount());
                            }
                        }
                        MIMClient.getManager(ChatManager.class).sendMsg(message);
                    }
                })
                .subscribe();
    }

    /**
     * Runs doForward on the app pool so the organisation-user lookup and the SDK call stay off the
     * caller's thread.
     */
    public void forward(final IMMessage message, final boolean isGroup, final String toUid, final String appkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        doForward(message, isGroup, toUid, appkey);
                    }
                })
                .subscribe();
    }

    /**
     * Changes the passed message's sid, recipient, app key and scene in place before copying it,
     * so the caller's object reflects the forward target afterwards.
     */
    public void doForward(final IMMessage message, final boolean isGroup, final String toUid, final String appkey) {
        if (!isGroup) {
            // For one-to-one forwards with no app key, the organisation user for toUid is looked
            // up and its app key used; if no user is found the key stays empty.
            String tempAppKey = appkey;
            if (TextUtils.isEmpty(appkey)) {
                OrganizationUser user = OrganizationUserDao.getInstance().queryForId(toUid, appkey);
                if (user != null) {
                    tempAppKey = user.getAppkey();
                }
            }
            // The one-to-one sid is derived from the target and the current user, then made unique
            // with both app keys, the same scheme used when storing local tips.
            message.setSId(MIMClient.getManager(SidManager.class).getChatSid(toUid, CommonApplication.getAppContext().getLastUid()));
            message.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(message.getSId(), MIMClient.getAppKey(), tempAppKey));
            message.setToId(toUid);
            message.setApp_key(tempAppKey);
            // Forwarding to one's own uid is tagged with the "p2p_pc" scene; every other
            // one-to-one target gets "p2p", and groups get "team_g" below.
            if (TextUtils.equals(toUid, CommonApplication.getAppContext().getLastUid())) {
                message.setScene("p2p_pc");
            } else {
                message.setScene("p2p");
            }
        } else {
            message.setSId(toUid);
            message.setToId(toUid);
            message.setScene("team_g");
            message.setApp_key(appkey);
        }
        // A fresh message is built from the prepared original, so the forward gets its own
        // identity while keeping the body and the subtype computed from the original's type and
        // subtype.
        IMMessage forwarded = MessageBuilder.builder()
                .sid(message.getSId())
                .uid(toUid)
                .subType(MessageType.SubType.getSubType(message.getType(), message.getSubType()))
                .body(message.getBody())
                .atIds(null)
                .atAppkeys(null)
                .toAppkey(null)
                .build();
        // serial() is called before reading the file element, as elsewhere in this class before
        // element getters are used.
        forwarded.serial();
        // A forwarded file that came from a shared file has its sharefileId key removed from the
        // JSON body, so the copy no longer points at that share; a parse failure is printed and
        // the body is kept as it was.
        if (forwarded.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE && forwarded.getElementFile().sharefileId > 0) {
            try {
                JSONObject jsonObject = new JSONObject(forwarded.getBody());
                jsonObject.remove("sharefileId");
                forwarded.setBody(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The sender fields are overwritten with the current user's id and name before the SDK
        // forwards it.
        forwarded.setFId(CommonApplication.getAppContext().getLastUid());
        forwarded.setFName(CommonApplication.getAppContext().getLastName());
        MIMClient.getManager(ChatManager.class).forwardMsg(forwarded);
    }

    /**
     * Audio message. Unlike the other senders this uses fromCallable on the io scheduler, and
     * errors are logged through doOnError. The file need not exist: File.length returns 0 for a
     * missing file, which then becomes fSize.
     */
    public void chatAudioMessage(final String sid, final String toID, final String filePath, final long duration, final String url, final String toAppkey) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File file = new File(filePath);
                IMMessage message = MessageBuilder.builder()
                        .sid(sid)
                        .uid(toID)
                        .subType(MessageType.SubType.MESSAGE_CHAT_AUDIO)
                        .body("")
                        .atIds(null)
                        .atAppkeys(null)
                        .toAppkey(toAppkey)
                        .build();
                IMMessage.ElementAudio elementAudio = new IMMessage.ElementAudio();
                elementAudio.fName = file.getName();
                elementAudio.fSize = file.length();
                elementAudio.online = 0;
                // Bare placeholder, with no suffix; the done handler's non-video branch replaces
                // every occurrence with the server task id.
                elementAudio.taskId = TASKID_PATTERN;
                elementAudio.duration = duration;
                elementAudio.url = url;
                message.setBody(elementAudio.toJson());
                // The local path is kept in msgLocalExt under "extra_file_path" so chatFailedFile
                // and reSendDelay can upload the same file again after a failure.
                Map<String, String> localExtMap = new HashMap<>();
                localExtMap.put("extra_file_path", filePath);
                message.setMsgLocalExt(new Gson().toJson(localExtMap));
                // Stores, shows and starts the upload; the message is sent later by the done
                // handler once the upload finishes.
                syncChatFile(message, toID, filePath);
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
                .subscribe();
    }

    /**
     * Typing indicator: static and fire-and-forget, it is neither stored nor added to the chat
     * list. The recipient is split out of the sid with the app's delimiter, and the cross-domain
     * app key is taken from the sid.
     */
    public static void notifyInput(String sid) {
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        String sidDelimiter = Wrap.getSidDelimiter();
        String toId = sidManager.getToId(sid, sidDelimiter);
        String appkey = sidManager.getCrossDomainAppkey(sid);
        IMMessage message = new IMMessage();
        message.setFId(CommonApplication.getApp().getLastUid());
        message.setFName(CommonApplication.getAppContext().getLastName());
        message.setSId(sid);
        message.setScene("p2p");
        message.setTimestamp(IMTime.currentTimeMillis());
        message.setToId(toId);
        message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
        message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING.getValue());
        message.setApp_key(appkey);
        message.setfApp(MIMClient.getAppKey());
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendMsg(message);
    }

    /**
     * Retries the upload of a failed file message. The id check keeps two retries from running at
     * once, and adding the id lets the progress and done handlers treat the transfer as an upload.
     * The message is not re-stored or re-added to the list here.
     */
    public void chatFailedFile(final IMMessage message) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (!mUploadSet.contains(message.getId())) {
                            mUploadSet.add(message.getId());
                            // The stored local extras give the main file path, plus the video path
                            // for video messages; both are uploaded again with the same message.
                            Map<String, String> map = new Gson().fromJson(message.getMsgLocalExt(), Map.class);
                            String filePath = map.get("extra_file_path");
                            MIMClient.getManager(FileManager.class).sendFileReq(message.getToId(), filePath, IMFile.FileType.FILE_TYPE_OFFLINE, message);
                            String videoPath = map.get("extra_video_file_path");
                            if (videoPath != null) {
                                MIMClient.getManager(FileManager.class).sendFileReq(message.getToId(), videoPath, IMFile.FileType.FILE_TYPE_OFFLINE, message);
                            }
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Downloads the full video. serial() fills the video element from the body first; a null task
     * id or one still holding the placeholder means the video was never uploaded, so nothing is
     * requested.
     */
    public void downVideo(final IMMessage message) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        message.serial();
                        String taskId = message.getElementVideo().videoTaskId;
                        if (taskId != null && !taskId.startsWith("%")) {
                            checkInDownloadSet(message, false, taskId);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Downloads either the thumbnail or the full file. For rich text every item with a task id is
     * requested on its own; otherwise the message's single task id is used. The "%" check stops
     * placeholder ids from being requested.
     */
    public void downFile(final IMMessage message, final boolean isThum) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        String taskId = message.serialTaskId();
                        if (taskId != null && !taskId.startsWith("%")) {
                            if (message.getElementContents() != null) {
                                for (IMMessage.ElementRichText richText : message.getElementContents()) {
                                    if (!TextUtils.isEmpty(richText.taskId)) {
                                        taskId = richText.taskId;
                                        checkInDownloadSet(message, isThum, taskId);
                                    }
                                }
                            } else {
                                checkInDownloadSet(message, isThum, taskId);
                            }
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Set.add returns false when the id is already being downloaded, so duplicate requests for the
     * same task id are dropped with a log line. On first add the message is marked downloading and
     * stored before the request; a storage failure is printed but the download still starts. Done,
     * error and pause remove the id again.
     */
    private void checkInDownloadSet(IMMessage message, boolean isThum, String taskId) {
        if (mDownloadSet.add(taskId)) {
            message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOADING.getState());
            try {
                MIMClient.getManager(MessageManager.class).createOrUpdate(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isThum) {
                MIMClient.getManager(FileManager.class).downloadThum(message, taskId);
            } else {
                MIMClient.getManager(FileManager.class).downloadFile(message, taskId);
            }
        } else {
            MLog.e("ChatBean downFile is" + " downloading: " + taskId);
        }
    }

    /**
     * Starts thumbnail or full downloads like downFile but without the placeholder check and
     * without recording ids in mDownloadSet, so the progress handler ignores these transfers and
     * the done handler does not treat them as downloads.
     */
    public void chatFile(final IMMessage message, final boolean isThum) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        String taskId = message.serialTaskId();
                        if (message.getElementContents() != null) {
                            for (IMMessage.ElementRichText richText : message.getElementContents()) {
                                if (!TextUtils.isEmpty(richText.taskId)) {
                                    taskId = richText.taskId;
                                    if (isThum) {
                                        MIMClient.getManager(FileManager.class).downloadThum(message, taskId);
                                    } else {
                                        MIMClient.getManager(FileManager.class).downloadFile(message, taskId);
                                    }
                                }
                            }
                        } else {
                            if (isThum) {
                                MIMClient.getManager(FileManager.class).downloadThum(message, taskId);
                            } else {
                                MIMClient.getManager(FileManager.class).downloadFile(message, taskId);
                            }
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Short-video message. The permission check runs on the calling thread and ends with a toast
     * when access is missing; both the cover and the video file must exist, otherwise a not-found
     * toast is shown.
     */
    public void chatVideo(final String sid, final String toID, final String picture, final String video, final int duration, final String toAppkey) {
        if (!UserAppAccessBean.getInstance().hasSmallVideoAccess()) {
            ToastBean.getInstance().showToast(R.string.no_privilege_video_access);
            return;
        }
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        File filePic = new File(picture);
                        File fileVideo = new File(video);
                        if (filePic.exists() && fileVideo.exists()) {
                            IMMessage message = MessageBuilder.builder()
                                    .sid(sid)
                                    .uid(toID)
                                    .subType(MessageType.SubType.MESSAGE_CHAT_VIDEO)
                                    .body("")
                                    .atIds(null)
                                    .atAppkeys(null)
                                    .toAppkey(toAppkey)
                                    .build();

                            IMMessage.ElementVideo elementVideo = new IMMessage.ElementVideo();
                            elementVideo.fName = fileVideo.getName();
                            elementVideo.fSize = fileVideo.length();
                            elementVideo.coverFName = filePic.getName();
                            elementVideo.online = 0;
                            // Each placeholder carries the hash code of its own path, so the done
                            // handler can tell which of the two uploads finished by hashing the
                            // uploaded path. For example, if the video path hashes to 123, the
                            // body holds "%taskid_pattern%123" until that upload is done.
                            elementVideo.taskId = TASKID_PATTERN + picture.hashCode();
                            elementVideo.videoTaskId = TASKID_PATTERN + video.hashCode();
                            elementVideo.duration = duration;
                            // Width and height are read from the cover image, not from the video
                            // file.
                            int[] wh = BitmapUtil.getImageWidthHeight(picture);
                            elementVideo.width = wh[0];
                            elementVideo.height = wh[1];

                            message.setBody(elementVideo.toJson());
                            Map<String, String> localExtMap = new HashMap<>();
                            localExtMap.put("extra_file_path", picture);
                            localExtMap.put("extra_video_file_path", video);
                            message.setMsgLocalExt(new Gson().toJson(localExtMap));
                            // Both files go up against the same message, cover first; the message
                            // is sent only after both placeholders have been replaced.
                            syncChatFile(message, toID, picture, video);
                        } else {
                            ToastBean.getInstance().showToast(R.string.file_err_not_found);
                        }
                    }
                })
                .subscribe();
    }


    /**
     * Image message; the permission check runs on the calling thread, and a missing file shows a
     * toast without building a message.
     */
    public void chatImage(final String sid, final String toID, final String filePath, final String toAppkey) {
        if (!UserAppAccessBean.getInstance().hasImageAccess()) {
            ToastBean.getInstance().showToast(R.string.no_privilege_image_access);
            return;
        }
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        File file = new File(filePath);
                        if (file.exists()) {
                            IMMessage message = MessageBuilder.builder()
                                    .sid(sid)
                                    .uid(toID)
                                    .subType(MessageType.SubType.MESSAGE_CHAT_IMAGE)
                                    .body("")
                                    .atIds(null)
                                    .atAppkeys(null)
                                    .toAppkey(toAppkey)
                                    .build();

                            IMMessage.ElementFile elementFile = new IMMessage.ElementFile();
                            elementFile.fName = file.getName();
                            elementFile.fSize = file.length();
                            elementFile.online = 0;
                            elementFile.taskId = TASKID_PATTERN;
                            int[] wh = BitmapUtil.getImageWidthHeight(filePath);
                            elementFile.width = wh[0];
                            elementFile.height = wh[1];

                            message.setBody(elementFile.toJson());
                            Map<String, String> localExtMap = new HashMap<>();
                            localExtMap.put("extra_file_path", filePath);
                            message.setMsgLocalExt(new Gson().toJson(localExtMap));
                            // Progress starts at 0 and is set to 1 by the done handler when the
                            // upload completes.
                            message.setProcess(0);
                            syncChatFile(message, toID, filePath);
                        } else {
                            ToastBean.getInstance().showToast(R.string.file_err_not_found);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Generic file message, checked against the user's size limit before anything is stored or
     * shown.
     */
    public void chatFile(final String sid, final String toID, final String filePath, final String toAppkey) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        File file = new File(filePath);
                        if (file.exists()) {
                            //文件大小超出限制时提示
                            int fileLimit = UserAppAccessBean.getInstance().getFileLimit();
                            // The limit is in megabytes and applies only when positive. The long
                            // factors keep the product from overflowing int; e.g. a limit of 10
                            // allows up to 10485760 bytes, so an 11 MB file gets the limit toast
                            // and is dropped.
                            if (fileLimit > 0 && file.length() > fileLimit * 1024L * 1024L) {
                                ToastBean.getInstance().showToast(String.format(CommonApplication.getApp().getString(R.string.send_file_limit_msg), file.getName(), fileLimit));
                                return;
                            }
                            IMMessage message = MessageBuilder.builder()
                                    .sid(sid)
                                    .uid(toID)
                                    .subType(MessageType.SubType.MESSAGE_CHAT_FILE)
                                    .body("")
                                    .atIds(null)
                                    .atAppkeys(null)
                                    .toAppkey(toAppkey)
                                    .build();
                            IMMessage.ElementFile elementFile = new IMMessage.ElementFile();
                            elementFile.fName = file.getName();
                            elementFile.fSize = file.length();
                            elementFile.online = 0;
                            elementFile.taskId = TASKID_PATTERN;
                            // inJustDecodeBounds reads only the image size without loading pixels;
                            // for files that are not decodable images the reported width and
                            // height stay -1 and are stored as such.
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(filePath, options);
                                elementFile.height = options.outHeight;
                                elementFile.width = options.outWidth;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            message.setBody(elementFile.toJson());
                            Map<String, String> localExtMap = new HashMap<>();
                            localExtMap.put("extra_file_path", filePath);
                            message.setMsgLocalExt(new Gson().toJson(localExtMap));
                            syncChatFile(message, toID, filePath);
                        } else {
                            ToastBean.getInstance().showToast(R.string.file_err_not_found);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Synchronized so concurrent senders do not interleave. The message is stored first, then its
     * id goes into mUploadSet before any upload is requested, so progress and done events arriving
     * quickly already find it. Each path is uploaded against the same message; any failure marks
     * it send-failed through updateAdapterWhenException.
     */
    private synchronized void syncChatFile(IMMessage message, String toID, String... filePath) {
        try {
            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
            mUploadSet.add(message.getId());
            if (chatAdapter != null) {
                chatAdapter.addSent(message, false, chatAdapter.getChatItemCount());
            }
            for (String path : filePath) {
                MIMClient.getManager(FileManager.class).sendFileReq(toID, path, IMFile.FileType.FILE_TYPE_OFFLINE, message);
            }
        } catch (Exception e) {
            updateAdapterWhenException(message, IMMessage.DeliveryState.MSG_SEND_FAILED);
        }
    }

    /**
     * Pauses the transfer for the message's task id. If it was a tracked download, the id is
     * dropped and the messages queued on that task are released, so a later downFile can start it
     * again; upload tracking is left as it is.
     */
    public void pauseFile(final IMMessage message) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        String taskId = message.serialTaskId();
                        MIMClient.getManager(FileManager.class).pause(taskId, message);
                        if (mDownloadSet.contains(taskId)) {
                            mDownloadSet.remove(taskId);
                            FileTaskHelper.popAllMessagesByTaskId(taskId);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Resends a failed message after one second, handled on the main thread. The resend flag is
     * set only if not already present.
     */
    public void reSendDelay(final IMMessage message, final int position) {
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if ((message.getFlags() & IMMessage.FLAG_RESEND) != IMMessage.FLAG_RESEND) {
                            message.addFlags(IMMessage.FLAG_RESEND);
                        }
                        try {
                            // A failed text-type message is reset to delivery state 2 and sent
                            // again in place at the given position; a failed upload is taken out
                            // of the list and uploaded again from its stored local paths.
                            switch (message.getDeliveryStateType()) {
                                case MSG_SEND_FAILED: {
                                    message.setMsgDeliveryState(2);
                                    sendChatMessage(message, true, position);
                                    break;
                                }
                                case FILE_UPLOAD_FAILED: {
                                    Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                                            .doOnTerminate(new Action() {
                                                @Override
                                                public void run() throws Exception {
                                                    // The adapter is read once into a local so the null
                                                    // check and the removal use the same object; a
                                                    // message no longer in the list is skipped.
                                                    final ChatAdapterInterface adapter = chatAdapter;
                                                    int index = adapter != null ? adapter.getMsgList().indexOf(message) : -1;
                                                    if (index < 0) {
                                                        return;
                                                    }
                                                    adapter.getMsgList().remove(index);
                                                    BaseAdapter baseAdapter = (BaseAdapter) adapter;
                                                    baseAdapter.notifyItemRemoved(index);
                                                    baseAdapter.notifyItemRangeChanged(index, adapter.getMsgList().size());
                                                }
                                            })
                                            .subscribe();
                                    // Pauses the main thread for 20 ms before starting the new
                                    // upload.
                                    Thread.sleep(20);
                                    // Without stored local extras nothing is uploaded again,
                                    // though the delivery state has already been set to 2.
                                    Map<String, String> map = new Gson().fromJson(message.getMsgLocalExt(), Map.class);
                                    message.setMsgDeliveryState(2);
                                    if (map != null) {
                                        String localExtraPath = map.get("extra_file_path");
                                        String localVideoPath = map.get("extra_video_file_path");
                                        // A stored video path means a video message, so both the
                                        // cover and the video are uploaded again, as chatVideo did
                                        // the first time.
                                        if (localVideoPath != null) {
                                            syncChatFile(message, message.getToId(), localExtraPath, localVideoPath);
                                        } else {
                                            syncChatFile(message, message.getToId(), localExtraPath);
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // On failure the message's current delivery state decides which failed
                            // state is stored and shown; other states are left alone.
                            switch (message.getDeliveryStateType()) {
                                case MSG_SEND_FAILED: {
                                    updateAdapterWhenException(message, IMMessage.DeliveryState.MSG_SEND_FAILED);
                                    break;
                                }
                                case FILE_UPLOAD_FAILED: {
                                    updateAdapterWhenException(message, IMMessage.DeliveryState.FILE_UPLOAD_FAILED);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Stores a failed delivery state and refreshes the bubble. It returns before touching the
     * database when no adapter is bound or no state is given, so the failed state is only stored
     * while a chat screen is attached.
     */
    private void updateAdapterWhenException(final IMMessage message, final IMMessage.DeliveryState state) {
        if (chatAdapter == null) {
            return;
        }
        if (state == null) {
            return;
        }
        // The database write runs on the calling thread because no subscribeOn is set; only the
        // adapter refresh moves to the main thread.
        Observable.just(message)
                .doOnNext(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        MLog.e(String.format("updateAdapterWhenException: %s (%s) ", message.toString(), state.name()));
                        message.setMsgDeliveryState(state.getState());
                        try {
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        chatAdapter.updateMessage(message, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * The bubble is added before anything else so it shows even if storing fails. The message is
     * then stored, passed to SessionBean for the session list and sent; any exception marks it
     * send-failed.
     */
    private void sendChatMessage(IMMessage message, boolean isResend, int index) {
        if (chatAdapter != null) {
            chatAdapter.addSent(message, isResend, index);
        }
        try {
            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
            SessionBean.getInstance().handleSendingMessage(message);
            MIMClient.getManager(ChatManager.class).sendMsg(message);
        } catch (Exception e) {
            updateAdapterWhenException(message, IMMessage.DeliveryState.MSG_SEND_FAILED);
        }
    }

    /**
     * Handles a finished transfer on a background thread, synchronized against other done events.
     * The file state is cached in the adapter first. The task is then handled as a tracked
     * download, as a tracked upload whose message must now be sent, or as a rich-text thumbnail
     * refresh.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.BACKGROUND)
    public synchronized void onEvent(FileTransDoneEvent event) {
        FileStateInfo stateInfo = event.getFileStateInfo();
        if (chatAdapter != null) {
            chatAdapter.putFileCache(event.getTaskId(), stateInfo);
        }
        if (stateInfo != null) {
            String taskId = event.getTaskId();
            // Video downloads include the cover and the video file; only the completion of a file
            // with a video extension ends the download, sets progress to 1 and refreshes the video
            // payload. A finished cover only refreshes the item and stays tracked.
            if (mDownloadSet.contains(taskId)) {
                if (event.getMessage() != null
                        && event.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                    if (event.getFileStateInfo() != null) {
                        String localExt = event.getFileStateInfo().getFilePath().toLowerCase();
                        if (FileUtil.isVideoFile(localExt)) {
                            mDownloadSet.remove(taskId);
                            event.getMessage().setProcess(1f);
                            if (chatAdapter != null) {
                                chatAdapter.updateMessage(event.getMessage(), false, ChatPayLoad.VIDEO_PROCESS);
                            }
                        } else {
                            //封面图片下载完成，刷新列表项
                            updateDownloadInAdapter(taskId);
                        }
                    }
                } else {
                    // Other downloads end here. Thumbnail completions are remembered for the later
                    // rich-text refresh and full downloads clear that mark; both the plain and the
                    // rich-text items are refreshed.
                    mDownloadSet.remove(taskId);
                    if (event.isThum()) {
                        thumTaskIdSetInAdapter.add(taskId);
                    } else {
                        thumTaskIdSetInAdapter.remove(taskId);
                    }
                    updateDownloadInAdapter(taskId);
                    updateRichSentInAdapter(taskId, event.getFileStateInfo().getFilePath());
                    IMMessage message = event.getMessage();
                    // Completing a file download in a one-to-one chat sends a file tip back to the
                    // original sender through downloadCompleted.
                    if (message != null &&
                            MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.CONTACT &&
                            message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                        downloadCompleted(message, CommonApplication.getAppContext().getLastName());
                    }
                }
            } else {
                //上传完成后 组装文件信息重新发送
                IMMessage message = event.getMessage();
                // Upload path: only messages started here are handled, found by their id in
                // mUploadSet.
                if (message != null && mUploadSet.contains(message.getId())) {
                    try {
                        // For video the placeholder is rebuilt from the uploaded file's path hash
                        // and replaced, and the body is stored each time. The message is sent only
                        // when no placeholder is left. Example: after the cover upload the video
                        // placeholder remains, so nothing is sent; after the video upload both are
                        // gone, the message goes out and its id leaves the set.
                        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                            String videoTaskId = TASKID_PATTERN + event.getFileStateInfo().getFilePath().hashCode();
                            message.setBody(message.getBody().replace(videoTaskId, taskId));
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                            message.serial();
                            if (!message.getBody().contains(TASKID_PATTERN)) {
                                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                                message.setProcess(1f);
                                MIMClient.getManager(ChatManager.class).sendMsg(message);
                                mUploadSet.remove(message.getId());
                            }
                        } else {
                            // Single-file messages carry the bare placeholder; String.replace
                            // swaps every occurrence for the server task id, then the message is
                            // stored, marked sending and sent at once.
                            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                            String body = message.getBody().replace(TASKID_PATTERN, taskId);
                            message.setBody(body);
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                            message.serial();
                            message.setProcess(1f);
                            MIMClient.getManager(ChatManager.class).sendMsg(message);
                            mUploadSet.remove(message.getId());
                        }
                    } catch (Exception e) {
                        updateAdapterWhenException(message, IMMessage.DeliveryState.FILE_UPLOAD_FAILED);
                    }
                } else if (thumTaskIdSetInAdapter.contains(taskId)) {//这种情况为Rich Text 的 Item 下载
                    updateDownloadInAdapter(taskId);
                    thumTaskIdSetInAdapter.remove(taskId);//移除避免重复更新
                }
            }
        }
    }

    /**
     * Posts the rich-text item refresh to the main thread; the adapter is checked when the action
     * runs, not when it is posted.
     */
    private void updateRichSentInAdapter(final String taskId, final String filePath) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (chatAdapter != null) {
                            chatAdapter.updateRichFileItem(taskId, filePath);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Posts the file item refresh to the main thread; a null adapter at run time skips it.
     */
    private void updateDownloadInAdapter(final String taskId) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (chatAdapter != null) {
                            chatAdapter.updateFileItem(taskId);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Forwards progress to the chat list only when an adapter and a message are present and the
     * transfer is tracked, either by task id as a download or by message id as an upload.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransProcessEvent event) {
        if (chatAdapter == null) {
            return;
        }
        if (event.getMessage() == null) {
            return;
        }
        FileStateInfo stateInfo = event.getFileStateInfo();
        if (stateInfo != null && (mDownloadSet.contains(stateInfo.getTaskId()) || mUploadSet.contains(event.getMessage().getId()))) {
            // For video only the progress of the video file itself is shown; cover progress events
            // are ignored. Files and every other subtype get their own payload, so the adapter can
            // update just the progress part of the bubble.
            if (event.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                String localExt = event.getFileStateInfo().getFilePath().toLowerCase();
                if (FileUtil.isVideoFile(localExt)) {
                    float process = event.getFileStateInfo().getProcessF();
                    event.getMessage().setProcess(process);
                    //Send Payload Message
                    chatAdapter.updateMessage(event.getMessage(), false, ChatPayLoad.VIDEO_PROCESS);
                }
            } else if (event.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                float process = event.getFileStateInfo().getProcessF();
                event.getMessage().setProcess(process);
                //Send Payload Message
                chatAdapter.updateMessage(event.getMessage(), false, ChatPayLoad.FILE_PROCESS);
            } else {
                float process = event.getFileStateInfo().getProcessF();
                event.getMessage().setProcess(process);
                //Send Payload Message
                chatAdapter.updateMessage(event.getMessage(), false, ChatPayLoad.IMAGE_PROCESS);
            }
        }
    }

    /**
     * Logs the error description and hands the event to handleFileError.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileErrorEvent event) {
        MLog.d("ChatBean#FileErrorEvent ErrorCode: " + event.getDes());
        handleFileError(event);
    }

    /**
     * A tracked download is marked out of date for codes 8 and 18008 and as failed for any other
     * code, stored and untracked. A tracked upload is untracked and marked upload-failed. In both
     * cases the bubble is refreshed with progress 1; any exception is printed.
     */
    private void handleFileError(FileErrorEvent event) {
        try {
            String taskId = event.getTaskId();
            IMMessage message = event.getMessage();
            if (mDownloadSet.contains(taskId)) {
                if (event.getCode() == 8
                        || event.getCode() == 18008) {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE.getState());
                } else {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_FAILED.getState());
                }
                MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                mDownloadSet.remove(taskId);
            } else if (message != null && mUploadSet.contains(message.getId())) {
                mUploadSet.remove(message.getId());
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                MIMClient.getManager(MessageManager.class).createOrUpdate(message);
            }
            if (chatAdapter != null && message != null) {
                message.setProcess(1);
                chatAdapter.updateMessage(message, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a file-download tip to the sender of the message. The body holds the original sid,
     * file name and task id; the reply's app key is the original message's sender app. A JSON
     * failure is printed and the partly filled tip is still sent.
     */
    public synchronized void downloadCompleted(IMMessage message, String nickname) {
        String uid = CommonApplication.getAppContext().getLastUid();
        IMMessage iMessage = new IMMessage();
        JSONObject jsonObject = new JSONObject();
        try {
            String sid = MIMClient.getManager(SidManager.class).getOriginalSid(message.getSId());
            jsonObject.put("sid", sid);
            jsonObject.put("fName", message.getElementFile().fName);
            jsonObject.put("taskId", message.getElementFile().taskId);
            iMessage.setBody(jsonObject.toString());
            iMessage.setFId(uid);
            iMessage.setFName(nickname);
            iMessage.setfApp(MIMClient.getAppKey());
            iMessage.setApp_key(message.getfApp());
            iMessage.setScene("p2p");
            iMessage.setTimestamp(IMTime.currentTimeMillis());
            iMessage.setToId(message.getFId());
            iMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
            iMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendMsg(iMessage);
    }


    /**
     * Read receipt for a single message, sent to its sender only when the message mentions the
     * current user (isAtMe not 0); the body lists its mid.
     */
    public synchronized void hasRead(IMMessage message, String nickname) {
        String uid = CommonApplication.getAppContext().getLastUid();
        if (message.getIsAtMe() != 0) {
            IMMessage iMessage = new IMMessage();
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(message.getMid());
                jsonObject.put("mids", jsonArray);
                iMessage.setBody(jsonObject.toString());
                iMessage.setFId(uid);
                iMessage.setFName(nickname);
                iMessage.setfApp(MIMClient.getAppKey());
                iMessage.setApp_key(message.getfApp());
                iMessage.setScene("p2p");
                iMessage.setTimestamp(IMTime.currentTimeMillis());
                iMessage.setToId(message.getFId());
                iMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                iMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatManager chatManager = MIMClient.getManager(ChatManager.class);
            chatManager.sendMsg(iMessage);
        }
    }

    /**
     * 对于pc消息的已读回执
     *
     * @param message
     * @param nickname
     */
    public synchronized void hasMineRead(IMMessage message, String nickname) {
        String uid = CommonApplication.getAppContext().getLastUid();

        if (!TextUtils.isEmpty(uid) &&
                null != message &&
                (message.getMsgDeliveryState() == 0
                        || message.getMsgDeliveryState() == 6) &&
                message.getIsLocalRead() == 0) {
            IMMessage iMessage = new IMMessage();
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(message.getMid());
                jsonObject.put("mids", jsonArray);

                JSONArray sidsArray = new JSONArray();
                String sid = MIMClient.getManager(SidManager.class).getOriginalSid(message.getSId());
                sidsArray.put(sid);
                jsonObject.put("sids", sidsArray);

                iMessage.setBody(jsonObject.toString());
                iMessage.setFId(uid);
                iMessage.setFName(nickname);
                iMessage.setScene("p2p_pc");
                iMessage.setTimestamp(IMTime.currentTimeMillis());
                iMessage.setToId(uid);
                iMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                iMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ.getValue());
                iMessage.setApp_key(message.getfApp());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MLog.i("hasMineRead send:" + message.getMid());

            ChatManager chatManager = MIMClient.getManager(ChatManager.class);
            chatManager.sendMsg(iMessage);
        }
    }


    /**
     * 对于pc消息的已读回执
     *
     * @param sid      对应的用户ID或者群组ID
     * @param nickname
     */
    public void hasMineRead(String sid, String nickname) {
        // Skips the receipt when the session has no unread messages.
        hasMineRead(sid, nickname, false);
    }

    /**
     * Reads the session's unread messages, then calls update(sid, false) on the message manager
     * before checking the result, so that call runs even when no receipt follows. With canBeEmpty
     * true a receipt with an empty mids array is still sent. Example: three unread messages give
     * three mids; none with canBeEmpty false returns early. Database errors are printed.
     */
    public synchronized void hasMineRead(String sid, String nickname, boolean canBeEmpty) {
        String uid = CommonApplication.getAppContext().getLastUid();
        if (TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(sid)) {
            return;
        }
        try {
            List<IMMessage> iMessages = MIMClient.getManager(MessageManager.class).queryByUnread(sid, true);
            MIMClient.getManager(MessageManager.class).update(sid, false);
            boolean send = iMessages != null && !iMessages.isEmpty();
            if (!send && !canBeEmpty) {
                return;
            }
            IMMessage iMessage = new IMMessage();
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                if (iMessages != null && !iMessages.isEmpty()) {
                    for (IMMessage msg : iMessages) {
                        jsonArray.put(msg.getMid());
                    }
                }
                jsonObject.put("mids", jsonArray);
                JSONArray sidsArray = new JSONArray();
                JSONArray appkeyArray = new JSONArray();
                // The original sid and the cross-domain app key are sent as one-element arrays, in
                // the same shape as the multi-session overload.
                String oSid = MIMClient.getManager(SidManager.class).getOriginalSid(sid);
                String appkeys = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
                sidsArray.put(oSid);
                appkeyArray.put(appkeys);
                jsonObject.put("sids", sidsArray);
                jsonObject.put("appkeys", appkeyArray);
                iMessage.setBody(jsonObject.toString());
                iMessage.setFId(uid);
                iMessage.setFName(nickname);
                iMessage.setScene("p2p_pc");
                iMessage.setTimestamp(IMTime.currentTimeMillis());
                iMessage.setToId(uid);
                iMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                iMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ.getValue());

                MLog.i("hasMineRead send:" + new Gson().toJson(sidsArray));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatManager chatManager = MIMClient.getManager(ChatManager.class);
            chatManager.sendMsg(iMessage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对于pc消息的已读回执
     *
     * @param sids     对应的用户ID或者群组ID
     * @param nickname
     */
    public synchronized void hasMineRead(Set<String> sids, String nickname) {
        String uid = CommonApplication.getAppContext().getLastUid();
        if (TextUtils.isEmpty(uid)
                || sids == null
                || sids.isEmpty()) {
            return;
        }
        try {
            IMMessage iMessage = new IMMessage();
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonArrayAppkeys = new JSONArray();
                for (String sid : sids) {
                    String oSid = MIMClient.getManager(SidManager.class).getOriginalSid(sid);
                    String appKey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
                    jsonArray.put(oSid);
                    jsonArrayAppkeys.put(appKey);
                }
                jsonObject.put("sids", jsonArray);
                if (jsonArrayAppkeys.length() > 0) {
                    jsonObject.put("appkeys", jsonArrayAppkeys);
                }
                iMessage.setBody(jsonObject.toString());
                iMessage.setFId(uid);
                iMessage.setFName(nickname);
                iMessage.setScene("p2p_pc");
                iMessage.setTimestamp(IMTime.currentTimeMillis());
                iMessage.setToId(uid);
                iMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                iMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ.getValue());

                MLog.i("hasMineRead send:" + new Gson().toJson(jsonArray));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatManager chatManager = MIMClient.getManager(ChatManager.class);
            chatManager.sendMsg(iMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a cancel notification for the message, copying its scene and recipient; the app key is
     * copied only when the message has one.
     */
    public void recall(IMMessage message, String nickname) {
        String uid = CommonApplication.getAppContext().getLastUid();
        IMMessage iMessage = new IMMessage();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(message.getMid());
            jsonObject.put("mids", jsonArray);
            iMessage.setBody(jsonObject.toString());
            iMessage.setFId(uid);
            iMessage.setFName(nickname);
            message.setSId(message.getSId());
            iMessage.setScene(message.getScene());
            iMessage.setTimestamp(IMTime.currentTimeMillis());
            iMessage.setToId(message.getToId());
            iMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
            iMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL.getValue());
            if (!TextUtils.isEmpty(message.getApp_key())) {
                iMessage.setApp_key(message.getApp_key());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendMsg(iMessage);
    }

    /**
     * A recall body carries a "mids" JSON array. Each stored message found is marked not
     * mentioning the user, locally read, read by the current user and set to delivery state 3 both
     * in the database and in memory, then refreshed in the list and session. Session-change and
     * remind events are posted once after the loop; only JSON and SQL errors are caught.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageRecallEvent event) {
        String body = event.body;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String mids = jsonObject.optString("mids");
                String[] mMidArray = new Gson().fromJson(mids, String[].class);
                for (String mid : mMidArray) {
                    if (!TextUtils.isEmpty(mid)) {
                        IMMessage message = MIMClient.getManager(MessageManager.class).queryByMid(mid);
                        if (message != null) {
                            message.setIsAtMe(0);
                            message.setIsLocalRead(1);
                            message.addReadids(CommonApplication.getAppContext().getLastUid(), null);
                            MIMClient.getManager(MessageManager.class).updateDeliveryState(message.getMid(), 3);
                            message.setMsgDeliveryState(3);
                            if (chatAdapter != null) {
                                chatAdapter.updateMessage(message, false);
                            }
                            SessionBean.getInstance().updateSession(message);
                        }
                    }
                }
                EventBus.getDefault().post(new SessionChangeEvent(null));
                EventBus.getDefault().post(new MsgUpdateRemindEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks each listed message as remotely deleted in the database and in memory, then refreshes
     * it; unknown mids are skipped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ShareFileDeleteEvent event) {
        String body = event.getBody();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String mids = jsonObject.optString("mids");
                String[] mMidArray = new Gson().fromJson(mids, String[].class);
                for (String mid : mMidArray) {
                    if (!TextUtils.isEmpty(mid)) {
                        IMMessage message = MIMClient.getManager(MessageManager.class).queryByMid(mid);
                        if (message != null) {
                            MIMClient.getManager(MessageManager.class).updateDeliveryState(message.getMid(), IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState());
                            message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState());
                            if (chatAdapter != null) {
                                chatAdapter.updateMessage(message, false);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets msgIsDeleted to 2, the value also used for hidden call records, stores it and removes
     * the bubble; any exception is logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageDeleteEvent event) {
        String body = event.getBody();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String mids = jsonObject.optString("mids");
                String[] mMidArray = new Gson().fromJson(mids, String[].class);
                for (String mid : mMidArray) {
                    if (!TextUtils.isEmpty(mid)) {
                        IMMessage message = MIMClient.getManager(MessageManager.class).queryByMid(mid);
                        if (message != null) {
                            message.setMsgIsDeleted(2);
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                            if (chatAdapter != null) {
                                chatAdapter.removeMessage(message);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Runs on the main thread; the whole event is serialized as the red-packet body and
     * chatLuckyMoneyMessage moves the work to the app pool.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(LmChatEvent event) {
        chatLuckyMoneyMessage(event.getReceiveId(), event.getReceiveUid(), new Gson().toJson(event), event.getToAppKey());
    }

    /**
     * 红包领取的提示
     *
     * @param event
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(LMSplitEvent event) {
        // The serialized event is parsed back by chatSplitLuckMoneyMessage as
        // ElementSplitLucyMoney, so its JSON field names, sendToId above all, must match that
        // class.
        chatSplitLuckMoneyMessage(event.getSid(), event.getUid(), new Gson().toJson(event), event.getAppKey());
    }

    /**
     * 小助手群发
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(GroupAssistantEvent event) {
        // The uids field is a JSON list of account and app-key pairs; the anonymous TypeToken
        // subclass keeps the generic list type for Gson.
        TypeToken typeToken = new TypeToken<ArrayList<UserIdentifierInfo>>() {
        };
        ArrayList<UserIdentifierInfo> list = new Gson().fromJson(event.getUids(), typeToken.getType());
        ArrayList<IMMessage> msgs = null;
        // One common text message per recipient, each with the one-to-one sid between that account
        // and the current user. The whole batch goes to the SDK in one call and is neither stored
        // nor shown here; with a null or empty list, null is passed.
        if (list != null && list.size() > 0) {
            msgs = new ArrayList<>();
            for (UserIdentifierInfo uInfo : list) {
                IMMessage iMessage = MessageBuilder.builder()
                        .sid(MIMClient.getManager(SidManager.class).getChatSid(uInfo.getAccount(), MIMClient.getUsername()))
                        .uid(uInfo.getAccount())
                        .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                        .body(event.getContent())
                        .atIds(null)
                        .atAppkeys(null)
                        .toAppkey(uInfo.getAppKey())
                        .build();
                msgs.add(iMessage);
            }
        }
        MIMClient.getManager(ChatManager.class).sendGroupAssistantMsg(msgs);
    }

    /**
     * Binds the chat screen's adapter; passing null detaches it, and every use in this class
     * checks for null first.
     */
    public void setChatAdapter(ChatAdapterInterface chatAdapter) {
        this.chatAdapter = chatAdapter;
    }

    /**
     * Emits one VideoState and completes. The work runs on the io scheduler and the result is
     * delivered on the main thread.
     */
    public Observable<VideoState> getVideoState(final IMMessage message) {
        return Observable.create(new ObservableOnSubscribe<VideoState>() {
            @Override
            public void subscribe(ObservableEmitter<VideoState> e) throws Exception {
                VideoState state = cache.get(message);
                if (state == null) {
                    state = new VideoState();
                }
                // A local video file recorded in the message's extras wins and is reported as
                // present with full progress.
                String videoLocalPath = message.getLocalValue("extra_video_file_path");
                if (!TextUtils.isEmpty(videoLocalPath) &&
                        com.branoro.common.sdk.util.FileUtil.isExist(videoLocalPath)) {
                    state.setStateType(VideoStateType.EXIST);
                    state.setVideoPath(videoLocalPath);
                    state.setProcess(1f);
                    e.onNext(state);
                    e.onComplete();
                } else {
                    // Otherwise a task id without the placeholder is looked up in the file
                    // manager: a finished transfer is reported as present at the file manager's
                    // path, and an active transfer as downloading with its current progress.
                    String videoTaskId = message.getElementVideo().videoTaskId;
                    if (!videoTaskId.contains(TASKID_PATTERN)) {
                        FileStateInfo fileStateInfo = MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(videoTaskId);
                        if (fileStateInfo != null) {
                            if (fileStateInfo.isOk()) {
                                state.setStateType(VideoStateType.EXIST);
                                state.setVideoPath(fileStateInfo.getFilePath());
                                state.setProcess(1f);
                                e.onNext(state);
                                e.onComplete();
                                return;
                            } else if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
                                state.setStateType(VideoStateType.DOWNLOAD);
                                state.setProcess(fileStateInfo.getProcessF());
                                state.setVideoPath("");
                                e.onNext(state);
                                e.onComplete();
                                return;
                            }
                        }
                    }
                    // Placeholder ids, unknown task ids and states other than ok or transferring
                    // all fall through to not present, with zero progress and an empty path.
                    state.setStateType(VideoStateType.NO_EXIST);
                    state.setProcess(0f);
                    state.setVideoPath("");
                    e.onNext(state);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
