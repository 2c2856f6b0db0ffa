/*
 * Adapts a list of IMMessage objects to a RecyclerView chat screen: ChatHolderHelper maps each
 * message to a view type, onCreateViewHolder inflates the matching left or right layout, and the
 * full bind dispatches on the holder's class to a render method for that message kind, while the
 * payload bind only refreshes read, send or transfer progress. Lookups that touch storage run on
 * AppUtil.chatPool and post results back to the main thread through RxJava, with many
 * subscriptions handed to addDisposable. Transfer states are cached per task id, and a static set
 * and a static map shared by every instance remember which mids were bound and the display size of
 * each image. The adapter also listens to the proximity sensor to move voice playback between
 * speaker and receiver and to hold a screen-off wake lock. setChatMessageHelper must be called
 * before the first bind, and unRegisterListener when the screen goes away, since the constructor
 * registers the sensor listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.model.Sticker;
import com.branoro.ConnectApplication;
import com.branoro.activity.MessageReadStateActivity;
import com.branoro.adapter.holder.ChatAVChatHolder;
import com.branoro.adapter.holder.ChatAudioHolder;
import com.branoro.adapter.holder.ChatCallHolder;
import com.branoro.adapter.holder.ChatCellHolder;
import com.branoro.adapter.holder.ChatCocoHolder;
import com.branoro.adapter.holder.ChatEmojiTextHolder;
import com.branoro.adapter.holder.ChatFileHolder;
import com.branoro.adapter.holder.ChatFileOnlineHolder;
import com.branoro.adapter.holder.ChatGroupBulletinHolder;
import com.branoro.adapter.holder.ChatGroupNoticeHolder;
import com.branoro.adapter.holder.ChatH5AppHolder;
import com.branoro.adapter.holder.ChatImageBaseRichHolder;
import com.branoro.adapter.holder.ChatImageHolder;
import com.branoro.adapter.holder.ChatLocationHolder;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.adapter.holder.ChatRedPckHolder;
import com.branoro.adapter.holder.ChatRichTextHolder;
import com.branoro.adapter.holder.ChatShareHolder;
import com.branoro.adapter.holder.ChatSkyDriveHolder;
import com.branoro.adapter.holder.ChatStickerHolder;
import com.branoro.adapter.holder.ChatTaskmngHolder;
import com.branoro.adapter.holder.ChatUnknownHolder;
import com.branoro.adapter.holder.ChatVideoHolder;
import com.branoro.adapter.holder.ImageHolderInterface;
import com.branoro.adapter.payload.ChatPayLoad;
import com.branoro.bean.ChatBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.MucServerListBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.glide.ChatLocationTarget;
import com.branoro.glide.ChatLocationTransformation;
import com.branoro.glide.ChatRichImageTarget;
import com.branoro.glide.CustomRoundedCornersTransformation;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.type.LMType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.model.Conference;
import com.branoro.model.ImageSizeInfo;
import com.branoro.model.VideoState;
import com.branoro.type.VideoStateType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FileUtil;
import com.branoro.utils.FontSizeHelper;
import com.branoro.utils.GroupUtil;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;

import jp.wasabeef.glide.transformations.CropTransformation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the list adapter it is the proximity SensorEventListener registered in the
 * constructor; the ChatAdapterInterface methods overridden here (updateMessage, updateFileItem,
 * updateRichFileItem, removeMessage, putFileCache) change or refresh rows located by mid or task
 * id.
 */
public class ChatAdapter extends BaseAdapter<ChatCellHolder> implements ChatAdapterInterface, SensorEventListener {
    /**
     * Lock held while updateMessage and removeMessage scan and change mMsgList and while
     * updateFileItem sets a message's progress; addData, replaceData, addAll, addReceive, remove
     * and addSent change the list without taking it.
     */
    private final Object updateObj = new Object();
    /**
     * Maps a task id to the rich-text image holders waiting for that file; updateRichFileItem pops
     * every holder of a task when its file arrives and loads the image only into holders whose own
     * taskId still equals that task, so a holder rebound to another message is skipped.
     */
    public HashMap<String, Stack<ChatImageBaseRichHolder>> holderMap = new HashMap<>();
    /**
     * Database id of a message that should blink on its next full bind; -1 means none.
     * startItemFlash sets it and the bind resets it to -1 before starting the animation, so the
     * blink plays once.
     */
    int flashMsgId = -1;
    /**
     * Optional; when set, addSent scrolls it to a newly inserted sent message 50 ms after the
     * insert, and when null the insert happens without scrolling.
     */
    public RecyclerView.LayoutManager layoutManager;
    private Context mContext;
    private String mSid;
    private String mUid;
    /**
     * These localized strings are resolved once in the constructor and reused by each bind; the
     * two file strings label file rows as downloaded or not, and the three session strings are
     * String.format patterns for red-packet and file-received notices.
     */
    private String mc_chat_file_has_dwon;
    private String mc_chat_file_no_dwon;
    private String message_session_type_split_redpack;
    private String message_session_type_downloaded_file;
    private String message_session_type_downloaded_file_mine;
    /**
     * Team nickname stored by setNickInTeam and only returned through getNickInteam; nothing else
     * in this class reads it.
     */
    private String nickInTeam;
    private LayoutInflater mInflater;
    private SidManager mSidManager;
    private FileManager mFileManager;
    private AudioManager mAudioManager;
    private ChatMessageHelper chatMessageHelper;
    /**
     * Plain color defaults that the constructor replaces with the R.color values; the right/left
     * pair colors the length text of sent versus received audio rows and the link pair sets the
     * link color in text rows.
     */
    private int drarezo_chat_text_color_right = Color.WHITE;
    private int drarezo_chat_text_color_left = Color.BLACK;
    private int drarezo_chat_text_color_right_link = Color.WHITE;
    private int drarezo_chat_text_color_left_link = Color.BLUE;
    /**
     * Transfer state per task id, filled only with states that are DONE or report isOk
     * (renderFileStateUI, getImageFileStateInfo, renderImageUI, renderAudioUI). Reads and writes
     * happen on chatPool threads as well as the main thread, so getFileCache and putFileCache both
     * synchronize on the map itself. Entries are never removed.
     */
    private HashMap<String, FileStateInfo> mFileStateCache = new HashMap<>();
    /**
     * Pixel padding passed to each rounded-corner transformation, rounded from the
     * chat_image_padding dimension; Math.round turns for example 7.5 px into 8.
     */
    private int imageEdgePadding;
    /**
     * Mid of each message that reached the list through addData, replaceData, addAll, addReceive,
     * addReceives, addSent or updateMessage. remove, removeMessage and replaceData do not take
     * mids out, so only clear() shrinks it and it can hold mids no longer shown.
     */
    private HashSet<String> midSet;

    /**
     * Static, so one map serves every adapter instance and outlives clear(); it keys the display
     * size computed for an image by mid, letting a rebound row get its size without reading the
     * file again.
     */
    private static HashMap<String, ImageSizeInfo> imageSizeInfoCache = new HashMap<>();
    /**
     * Backing list; RecyclerView position i is mMsgList.get(i). replaceData swaps in the caller's
     * list object, so changes made here are seen through the caller's reference and the other way
     * round.
     */
    private List<IMMessage> mMsgList = new ArrayList<>();
    /**
     * Static set of mids that went through a bind in any adapter instance; getNewMsgUnreadCount
     * and lastMsgHasRender read it and only clearHasRenders empties it.
     */
    private static Set<String> hasRenders = new HashSet<>();
    /**
     * Shared Gson used by displayLocalImage to read the local extension JSON as a Map.
     */
    private Gson gson = new Gson();

    /**
     * Created on the first near reading by setScreenOff, then released and set back to null by
     * setScreenOn, which unRegisterListener also calls.
     */
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private Sensor sensor;
    private PowerManager powerManager;
    /**
     * Set by callers for history screens; when true renderAudioLayoutUI passes true to
     * showAudioReadState for each audio row whose server check passes, instead of checking the
     * message.
     */
    public boolean isFromHistory = false;


