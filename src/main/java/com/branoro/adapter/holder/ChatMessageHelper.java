/*
 * Wires up the user actions on chat message cells: taps, long presses, avatar presses and the
 * resend icon, routing each message subtype to its action. Tap actions include the image viewer,
 * video play or download, voice playback, map navigation, the file screen, share pages, the task
 * manager, calls, red packets and coco details. Long presses build a popup from getTextPopupMenu
 * or getImagePopupMenu and dispatch copy, forward, delete, recall, favorite, reply and coco
 * entries. Each instance holds the screen's activity, uid and sid, the last touch position used to
 * place popups, and the voice playback state that dealWithAudio, closeAudio, resetAudio and
 * autoPlayNextAudio share. dealWithCoco and createCocoTask hand their work to CustomAspect through
 * join points built from static parts that the class initializer creates.
 */
package com.branoro.adapter.holder;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatFileActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.NavigationActivity;
import com.branoro.activity.PhotoViewerActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.ChatAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.MucServerListBean;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.TeamMngExtra;
import com.branoro.model.VideoState;
import com.branoro.news.activity.DetailActivity;
import com.branoro.type.ChatPopupMenuType;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.AppUtil;
import com.branoro.videorecord.record.VideoPlayerActivity;
import com.branoro.widget.RichTextView;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.branoro.widget.chatpopup.PopupListAdapter;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.coco.CocoHelperKt;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 会话详情 共用helper
 */
public class ChatMessageHelper {

    /**
     * 消息点击事件
     */
    private static final String ACTION_CLICK      = "click_action";
    /**
     * 消息部分文本点击事件(ChatEmojiTextHolder)
     */
    private static final String ACTION_CLICK_SPAN = "click_span_action";
    /**
     * 消息长按事件
     */
    private static final String ACTION_LONG_CLICK = "long_click_action";
    /**
     * Static part for the execution of dealWithCoco; it is built once in ajc$preClinit, and
     * dealWithCoco builds a fresh JoinPoint from it on every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Static part for the execution of createCocoTask; createCocoTask builds a fresh JoinPoint
     * from it on every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    /**
     * 当前聊天界面的sid
     */
    private        String        mSid;
    /**
     * Activity that starts every intent and popup opened by instance methods; the static handlers
     * receive it as their Context.
     */
    private        BaseActivity  mContext;
    /**
     * Compared with MapSDK.getUid() in both popup builders: when the two are equal, WITHDRAWN is
     * never offered.
     */
    private        String        mUid;
    /**
     * Screen position taken on ACTION_DOWN of a content view and passed to ChatPopupMenu.show, so
     * the long-press menu opens near the press; Y holds the view's top edge, not the finger's Y.
     */
    private        float         mClickRawX, mClickRawY;
    /**
     * True from AudioManager's onStart callback until onComplete or closeAudio; dealWithAudio and
     * closeAudio act only when this flag and audioManager.isPlaying() agree.
     */
    private        boolean       isPlayingAudio    = false;
    /**
     * Message whose playback was last requested. dealWithAudio compares it by reference to tell a
     * second tap on the same voice message (stop) from a tap on a different one (switch).
     */
    private        IMMessage     mPlayingMessage;
    /**
     * These three are set by initAudioParam when playback starts, so resetAudio can run
     * dealWithAudio again later. Methods that take parameters with the same names use the
     * parameters, not these fields.
     */
    private        ChatAdapter   chatAdapter;
    private        ChatCellHolder cellHolder;
    private        IMMessage     message;
    /**
     * 是否为漫游消息
     */
    private boolean forRoamingMessage = false;