    /**
     * Reads resources and managers up front and registers the proximity listener immediately, so
     * an adapter receives sensor events from construction on, before any data is set, until
     * unRegisterListener runs.
     */
    public ChatAdapter(Context context) {
        mContext = context;

        Resources res = context.getResources();

        mc_chat_file_has_dwon = res.getString(R.string.mc_chat_file_has_dwon);
        mc_chat_file_no_dwon = res.getString(R.string.mc_chat_file_no_dwon);
        message_session_type_split_redpack = res.getString(R.string.message_session_type_split_redpack);
        message_session_type_downloaded_file =
                res.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file);
        message_session_type_downloaded_file_mine =
                res.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file_mine);
        drarezo_chat_text_color_right = context.getResources().getColor(R.color.drarezo_chat_text_color_right);
        drarezo_chat_text_color_left = context.getResources().getColor(R.color.drarezo_chat_text_color_left);
        drarezo_chat_text_color_right_link = context.getResources().getColor(R.color.drarezo_chat_text_color_right_link);
        drarezo_chat_text_color_left_link = context.getResources().getColor(R.color.drarezo_chat_text_color_left_link);


        // Inflater taken from the context and used for each holder created in onCreateViewHolder.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSidManager = MIMClient.getManager(SidManager.class);
        mFileManager = MIMClient.getManager(FileManager.class);
        mAudioManager = MIMClient.getManager(AudioManager.class);
        imageEdgePadding = Math.round(mContext.getResources().getDimension(R.dimen.chat_image_padding));
        midSet = new HashSet<>();

        // onSensorChanged later compares readings against the maximum range of this same sensor
        // object.
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

    }

    /**
     * Required before the first bind: onBindViewHolder, renderCommonUI, hasRead and the payload
     * path call chatMessageHelper without a null check; in the full bind the resulting exception
     * is caught and logged and the row stays unbound, while the payload path has no catch.
     */
    public void setChatMessageHelper(ChatMessageHelper chatMessageHelper) {
        this.chatMessageHelper = chatMessageHelper;
    }


    /**
     * Appends without notifying the RecyclerView, so the caller has to notify for the new rows;
     * the mids are recorded in midSet.
     */
    public void addData(List<IMMessage> msgList) {
        mMsgList.addAll(msgList);
        addToMidSet(msgList);
    }

    /**
     * Adopts msgList itself rather than copying it and redraws everything; midSet also keeps the
     * mids of the previous list, because it is only added to here.
     */
    public void replaceData(List<IMMessage> msgList) {
        mMsgList = msgList;
        addToMidSet(msgList);
        notifyDataSetChanged();
    }

    @Override
    public List<IMMessage> getMsgList() {
        return mMsgList;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * Returns the live set, so callers see and can change the adapter's own mids.
     */
    public HashSet<String> getMidSet() {
        return midSet;
    }

    /**
     * A null list is ignored; each element goes through the single-message overload.
     */
    private void addToMidSet(List<IMMessage> value) {
        if (value != null) {
            for (IMMessage v : value) {
                addToMidSet(v);
            }
        }
    }

    /**
     * A null message throws inside getMid and the exception is only logged, so one bad entry does
     * not stop the rest of the list; a null mid is stored as a null entry, which HashSet allows.
     */
    private void addToMidSet(IMMessage value) {
        try {
            midSet.add(value.getMid());
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }


    /**
     * Delegates to ChatHolderHelper; the returned value must match a case constant in
     * onCreateViewHolder or fall into its default ranges.
     */
    @Override
    public int getItemViewType(int position) {
        return ChatHolderHelper.getItemViewType(mMsgList.get(position));
    }

    // viewType 取值见 ChatHolderHelper.getItemViewType
    @Override
    public ChatCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Several types share layouts: unknown messages use the emoji text layouts, stickers the
        // image layouts and online-file notices the group notice layout; the holder class, not the
        // layout, later decides how the full bind renders the row.
        switch (viewType) {
            case ChatHolderHelper.VIEW_TYPE_GROUP_NOTICE:
                return new ChatGroupNoticeHolder(mInflater.inflate(R.layout.view_chat_group_notice,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_IMAGE_LEFT:
                return new ChatImageHolder(mInflater.inflate(R.layout.view_chat_image_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_IMAGE_RIGHT:
                return new ChatImageHolder(mInflater.inflate(R.layout.view_chat_image_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_FILE_LEFT:
                return new ChatFileHolder(mInflater.inflate(R.layout.view_chat_file_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_FILE_RIGHT:
                return new ChatFileHolder(mInflater.inflate(R.layout.view_chat_file_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_AUDIO_LEFT:
                return new ChatAudioHolder(mInflater.inflate(R.layout.view_chat_audio_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_AUDIO_RIGHT:
                return new ChatAudioHolder(mInflater.inflate(R.layout.view_chat_audio_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_TEXT_LEFT:
                return new ChatEmojiTextHolder(mInflater.inflate(R.layout.view_chat_emoji_text_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_TEXT_RIGHT:
                return new ChatEmojiTextHolder(mInflater.inflate(R.layout.view_chat_emoji_text_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_LOCATION_LEFT:
                return new ChatLocationHolder(mInflater.inflate(R.layout.view_chat_location_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_LOCATION_RIGHT:
                return new ChatLocationHolder(mInflater.inflate(R.layout.view_chat_location_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_RICH_TEXT_LEFT:
                return new ChatRichTextHolder(mInflater.inflate(R.layout.view_chat_rich_text_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_RICH_TEXT_RIGHT:
                return new ChatRichTextHolder(mInflater.inflate(R.layout.view_chat_rich_text_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_SHARE_LEFT:
                return new ChatShareHolder(mInflater.inflate(R.layout.view_chat_share_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_SHARE_RIGHT:
                return new ChatShareHolder(mInflater.inflate(R.layout.view_chat_share_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_TASKMNG_LEFT:
                return new ChatTaskmngHolder(mInflater.inflate(R.layout.view_chat_taskmng_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_TASKMNG_RIGHT:
                return new ChatTaskmngHolder(mInflater.inflate(R.layout.view_chat_taskmng_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_CALL_LEFT:
                return new ChatCallHolder(mInflater.inflate(R.layout.view_chat_call_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_CALL_RIGHT:
                return new ChatCallHolder(mInflater.inflate(R.layout.view_chat_call_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_REDPACK_LEFT:
                return new ChatRedPckHolder(mInflater.inflate(R.layout.view_chat_redpack_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_REDPACK_RIGHT:
                return new ChatRedPckHolder(mInflater.inflate(R.layout.view_chat_redpack_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_GROUP_BULLETIN:
                return new ChatGroupBulletinHolder(mInflater.inflate(R.layout.view_chat_group_bulletin,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_UNKNOWN_LEFT:
                return new ChatUnknownHolder(mInflater.inflate(R.layout.view_chat_emoji_text_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_UNKNOWN_RIGHT:
                return new ChatUnknownHolder(mInflater.inflate(R.layout.view_chat_emoji_text_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_STICKER_LEFT:
                return new ChatStickerHolder(mInflater.inflate(R.layout.view_chat_image_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_STICKER_RIGHT:
                return new ChatStickerHolder(mInflater.inflate(R.layout.view_chat_image_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_VIDEO_LEFT:
                return new ChatVideoHolder(mInflater.inflate(R.layout.view_chat_video_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_VIDEO_RIGHT:
                return new ChatVideoHolder(mInflater.inflate(R.layout.view_chat_video_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_AV_CHAT_LEFT:
                return new ChatAVChatHolder(mInflater.inflate(R.layout.view_chat_av_text_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_AV_CHAT_RIGHT:
                return new ChatAVChatHolder(mInflater.inflate(R.layout.view_chat_av_text_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_SKY_DRIVE_LEFT:
                return new ChatSkyDriveHolder(mInflater.inflate(R.layout.view_chat_skydrive_text_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_SKY_DRIVE_RIGHT:
                return new ChatSkyDriveHolder(mInflater.inflate(R.layout.view_chat_skydrive_text_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_H5_APP_LEFT:
                return new ChatH5AppHolder(mInflater.inflate(R.layout.view_chat_h5_text_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_H5_APP_RIGHT:
                return new ChatH5AppHolder(mInflater.inflate(R.layout.view_chat_h5_text_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_COCO_LEFT:
                return new ChatCocoHolder(mInflater.inflate(R.layout.view_chat_coco_left,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_COCO_RIGHT:
                return new ChatCocoHolder(mInflater.inflate(R.layout.view_chat_coco_right,
                        parent, false));
            case ChatHolderHelper.VIEW_TYPE_FILE_ONLINE:
                return new ChatFileOnlineHolder(mInflater.inflate(R.layout.view_chat_group_notice,
                        parent, false));
            default:
                // Types outside the named cases fall back by range: above 100 gives a right
                // rich-text holder, below -100 a left one, and anything in between a group notice
                // holder. For example 150 becomes a right rich-text row, -150 a left one and 42 a
                // notice row.
                if (viewType > 100) {
                    return new ChatRichTextHolder(mInflater.inflate(R.layout.view_chat_rich_text_right,
                            parent, false));
                } else if (viewType < -100) {
                    return new ChatRichTextHolder(mInflater.inflate(R.layout.view_chat_rich_text_left,
                            parent, false));
                } else {
                    return new ChatGroupNoticeHolder(mInflater.inflate(R.layout.view_chat_group_notice,
                            parent, false));
                }
        }
    }


    /**
     * Partial bind. With no payloads it runs the full bind. Otherwise it records the mid as
     * rendered and applies each ChatPayLoad in order to the existing views without touching the
     * rest of the row; at the first payload that is not a ChatPayLoad it hands the holder and the
     * whole payload list to the superclass and stops, and payloads already applied stay applied.
     * Unlike the full bind, this path does not call hasRead and has no catch.
     */
    @Override
    public void onBindViewHolder(ChatCellHolder holder, int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            IMMessage message = getItem(position);
            newestRead(message, position);

            for (Object object : payloads) {
                if (!(object instanceof ChatPayLoad)) {
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }

                ChatPayLoad payLoad = (ChatPayLoad) object;
                switch (payLoad) {
                    case READ_STATUS:
                        // For roaming history the read marker is hidden instead of refreshed,
                        // matching renderCommonUI.
                        if (chatMessageHelper.isForRoamingMessage()) {
                            holder.message_read_state.setVisibility(View.GONE);
                        } else {
                            ChatCellHolder.refreshReadStatus(message, holder.message_read_state);
                        }
                        break;
                    case SEND_STATUS:
                        refreshSendStatus(message, holder);
                        break;
                    // Each progress payload reaches only its own holder type; refreshImageProcess,
                    // refreshVideoProcess and refreshFileProcess check the holder class and ignore
                    // any other holder.
                    case IMAGE_PROCESS:
                        MLog.i("IMAGE_PROCESS:" + message.getProcess());
                        refreshImageProcess(message, holder);
                        break;
                    case VIDEO_PROCESS:
                        MLog.i("VIDEO_PROCESS:" + message.getProcess());
                        refreshVideoProcess(message, holder);
                        break;
                    case FILE_PROCESS:
                        MLog.i("FILE_PROCESS:" + message.getProcess());
                        refreshFileProcess(message, holder);
                        break;
                }

            }


        }
    }


    /**
     * Full bind. It calls serial(), reports an at-me message as read, records the mid as rendered
     * and installs the row touch handler, then takes the first branch whose holder class is
     * assignable from the actual holder class, so branch order matters if one holder type extends
     * another. Every exception is caught and logged, so a failing branch leaves the row partly
     * bound rather than crashing the list.
     */
    @Override
    public void onBindViewHolder(ChatCellHolder holder, int position) {
        try {
            IMMessage message = getItem(position);
            Class<?> clazz = holder.getClass();
            if (message != null) {
                message.serial();
                // hasRead does its work on chatPool and is passed true here, so audio messages are
                // not reported read by a bind.
                hasRead(message, true);
                newestRead(message, position);
                chatMessageHelper.setItemViewTouchEvent(holder.itemView);
                boolean isSender = message.isSender();


                // Notice rows are made visible and their click listener cleared first, because a
                // holder reused from another row may have been hidden or given a listener by the
                // default case's async callback.
                if (ChatGroupNoticeHolder.class.isAssignableFrom(clazz)) {
                    final ChatGroupNoticeHolder holderGroupNotice = (ChatGroupNoticeHolder) holder;
                    showDateView(holderGroupNotice.date_time, position, message);
                    holderGroupNotice.text.setMovementMethod(MideaLinkMovementMethod.getInstance());
                    holderGroupNotice.itemView.setVisibility(View.VISIBLE);
                    holderGroupNotice.text.setOnClickListener(null);

                    // Recalled messages show a recall notice chosen by side: the sender's own
                    // text, a text naming the sender in group chats, and a generic text elsewhere;
                    // nothing else in the notice switch runs.
                    if (message.isRecalled()) {
                        if (isSender) {
                            holderGroupNotice.text.setText(R.string.mc_u_withdrawed_message);
                        } else {
                            if (mSidManager.getType(message.getSId()) == SidType.GROUPCHAT) {
                                holderGroupNotice.text.setText(mContext.getString(R.string.msg_recall,
                                        message.getFName()));
                            } else {
                                holderGroupNotice.text.setText(R.string.mc_h_withdrawed_message);
                            }
                        }
                        return;
                    }

                    // A file deleted on the remote side replaces the whole notice with a fixed
                    // text, checked before the subtype switch.
                    if (message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState()) {
                        holderGroupNotice.text.setText(R.string.mc_share_file_deleted);
                        return;
                    }

                    switch (message.getMessageSubType()) {
                        case MESSAGE_CHAT_VIBRATE:
                            holderGroupNotice.text.setVisibility(View.VISIBLE);
                            if (!isSender) {
                                holderGroupNotice.text.setText(R.string.mc_h_vibration);
                            } else {
                                holderGroupNotice.text.setText(R.string.mc_u_vibration);
                            }
                            return;
                        case MESSAGE_CHAT_TASK_NOTICE:
                            IMMessage.ElementTaskmng itemTaskmng = message.getElementTaskmng();
                            if (itemTaskmng != null) {
                                holderGroupNotice.text.setVisibility(View.VISIBLE);
                                // bus_type picks the sentence naming the sender; any other value
                                // leaves the text view's current content unchanged. In each case a
                                // comma and a click-to-view span are then appended, and tapping
                                // the span hands the message and this adapter's sid to
                                // ChatMessageHelper.dealWithTaskmng.
                                switch (itemTaskmng.bus_type) {
                                    case "TASK_UPDATE":
                                        String interactiveLabel = mContext.getString(R.string.team_update_task_progress
                                                , message.getFName());
                                        holderGroupNotice.text.setText(interactiveLabel);
                                        break;
                                    case "TASK_COMMENT":
                                        String interactiveLabel2 = mContext.getString(R.string.team_task_comment_at_you
                                                , message.getFName());
                                        holderGroupNotice.text.setText(interactiveLabel2);
                                        break;
                                    case "SHARE_COMMENT":
                                        String interactiveLabel3 = mContext.getString(R.string.team_share_comment_at_you,
                                                message.getFName());
                                        holderGroupNotice.text.setText(interactiveLabel3);
                                        break;
                                }
                                SpannableStringBuilder clickToViewSsb =
                                        new SpannableStringBuilder(mContext.getString(R.string.label_click_to_view));
                                ClickableSpan clickButtonSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        ChatMessageHelper.dealWithTaskmng(mContext, message, mSid);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // The span color is fixed in code rather than taken from
                                        // the theme, and the underline is turned off.
                                        ds.setColor(0xFF3DA4FE);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                clickToViewSsb.setSpan(clickButtonSpan, 0,
                                        clickToViewSsb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holderGroupNotice.text.append(",");
                                holderGroupNotice.text.append(clickToViewSsb);

                            }
                            return;
                        case MESSAGE_CHAT_RED_PACKET_TIP:
                        case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                            // If the split-packet element is missing, serial() runs again and the
                            // getter is retried; when it is still null the row keeps its old text.
                            // For the sender the pattern gets the you string and either the
                            // yourself string, when sendToId equals the current MapSDK uid, or
                            // sendToName; for other senders it gets splitName and the you string.
                            IMMessage.ElementSplitLucyMoney luckyMoney = message.getElementSplitLucyMoney();
                            if (luckyMoney == null) {
                                message.serial();
                                luckyMoney = message.getElementSplitLucyMoney();
                            }
                            if (luckyMoney != null) {
                                if (message.isSender()) {
                                    if (TextUtils.equals(luckyMoney.sendToId, MapSDK.getUid())) {
                                        holderGroupNotice.text.setText(String.format(message_session_type_split_redpack,
                                                mContext.getString(R.string.you),
                                                mContext.getString(R.string.yourself)));
                                    } else {
                                        holderGroupNotice.text.setText(String.format(message_session_type_split_redpack,
                                                mContext.getString(R.string.you),
                                                luckyMoney.sendToName));
                                    }

                                } else {//别人发的

                                    holderGroupNotice.text.setText(String.format(message_session_type_split_redpack,
                                            luckyMoney.splitName,
                                            mContext.getString(R.string.you)));
                                }

                            }
                            return;
                        case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                            try {
                                // The filename is filled once and kept on the message: a body
                                // containing the |,| separator takes its first field, anything
                                // else is parsed as JSON for fName. For example a body
                                // "plan.pdf|,|2048" yields "plan.pdf"; split needs the escaped
                                // pattern because its argument is a regular expression.
                                if (TextUtils.isEmpty(message.elementFilename)) {
                                    if (message.getBody().contains("|,|")) {
                                        message.elementFilename = message.getBody().split("\\|,\\|")[0];
                                    } else {
                                        try {
                                            JSONObject body = new JSONObject(message.getBody());
                                            message.elementFilename = body.optString("fName");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                                // Messages sent by this user or reporting isPcMessage use the
                                // _mine pattern; the rest use the received pattern.
                                if (message.isPcMessage() || message.isSender()) {
                                    holderGroupNotice.text.setText(String.format(message_session_type_downloaded_file_mine,
                                            message.elementFilename));
                                } else {
                                    holderGroupNotice.text.setText(String.format(message_session_type_downloaded_file,
                                            message.elementFilename));
                                }
                            } catch (Exception e) {
                                MLog.e(e);
                            }
                            return;
                        case MESSAGE_CHAT_VIDEO_CONFERENCE:
                            holderGroupNotice.text.setVisibility(View.VISIBLE);
                            // A body that is not valid JSON throws here; the exception reaches the
                            // catch of the whole bind, so the row keeps whatever text it had.
                            final JSONObject body = new JSONObject(message.getBody());
                            int status = body.optInt("status");
                            // Status 0 with a non-empty action shows one fixed tip for end, start,
                            // cancel or update and returns; an action outside those four returns
                            // with the text unchanged. Any other status, or a missing result or
                            // action, falls through to the join link below.
                            if (status == 0) {
                                Gson gson = new Gson();
                                final Conference conference = gson.fromJson(body.optString("result"), Conference.class);
                                if (conference != null && !TextUtils.isEmpty(conference.getAction())) {
                                    if (TextUtils.equals(conference.getAction(), "end")) {
                                        //结束
                                        holderGroupNotice.text.setText(mContext.getString(R.string.mc_chat_video_conference_end_tip));

                                    }
                                    if (TextUtils.equals(conference.getAction(), "start")) {
                                        //开始
                                        holderGroupNotice.text.setText(mContext.getString(R.string.mc_chat_video_conference_start_tip));

                                    }
                                    if (TextUtils.equals(conference.getAction(), "cancel")) {
                                        //取消
                                        holderGroupNotice.text.setText(mContext.getString(R.string.mc_chat_video_conference_cancel_tip));

                                    }
                                    if (TextUtils.equals(conference.getAction(), "update")) {
                                        //修改
                                        holderGroupNotice.text.setText(mContext.getString(R.string.mc_chat_video_conference_update_tip));
                                    }
                                    return;
                                }
                            }


                            String fName;
                            // The inviter is the you string for own messages, otherwise the name
                            // GroupUtil.getCn returns for the fId and fName.
                            if (message.isSender()) {
                                fName = mContext.getString(R.string.you);
                            } else {
                                fName = GroupUtil.getCn(mContext, message.getFId(), message.getFName());
                            }
                            String tip = String.format(mContext.getString(R.string.mc_chat_video_conference_tips), fName);
                            final SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
                            String str = mContext.getString(R.string.mc_chat_tips_enter);
                            // mc_chat_video_conference_tips ends with the words of mc_chat_tips_enter
                            // (in every locale): the span goes on them.
                            int start = tip.indexOf(str);
                            ClickableSpan clk = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // Tapping the span passes the raw body and session id to
                                    // ConnectApplication.joinMeeting with false as the third
                                    // argument.
                                    ConnectApplication.getInstance()
                                            .joinMeeting(message.getBody(), message.getSId(), false);
                                }
                            };
                            ssb.setSpan(clk, start, start + str.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holderGroupNotice.text.setText(ssb);
                            return;
                        default:

                            // The notice text comes from GroupUtil.getNotice, run on chatPool and
                            // delivered on the main thread; the callback writes to the holder
                            // captured at bind time.
                            Callable<String> stringCallable = new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    return GroupUtil.getNotice(mContext, message);
                                }
                            };

                            Flowable.fromCallable(stringCallable).
                                    subscribeOn(AppUtil.chatPool()).
                                    observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String s) throws Exception {
                                            // An empty notice hides the whole row. The bind shows
                                            // the row again before this runs.
                                            if (TextUtils.isEmpty(s)) {
                                                ((ChatGroupNoticeHolder) holder).itemView.setVisibility(View.GONE);
                                            } else {
                                                ((ChatGroupNoticeHolder) holder).itemView.setVisibility(View.VISIBLE);
                                                holderGroupNotice.text.setText(s);
                                                //创建讨论组时显示 设置群资料
                                                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATE) {
                                                    String label = mContext.getString(R.string.mc_chat_to_setting);
                                                    final SpannableStringBuilder ssb = new SpannableStringBuilder(label);
                                                    String str = mContext.getString(R.string.mc_chat_tip_setting);
                                                    int start = label.indexOf(str);
                                                    ClickableSpan clk = new ClickableSpan() {
                                                        @Override
                                                        public void onClick(View widget) {
                                                            EventBus.getDefault().post(new ToChatSettingEvent());
                                                        }
                                                    };
                                                    holderGroupNotice.text.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            EventBus.getDefault().post(new ToChatSettingEvent());
                                                        }
                                                    });
                                                    ssb.setSpan(clk, start, start + str.length(),
                                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    holderGroupNotice.text.setText(ssb);
                                                }
                                            }

                                        }
                                    });
                    }
                } else if (ChatImageHolder.class.isAssignableFrom(clazz)) {

                    // Image rows: the task id is copied to temp_taskId before isSameTaskid is
                    // checked, and when the holder reports the same task the bind returns early,
                    // keeping the image already loaded; otherwise the view is cleared, sized from
                    // element dimensions or the size cache, and loaded through renderImage.
                    ChatImageHolder holderImage = (ChatImageHolder) holder;
                    renderCommonUI(holder, message, position);
                    // An expired original gets the fixed out-of-date placeholder and the row stops
                    // there.
                    if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) { //大图过期
                        showRenderImageOutOfDate(holderImage.chat_image);
                        return;
                    }
                    if (message.getElementImage() != null) {
                        holderImage.temp_taskId = message.getElementImage().taskId;
                    }

                    // 显示进度
                    refreshImageProcess(message, holderImage);
                    if (holderImage.isSameTaskid()) {
                        return;
                    }
                    //更新数据前先清空图片，防止绑定错误的图片
                    holderImage.chat_image.setImageDrawable(null);
                    ImageSizeInfo imageSizeInfo = getImageSizeInfo(message, null);
                    reSizeImageView(holderImage.chat_image, imageSizeInfo);
                    renderImage(holderImage, message, position);
                } else if (ChatVideoHolder.class.isAssignableFrom(clazz)) {
                    // Video rows follow the image path; the video element's task id, when present,
                    // overrides the image element's, and after the thumbnail is started
                    // renderVideo applies the playback state.
                    ChatVideoHolder holderImage = (ChatVideoHolder) holder;
                    renderCommonUI(holder, message, position);
                    if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) { //大图过期
                        showRenderImageOutOfDate(holderImage.videoThumIv);
                        return;
                    }
                    if (message.getElementImage() != null) {
                        holderImage.temp_taskId = message.getElementImage().taskId;
                    }
                    if (message.getElementVideo() != null) {
                        holderImage.temp_taskId = message.getElementVideo().taskId;
                    }
                    // 显示进度
                    refreshImageProcess(message, holderImage);
                    if (holderImage.isSameTaskid()) {
                        return;
                    }
                    //更新数据前先清空图片，防止绑定错误的图片
                    holderImage.videoThumIv.setImageDrawable(null);
                    ImageSizeInfo imageSizeInfo = getImageSizeInfo(message, null);
                    reSizeImageView(holderImage.videoThumIv, imageSizeInfo);
                    renderImage(holderImage, message, position);

                    renderVideo(holderImage,message,position);
                } else if (ChatStickerHolder.class.isAssignableFrom(clazz)) {
                    ChatStickerHolder holderImage = (ChatStickerHolder) holder;
                    renderCommonUI(holder, message, position);
                    // The parsed Sticker is kept as a tag on the message itself, so later binds of
                    // the same message skip the JSON parse.
                    Sticker sticker = (Sticker) message.getTag(com.branoro.wrap.R.id.sticker_image);
                    if (sticker == null) {
                        sticker = Sticker.parseFromJson(message.getBody());
                        message.setTag(com.branoro.wrap.R.id.sticker_image,sticker);
                    }
                    reSizeImageView(holderImage.chat_image,
                            new ImageSizeInfo(sticker.getWidth(), sticker.getHeight()));
                    StickerCore.render(holderImage.chat_image, sticker);
                } else if (ChatFileHolder.class.isAssignableFrom(clazz)) {
                    // File rows use the file background for sent and the left bubble for received
                    // messages before renderFileUI fills name, icon, size and download state.
                    ChatFileHolder holderFile = (ChatFileHolder) holder;

                    renderCommonUI(holder, message, position);
                    holderFile.file_layout.setBackgroundResource(isSender ? R.drawable.ic_chat_file_bg : R.drawable.ic_chat_left_bg);

                    renderFileUI(holderFile, message, position);
                } else if (ChatFileOnlineHolder.class.isAssignableFrom(clazz)) {
                    // Online-file notices only get a date and a fixed text; they skip
                    // renderCommonUI, so no avatar, nickname or status is set.
                    ChatFileOnlineHolder holderFileOnline = (ChatFileOnlineHolder) holder;

                    showDateView(holderFileOnline.date_time, position, message);
                    holderFileOnline.text.setText(R.string.mc_chat_tips_file_online);
                } else if (ChatAudioHolder.class.isAssignableFrom(clazz)) {
                    // Audio rows pick background, play icon, waveform and length color by side,
                    // and renderAudio then resolves the file state and play state asynchronously.
                    final ChatAudioHolder holderAudio = (ChatAudioHolder) holder;
                    renderCommonUI(holder, message, position);
                    holderAudio.voice_layout.setBackgroundResource(isSender ? R.drawable.ic_chat_right_bg : R.drawable.ic_chat_left_bg);
                    holderAudio.voice_play.setImageResource(isSender ? R.drawable.mc_ic_play_right : R.drawable.mc_ic_play_left);
                    renderAudio(holderAudio, message, position);
                    holderAudio.voice_waveform.setImageResource(isSender ? R.drawable.mc_ic_wave_right : R.drawable.mc_ic_wave_left);
                    holderAudio.voice_length.setTextColor(message.isSender() ? drarezo_chat_text_color_right : drarezo_chat_text_color_left);
                } else if (ChatLocationHolder.class.isAssignableFrom(clazz)) {
                    ChatLocationHolder holderLocation = (ChatLocationHolder) holder;
                    renderCommonUI(holder, message, position);
                    renderLocationUI(holderLocation, message);
                } else if (ChatEmojiTextHolder.class.isAssignableFrom(clazz)) {
                    ChatEmojiTextHolder holderUrlText = (ChatEmojiTextHolder) holder;
                    renderCommonUI(holder, message, position);
                    holderUrlText.message_emoji.setMovementMethod(MideaLinkMovementMethod.getInstance());
                    renderEmojiTextUI(holderUrlText, message);
                } else if (ChatUnknownHolder.class.isAssignableFrom(clazz)) {
                    renderCommonUI(holder, message, position);
                } else if (ChatRichTextHolder.class.isAssignableFrom(clazz)) {
                    ChatRichTextHolder holderRichText = (ChatRichTextHolder) holder;
                    renderCommonUI(holder, message, position);
                    holderRichText.richTextView.setBackgroundResource(isSender ? R.drawable.ic_chat_right_bg : R.drawable.ic_chat_left_bg);
                    renderRichUI(holderRichText, message);
                } else if (ChatShareHolder.class.isAssignableFrom(clazz)) {
                    ChatShareHolder holderShare = (ChatShareHolder) holder;
                    renderCommonUI(holder, message, position);
                    holderShare.share_layout.setBackgroundResource(isSender ? R.drawable.ic_chat_file_bg : R.drawable.ic_chat_left_bg);
                    renderShareUI(holderShare, message);
                } else if (ChatTaskmngHolder.class.isAssignableFrom(clazz)) {
                    ChatTaskmngHolder holderTaskmng = (ChatTaskmngHolder) holder;
                    renderCommonUI(holder, message, position);
                    holderTaskmng.teammng_layout.setBackgroundResource(isSender ? R.drawable.ic_chat_file_bg : R.drawable.ic_chat_left_bg);
                    renderTaskmngUI(holderTaskmng, message);
                } else if (ChatCallHolder.class.isAssignableFrom(clazz)) {
                    ChatCallHolder holderTaskmng = (ChatCallHolder) holder;
                    renderCommonUI(holder, message, position);
                    renderCallUI(holderTaskmng, message);
                } else if (ChatRedPckHolder.class.isAssignableFrom(clazz)) {
                    ChatRedPckHolder holderRedPck = (ChatRedPckHolder) holder;
                    renderCommonUI(holder, message, position);
                    holderRedPck.redpack_layout.setBackgroundResource(isSender ? R.drawable.ic_mc_red_packet_right : R.drawable.ic_mc_red_packet_left);
                    renderRedPackUI(holderRedPck, message);
                } else if (ChatGroupBulletinHolder.class.isAssignableFrom(clazz)) {
                    ChatGroupBulletinHolder holderBulletin = (ChatGroupBulletinHolder) holder;
                    showDateView(holderBulletin.date_time, position, message);
                    // Bulletins sent as ordinary chat messages with the bulletin subtype use the
                    // admin rendering with read and send state; everything else is treated as a
                    // console bulletin.
                    if (message.getMessageType() == MessageType.MESSAGE_CHAT &&
                            message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN) {
                        renderAdminBulletinUi(holderBulletin, message);
                    } else {
                        renderConsoleBulletinUI(holderBulletin, message);
                    }
                }else if (ChatAVChatHolder.class.isAssignableFrom(clazz)) {
                    ChatAVChatHolder holderAVChat = (ChatAVChatHolder) holder;
                    renderCommonUI(holder, message, position);
                    renderAVChatUI(holderAVChat,message);
                }else if (ChatSkyDriveHolder.class.isAssignableFrom(clazz)) {
                    ChatSkyDriveHolder holderSkyDrive = (ChatSkyDriveHolder) holder;
                    renderCommonUI(holder, message, position);
                    renderSkyDriveShareUI(holderSkyDrive,message);
                }else if (ChatH5AppHolder.class.isAssignableFrom(clazz)) {
                    ChatH5AppHolder holderH5App = (ChatH5AppHolder) holder;
                    renderCommonUI(holder, message, position);
                    renderH5AppChatUI(holderH5App,message);
                }else if (ChatCocoHolder.class.isAssignableFrom(clazz)) {
                    ChatCocoHolder holderCocoTask = (ChatCocoHolder) holder;
                    renderCommonUI(holder, message, position);
                    renderCocoTaskUi(holderCocoTask, message);
                }
                //闪动
                if (message.getId() == flashMsgId) {
                    flashMsgId = -1;
                    startSplashAnim(holder.itemView);

                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * H5 app card: title from content, icon from the module found by identifier. An icon string
     * starting with drawable: is handed to Glide unchanged, any other goes through
     * URL.getDownloadUrl, and with no module or icon the default app icon is set. The click opens
     * WebHelper by identifier. A body that is not JSON is only logged, leaving the views from the
     * previous bind.
     */
    private void renderH5AppChatUI(ChatH5AppHolder holder, IMMessage message) {
        if (holder.message_read_state != null) {
            holder.message_read_state.setVisibility(View.GONE);
        }
        try {
            JSONObject bodyJson = new JSONObject(message.getBody());
            String title = bodyJson.optString("content");
            String identifier = bodyJson.optString("identifier");
            holder.appTitle.setText(title);
            ModuleInfo module = ModuleBean.getInstance(mContext).getModuleByIdentifier(identifier);
            if (module != null && !TextUtils.isEmpty(module.getIcon())) {
                if (module.getIcon().startsWith("drawable:")) {
                    GlideApp.with(mContext)
                            .load(module.getIcon())
                            .placeholder(com.branoro.wrap.R.drawable.appicon)
                            .into(holder.appIcon);
                } else {
                    GlideApp.with(mContext)
                            .load(URL.getDownloadUrl(module.getIcon()))
                            .placeholder(com.branoro.wrap.R.drawable.appicon)
                            .into(holder.appIcon);
                }

            } else {
                holder.appIcon.setImageResource(com.branoro.wrap.R.drawable.appicon);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebHelper.intent(mContext).identifier(identifier)
                            .from(From.MAIN).userAgent(UserAgentType.IMPush).start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString yields an empty string for a missing key, so a body without title or summary
     * clears those views rather than failing.
     */
    private void renderCocoTaskUi(@NonNull ChatCocoHolder holder, IMMessage message) {
        if (holder.message_read_state != null) {
            holder.message_read_state.setVisibility(View.GONE);
        }
        try {
            JSONObject bodyJson = new JSONObject(message.getBody());
            String title = bodyJson.optString("title");
            holder.title.setText(title);

            String summary = bodyJson.optString("summary");
            holder.summary.setText(summary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * totalsize defaults to 0 when absent and is shown through FileUtil.formatFileSize; the click
     * passes the share link to toSkyDriveShareList.
     */
    private void renderSkyDriveShareUI(ChatSkyDriveHolder holder, IMMessage message) {
        if (holder.message_read_state != null) {
            holder.message_read_state.setVisibility(View.GONE);
        }
        try {
            JSONObject bodyJson = new JSONObject(message.getBody());

            final String shareLink = bodyJson.optString("sharelink");
            String title = bodyJson.optString("title");
            long totalSize = bodyJson.optLong("totalsize");
            holder.shareTitle.setText(title);
            holder.shareSize.setText(FileUtil.formatFileSize(totalSize));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toSkyDriveShareList(mContext, shareLink);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toSkyDriveShareList(Context mContext, String shareLink) {
    }

    /**
     * Call records: chatType 1 selects the video icon and any other value the audio icon, mirrored
     * for sent and received rows, and operation selects the text. HANGUP appends callDuration as
     * given in the body; ACCEPT and unknown operations leave the text unchanged. Tapping redials
     * with the same chatType, addressed to toId for a sent CANCEL record and to fId for a received
     * REFUSE record.
     */
    private void renderAVChatUI(ChatAVChatHolder holder, IMMessage message) {

        if (holder.message_read_state != null){
            holder.message_read_state.setVisibility(View.GONE);
        }

        try {
            JSONObject bodyJson = new JSONObject(message.getBody());
            String operation = bodyJson.optString("operation");
            int chatType = bodyJson.optInt("chatType");
            if (message.isSender()){
                if (chatType == 1){
                    holder.messageAVIcon.setBackgroundResource(R.drawable.ic_av_chat_message_video_right);
                }else {
                    holder.messageAVIcon.setBackgroundResource(R.drawable.ic_av_chat_message_audio_right);
                }
                if (TextUtils.equals(operation,"ACCEPT")){

                }else if (TextUtils.equals(operation,"HANGUP")){
                    String callDuration = bodyJson.optString("callDuration");
                    holder.message_emoji.setText("通话时长"+callDuration);
                }else if (TextUtils.equals(operation,"REFUSE")){
                    holder.message_emoji.setText("已拒绝");
                }else if (TextUtils.equals(operation,"CANCEL")){
                    holder.message_emoji.setText("已取消，点击重拨");
                    holder.message_emoji.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redial(mContext,message.getSId(),message.getToId(),chatType);
                        }
                    });
                }else if (TextUtils.equals(operation,"NOTACCEPT")){
                    holder.message_emoji.setText("无应答");
                }else if (TextUtils.equals(operation,"START")){
                    if (chatType == 1){
                        holder.message_emoji.setText("发起视频通话");
                    }else {
                        holder.message_emoji.setText("发起语音通话");
                    }
                }
            }else {
                if (chatType == 1){
                    holder.messageAVIcon.setBackgroundResource(R.drawable.ic_av_chat_message_video_left);
                }else {
                    holder.messageAVIcon.setBackgroundResource(R.drawable.ic_av_chat_message_audio_left);
                }
                if (TextUtils.equals(operation,"ACCEPT")){

                }else if (TextUtils.equals(operation,"HANGUP")){
                    String callDuration = bodyJson.optString("callDuration");
                    holder.message_emoji.setText("通话时长"+callDuration);
                }else if (TextUtils.equals(operation,"REFUSE")){
                    holder.message_emoji.setText("已拒绝，点击重拨");
                    holder.message_emoji.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redial(mContext,message.getSId(),message.getFId(),chatType);
                        }
                    });
                }else if (TextUtils.equals(operation,"CANCEL")){
                    holder.message_emoji.setText("已取消");
                }else if (TextUtils.equals(operation,"NOTACCEPT")){
                    holder.message_emoji.setText("无应答，点击重拨");
                }else if (TextUtils.equals(operation,"START")){
                    if (chatType == 1){
                        holder.message_emoji.setText("发起视频通话");
                    }else {
                        holder.message_emoji.setText("发起语音通话");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void redial(Context mContext, String serverId, String uid, int chatType) {
    }


    /**
     * The video state comes from ChatBean; the map step replaces it with FILE_NO_PERMISSION when
     * MucServerListBean rejects the message, and the holder receives the state together with the
     * video element. No scheduler is set here, so delivery happens on whatever thread ChatBean's
     * observable uses.
     */
    private void renderVideo(final ChatVideoHolder holder, final IMMessage message, int position) {
        ChatBean.getInstance().getVideoState(message).map(new Function<VideoState, VideoState>() {
            @Override
            public VideoState apply(VideoState videoState) throws Exception {
                if (!MucServerListBean.isVaild(message))
                    videoState.setStateType(VideoStateType.FILE_NO_PERMISSION);
                return videoState;
            }
        }).subscribe(new Consumer<VideoState>() {
            @Override
            public void accept(VideoState videoState) throws Exception {
                holder.setState(videoState, message.getElementVideo());
            }
        });
    }

    /**
     * Records the mid in the static hasRenders set; both bind paths call it, and
     * getNewMsgUnreadCount and lastMsgHasRender read the result.
     */
    private void newestRead(IMMessage message, int position) {
        if (message != null) {
            hasRenders.add(message.getMid());
        }

    }

    /**
     * Counts trailing messages newer than the newest rendered one by walking from the end and
     * returning the first offset i whose message was rendered. Example: 10 messages with index 6
     * the newest rendered gives i = 3, for indices 7 to 9. When no message was rendered, or the
     * list is null, it returns 0 rather than the list size.
     */
    public int getNewMsgUnreadCount() {
        if (getMsgList() != null) {
            for (int i = 0; i < getMsgList().size(); i++) {
                if (hasRenders.contains(getMsgList().get(getMsgList().size() - 1 - i).getMid())) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Common parts of a bubble: avatar, date separator, nickname, touch and avatar click handlers,
     * then read and send status. Nicknames appear only when the sid type is not CONTACT, using
     * fName or, when empty, fId. Roaming history hides the read marker and leaves the send status
     * as the holder had it.
     */
    private void renderCommonUI(ChatCellHolder holder, IMMessage message, int position) {
        GlideUtil.createContactHead(holder.head_image, message);
        showDateView(holder.date_time, position, message);

        if (mSidManager.getType(message.getSId()) != SidType.CONTACT) { //非单聊
            if (!TextUtils.isEmpty(message.getFName())) {
                holder.showNickName(message.getFName());
            } else {
                holder.showNickName(message.getFId());
            }
        }

        // The helper receives this adapter, the holder, the message and its position to wire the
        // bubble's touch handling.
        chatMessageHelper.setContentTouchEvent(this, holder, message, position);
        chatMessageHelper.setHeadImageClick(holder.head_image, message);

        if (!chatMessageHelper.isForRoamingMessage()) {
            ChatCellHolder.refreshReadStatus(message, holder.message_read_state);
            refreshSendStatus(message, holder);
        } else {
            if (holder.message_read_state != null) {
                holder.message_read_state.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the delivery state to the failure icon and the progress bar. Example: a local image
     * sent 11 minutes ago and still FILE_UPLOADING is 660,000 ms old, above the 600,000 ms limit,
     * so the failure icon shows and refreshMessageDeliveryStateError stores FILE_UPLOAD_FAILED.
     * Within the limit, sending and uploading show the progress bar, send and upload failures show
     * the icon, and every other state hides both.
     */
    public void refreshSendStatus(IMMessage message, ChatCellHolder holder) {
        IMMessage.DeliveryState state = message.getDeliveryStateType();
        // 本地文件超过10分钟仍未发送成功，视为发送失败
        if (ChatMessageHelper.isLocalChatFile(message)
                && state != IMMessage.DeliveryState.MSG_SEND_SUCCESS
                && IMTime.currentTimeMillis() - message.getTimestamp() > 600000L) {
            holder.showState(true);
            holder.showProgressBar(false);
            refreshMessageDeliveryStateError(message);
        } else {
            switch (state) {
                case MSG_SEND_SUCCESS:
                    holder.showState(false);
                    holder.showProgressBar(false);
                    break;
                case MSG_SENDING:
                case FILE_UPLOADING:
                    holder.showState(false);
                    holder.showProgressBar(true);
                    break;
                case MSG_SEND_FAILED:
                case FILE_UPLOAD_FAILED:
                    holder.showState(true);
                    holder.showProgressBar(false);
                    break;
                default:
                    holder.showState(false);
                    holder.showProgressBar(false);
                    break;
            }
        }
    }

    /**
     * The three progress refreshers read getProcess from the message and push it to the holder's
     * progress view; a null message, a null holder or a holder of another type is ignored.
     */
    private void refreshVideoProcess(IMMessage message, ChatCellHolder chatCellHolder) {
        if (message != null
                && chatCellHolder != null
                && ChatVideoHolder.class.isAssignableFrom(chatCellHolder.getClass())) {
            ((ChatVideoHolder) chatCellHolder).setPercent(message.getProcess());
        }
    }

    private void refreshFileProcess(IMMessage message, ChatCellHolder chatCellHolder) {
        if (message != null
                && chatCellHolder != null
                && ChatFileHolder.class.isAssignableFrom(chatCellHolder.getClass())) {
            ((ChatFileHolder) chatCellHolder).setPercent(message.getProcess());
        }
    }

    private void refreshImageProcess(IMMessage message, ChatCellHolder chatCellHolder) {
        if (message != null
                && chatCellHolder != null
                && ChatImageHolder.class.isAssignableFrom(chatCellHolder.getClass())) {
            ((ChatImageHolder) chatCellHolder).chat_image.setPercent(message.getProcess());
        }
    }


    /**
     * Persists the failure picked by refreshSendStatus on chatPool: a body still containing the
     * %taskid_pattern% marker or an uploading state becomes FILE_UPLOAD_FAILED, downloading
     * becomes FILE_DOWNLOAD_FAILED and anything else MSG_SEND_FAILED, then
     * MessageManager.createOrUpdate stores it. The message object itself is changed, so the same
     * instance in the list shows the new state on its next bind.
     */
    private void refreshMessageDeliveryStateError(final IMMessage message) {
        Callable<Boolean> booleanCallable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (message.getBody().contains("%taskid_pattern%")) {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                } else if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_UPLOADING) {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                } else if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOADING) {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_FAILED.getState());
                } else {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
                }

                MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                return false;
            }

        };
        // The returned Boolean is ignored; the subscription is registered with addDisposable.
        addDisposable(Flowable.fromCallable(booleanCallable).
                subscribeOn(AppUtil.chatPool()).
                observeOn(AndroidSchedulers.mainThread()).subscribe());
    }

    /**
     * Text bubbles: when atIds is set and is not the empty array "[]", the body is appended and,
     * for the sender in a sid that is not CONTACT, the whole text becomes one span that opens
     * MessageReadStateActivity with the mid unless ChatPopupMenu is showing. The empty
     * updateDrawState keeps the span from restyling the text. Without at-ids the body is appended
     * as it is.
     */
    private void renderEmojiTextUI(ChatEmojiTextHolder holder, IMMessage message) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(message.getAtIds()) && !TextUtils.equals(message.getAtIds(), "[]")) {
            String content = message.getBody() == null ? "" : message.getBody();
            ssb.append(content);
            final String msgId = message.getMid();

            if (message.isSender() && MIMClient.getManager(SidManager.class).getType(message.getSId()) != SidType.CONTACT) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!ChatPopupMenu.getInstance().isShowing()) {
                            Intent intent = new Intent(mContext, MessageReadStateActivity.class);
                            intent.putExtra("msgId", msgId);
                            // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is
                            // called from a context that is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }
                };
                ssb.setSpan(clickableSpan, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            ssb.append(message.getBody());
        }

        // The font size is read from FontSizeHelper on each bind, so a changed chat font size also
        // reaches reused rows.
        holder.message_emoji.setTextSize(FontSizeHelper.getChatFontSize());
        holder.message_emoji.setText(ssb);
        // Received text rows hide the state and progress views that renderCommonUI set; the link
        // color then follows the side.
        if (!message.isSender()) {
            holder.showState(false);
            holder.showProgressBar(false);
            holder.message_emoji.setLinkTextColor(drarezo_chat_text_color_left_link);
        } else {
            holder.message_emoji.setLinkTextColor(drarezo_chat_text_color_right_link);
        }
    }

    private void renderRichUI(ChatRichTextHolder holder, final IMMessage message) {
        holder.richTextView.render(message);
    }

    /**
     * Reports an at-me message as read on chatPool: skipped for roaming history, skipped for audio
     * when isFilter is true, and otherwise done only when the state is MSG_SEND_SUCCESS or
     * FILE_DOWNLOADING. After ChatBean.hasRead the flag is set to 0, so later binds of the same
     * instance do not report it again.
     */
    public void hasRead(final IMMessage message, final boolean isFilter) { //漫游无状态
        if (!chatMessageHelper.isForRoamingMessage()) {
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (isFilter && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO) {
                        return false;
                    }
                    if (message.getIsAtMe() != 0) {
                        IMMessage.DeliveryState stateType = message.getDeliveryStateType();

                        if (stateType != null
                                && (stateType == IMMessage.DeliveryState.MSG_SEND_SUCCESS
                                || stateType == IMMessage.DeliveryState.FILE_DOWNLOADING)) {
                            ChatBean.getInstance().hasRead(message, ConnectApplication.getInstance().getLastName());
                            message.setIsAtMe(0);
                        }
                    }
                    return false;
                }
            };
            addDisposable(Flowable.fromCallable(callable).
                    subscribeOn(AppUtil.chatPool())
                    .subscribe());
        }
    }

    /**
     * Call records with messageType "0" hide the whole row; two fixed describe texts are swapped
     * for localized string resources and any other describe is shown unchanged. With no call
     * element the row keeps its previous content.
     */
    private void renderCallUI(ChatCallHolder holder, IMMessage message) {
        IMMessage.ElementMideaCall elementMideaCall = message.getElementMideaCall();
        if (elementMideaCall != null) {
            holder.itemView.setVisibility(TextUtils.equals(elementMideaCall.messageType, "0") ? View.GONE : View.VISIBLE); //如果是0隐藏
            if (TextUtils.equals(elementMideaCall.describe, "通话中,稍后拨打")) {
                holder.content.setText(R.string.mc_dialed_busy_state);
            } else if (TextUtils.equals(elementMideaCall.describe, "发起群组电话")) {
                holder.content.setText(R.string.mc_create_group_call);
            } else {
                holder.content.setText(elementMideaCall.describe);
            }
        }
    }

    /**
     * serial() is re-run when the lucky-money element is missing; if it is still null the
     * dereference below throws and the bind's catch logs it. The subtitle is a fixed look label
     * and the type text comes from LMType.getLmTypeName.
     */
    private void renderRedPackUI(ChatRedPckHolder holder, IMMessage message) {
        IMMessage.ElementLuckyMoney elementLuckyMoney = message.getElementLuckyMoney();
        if (elementLuckyMoney == null) {
            message.serial();
            elementLuckyMoney = message.getElementLuckyMoney();
        }
        holder.subtitle.setText(com.branoro.wrap.R.string.lm_look);
        holder.title.setText(elementLuckyMoney.message);
        holder.type.setText(LMType.getLmTypeName(elementLuckyMoney.lmType));
    }

    /**
     * The read marker is refreshed first, but the last line decides its visibility by side:
     * visible for the sender, hidden otherwise, including for roaming history.
     */
    private void renderAdminBulletinUi(ChatGroupBulletinHolder holder, IMMessage message) {
        holder.text.setText(message.getBody());
        holder.from.setText(String.format(mContext.getString(R.string.mc_chat_bulletin_from),
                message.getFName()));
        if (chatMessageHelper.isForRoamingMessage()) {
            holder.message_read_state.setVisibility(View.GONE);
        } else {
            ChatCellHolder.refreshReadStatus(message, holder.message_read_state);
        }
        refreshSendStatus(message, holder);
        holder.message_read_state.setVisibility(message.isSender() ? View.VISIBLE : View.GONE);
    }


    /**
     * luckyMoney holds the ElementGroupBulletin here. The from line names the console when
     * isFromImConsole accepts the bulletin's account, otherwise the sender's fName.
     */
    private void renderConsoleBulletinUI(ChatGroupBulletinHolder holder, IMMessage message) {
        IMMessage.ElementGroupBulletin luckyMoney = message.getElementGroupBulletin();
        if (luckyMoney == null) {
            message.serial();
            luckyMoney = message.getElementGroupBulletin();
        }
        holder.text.setText(luckyMoney.content);
        if (message.isFromImConsole(luckyMoney.account)) {
            holder.from.setText(String.format(mContext.getString(R.string.mc_chat_bulletin_from),
                    mContext.getString(R.string.mc_chat_bulletin_from_console)));
        } else {
            holder.from.setText(String.format(mContext.getString(R.string.mc_chat_bulletin_from),
                    message.getFName()));
        }
    }

    /**
     * bus_type picks one of three share icons and any other value the team-task icon; titles come
     * straight from title1 and title2.
     */
    private void renderTaskmngUI(ChatTaskmngHolder holder, IMMessage message) {
        IMMessage.ElementTaskmng taskmng = message.getElementTaskmng();
        if (taskmng != null) {
            holder.title.setText(taskmng.title1);
            holder.subtitle.setText(taskmng.title2);
            switch (taskmng.bus_type) {
                case "SHARE_DAILY":
                    holder.icon.setImageResource(R.drawable.mc_ic_share_daily);
                    break;
                case "SHARE_WEEKLY":
                    holder.icon.setImageResource(R.drawable.mc_ic_share_weekly);
                    break;
                case "SHARE_SAY":
                    holder.icon.setImageResource(R.drawable.mc_ic_share_say);
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.mc_ic_team_task);
                    break;
            }
        }
    }

    /**
     * setTaskId copies the file's task id onto the message so updateFileItem can later find this
     * row by getTaskId. A cached state renders the download label at once; otherwise
     * renderFileState fetches it in the background.
     */
    private void renderFileUI(ChatFileHolder holder, IMMessage message, int position) {
        final IMMessage.ElementFile file = message.getElementFile();
        if (file != null) {
            message.setTaskId(file.taskId);
            holder.file_name.setText(file.fName);
            String suffix = FileUtil.getExtensionName(file.fName);
            holder.file_image.setImageResource(FileUtil.getFileIcon(suffix));
            holder.file_size.setText(FileUtil.formatFileSize(file.fSize));

            if (getFileCache(file.taskId) != null) {
                renderFileStateUI(holder.file_state, getFileCache(file.taskId), message);
            } else {
                renderFileState(holder.file_state, file.taskId, message);
            }
        }
    }

    /**
     * Fetches the state on chatPool and renders it on the main thread; a failed fetch renders with
     * a null state, which shows the not-downloaded label unless the server check or the local-file
     * check decides first.
     */
    void renderFileState(final TextView state, final String taskId, final IMMessage message) {
        Callable<FileStateInfo> callable = new Callable<FileStateInfo>() {
            @Override
            public FileStateInfo call() throws Exception {
                return mFileManager.fetchFileInfoByTaskId(taskId);
            }
        };
        addDisposable(Flowable.fromCallable(callable)
                .subscribeOn(AppUtil.chatPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FileStateInfo>() {
                    @Override
                    public void accept(FileStateInfo fileStateInfo) throws Exception {
                        renderFileStateUI(state, fileStateInfo, message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        renderFileStateUI(state, null, message);
                    }
                })
        );
    }

    /**
     * Scheduled on the main thread through Observable.empty, whose completion fires the action.
     * The first matching rule wins: a message rejected by MucServerListBean shows the server
     * error, a local chat file shows downloaded, an isOk state shows downloaded and is cached
     * under its task id, and anything else shows not downloaded.
     */
    private void renderFileStateUI(final TextView state, final FileStateInfo result, final IMMessage message) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (!MucServerListBean.isVaild(message)) {
                    state.setText(R.string.file_err_server);
                } else if (ChatMessageHelper.isLocalChatFile(message)) {
                    state.setText(mc_chat_file_has_dwon);
                } else {
                    if (result != null && result.isOk()) {
                        state.setText(mc_chat_file_has_dwon);
                        putFileCache(result.getTaskId(), result);
                    } else {
                        state.setText(mc_chat_file_no_dwon);
                    }
                }
            }
        }).subscribe();
    }


    /**
     * Location rows clear the old image, then load a static map picture sized to the target.
     * Longitude comes before latitude in both the location and marker parameters; for example
     * longitude 120.1, latitude 30.2 and a 300 by 200 target give location=120.1,30.2 and
     * size=300*200. The default location drawable serves as placeholder and error image.
     */
    private void renderLocationUI(ChatLocationHolder holder, IMMessage message) {
        IMMessage.ElementLocation location = message.getElementLocation();
        holder.chat_image.setImageDrawable(null);
        if (location != null) {
            ChatLocationTarget target = new ChatLocationTarget(holder.chat_image, message);
            ChatLocationTransformation transformation = new ChatLocationTransformation(mContext, message, target.getWidth(), target.getHeight());
            String lanLon = location.longitude + "," + location.latitude;
            String imageUri = String.format("http://restapi.amap.com/v3/staticmap?key=%s&location=%s&size=%s&zoom=15&markers=small,0xFF0000,A:%s",
                    "YOUR_AMAP_KEY", lanLon, target.getWidth() + "*" + target.getHeight(), lanLon);
            GlideApp.with(mContext)
                    .load(imageUri)
                    .placeholder(R.drawable.mc_ic_defalult_location)
                    .override(target.getWidth(), target.getHeight())
                    .error(R.drawable.mc_ic_defalult_location)
                    .override(target.getWidth(), target.getHeight())
                    .transform(transformation)
                    .into(target);
        }
    }

    /**
     * Image loading for image and video holders. An expired original shows the out-of-date image;
     * a local file whose stored path exists is shown directly and the method stops. Otherwise the
     * loading view is shown and the file state is fetched on chatPool, with serial() re-run first
     * when the state is 0 and the element's taskId still starts with %. renderImageUI then runs on
     * the main thread with the state, or with null when the task id is empty or the fetch throws.
     */
    private void renderImage(final ImageHolderInterface holder, final IMMessage message, final int position) {
        if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) {
            showRenderImageOutOfDate(holder.getImageView());
        } else {
            if (ChatMessageHelper.isLocalChatFile(message)) {
                boolean flag = displayLocalImage(holder, message);
                if (flag) {
                    return;
                }
            }

            if (null != holder.getLoadingView()) {
                holder.getLoadingView().setVisibility(View.VISIBLE);
            }

            Callable<FileStateInfo> fileStateInfoCallable = new Callable<FileStateInfo>() {
                @Override
                public FileStateInfo call() throws Exception {
                    if (message.getMsgDeliveryState() == 0 && message.getElementImage() != null && message.getElementImage().taskId.startsWith("%")) {
                        message.serial();
                    }
                    return TextUtils.isEmpty(message.serialTaskId()) ? null : getImageFileStateInfo(message.serialTaskId());
                }
            };

            addDisposable(Flowable.fromCallable(fileStateInfoCallable).
                    subscribeOn(AppUtil.chatPool()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FileStateInfo>() {
                @Override
                public void accept(FileStateInfo fileStateInfo) throws Exception {
                    renderImageUI(holder, message, fileStateInfo, position);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    renderImageUI(holder, message, null, position);
                }
            })
            );
        }
    }

    /**
     * Resolves the state for a task id, cache first. A fetched state that isOk is cached under
     * taskId. One that is not ok but names a related task is replaced by that task's state, with
     * the task id set back to the requested one. Example: task A not ok relating to finished task
     * B gives B's info carrying A's id, which renderImageUI later caches under A. The related
     * state is not cached here.
     */
    private FileStateInfo getImageFileStateInfo(String taskId) {
        FileStateInfo fileStateInfo = getFileCache(taskId);
        if (fileStateInfo == null) {
            fileStateInfo = mFileManager.fetchFileInfoByTaskId(taskId);
            if (fileStateInfo != null) {
                if (!fileStateInfo.isOk()) {
                    if (!TextUtils.isEmpty(fileStateInfo.getRelate_task_id())) {
                        FileStateInfo info = getFileCache(fileStateInfo.getRelate_task_id());
                        if (info == null) {
                            info = mFileManager.fetchFileInfoByTaskId(fileStateInfo.getRelate_task_id());
                        }
                        if (info != null) {
                            // setTaskId changes the related object itself.
                            String originalTaskId = fileStateInfo.getTaskId();
                            fileStateInfo = info;
                            fileStateInfo.setTaskId(originalTaskId);
                        }
                    }
                } else {
                    putFileCache(taskId, fileStateInfo);
                }
            }
        }

        return fileStateInfo;
    }

    /**
     * Audio rows: on chatPool the audio task id is put on the message, the state is taken from the
     * cache or the file manager, and for files that are not local chat files a download is started
     * through FileManager.downloadFile on each bind. An empty body gives a null state; a missing
     * audio element throws and the error path renders with null. renderAudioUI then runs on the
     * main thread.
     */
    public void renderAudio(final ChatAudioHolder holder, final IMMessage message, final int position) {
        Callable<FileStateInfo> fileStateInfoCallable = new Callable<FileStateInfo>() {
            @Override
            public FileStateInfo call() throws Exception {
                if (!TextUtils.isEmpty(message.getBody())) {
                    IMMessage.ElementAudio elementAudio = message.getElementAudio();
                    FileStateInfo fileStateInfo = getFileCache(elementAudio.taskId);
                    message.setTaskId(elementAudio.taskId);
                    if (fileStateInfo == null) {
                        fileStateInfo = mFileManager.fetchFileInfoByTaskId(elementAudio.taskId);
                    }
                    if (!ChatMessageHelper.isLocalChatFile(message)) {
                        mFileManager.downloadFile(message, elementAudio.taskId);
                    }
                    return fileStateInfo;
                } else {
                    return null;
                }
            }
        };

        addDisposable(Flowable.fromCallable(fileStateInfoCallable).
                subscribeOn(AppUtil.chatPool()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FileStateInfo>() {
            @Override
            public void accept(FileStateInfo fileStateInfo) throws Exception {
                renderAudioUI(holder, message, fileStateInfo, position);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                renderAudioUI(holder, message, null, position);
            }
        })
        );
    }

    /**
     * Share cards load the image URL with a placeholder and show title and subtitle; received
     * cards hide state and progress views. With no share element the row keeps its previous
     * content.
     */
    private void renderShareUI(ChatShareHolder holder, IMMessage message) {
        IMMessage.ElementShareInfo elementShareInfo = message.getElementShareInfo();
        if (elementShareInfo != null) {

            GlideApp.with(mContext)
                    .load(elementShareInfo.imageUrl)
                    .placeholder(R.drawable.mc_ic_url_no_img)
                    .into(holder.icon);

            holder.title.setText(elementShareInfo.title);
            holder.subtitle.setText(elementShareInfo.subTitle);

            if (!message.isSender()) {
                holder.showState(false);
                holder.showProgressBar(false);
            }
        }
    }

    /**
     * Chooses what an image view shows for a file state. Expired originals get the out-of-date
     * image; messages rejected by MucServerListBean get a fixed-size no-permission image.
     * Otherwise the decision runs on the main thread: transfers in progress show the loading view
     * and stop, cancelled, paused or failed transfers show a failed or out-of-date image and
     * continue, DONE continues and other states stop; then an isOk state is cached and displayed,
     * while any other state of a remote file requests a new download.
     */
    private void renderImageUI(final ImageHolderInterface holder, final IMMessage message, final FileStateInfo fileStateInfo, int position) {
        if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) {
            showRenderImageOutOfDate(holder.getImageView());
        } else {
            if (!MucServerListBean.isVaild(message)) { //无权限
                // The cast requires the image view to sit in a FrameLayout; without layout params,
                // new ones of 342 by 282 pixels are created.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.getImageView().getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(342, 282);
                } else {
                    layoutParams.width = 342;
                    layoutParams.height = 282;
                }
                holder.getImageView().setLayoutParams(layoutParams);
                holder.getImageView().setImageResource(R.drawable.img_no_permission);
            } else {
                Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        ImageSizeInfo imageSizeInfo = null;
                        if (message.getElementImage() != null) {
                            imageSizeInfo = getImageSizeInfo(message, fileStateInfo == null ? null : fileStateInfo.getFilePath());
                        }
                        if (fileStateInfo != null) {
                            switch (fileStateInfo.getTransState()) {
                                case PREPARATION:
                                case TRANSING:
                                case RESUME:
                                    if (!ChatMessageHelper.isLocalChatFile(message)) {
                                        showRenderingImage(holder, imageSizeInfo);
                                    }
                                    return;
                                case CANCEL:
                                case PAUSE:
                                case ERROR:
                                    if (!ChatMessageHelper.isLocalChatFile(message)) {
                                        // Error codes 8 and 18008 are shown like
                                        // FILE_DOWNLOAD_OUT_OF_DATE and any other code shows the
                                        // failed image. Because these states do not return, a
                                        // remote file that is not ok then also gets a download
                                        // request and the loading view.
                                        if (fileStateInfo.getError_code() == 8 || fileStateInfo.getError_code() == 18008) { //大图过期了
                                            showRenderImageOutOfDate(holder.getImageView());
                                        } else {
                                            showRenderImageFailed(holder.getImageView(), imageSizeInfo);
                                        }
                                    }
                                    break;
                                case DONE:
                                    break;
                                default:
                                    return;
                            }
                            if (fileStateInfo.isOk()) {
                                putFileCache(fileStateInfo.getTaskId(), fileStateInfo);
                                displayImage(holder, message, fileStateInfo.getFilePath());
                            } else if (!ChatMessageHelper.isLocalChatFile(message)) {
                                ChatBean.getInstance().downFile(message, true);
                                showRenderingImage(holder, imageSizeInfo);
                            }
                        } else {
                            switch (message.getDeliveryStateType()) {
                                case MSG_SEND_FAILED:
                                case FILE_UPLOAD_FAILED:
                                case FILE_DOWNLOAD_FAILED:
                                    if (!ChatMessageHelper.isLocalChatFile(message)) {
                                        showRenderImageFailed(holder.getImageView(), imageSizeInfo);
                                    }
                                    break;
                                default: //MSG_SEND_SUCCESS FILE_UPLOADING FILE_DOWNLOADING
                                    if (ChatMessageHelper.isLocalChatFile(message)) {
                                        ChatBean.getInstance().chatFailedFile(message);
                                    } else {
                                        ChatBean.getInstance().downFile(message, true);
                                        showRenderingImage(holder, imageSizeInfo);
                                    }
                                    break;
                            }
                        }
                    }
                }).subscribe();
            }
        }
    }

    /**
     * The three show helpers schedule their work on the main thread through Observable.empty,
     * running in the order they were called; each resizes the view before setting its content.
     */
    void showRenderImageFailed(final ImageView imageView, final ImageSizeInfo imageSizeInfo) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                reSizeImageView(imageView, imageSizeInfo);
                imageView.setImageResource(R.drawable.chat_image_load_failed);
            }
        }).subscribe();
    }

    /**
     * Out-of-date images use a fixed 458 by 378 size instead of the message's own size.
     */
    void showRenderImageOutOfDate(final ImageView imageView) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                reSizeImageView(imageView, new ImageSizeInfo(458, 378));
                imageView.setImageResource(R.drawable.chat_image_load_ood);
            }
        }).subscribe();
    }

    void showRenderingImage(final ImageHolderInterface holder, final ImageSizeInfo imageSizeInfo) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                reSizeImageView(holder.getImageView(), imageSizeInfo);
                if (null != holder.getLoadingView()) {
                    holder.getLoadingView().setVisibility(View.VISIBLE);
                }
            }
        }).subscribe();
    }

    /**
     * Reads msgLocalExt as a JSON map and displays extra_file_path whether or not the file is
     * there; the return value is whether the file exists, and renderImage skips the remote lookup
     * only on true. A null extension gives a null map and returns false without displaying
     * anything.
     */
    private boolean displayLocalImage(ImageHolderInterface holder, IMMessage message) {
        Map<String, String> map = gson.fromJson(message.getMsgLocalExt(), Map.class);
        if (map != null) { //有图
            String filePath = map.get("extra_file_path");
            displayImage(holder, message, filePath);
            return new File(filePath).exists();
        } else {
            return false;
        }
    }

    /**
     * Flowable.just has no scheduler, so both steps run on the calling thread. The byte size comes
     * from fSize in the body, 0 when the body is not JSON. The view is sized first, then Glide
     * loads the file with rounded corners. GIFs below 2 MiB (2,097,152 bytes) animate with DATA
     * disk caching; larger ones load as a still bitmap with RESOURCE caching, so a 3,000,000-byte
     * GIF shows its first frame only. Center-crop sizes apply a center CropTransformation before
     * the corners.
     */
    void displayImage(final ImageHolderInterface holder, final IMMessage message, final String path) {
        addDisposable(Flowable.just(message).map(new Function<IMMessage, Long>() {
            @Override
            public Long apply(IMMessage message) throws Exception {
                try {

                    JSONObject body = new JSONObject(message.getBody());
                    return body.optLong("fSize");
                } catch (Exception e) {
                    MLog.e(e);
                }
                return 0L;
            }
        }).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long fSize) throws Exception {
                MideaImageInfo.IMG_TYPE schemeType = MideaImageInfo.getImageInfo(path).type;
                ImageSizeInfo imageSizeInfo = getImageSizeInfo(message, path);
                int width = imageSizeInfo.getWidth();
                int height = imageSizeInfo.getHeight();
                reSizeImageView(holder.getImageView(), imageSizeInfo);

                if (schemeType == MideaImageInfo.IMG_TYPE.GIF) {
                    if (fSize < (2 * 1024 * 1024)) {
                        GlideApp.with(mContext).asGif().load(new File(path))
                                .error(R.drawable.chat_image_load_failed)
                                .transform(getImageTransformation(width, height))
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .override(width, height)
                                .into(holder.getImageView());
                    } else {
                        GlideApp.with(mContext).asBitmap().load(new File(path))
                                .transform(getImageTransformation(width, height))
                                .error(R.drawable.chat_image_load_failed)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .override(width, height)
                                .into(holder.getImageView());
                    }
                } else {
                    if (imageSizeInfo.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                        GlideApp.with(mContext)
                                .load(new File(path))
                                .transforms(new CropTransformation(width, height, CropTransformation.CropType.CENTER), getImageTransformation(width, height))
                                .error(R.drawable.chat_image_load_failed)
                                .override(width, height)
                                .into(holder.getImageView());
                    } else {
                        GlideApp.with(mContext)
                                .load(new File(path)).
                                transform(getImageTransformation(width, height))
                                .error(R.drawable.chat_image_load_failed)
                                .override(width, height)
                                .into(holder.getImageView());
                    }
                }

                // Image rows still uploading show the current process; a failed upload sets the
                // progress to 1.0.
                if (message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_UPLOADING.getState()) {
                    if (ChatImageHolder.class.isAssignableFrom(holder.getClass()))
                        ((ChatImageHolder) holder).chat_image.setPercent(message.getProcess());
                } else if (message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState() && ChatImageHolder.class.isAssignableFrom(holder.getClass())) {
                    ((ChatImageHolder) holder).chat_image.setPercent(1.0f);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));

    }

    /**
     * The corner argument 19 and imageEdgePadding are fixed; width and height match the size given
     * to Glide's override.
     */
    private CustomRoundedCornersTransformation getImageTransformation(int width, int height) {
        return new CustomRoundedCornersTransformation(mContext, 19, imageEdgePadding, width, height);
    }

    /**
     * The taskId comparison skips holders rebound to another task; ChatRichImageTarget receives
     * the holder, path and task id.
     */
    private void displayRichImage(ChatImageBaseRichHolder imageHolder, String taskId, String path) {
        if (taskId.equals(imageHolder.taskId)) {
            GlideApp.with(mContext)
                    .load(new File(path))
                    .into(new ChatRichImageTarget(imageHolder, path, taskId));

        }
    }

    /**
     * Runs on the main thread. A DONE state is cached. With no state and no send or upload
     * failure, a remote file is requested again through ChatBean.downFile and a local one goes to
     * chatFailedFile. The icon shows pause only when AudioManager is playing and the helper's
     * playing message is this same object; another IMMessage instance of the same message shows
     * play.
     */
    public void renderAudioUI(ChatAudioHolder holder, final IMMessage message, final FileStateInfo fileStateInfo, int position) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (fileStateInfo != null) {
                    switch (fileStateInfo.getTransState()) {
                        case DONE:
                            putFileCache(fileStateInfo.getTaskId(), fileStateInfo);
                            break;
                        default:
                            break;
                    }
                } else if (message.getDeliveryStateType() != IMMessage.DeliveryState.FILE_UPLOAD_FAILED && message.getDeliveryStateType() != IMMessage.DeliveryState.MSG_SEND_FAILED) {
                    if (!ChatMessageHelper.isLocalChatFile(message)) {
                        ChatBean.getInstance().downFile(message, false);
                    } else {
                        ChatBean.getInstance().chatFailedFile(message);
                    }
                }

                if (null != chatMessageHelper) {
                    IMMessage currentMessage = chatMessageHelper.getPlayingMessage();
                    if (mAudioManager.isPlaying() &&
                            (null != currentMessage && currentMessage == message)) {
                        renderAudioLayoutUI(holder, message, true);
                    } else {
                        renderAudioLayoutUI(holder, message, false);
                    }
                }
            }
        }).subscribe();
    }

    /**
     * With a null holder the row is found by indexOf and rebound through notifyItemChanged, which
     * does nothing when the message is not in the list. Otherwise length, play or pause icon and
     * read marker are set; when MucServerListBean rejects the message the length text becomes the
     * server error and the marker is left as it was. Outside history screens the marker flag is
     * getMsgIsDeleted() == 3.
     */
    public void renderAudioLayoutUI(ChatAudioHolder holder, IMMessage message, boolean isPlaying) {
        if (holder == null) {
            int position = mMsgList.indexOf(message);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        } else {
            MLog.i("audioGGG " + (isPlaying ? "open:" : "close:") + message.getTaskId());
            IMMessage.ElementAudio elementAudio = message.getElementAudio();
            String duration = getDuration(elementAudio.duration);
            holder.voice_length.setText(duration);

            if (isPlaying) {
                holder.voice_play.setImageResource(message.isSender() ? R.drawable.mc_ic_pause_right : R.drawable.mc_ic_pause_left);
            } else {
                holder.voice_play.setImageResource(message.isSender() ? R.drawable.mc_ic_play_right : R.drawable.mc_ic_play_left);
            }

            if (!MucServerListBean.isVaild(message)) { //无权
                holder.voice_length.setText(R.string.file_err_server);
            } else {
                if (isFromHistory) { //历史消息无已读未读
                    holder.showAudioReadState(true);
                } else {
                    holder.showAudioReadState(message.getMsgIsDeleted() == 3);
                }
            }
        }
    }


    /**
     * Whole seconds followed by a double quote; integer division truncates, so 5,900 ms shows 5".
     */
    private String getDuration(long d) {
        long second = d / 1000;
        return second + "\"";
    }

    /**
     * The first row always shows its time; a later row shows it only when it is more than 60,000
     * ms after the previous row. Example: 90,000 ms later shows the time, exactly 60,000 ms later
     * hides it.
     */
    private void showDateView(TextView datetimeView, int position, IMMessage curMessage) {
        if (position > 0) {
            boolean moreThan1Min = false;
            IMMessage pre = getItem(position - 1);
            if (curMessage.getTimestamp() - pre.getTimestamp() > 60 * 1000) {
                moreThan1Min = true;
            }
            if (moreThan1Min) {
                datetimeView.setVisibility(View.VISIBLE);
                datetimeView.setText(TimeUtil.transformMessageTime(mContext, curMessage.getTimestamp()));
            } else {
                datetimeView.setVisibility(View.GONE);
            }
        } else {
            datetimeView.setVisibility(View.VISIBLE);
            datetimeView.setText(TimeUtil.transformMessageTime(mContext, curMessage.getTimestamp()));
        }
    }

    /**
     * Empties the list and midSet without notifying, so the caller must refresh the view;
     * hasRenders and the static size cache are kept.
     */
    public void clear() {
        if (mMsgList != null)
            mMsgList.clear();
        if (midSet != null)
            midSet.clear();
    }

    /**
     * hasRenders is static, so this clears the rendered mids of every adapter instance.
     */
    public void clearHasRenders() {
        if (hasRenders != null)
            hasRenders.clear();
    }

    @Override
    public int getItemCount() {
        return mMsgList == null ? 0 : mMsgList.size();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from get rather than returning
     * null.
     */
    private IMMessage getItem(int position) {
        return mMsgList != null ? mMsgList.get(position) : null;
    }

    /**
     * midSet keeps the removed message's mid.
     */
    public void remove(int position) {
        if (mMsgList != null) {
            mMsgList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Synchronized on the adapter, a different lock from updateObj used by updateMessage and
     * removeMessage.
     */
    public synchronized void addAll(int location, List<IMMessage> list) {
        mMsgList.addAll(location, list);
        addToMidSet(list);
        notifyItemRangeInserted(location, list.size());
    }

    public void addReceive(IMMessage message, int position) {
        if (mMsgList != null) {
            mMsgList.add(position, message);
            addToMidSet(message);
            notifyItemInserted(position);
        }
    }

    /**
     * A null list or null backing list does nothing; otherwise the range is inserted and announced
     * with its size.
     */
    public void addReceives(List<IMMessage> list, int position) {
        if (mMsgList != null && list != null) {
            mMsgList.addAll(position, list);
            addToMidSet(list);
            notifyItemRangeInserted(position, list.size());
        }
    }

    @Override
    public int getChatItemCount() {
        return getItemCount();
    }

    /**
     * Runs on the main thread. A message is kept only when toId or mUid is empty, toId equals
     * mUid, or it is a normal notification, and call messages with messageType "0" are dropped. A
     * new send replaces the same message when indexOf finds it, else it is inserted at position
     * clamped to the list size, e.g. position 8 in a list of 5 inserts at 5, and the layout
     * manager scrolls to the requested position 50 ms later. A resend overwrites the row at
     * position and redraws the whole list.
     */
    @Override
    public void addSent(final IMMessage message, final boolean isReSend, final int position) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(
                new Action() {
                    @Override
                    public void run() throws Exception {
                        message.serial();
                        if (TextUtils.isEmpty(message.getToId()) || TextUtils.isEmpty(mUid) || TextUtils.equals(message.getToId(),
                                mUid) || message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                            // messageType 为 "0" 的通话消息不显示
                            if (message.getElementMideaCall() == null || !TextUtils.equals(message.getElementMideaCall().messageType, "0")) {
                                if (mMsgList != null) {
                                    addToMidSet(message);
                                    if (!isReSend) {
                                        int pos = getMsgList().indexOf(message);
                                        boolean ref = true;
                                        if (pos < 0) {
                                            ref = false;
                                            pos = position;
                                        }
                                        if (ref) {
                                            if (pos >= mMsgList.size()) {
                                                pos = mMsgList.size() - 1;
                                            }
                                            mMsgList.set(pos, message);
                                            notifyItemChanged(pos);
                                        } else {
                                            if (pos > mMsgList.size()) {
                                                pos = mMsgList.size();
                                            }
                                            mMsgList.add(pos, message);
                                            notifyItemInserted(pos);
                                            if (layoutManager != null) {
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        layoutManager.scrollToPosition(position);
                                                    }
                                                }, 50);
                                            }
                                        }
                                    } else {
                                        mMsgList.set(position, message);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
        ).subscribe();

    }

    /**
     * Only messages of the current sid are updated, with a READ_STATUS payload and append false,
     * so an unknown message is not added. A null sid makes equals throw and the exception is
     * printed.
     */
    public synchronized void updateReadStatusItem(final IMMessage message) {
        try {
            if (getSid().equals(message.getSId())) {
                message.serial();
                updateMessage(message, false, ChatPayLoad.READ_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scans from the newest row for the task id, either the message's own task id, which also sets
     * its process to 1.0 under updateObj, or the task id of one of its rich-text elements. A match
     * rebinds that row without a payload; no match redraws the whole list. An empty task id does
     * nothing.
     */
    @Override
    public void updateFileItem(final String taskId) {
        synchronized (this) {
            if (!TextUtils.isEmpty(taskId)) {
                int len = mMsgList.size();
                Integer pos = null;
                for (int i = len - 1; i >= 0; i--) {
                    IMMessage msg = mMsgList.get(i);
                    if (msg != null) {
                        if (taskId.equals(msg.getTaskId())) {
                            synchronized (updateObj) {
                                msg.setProcess(1.0f);
                            }
                            pos = i;
                            break;
                        } else {
                            List<IMMessage.ElementRichText> elementRichTexts = msg.getElementContents();
                            if (elementRichTexts != null) {
                                boolean matched = false;
                                for (IMMessage.ElementRichText elementRichText : elementRichTexts) {
                                    if (taskId.equals(elementRichText.taskId)) {
                                        pos = i;
                                        matched = true;
                                        break;
                                    }
                                }
                                if (matched) {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (pos != null) {
                    notifyItemChanged(pos);
                } else {
                    notifyDataSetChanged();
                }
                MLog.i("file2 rec DONE EVENT (DOWNLOAD):" + pos);
                return;
            }
        }
    }

    /**
     * Runs on the main thread and removes only the newest row for which isSameMessage holds;
     * midSet is left as it is.
     */
    @Override
    public void removeMessage(final IMMessage message) {
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IMMessage>() {
            @Override
            public void accept(IMMessage message) throws Exception {
                synchronized (updateObj) {
                    int start = 0;
                    int end = mMsgList.size();
                    for (int i = end - 1; i >= start; i--) {
                        IMMessage m = mMsgList.get(i);
                        if (IMMessage.isSameMessage(message, m)) {
                            mMsgList.remove(i);
                            notifyItemRemoved(i);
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
     * Drains the whole stack for the task, so holders whose taskId no longer matches are dropped
     * rather than kept for a later file.
     */
    @Override
    public void updateRichFileItem(String taskId, String path) {
        synchronized (this) {
            Stack<ChatImageBaseRichHolder> chatImageBaseRichHolders = holderMap.get(taskId);
            if (chatImageBaseRichHolders != null) {
                while (!chatImageBaseRichHolders.isEmpty()) {
                    ChatImageBaseRichHolder holder = chatImageBaseRichHolders.pop();

                    if (taskId.equals(holder.taskId)) {
                        displayRichImage(holder, taskId, path);
                    }
                }
            }
        }
    }

    @Override
    public void updateMessage(IMMessage message) {
        updateMessage(message, true, null);
    }

    @Override
    public void updateMessage(IMMessage message, boolean append) {
        updateMessage(message, append, null);
    }

    /**
     * Runs on the main thread, records the mid and replaces the newest matching row, rebinding it
     * with payLoad; a null payload gives a full bind. When no row matches and append is true,
     * addSent is called with the current count, which schedules once more and then appends or
     * replaces. The shorter overloads pass no payload, and the one-argument form passes append
     * true.
     */
    @Override
    public void updateMessage(final IMMessage message, final boolean append, final Object payLoad) {
        addDisposable(Flowable.just(message).observeOn(AndroidSchedulers.mainThread()).
                doOnNext(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        synchronized (updateObj) {
                            addToMidSet(message);
                            boolean hasAdded = false;
                            int start = 0;
                            int end = mMsgList.size();
                            for (int i = end - 1; i >= start; i--) {
                                IMMessage m = mMsgList.get(i);
                                if (IMMessage.isSameMessage(message, m)) {
                                    mMsgList.set(i, message);
                                    notifyItemChanged(i, payLoad);
                                    hasAdded = true;
                                    break;
                                }
                            }
                            if (!hasAdded && append) {
                                addSent(message, false, getItemCount());
                            }
                        }
                    }
                }).
                subscribe(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
        );
    }

    public void joinMeeting(final String body) {
    }


    public void setNickInTeam(String nickInTeam) {
        this.nickInTeam = nickInTeam;
    }

    @Override
    public String getNickInteam() {
        return nickInTeam;
    }

    /**
     * Called from chatPool threads through getImageFileStateInfo and from the main thread, so the
     * put synchronizes on the map like getFileCache.
     */
    @Override
    public void putFileCache(String taskId, FileStateInfo fileStateInfo) {
        if (mFileStateCache != null)
            synchronized (mFileStateCache) {
                mFileStateCache.put(taskId, fileStateInfo);
            }
    }

    private FileStateInfo getFileCache(String taskId) {
        synchronized (mFileStateCache) {
            return mFileStateCache.get(taskId);
        }
    }

    /**
     * Returns the message's database id, or -1 for a null entry.
     */
    @Override
    public long getItemId(int position) {
        IMMessage imMessage = getItem(position);
        return null == imMessage ? -1 : imMessage.getId();
    }

    /**
     * Finds the first message with that id, remembers it in flashMsgId and rebinds only that row;
     * an id not in the list changes nothing.
     */
    public void startItemFlash(int msgId) {
        for (int i = 0; i < mMsgList.size(); i++) {
            if (msgId == mMsgList.get(i).getId()) {
                flashMsgId = msgId;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Fades from 0.1 to full alpha over 300 ms and repeats three times in reverse, so four passes
     * take about 1,200 ms; the animation is detached from the view when it ends.
     */
    private void startSplashAnim(final View view) {
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(300);
        anim.setRepeatCount(3);
        anim.setRepeatMode(Animation.REVERSE);
        view.setAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.setAnimation(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.start();
    }

    /**
     * Size for an image view. A null message gets the default size; otherwise the cached size for
     * the mid is used, else element width and height when both are positive, else the size read
     * from the file. Binds pass a null path, so their result is not cached; the first call with a
     * real path caches a size that later binds reuse even when the element has dimensions.
     */
    private ImageSizeInfo getImageSizeInfo(IMMessage message, String filePath) {
        ImageSizeInfo imageSizeInfo;

        if (message == null) {
            imageSizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
        } else {
            imageSizeInfo = imageSizeInfoCache.get(message.getMid());
            if (imageSizeInfo == null) {
                if (null != message.getElementImage() && message.getElementImage().width > 0 && message.getElementImage().height > 0) {
                    imageSizeInfo = BitmapUtil.calcImageSize((int) message.getElementImage().width, (int) message.getElementImage().height);
                    MLog.i("chat img displayImage ===use ElementImage width:" + imageSizeInfo.getWidth()
                            + "  height:" + imageSizeInfo.getHeight());
                } else {
                    imageSizeInfo = BitmapUtil.calcImageSize(filePath);
                    MLog.i("chat img displayImage ===use path width:" + imageSizeInfo.getWidth()
                            + "  height:" + imageSizeInfo.getHeight());
                }
                //路径或mid为空时不缓存
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(message.getMid())) {
                    imageSizeInfoCache.put(message.getMid(), imageSizeInfo);
                }

            }
        }

        return imageSizeInfo;
    }

    /**
     * Stops sensor callbacks and releases a wake lock taken by setScreenOff.
     */
    public void unRegisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        setScreenOn();
    }

    /**
     * A null size means the default size. The cast requires the view's parent to be a FrameLayout;
     * existing params are changed in place and set again so the new size is laid out.
     */
    private void reSizeImageView(ImageView imageView, ImageSizeInfo imageSizeInfo) {
        if (imageView != null) {
            if (imageSizeInfo == null) {
                imageSizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(imageSizeInfo.getWidth(), imageSizeInfo.getHeight());
            } else {
                layoutParams.width = imageSizeInfo.getWidth();
                layoutParams.height = imageSizeInfo.getHeight();
            }
            imageView.setLayoutParams(layoutParams);
        }
    }


    /**
     * A reading equal to the sensor's maximum range counts as far. While audio plays, far switches
     * to the speaker and releases the wake lock, near switches to the receiver and takes the
     * screen-off lock, and either way playback is reset when DifferentBean.replayAudio is true.
     * With nothing playing only a far reading acts. The comparison is exact float equality with
     * getMaximumRange.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float values = event.values[0];
        if (mAudioManager.isPlaying()) {
            if (values == sensor.getMaximumRange()) {
                mAudioManager.changeToSpeaker();
                setScreenOn();
                if (DifferentBean.getInstance().replayAudio()) {
                    resetAudio();
                }
            } else {
                mAudioManager.changeToReceiver();
                setScreenOff();
                if (DifferentBean.getInstance().replayAudio()) {
                    resetAudio();
                }
            }
        } else {
            if (values == sensor.getMaximumRange()) {
                mAudioManager.changeToSpeaker();
                setScreenOn();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * Closes AudioManager playback first, then calls the helper's resetAudio; either step is
     * skipped when its object is null.
     */
    private void resetAudio() {
        if (null != mAudioManager) {
            mAudioManager.close();
        }

        if (null != chatMessageHelper) {
            chatMessageHelper.resetAudio();
        }
    }

    /**
     * The lock is created once with the proximity screen-off level and the tag ChatActivity, and
     * acquired with a 600,000 ms (ten minute) timeout on each near reading. Android wake locks are
     * reference counted by default, so repeated acquires add up; setScreenOn turns counting off
     * before release so one call drops them all. An exception here is only printed.
     */
    private void setScreenOff() {
        try {
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ChatActivity");
            }
            wakeLock.acquire(600000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScreenOn() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * True when the newest message has been rendered. An empty or null list makes the lookup throw
     * and the method returns true.
     */
    public boolean lastMsgHasRender() {
        try {
            return hasRenders.contains(getMsgList().get(getMsgList().size() - 1).getMid());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * No subscribeOn is set, so the loop and notifyDataSetChanged run on the calling thread. fid
     * matching ignores case, so fid "ABC" renames messages whose fId is "abc". An empty fid or
     * fname changes no message, but the list is still redrawn.
     */
    public synchronized void updateGroupChatFnameWithFid(final String fid, final String fname) {
        addDisposable(Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (mMsgList!=null && !mMsgList.isEmpty()) {
                    for (IMMessage imMessage : mMsgList) {
                        if (imMessage!=null && !TextUtils.isEmpty(imMessage.getFId())
                                && !TextUtils.isEmpty(fid) && !TextUtils.isEmpty(fname)) {
                            if (TextUtils.equals(imMessage.getFId().toLowerCase(), fid.toLowerCase())) {
                                imMessage.setFName(fname);
                            }
                        }
                    }
                }
                return false;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean message) throws Exception {
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }
}