    static {
        // The static parts must exist before dealWithCoco or createCocoTask builds a JoinPoint, so
        // they are created when the class initializes.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        // The factory stamps each signature it makes with the source file name and declaring
        // class.
        Factory factory = new Factory("ChatMessageHelper.java", ChatMessageHelper.class);
        // Describes dealWithCoco(BaseActivity activity, IMMessage message) returning void,
        // declared on ChatMessageHelper; the modifier string and trailing int go to the factory as
        // given.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "dealWithCoco", "com.branoro.adapter.holder.ChatMessageHelper",
                "com.branoro.commonui.activity.BaseActivity:com.branoro.im.sdk.model.IMMessage", "activity:message", "",
                "void"), 236);
        // Describes createCocoTask(BaseActivity activity, IMMessage message, int type) returning
        // void; the parameter names are colon-separated in the same order as the types.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createCocoTask", "com.branoro.adapter.holder.ChatMessageHelper",
                "com.branoro.commonui.activity.BaseActivity:com.branoro.im.sdk.model.IMMessage:int",
                "activity:message:type", "", "void"), 948);
    }

    /**
     * Normal chat screen: forRoamingMessage stays false, so both popup menus can include DELETE
     * and, for the user's own messages, WITHDRAWN.
     */
    public ChatMessageHelper(BaseActivity context, String uid, String sid) {
        mContext = context;
        mUid = uid;
        mSid = sid;
    }

    /**
     * Roaming mode removes DELETE and WITHDRAWN from both popup menus; uid and sid mean the same
     * as in the three-argument constructor.
     */
    public ChatMessageHelper(BaseActivity context, String uid, String sid, boolean forRoamingMessage) {
        this(context, uid, sid);
        this.forRoamingMessage = forRoamingMessage;
    }

    /**
     * Opens a share card after calling message.serial() and reading its share element. Nothing
     * happens without the element or unless actionType is "1". "openH5" stores widgetExtra in
     * PluginBean and opens the widget by identifier, "openLocal" starts DetailActivity with
     * identifier and extra, and any other action opens the card's URL in the web view.
     */
    public static void dealWithShare(Context context, IMMessage message) {
        message.serial();
        IMMessage.ElementShareInfo shareInfo = message.getElementShareInfo();
        if (shareInfo != null) {
            String actionType = shareInfo.actionType;
            if ("1".equals(actionType)) {
                String action = shareInfo.action;
                if ("openH5".equals(action)) {
                    String identifier = shareInfo.widgetId;
                    String extra = shareInfo.widgetExtra;
                    String title = shareInfo.title;
                    // The extras go through the PluginBean singleton and are set before the web
                    // page is started.
                    PluginBean.getInstance(context).setExtrasStr(extra);
                    WebHelper.intent(context).identifier(identifier)
                            .from(From.MAIN).userAgent(UserAgentType.IMPush).start();
                } else if ("openLocal".equals(action)) {
                    String identifier = shareInfo.widgetId;
                    String extra = shareInfo.widgetExtra;
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("identifier", identifier);
                    intent.putExtra("extra", extra);
                    context.startActivity(intent);
                } else {
                    String rawUrl = shareInfo.url;
                    // shareRange defaults to 0. A null or non-numeric value such as "abc" throws
                    // inside the try, is printed, and leaves 0.
                    int shareRange = 0;

                    try {
                        shareRange = Integer.valueOf(shareInfo.shareRange).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    WebHelper.Builder builder = WebHelper.intent(context);
                    // The sid is optional. Empty leaves it unset, and a non-numeric value such as
                    // "12a" is printed and also leaves it unset; the page still opens either way.
                    if (!TextUtils.isEmpty(shareInfo.sid)) {
                        try {
                            builder.sid(Integer.parseInt(shareInfo.sid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The URL route uses From.WEB and carries the card's title, image, share page
                    // title and parsed range, while both widget routes use From.MAIN.
                    builder.url(rawUrl).from(From.WEB).title(shareInfo.title).imageUrl(shareInfo.imageUrl).sharePageTitle(shareInfo.sharePageTitle).shareRange(shareRange).userAgent(UserAgentType.IMPush).start();
                }
            }

        }
    }

    /**
     * Opens the task manager module for a task card. It needs the team info of the given sid from
     * SessionBean; when that is missing, only an error toast appears. Messages without a task
     * element are ignored.
     */
    public static void dealWithTaskmng(Context context, IMMessage message, String sid) {
        if (message.getElementTaskmng() != null) {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
            if (teamInfo == null) {
                ToastBean.getInstance().showToast(R.string.error_get_team_info);
            } else {
                TeamMngExtra teamMngExtra = new TeamMngExtra(teamInfo.getTaskmng_id());

                // bus_type picks the extra's target: the four SHARE_* kinds go to share, TASK,
                // TASK_UPDATE and TASK_COMMENT go to task, and any other value goes to team.
                switch (message.getElementTaskmng().bus_type) {
                    case "SHARE_WEEKLY":
                    case "SHARE_SAY":
                    case "SHARE_DAILY":
                    case "SHARE_COMMENT":
                        teamMngExtra.share();
                        break;
                    case "TASK_COMMENT":
                    case "TASK_UPDATE":
                    case "TASK":
                        teamMngExtra.task();
                        break;
                    default:
                        teamMngExtra.team();
                }

                // bus_id is passed in its string form, e.g. 42 becomes "42".
                teamMngExtra.typeId(String.valueOf(message.getElementTaskmng().bus_id));
                // The extra is stored before the module is started under its fixed identifier.
                PluginBean.getInstance(context).createExtra(teamMngExtra);
                WebHelper.intent(context).identifier("com.branoro.msd.taskManagerNew")
                        .from(From.MAIN).userAgent(UserAgentType.IMPush).start();
            }
        }
    }

    /**
     * Starts a call from a call-record message only when the user has phone access. It first asks
     * for CALL_PHONE and READ_PHONE_STATE, and does nothing if they are denied.
     */
    public static void dealWithMcCall(Context context, IMMessage message, String sid) {
        if (UserAppAccessBean.getInstance().hasMeixinPhoneAccess()) {
            RxPermissionsUtils.request(context,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                // In a group chat the user picks a member to call; in any other
                                // chat type the single peer is called.
                                if (MIMClient.getManager(SidManager.class).getType(sid) == SidType.GROUPCHAT) {
                                    CallBean.getInstance().selectGroupMember(sid);
                                } else {
                                    // The peer is whichever side is not the current user. If fId
                                    // equals my uid, the message is mine and the receiver toId is
                                    // called; otherwise the sender fId is called.
                                    String jid = TextUtils.equals(MapSDK.getUid(), message.getFId()) ?
                                            message.getToId() : message.getFId();
                                    CallBean.getInstance().beginCallWay(context, jid);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens the red packet unpacking screen with the packet's fields and the sender's name;
     * messages without a lucky money element are ignored.
     */
    public static void dealWithLuckMoney(Context context, IMMessage message, String sid) {
        IMMessage.ElementLuckyMoney luckyMoney = message.getElementLuckyMoney();
        if (luckyMoney != null) {
            Intent intent = new Intent(context, UnPackActivity.class);
            intent.putExtra("rid", luckyMoney.rid);
            intent.putExtra("appKey", message.getfApp());
            // The sid is mapped through SidManager.getOriginalSid before it is passed on.
            intent.putExtra("sid", MIMClient.getManager(SidManager.class).getOriginalSid(sid));
            // lmType is converted through LMType.getLmType before it is put on the intent.
            intent.putExtra("type", LMType.getLmType(luckyMoney.lmType));
            intent.putExtra("sendRecordId", luckyMoney.sendRecordId);
            intent.putExtra("message", luckyMoney.message);
            intent.putExtra("sendId", luckyMoney.sendId);
            intent.putExtra("fName", message.getFName());
            context.startActivity(intent);
        }
    }

    /**
     * 交由CustomAspect的切面处理
     */
    public static void dealWithCoco(BaseActivity activity, IMMessage message) {
        // The join point carries activity and message as its arguments; the advice below reads
        // them back from getArgs() instead of using its own parameters.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null, activity, message);
        // The advice body is called directly with CustomAspect's singleton instance, so what
        // dealWithCoco does is whatever the advice does.
        dealWithCoco_aroundBody1$advice(activity, message, point, CustomAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    private static final void dealWithCoco_aroundBody0(BaseActivity activity, IMMessage message, JoinPoint point) {
    }

    /**
     * Around advice for dealWithCoco: arguments 0 and 1 of the join point are the activity and the
     * message, and both are handed to CocoHelperKt.detail.
     */
    private static final void dealWithCoco_aroundBody1$advice(BaseActivity activity, IMMessage message,
            JoinPoint thisJoinPoint, CustomAspect ajc$aspectInstance, ProceedingJoinPoint joinPoint) {
        BaseActivity activity1 = (BaseActivity) joinPoint.getArgs()[0];
        IMMessage message1 = (IMMessage) joinPoint.getArgs()[1];
        CocoHelperKt.detail(activity1, message1);
    }

    /**
     * True only when the local extension string exists and contains "extra_file_path" as a
     * substring; a null extension gives false.
     */
    public static boolean isLocalChatFile(IMMessage chatMessage) {
        return chatMessage.getMsgLocalExt() != null ? chatMessage.getMsgLocalExt().contains("extra_file_path") : false;
    }

    /**
     * 拼接消息中的文本和@提醒内容，含图片时返回null
     * @param message IMMessage object.
     * @return the message common text
     */
    public static String getCommonText(IMMessage message) {
        List<IMMessage.ElementRichText> commonTextBuilders = null;
        StringBuilder sb = new StringBuilder();
        // A null or empty body skips the loop and returns "" rather than null, which is why
        // callers test the result with TextUtils.isEmpty.
        if (!TextUtils.isEmpty(message.getBody())) {
            commonTextBuilders = message.getElementContents();
            // A body whose content element list comes back null returns null.
            if (commonTextBuilders == null) {
                return null;
            }

            Iterator<IMMessage.ElementRichText> iterator = commonTextBuilders.iterator();

            while (iterator.hasNext()) {
                IMMessage.ElementRichText richText = iterator.next();
                // remind and text segments are joined in list order and other types are ignored.
                // Example: [text "Hi ", remind "@Ann"] gives "Hi @Ann", but an image anywhere in
                // the list returns null even after text was collected.
                switch (richText.type) {

                    case "remind":
                        sb.append(richText.text);
                        break;

                    case "text":
                        sb.append(richText.text);
                        break;

                    case "image":
                        return null;
                }
            }
        }

        return sb.toString();
    }

    /**
     * 设置头像事件
     */
    public void setHeadImageClick(ImageView iv, final IMMessage message) {
        // A null view or message sets nothing, so any listeners already on the view stay in place.
        if (iv != null && message != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userInfo(message);
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press on an avatar mentions the sender only in group chats, posting an
                    // AtUserEvent with the sender's id, app key and name. It returns true in every
                    // chat type, so no click follows the long press.
                    if (MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.GROUPCHAT) {
                        AtUserEvent event = new AtUserEvent();
                        event.jid = message.getFId();
                        event.appkey = message.getfApp();
                        event.nickname = message.getFName();
                        EventBus.getDefault().post(event);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * 名片
     */
    private void userInfo(IMMessage message) {
        // Opens the card of the message's sender, keyed by from-id and app key, whichever side
        // sent it.
        Intent intent = new Intent(mContext, VCardActivity.class);
        intent.putExtra("uid", message.getFId());
        intent.putExtra("appkey", message.getfApp());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 设置item按下事件
     */
    public void setItemViewTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Posts ChatItemViewEvent on every press of the row and returns false, so the
                // touch still reaches click and long-click handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        EventBus.getDefault().post(new ChatItemViewEvent());

                        break;
                }
                return false;
            }
        });
    }

    /**
     * 设置不同消息的点击事件
     * 设置不同消息的长按事件
     * @param cellHolder
     * @param message
     * @param position
     */
    public void setContentTouchEvent(final ChatAdapter chatAdapter, final ChatCellHolder cellHolder, final IMMessage message, final int position) {
        // The view that reacts to taps is picked by holder class. isAssignableFrom also matches
        // subclasses and the first matching branch wins. Holders not listed leave clickView null
        // and get no tap or long-press listeners here, only the resend icon below.
        Class<?> holderClazz = cellHolder.getClass();

        View clickView = null;
        if (ChatImageHolder.class.isAssignableFrom(holderClazz)) {
            clickView = ((ChatImageHolder) cellHolder).chat_image;

        } else if (ChatVideoHolder.class.isAssignableFrom(holderClazz)) {
            ChatVideoHolder videoHolder = (ChatVideoHolder) cellHolder;
            clickView = videoHolder.getImageView();

        } else if (ChatStickerHolder.class.isAssignableFrom(holderClazz)) {
            ChatStickerHolder stickerHolder = (ChatStickerHolder) cellHolder;
            clickView = stickerHolder.chat_image;

        } else if (ChatFileHolder.class.isAssignableFrom(holderClazz)) {
            ChatFileHolder fileHolder = (ChatFileHolder) cellHolder;
            clickView = fileHolder.file_layout;

        } else if (ChatAudioHolder.class.isAssignableFrom(holderClazz)) {///语音消息的 点击事件
            ChatAudioHolder audioHolder = (ChatAudioHolder) cellHolder;
            clickView = audioHolder.voice_layout;

        } else if (ChatEmojiTextHolder.class.isAssignableFrom(holderClazz)) {///普通文本的 点击事件
            ChatEmojiTextHolder textHolder = (ChatEmojiTextHolder) cellHolder;
            clickView = textHolder.message_emoji;

        } else if (ChatLocationHolder.class.isAssignableFrom(holderClazz)) {///位置信息的 点击事件
            ChatLocationHolder locationHolder = (ChatLocationHolder) cellHolder;
            clickView = locationHolder.chat_image;

        } else if (ChatShareHolder.class.isAssignableFrom(holderClazz)) {
            ChatShareHolder shareHolder = (ChatShareHolder) cellHolder;
            clickView = shareHolder.share_layout;

        } else if (ChatTaskmngHolder.class.isAssignableFrom(holderClazz)) {///任务信息的 点击事件
            ChatTaskmngHolder taskmngHolder = (ChatTaskmngHolder) cellHolder;
            clickView = taskmngHolder.teammng_layout;

        } else if (ChatRichTextHolder.class.isAssignableFrom(holderClazz)) {///富文本信息的 点击事件
            ChatRichTextHolder richTextHolder = (ChatRichTextHolder) cellHolder;
            clickView = richTextHolder.richTextView;

        } else if (ChatCallHolder.class.isAssignableFrom(holderClazz)) {
            ChatCallHolder callHolder = (ChatCallHolder) cellHolder;
            clickView = callHolder.callLayout;

        } else if (ChatRedPckHolder.class.isAssignableFrom(holderClazz)) {
            ChatRedPckHolder redPckHolder = (ChatRedPckHolder) cellHolder;
            clickView = redPckHolder.redpack_layout;

        } else if (ChatCocoHolder.class.isAssignableFrom(holderClazz)) {
            ChatCocoHolder cocoHolder = (ChatCocoHolder) cellHolder;
            clickView = cocoHolder.coco_layout;
        }

        // The state icon resends the message when tapped while visible: it hides the icon, shows
        // the progress bar, and asks ChatBean to resend with the adapter position.
        if (cellHolder.message_state != null) {
            cellHolder.message_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getVisibility() == View.VISIBLE) {
                        cellHolder.showState(false);
                        cellHolder.showProgressBar(true);
                        ChatBean.getInstance().reSendDelay(message, position);
                    }
                }
            });
        }

        if (clickView != null) {
            // Records the press position before any click or long click, so the popup can be
            // placed; returning false keeps normal click handling.
            clickView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Example for Y: a press at screen y 900 that lies 40 px inside the
                            // view stores 860.
                            mClickRawX = event.getRawX();
                            mClickRawY = event.getRawY() - event.getY(); // 控件顶部在屏幕上的位置
                            break;
                    }
                    return false;
                }
            });

            // Final copy for the click listener, which casts it to RichTextView to find the tapped
            // rich-text image.
            final View view = clickView;
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    if (null != widget) {
                        // A click that arrives with the view tagged ACTION_CLICK_SPAN was already
                        // handled by a text span: the tag is cleared, the message action is
                        // skipped, and ChatItemViewEvent is still posted.
                        if (widget.getTag() != null && (String.class.isAssignableFrom(widget.getTag().getClass()))
                                && TextUtils.equals(ACTION_CLICK_SPAN, widget.getTag().toString())) {
                            widget.setTag(null);
                        } else {
                            switch (message.getMessageSubType()) {
                                case MESSAGE_CHAT_IMAGE:
                                    // Image, video, voice and file messages rejected by
                                    // MucServerListBean show a toast and return early, so
                                    // ChatItemViewEvent is not posted for them.
                                    if (!MucServerListBean.isVaild(message)) {
                                        ToastBean.getInstance().showToast(R.string.file_err_server);
                                        return;
                                    }

                                    try {
                                        Intent i = new Intent(mContext, PhotoViewerActivity.class);
                                        i.putExtra("curMessage", message);
                                        // The viewer gets the tapped message plus a copy of the
                                        // adapter's whole list so it can page through it; a
                                        // failure to start is only printed.
                                        ArrayList<IMMessage> iMMessages = new ArrayList<>(chatAdapter.getMsgList());
                                        i.putExtra("messages", iMMessages);
                                        i.putExtra("from", "chat_image");
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case MESSAGE_CHAT_VIDEO:
                                    if (!MucServerListBean.isVaild(message)) {
                                        ToastBean.getInstance().showToast(R.string.file_err_server);
                                        return;
                                    }
                                    // The video state picks the action: an existing file plays, a
                                    // missing one starts downloading, and one still downloading is
                                    // paused. Other states do nothing.
                                    ChatBean.getInstance().getVideoState(message).subscribe(new Consumer<VideoState>() {
                                        @Override
                                        public void accept(VideoState videoState) throws Exception {
                                            switch (videoState.getStateType()) {
                                                case EXIST:
                                                    openVideo(mContext, videoState.getVideoPath());
                                                    break;
                                                case NO_EXIST:
                                                    downloadVideo(message);
                                                    break;
                                                case DOWNLOAD:
                                                    pauseVideo(message);
                                                    break;
                                            }
                                        }
                                    });
                                    break;

                                case MESSAGE_CHAT_AUDIO:
                                    if (!MucServerListBean.isVaild(message)) {
                                        ToastBean.getInstance().showToast(R.string.file_err_server);
                                        return;
                                    }
                                    // click=true makes the voice message switch to the speaker
                                    // once playback starts.
                                    dealWithAudio(chatAdapter, cellHolder, message, true);
                                    break;

                                case MESSAGE_CHAT_LOCATION:
                                    IMMessage.ElementLocation location = message.getElementLocation();
                                    if (location != null) {
                                        Intent i = new Intent(mContext, NavigationActivity.class);
                                        i.putExtra("lat", Double.valueOf(location.latitude));
                                        i.putExtra("lon", Double.valueOf(location.longitude));
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(i);
                                    }
                                    break;

                                case MESSAGE_CHAT_FILE:
                                    if (!MucServerListBean.isVaild(message)) {
                                        ToastBean.getInstance().showToast(R.string.file_err_server);
                                        return;
                                    }
                                    Intent intent = new Intent(mContext, ChatFileActivity.class);
                                    intent.putExtra("message", message);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                    break;

                                case MESSAGE_CHAT_SHARE:
                                    dealWithShare(mContext, message);
                                    break;

                                case MESSAGE_CHAT_TASKMNG:
                                    dealWithTaskmng(mContext, message, mSid);
                                    break;

                                case MESSAGE_CHAT_RICHTEXT:
                                    try {
                                        Intent i = new Intent(mContext, PhotoViewerActivity.class);
                                        i.putExtra("curMessage", message);
                                        ArrayList<IMMessage> iMMessages = new ArrayList<>(chatAdapter.getMsgList());
                                        i.putExtra("messages", iMMessages);

                                        // RichTextView maps the clicked widget to an image index,
                                        // which is sent as richImgPos so the viewer opens on that
                                        // image.
                                        int richImagePosition = ((RichTextView) view).getRichImagePosition(widget);
                                        i.putExtra("richImgPos", richImagePosition);

                                        i.putExtra("from", "chat_image");
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case MESSAGE_CHAT_TELEPHONE:
                                    // The call and red packet handlers get the clicked view's
                                    // context instead of mContext.
                                    dealWithMcCall(widget.getContext(), message, mSid);
                                    break;

                                case MESSAGE_CHAT_RED_PACKET:
                                    dealWithLuckMoney(widget.getContext(), message, mSid);
                                    break;

                                case MESSAGE_CHAT_COCO_TASK:
                                    dealWithCoco(mContext, message);
                                    break;

                            }
                        }
                    }

                    EventBus.getDefault().post(new ChatItemViewEvent());
                }
            });

            // A menu opens only for the subtypes listed below; every other subtype still gets the
            // tag and has the long press consumed, but no menu.
            clickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    switch (message.getMessageSubType()) {

                        case MESSAGE_CHAT_IMAGE:
                        case MESSAGE_CHAT_VIDEO:
                        case MESSAGE_CHAT_AUDIO:
                        case MESSAGE_CHAT_LOCATION:
                        case MESSAGE_CHAT_FILE:
                        case MESSAGE_CHAT_SHARE:
                        case MESSAGE_CHAT_RICHTEXT:
                        case MESSAGE_CHAT_STICKER:
                            // Media messages rejected by MucServerListBean get no menu, but the
                            // press is still tagged and consumed.
                            if (!MucServerListBean.isVaild(message)) {
                                break;
                            }

                            // copyValue picks the menu. Non-empty joined text gets the text menu
                            // with COPY; image content (null) or empty text gets the image menu.
                            // The same value is what COPY puts on the clipboard.
                            final String copyValue = getCommonText(message);
                            List<ChatPopupMenuType> itemList;
                            if (TextUtils.isEmpty(copyValue)) {
                                itemList = getImagePopupMenu(message.isSender(), message);
                            } else {
                                itemList = getTextPopupMenu(message.isSender(), message);
                            }

                            ChatPopupMenu.getInstance().show(mContext, v, position, itemList, new PopupListAdapter.OnPopupListClickListener() {
                                @Override
                                public void onPopupListItemClick(View contextView, int contextPosition, View view, ChatPopupMenuType itemType) {
                                    switch (itemType) {

                                        case COPY:
                                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setPrimaryClip(ClipData.newPlainText(null, copyValue));
                                            break;

                                        case TRANSFER:
                                            ChatMessageHelper.forwardMessage(mContext, message);
                                            break;

                                        case DELETE:
                                            // In this menu delete runs on the main thread: remove
                                            // from the message store, append the mid to the
                                            // "delIds_" + sid list, restore the session preview,
                                            // then drop the row. Example: stored "a1;" plus mid b2
                                            // becomes "a1;b2;".
                                            MIMClient.getManager(MessageManager.class).remove(message);

                                            ConfigBean configBean = ConfigBean.getInstance();
                                            String msgIds = configBean.get("delIds_" + message.getSId(), "", true);
                                            msgIds += message.getMid() + ";";
                                            configBean.config("delIds_" + message.getSId(), msgIds, true);
                                            try {
                                                // A failure restoring the session preview is only
                                                // logged; the row is still removed.
                                                SessionBean.getInstance().restorePreMessage(mSid, message);
                                            } catch (Exception e) {
                                                MLog.e(e);
                                            }

                                            // contextPosition is the position given to show.
                                            // notifyItemRangeChanged rebinds the rows from that
                                            // position on, so their stored positions match the
                                            // shorter list.
                                            chatAdapter.getMsgList().remove(contextPosition);
                                            chatAdapter.notifyItemRemoved(contextPosition);
                                            chatAdapter.notifyItemRangeChanged(contextPosition, chatAdapter.getMsgList().size());
                                            break;
                                        case WITHDRAWN:
                                            recall(message);
                                            break;

                                        case FAVORITE:
                                            MyFavoritesBean.add(mContext, message);
                                            break;

                                        case REPLY:
                                            // Reply here posts the event only when the message has
                                            // joined text.
                                            final String replyValue = getCommonText(message);
                                            if (!TextUtils.isEmpty(replyValue)) {
                                                EventBus.getDefault().post(new ReplyCreateEvent(message));///创建评论事件
                                            }
                                            break;

                                        case SHARE:
                                            clickShare(mContext, message);
                                            break;

                                        case COCO_TASK:
                                            // createCocoTask gets type 1 for COCO_TASK and 2 for
                                            // COCO_SCHEDULE, in both menus.
                                            createCocoTask(mContext, message, 1);
                                            break;

                                        case COCO_SCHEDULE:
                                            createCocoTask(mContext, message, 2);
                                            break;

                                    }
                                }
                            }, mClickRawX, mClickRawY);

                            break;

                        case MESSAGE_CHAT_TOMAN:
                        case MESSAGE_CHAT_COMMON:
                            // Plain and @ messages always use the text menu, and COPY copies the
                            // raw body rather than the joined text.
                            ChatPopupMenu.getInstance().show(mContext, v, position, getTextPopupMenu(message.isSender(), message), new PopupListAdapter.OnPopupListClickListener() {
                                @Override
                                public void onPopupListItemClick(View contextView, int contextPosition, View view, ChatPopupMenuType itemType) {
                                    switch (itemType) {

                                        case COPY:
                                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setPrimaryClip(ClipData.newPlainText(null, message.getBody()));
                                            break;

                                        case TRANSFER:
                                            ChatMessageHelper.forwardMessage(mContext, message);
                                            break;

                                        case DELETE:
                                            // Here the store, id list and session updates run on
                                            // an io thread; the row removal runs afterwards on the
                                            // main thread, with the same delIds_ format as above.
                                            Flowable.just(message).observeOn(Schedulers.io()).doOnNext(new Consumer<IMMessage>() {
                                                @Override
                                                public void accept(IMMessage message) throws Exception {
                                                    MIMClient.getManager(MessageManager.class).remove(message);

                                                    ConfigBean configBean = ConfigBean.getInstance();
                                                    String msgIds = configBean.get("delIds_" + message.getSId(), "", true);
                                                    msgIds += message.getMid() + ";";
                                                    configBean.config("delIds_" + message.getSId(), msgIds, true);

                                                    SessionBean.getInstance().restorePreMessage(mSid, message);
                                                }
                                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IMMessage>() {
                                                @Override
                                                public void accept(IMMessage message) throws Exception {
                                                    chatAdapter.getMsgList().remove(contextPosition);
                                                    chatAdapter.notifyItemRemoved(contextPosition);
                                                    chatAdapter.notifyItemRangeChanged(contextPosition, chatAdapter.getMsgList().size());
                                                }
                                            });
                                            break;

                                        // For the user's own messages WITHDRAWN recalls; for
                                        // anyone else's it posts a ReplyCreateEvent.
                                        case WITHDRAWN:
                                            if (message.isSender()) {
                                                recall(message);
                                            } else {
                                                EventBus.getDefault().post(new ReplyCreateEvent(message));///创建评论事件
                                            }
                                            break;

                                        case FAVORITE:
                                            MyFavoritesBean.add(mContext, message);
                                            break;

                                        case REPLY:
                                            EventBus.getDefault().post(new ReplyCreateEvent(message));///创建评论事件
                                            break;

                                        case COCO_TASK:
                                            createCocoTask(mContext, message, 1);
                                            break;

                                        case COCO_SCHEDULE:
                                            createCocoTask(mContext, message, 2);
                                            break;

                                    }
                                }
                            }, mClickRawX, mClickRawY);

                            break;
                    }

                    // Every long press on a content view ends with this tag and returns true; the
                    // click handler above clears only ACTION_CLICK_SPAN tags.
                    v.setTag(ACTION_LONG_CLICK);
                    return true;
                }
            });
        }
    }

    private void clickShare(BaseActivity context, IMMessage message) {
    }

    /**
     * Used when the video is still downloading.
     */
    private void pauseVideo(IMMessage message) {
        ChatBean.getInstance().pauseFile(message);
    }

    /**
     * Used when no local video file exists.
     */
    private void downloadVideo(IMMessage message) {
        ChatBean.getInstance().downVideo(message);
    }

    /**
     * Stops playback this helper started, if it is still playing. It leaves the audio running when
     * the play mode is 3, and in that case isPlayingAudio and mPlayingMessage keep their values.
     */
    public void closeAudio() {
        final AudioManager audioManager = MIMClient.getManager(AudioManager.class);
        if (isPlayingAudio) {
            MLog.i("audioGGG close Audio:");
            if (audioManager.isPlaying() && audioManager.getPlayMode() != 3) ///播放模式为3时不关闭
            {
                audioManager.close();
                mPlayingMessage = null;
                isPlayingAudio = false;
            }
        }
    }

    /**
     * Saves the adapter, holder and message of the playback that just started, for resetAudio.
     */
    private void initAudioParam(ChatAdapter chatAdapter, ChatCellHolder cellHolder, IMMessage message) {
        this.chatAdapter = chatAdapter;
        this.cellHolder = cellHolder;
        this.message = message;
    }

    /**
     * Runs dealWithAudio again on the last started message with click=false. It does nothing
     * before any playback has started. If that message is still playing it stops; otherwise it
     * plays again without switching to the speaker.
     */
    public void resetAudio() {
        if (chatAdapter != null && message != null) {
            dealWithAudio(chatAdapter, cellHolder, message, false);
        }
    }

    /**
     * 打开视频
     */
    private void openVideo(Context context, String videoPath) {
        // Passes the local file path under "video_path".
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }

    /**
     * 处理语音事件
     */
    private synchronized void dealWithAudio(final ChatAdapter chatAdapter, final ChatCellHolder cellHolder, final IMMessage message, final boolean click) {
        // Any exception here is shown as a toast, reported to Bugly and logged, so it never
        // reaches the click listener.
        try {
            final AudioManager audioManager = MIMClient.getManager(AudioManager.class);
            // The in-memory message gets flag 3 right away, before the database update below;
            // autoPlayNextAudio skips any voice message with this value.
            message.setMsgIsDeleted(3);
            if (isPlayingAudio) {
                BuglyLog.i("dealWithAudio", "isPlayingAudio");
            }
            // A tap while this helper's audio plays resets the tapped cell and stops playback. If
            // the same message (by reference) was tapped, the method ends here; a different one
            // falls through and starts playing.
            if (isPlayingAudio && audioManager.isPlaying()) {///正在播放
                chatAdapter.renderAudioLayoutUI((ChatAudioHolder) cellHolder, message, false);///关闭之前的界面工作
                isPlayingAudio = false;

                if (message == mPlayingMessage) {
                    audioManager.close();
                    return;
                } else {///切换到另一条语音
                    audioManager.close();
                }
            }

            // Set before any file check, so getPlayingMessage returns this message even when
            // nothing plays.
            mPlayingMessage = message;
            IMMessage.ElementAudio voiceInfo = mPlayingMessage.getElementAudio();
            // A missing audio element, or a taskId that starts with "%", leads to serial() being
            // called and the element being read again.
            if (voiceInfo == null || voiceInfo.taskId.startsWith("%")) {///非正常消息体
                mPlayingMessage.serial();
                voiceInfo = mPlayingMessage.getElementAudio();
            }

            if (voiceInfo != null) {
                // Playback needs a local file record for the taskId. Without one nothing plays,
                // but the message is still saved as read below.
                FileStateInfo fileStateInfo = MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(voiceInfo.taskId);
                if (fileStateInfo != null) {
                    // Reached only when isPlayingAudio was false while the manager was playing:
                    // that audio is stopped instead of a new one starting.
                    if (audioManager.isPlaying()) {///语音正在播放，进行关闭工作
                        audioManager.close();
                        chatAdapter.renderAudioLayoutUI((ChatAudioHolder) cellHolder, mPlayingMessage, false);

                    } else {///语音不在播放，点击进行初始化播放
                        audioManager.play(fileStateInfo.getFilePath(), new AudioManager.CompleteListener() {///播放语音

                            @Override
                            public void onStart() {
                                // isPlayingAudio becomes true only once playback really starts,
                                // not when play() is called.
                                isPlayingAudio = true;
                                if (click) {
                                    audioManager.changeToSpeaker();
                                }

                                // The adapter, holder and message are saved for resetAudio only
                                // once playback has started.
                                initAudioParam(chatAdapter, cellHolder, message);
                                chatAdapter.renderAudioLayoutUI((ChatAudioHolder) cellHolder, mPlayingMessage, true);
                            }

                            @Override
                            public void onComplete(boolean success) {
                                // On completion the cell is reset and mPlayingMessage cleared;
                                // only a successful finish moves on to the next unheard received
                                // voice message.
                                isPlayingAudio = false;
                                chatAdapter.renderAudioLayoutUI((ChatAudioHolder) cellHolder, mPlayingMessage, false);
                                mPlayingMessage = null;
                                if (success) {
                                    autoPlayNextAudio(chatAdapter, message);
                                }
                            }
                        });
                    }
                }
            }

            ///去掉小红点，修改数据库
            Flowable.fromCallable(new Callable<IMMessage>() {
                @Override
                public IMMessage call() throws Exception {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                    message.setMsgIsDeleted(3);
                    MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                    return message;
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMMessage>() {///数据库操作完成后在主线程刷新界面
                        @Override
                        public void accept(IMMessage imMessage) throws Exception {
                            chatAdapter.hasRead(imMessage, false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        } catch (Exception e) {
            ToastBean.getInstance().showToast(e.getMessage());
            CrashReport.postCatchedException(e);
            MLog.e(e.getCause());
        }
    }

    /**
     * The search runs on the main thread. It picks the first voice message after the current one that
     * was received rather than sent and has not been flagged 3. If the current message is no
     * longer in the list, indexOf gives -1 and the search starts at 0.
     */
    private void autoPlayNextAudio(final ChatAdapter chatAdapter, final IMMessage curMessage) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        final List<IMMessage> imMessageList = chatAdapter.getMsgList();
                        int index = imMessageList.indexOf(curMessage);
                        IMMessage nextMessage = null;
                        int nextPos = 0;
                        // Example: [A current voice, B text, C voice sent by me, D received voice
                        // without flag 3] selects D, with nextPos 3.
                        for (int i = index + 1; i < imMessageList.size(); i++) {
                            IMMessage item = imMessageList.get(i);
                            if (item.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO && item.getMsgIsDeleted() != 3 && !item.isSender()) {
                                nextMessage = item;
                                nextPos = i;
                                break;///找到后跳出
                            }
                        }

                        final IMMessage finalNextMessage = nextMessage;
                        if (nextMessage != null) {
                            // The position is posted first and playback starts 400 ms later on the
                            // timer's scheduler, with a null holder passed to dealWithAudio.
                            EventBus.getDefault().post(new AudioAutoPlayEvent(nextPos));///通知将自动播放的位置
                            Observable.timer(400, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {///0.4s后播放下一条
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    BuglyLog.i("dealWithAudio", "autoPlayNextAudio:" + finalNextMessage.getMid());
                                    dealWithAudio(chatAdapter, null, finalNextMessage, false);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    MLog.e(throwable);
                                }
                            });
                        }

                    }
                }).subscribe();
    }

    /**
     * 获取文本弹窗菜单
     * @return List<ChatPopupMenuType>
     */
    private List<ChatPopupMenuType> getTextPopupMenu(boolean isSender, IMMessage message) {
        // Entries appear in this order: COPY, TRANSFER, DELETE when not roaming, then WITHDRAWN or
        // REPLY, then FAVORITE, then both coco entries when enabled.
        List<ChatPopupMenuType> menu = new ArrayList<>();

        menu.add(ChatPopupMenuType.COPY);

        menu.add(ChatPopupMenuType.TRANSFER);

        if (!forRoamingMessage) {
            menu.add(ChatPopupMenuType.DELETE);
        }

        // Own messages can be recalled if they have a mid, outside roaming, and only when mUid
        // differs from the logged-in uid. Everything else, including own messages when mUid is the
        // user's own uid, gets REPLY in group chats only. Example: my sent group message, not
        // roaming, coco off gives COPY, TRANSFER, DELETE, WITHDRAWN, FAVORITE.
        if (isSender && !TextUtils.equals(mUid, MapSDK.getUid())) {///自己发送且不是与自己的会话
            if (!TextUtils.isEmpty(message.getMid()) && !forRoamingMessage) {
                menu.add(ChatPopupMenuType.WITHDRAWN);
            }
        } else {///群聊可回复
            if (MIMClient.getManager(SidManager.class).getType(mSid) == SidType.GROUPCHAT) {
                menu.add(ChatPopupMenuType.REPLY);
            }
        }

        menu.add(ChatPopupMenuType.FAVORITE);

        if (DifferentBean.getInstance().showCocoTask()) {
            menu.add(ChatPopupMenuType.COCO_TASK);
            menu.add(ChatPopupMenuType.COCO_SCHEDULE);
        }

        return menu;
    }

    /**
     * 获取图片弹窗菜单
     * @return List<ChatPopupMenuType>
     */
    private List<ChatPopupMenuType> getImagePopupMenu(boolean isSender, IMMessage message) {
        List<ChatPopupMenuType> menu = new ArrayList<>();

        // Images can be forwarded only with image access; every other subtype always gets
        // TRANSFER.
        boolean noImageAccess = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE
                && !UserAppAccessBean.getInstance().hasImageAccess();

        if (!noImageAccess)
            menu.add(ChatPopupMenuType.TRANSFER);

        if (!forRoamingMessage) {
            menu.add(ChatPopupMenuType.DELETE);
        }

        // Recall here also requires the delivery state MSG_SEND_SUCCESS, on top of the text-menu
        // rules.
        if (isSender && !TextUtils.equals(mUid, MapSDK.getUid()) && !TextUtils.isEmpty(message.getMid())
                && !forRoamingMessage
                && message.getDeliveryStateType() == IMMessage.DeliveryState.MSG_SEND_SUCCESS) {
            menu.add(ChatPopupMenuType.WITHDRAWN);
        }

        // Videos cannot be favorited, and this menu never has COPY, REPLY or coco entries.
        // Example: a received video in roaming mode gives TRANSFER only.
        boolean isVideo = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO;
        if (!isVideo) {
            menu.add(ChatPopupMenuType.FAVORITE);
        }
        return menu;
    }

    /**
     * 转发
     */
    public static void forwardMessage(Activity context, IMMessage message) {
        forwardMessage(context, message, true);
    }

    /**
     * Returns the contact chooser intent for forwarding this one message, or null when
     * forwardFilter took over. needCheck false skips the filter.
     */
    @Nullable
    public static Intent forwardMessageIntent(Activity context, IMMessage message, boolean needCheck) {
        if (!needCheck || !forwardFilter(context, message)) {
            ArrayList<IMMessage> messages = new ArrayList<>();
            messages.add(message);
            return ContactChooserActivity.intent(context)
                    .isChoonse(false)
                    .actionType(OrganizationActionType.FORWARDING)
                    .messages(messages).get();
        }
        return null;
    }

    /**
     * 转发
     */
    public static void forwardMessage(final Activity context, final IMMessage message, boolean needCheck) {
        // For file messages forwardFilter returns true, so nothing starts here; its callback later
        // calls this again with needCheck false, which starts the chooser.
        Intent intent = forwardMessageIntent(context, message, needCheck);
        if(intent != null){
            context.startActivity(intent);
        }
    }

    /**
     * @param context
     * @param message
     * @return true拦截
     */
    public static boolean forwardFilter(final Activity context, final IMMessage message) {
        // File messages return true at once and continue asynchronously: if FileBean reports the
        // file can be downloaded, forwarding runs again without the check; if not, a toast
        // appears, and an error shows its message. Other messages return false.
        if (isFileMsg(message)) {

            FileBean.checkFileCanDown(message).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean canDown) throws Exception {
                    if (canDown)
                        forwardMessage(context, message, false);
                    else
                        ToastBean.getInstance().showToast(R.string.mc_file_not_exist);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastBean.getInstance().showToast(throwable.getMessage());
                }
            });
            return true;
        } else {
            return false;
        }
    }

    static boolean isFileMsg(IMMessage message) {
        return message.isFileType();
    }

    private void recall(IMMessage message) {
        // Recall is allowed up to 120000 ms (two minutes) after the message timestamp, by IMTime's
        // clock. Example: sent 119 s ago recalls; sent 121 s ago posts RecallEvent instead.
        if ((IMTime.currentTimeMillis() - message.getTimestamp()) <= 120000) {
            // The recall passes ConnectApplication's getLastName() value along with the message.
            ChatBean.getInstance().recall(message, ConnectApplication.getInstance().getLastName());
        } else {
            EventBus.getDefault().post(new RecallEvent());
        }
    }

    /**
     * 交由CustomAspect的切面处理
     */
    private void createCocoTask(BaseActivity activity, IMMessage message, int type) {
        // Builds a join point with this as both this and target and type boxed, then gives
        // CustomAspect.weaveToCreateCocoTask a closure holding the same values; the closure's run
        // passes them to createCocoTask_aroundBody2.
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this,
                    new Object[]{activity, message, Conversions.intObject(type)});
            CustomAspect aspect = CustomAspect.aspectOf();
            Object[] state = {this, activity, message, Conversions.intObject(type), point};
            aspect.weaveToCreateCocoTask(new ChatMessageHelper$AjcClosure3(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the aspect, checked or not, leaves this method as it is.
            throw rethrow$(throwable);
        }
    }

    static final void createCocoTask_aroundBody2(ChatMessageHelper helper, BaseActivity activity, IMMessage message,
            int type, JoinPoint point) {
    }

    /**
     * Set as soon as dealWithAudio gets past its stop check, even if no file plays; null after a
     * completed playback or closeAudio.
     */
    public IMMessage getPlayingMessage() {
        return mPlayingMessage;
    }

    public boolean isForRoamingMessage() {
        return forRoamingMessage;
    }

    /**
     * The cast to T lets the compiler treat any Throwable as unchecked. The throw always happens,
     * so the RuntimeException return type only lets callers write "throw rethrow$(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
