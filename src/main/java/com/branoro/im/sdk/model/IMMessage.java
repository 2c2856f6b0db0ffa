/*
 * Chat message record that ORMLite stores in the "Message" table and that also turns its JSON body
 * into typed element objects on demand. serial() looks at the numeric type and subType and hands
 * off to one parser per kind. Each parser fills its cached element field only while that field is
 * empty, and the media and rich-text parsers also set taskId. Read receipts are kept as two
 * parallel JSON arrays, one of user ids and one of app keys, which addReadids and containRead
 * update and query together. One lazily created Gson, replaceable through setGson, does all
 * parsing and every toString and toJson call, including those of the nested element classes.
 */
package com.branoro.im.sdk.model;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persisted columns are the fields marked DatabaseField; unmarked fields such as talkerId,
 * timestamp_u, shortText and the element caches exist only in memory and in Gson or Java
 * serialization.
 */
@DatabaseTable(tableName = "Message")
public class IMMessage extends BaseDaoEnabled<IMMessage, String> implements Serializable, Cloneable {

    /**
     * Scene values compared against the scene column; SCENE_PC and SCENE_FROM_PC both make
     * isPcMessage true.
     */
    public static final String SCENE_TEAM_G = "team_g";
    public static final String SCENE_P2P = "p2p";
    public static final String SCENE_PC = "p2p_pc";
    /**
     * A message with this scene is never reported as sent by the current user, even when fId
     * matches the logged-in username.
     */
    public static final String SCENE_FROM_PC = "p2p_mobile";

    /**
     * Sender id that isFromImConsole compares against.
     */
    public static final String BULLETIN_FROM = "imconsole";

    /**
     * Starts with "%", the prefix the image, video, file and audio parsers check to decide that a
     * cached element's taskId must be read again from the body.
     */
    public static final String TASKID_PATTERN = "%taskid_pattern%";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_VIDEO_FILE_PATH = "extra_video_file_path";

    /**
     * Shared by every message and every Element; getGson creates a plain instance on first use
     * unless setGson has already supplied one.
     */
    private static Gson gson;
    /**
     * Bit flags combined into the flags column by addFlags: 1, 2 and 4, so forwarding plus resend
     * gives 5.
     */
    public static int FLAG_FORWARD_MESSAGE = 1;
    public static int FLAG_GROUP_ASSISTANG = FLAG_FORWARD_MESSAGE << 1;
    public static int FLAG_RESEND = FLAG_FORWARD_MESSAGE << 2;
    private static final long serialVersionUID = 2620657919916407975L;

    /**
     * Stays 0 until ORMLite generates the row id, which is why equals and isSameMessage trust id
     * only when it is above 0.
     */
    @DatabaseField(canBeNull = false, generatedId = true)
    private int id;

    /**
     * Not mapped to a column, so its value is lost on a database round trip.
     */
    @Deprecated
    private int talkerId;

    /**
     * Indexed session id; isCrossDomain asks SidManager what kind of session it is.
     */
    @DatabaseField(index = true, indexName = "Message_sid_idx")
    private String sId;
    @DatabaseField
    private String scene;
    @DatabaseField
    private String fId;
    @DatabaseField
    private String fApp;
    @DatabaseField
    private String fName;
    @DatabaseField
    private String toId;
    @DatabaseField
    private String forwardId = "";
    @DatabaseField
    private int type;
    @DatabaseField
    private int subType;
    @DatabaseField
    private String body;
    @DatabaseField
    private String setting = "";
    @DatabaseField
    private String app_key;
    @DatabaseField
    private String push = "";
    /**
     * Unique per row; the constructor seeds it with the same nanoTime string as msgLocalSeq so a
     * new message has a distinct mid before setMid replaces it.
     */
    @DatabaseField(uniqueIndex = true, uniqueIndexName = "Message_mid_idx")
    private String mid = "";
    /**
     * Whole seconds; getMillisTimestamp combines them with the sub-second part held in
     * timestamp_u.
     */
    @DatabaseField
    private long timestamp;
    private long timestamp_u;
    @DatabaseField
    private String remoteExt = "";
    @DatabaseField
    private String msgState = "";
    @DatabaseField
    private String msgLocalSeq = "";
    @DatabaseField
    private String msgLocalExt = "";
    /**
     * Numeric delivery code that getDeliveryStateType and isRecalled read as a DeliveryState
     * position.
     */
    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int msgDeliveryState;
    @DatabaseField
    private String msgDownloadState = "";
    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int msgIsDeleted;
    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int msgIsRemoteRead;
    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int isLocalRead;
    @DatabaseField
    private String atIds;
    /**
     * JSON array of reader ids, parallel to readAppkeys: the app key at index i belongs to the
     * reader at index i.
     */
    @DatabaseField
    private String readIds;
    @DatabaseField
    private String atAppkeys;
    @DatabaseField
    private String readAppkeys;
    /**
     * Bitmask of the FLAG_ constants; setFlags overwrites it, while addFlags ORs more bits in.
     */
    @DatabaseField
    private int flags;
    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int isAtMe;
    @DatabaseField
    private int sq;
    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int fromDB;
    /**
     * Transient, so both Java serialization and Gson's default field handling skip it.
     */
    private transient SpannableStringBuilder renderText;
    private boolean isThum;

    @DatabaseField(dataType = DataType.INTEGER, width = 1)
    private int visible = 1;

    private String shortText;
    private boolean isOffline;
    private float process = 1.0f;

    /**
     * Created only on the first keyed setTag, so getTag(int) must handle a null map.
     */
    private transient SparseArray<Object> mKeyedTags;
    /**
     * Arbitrary data that can be assigned by the user.
     */
    protected transient Object mTag = null;

    private transient String taskId;
    public String elementFilename;
    /**
     * 暂存内容
     */
    @Until(value = 1)
    private List<ElementRichText> elementContents;
    @Until(value = 1)
    private ElementAudio elementAudio;
    @Until(value = 1)
    private ElementLocation elementLocation;
    @Until(value = 1)
    private ElementFile elementImage;
    @Until(value = 1)
    private ElementVideo elementVideo;
    @Until(value = 1)
    private ElementFile elementFile;
    @Until(value = 1)
    private ElementTaskmng elementTaskmng;
    @Until(value = 1)
    private ElementShareInfo elementShareInfo;
    @Until(value = 1)
    private ElementMideaCall elementMideaCall;
    @Until(value = 1)
    private ElementLuckyMoney elementLuckyMoney;
    @Until(value = 1)
    private ElementSplitLucyMoney elementSplitLucyMoney;
    /**
     * Has no Until marker, so every Gson instance includes it when serializing.
     */
    private SessionServicePushInfo elementPushInfo;
    @Until(value = 1)
    private ElementGroupBulletin elementGroupBulletin; //公告
    /**
     * Raw parsed body for notification subtypes that have no dedicated element class; transient,
     * so it never appears in toString output.
     */
    private transient JSONObject defaultSerialElement; //默认解析(没有bean)

    private String pushsound;//推送铃声

    /**
     * nanoTime gives each new instance a local sequence string, and mid starts equal to it so two
     * fresh messages are not equal by mid.
     */
    public IMMessage() {
        msgLocalSeq = String.valueOf(System.nanoTime());
        mid = msgLocalSeq;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Set a arbitrary data that can be assigned by the user.
     * <p>
     * Most application won't need to use it. But it can be quite handy in case of ListView or GridView
     * rendering.
     *
     * @param tag
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Returns null both when no keyed tag was ever set and when the key is absent.
     */
    public Object getTag(int key) {
        return mKeyedTags != null ? mKeyedTags.get(key) : null;
    }

    /**
     * Shifting right by 24 keeps only the top byte of the resource id; 0x7f0a0001 gives 0x7f and
     * is accepted, while 0x01020003 gives 1 and throws.
     */
    public void setTag(int key, Object tag) {
        // If the package id is 0x00 or 0x01, it's either an undefined package
        // or a framework id
        if ((key >>> 24) < 2) {
            throw new IllegalArgumentException("The key must be an application-specific "
                    + "resource id.");
        }
        setKeyedTag(key, tag);
    }

    /**
     * Small initial capacity, since only a few keyed tags are expected per message.
     */
    private void setKeyedTag(int key, Object tag) {
        if (mKeyedTags == null) {
            mKeyedTags = new SparseArray<>(2);
        }
        mKeyedTags.put(key, tag);
    }

    /**
     * Seconds times 1000 plus only the last three digits of timestamp_u; with timestamp 12 and
     * timestamp_u 3456 the result is 12000 + 456 = 12456.
     */
    public long getMillisTimestamp() {
        return timestamp * 1000L + timestamp_u % 1000;
    }

    public boolean isFileType() {
        return MessageType.isFileType(getMessageSubType());
    }

    /**
     * When both the username and fId are non-null they are compared case-insensitively; otherwise
     * TextUtils.equals is used, which returns true when both are null. The SCENE_FROM_PC check
     * then overrides a match, and any exception is printed while the result computed so far is
     * returned.
     */
    public boolean isSender() {
        boolean isMe = false;
        try {
            if (MIMClient.getUsername() != null && fId != null) {
                isMe = TextUtils.equals(MIMClient.getUsername().toLowerCase(), fId.toLowerCase());
            } else {
                isMe = TextUtils.equals(MIMClient.getUsername(), fId);
            }
            if (TextUtils.equals(scene, SCENE_FROM_PC)) {
                isMe = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMe;
    }

    /**
     * Same matching rule as equals: a shared positive id wins, otherwise mids are compared; a null
     * argument gives false.
     */
    public static boolean isSameMessage(IMMessage message1, IMMessage message2) {
        if (message1 != null && message2 != null) {
            if (message1.id > 0 && message1.id == message2.id) {
                return true;
            }
            return TextUtils.equals(message1.mid, message2.mid);
        }
        return false;
    }

    /**
     * 判断消息是否从IMConsole过来的
     *
     * @param id 群的userid
     * @return true from console
     */
    public boolean isFromImConsole(String id) {
        // Uses only its argument, not this message's fields, and is true only for exactly
        // BULLETIN_FROM.
        boolean bool = false;
        try {
            if (!TextUtils.isEmpty(id) && TextUtils.equals(id, BULLETIN_FROM)) {
                bool = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    public MessageType.SubType getMessageSubType() {
        return MessageType.SubType.getSubType(type, subType);
    }

    public MessageType getMessageType() {
        return MessageType.getType(type);
    }

    /**
     * 获取对应的 DeliveryState 枚举
     */
    public DeliveryState getDeliveryStateType() {
        return DeliveryState.getStateType(msgDeliveryState);
    }

    /**
     * 序列化内容,并返回taskid
     */
    public String serialTaskId() {
        // taskId is set only by the image, video, file, audio and rich-text parsers, so for other
        // kinds this returns whatever taskId already held.
        serial();
        return taskId;
    }

    /**
     * 序列化新消息格式的内容
     */
    public void serial() {
        // Every exception from parsing is printed and swallowed, so malformed JSON leaves the
        // matching element null, and the next call tries again. Because parsers skip fields that
        // are already filled, changing body afterwards does not refresh a cached element, except
        // for the media parsers' "%" check.
        try {
            if (getMessageType() == MessageType.MESSAGE_CHAT) {
                switch (getMessageSubType()) {
                    case MESSAGE_CHAT_AUDIO:
                        serialElementAudio();
                        break;
                    case MESSAGE_CHAT_LOCATION:
                        serialElementLocation();
                        break;
                    case MESSAGE_CHAT_IMAGE:
                        serialElementImage();
                        break;
                    case MESSAGE_CHAT_VIDEO:
                        serialElementVideo();
                        break;
                    case MESSAGE_CHAT_FILE:
                        serialElementFile();
                        break;
                    case MESSAGE_CHAT_TASKMNG:
                        serialElementTaskmng();
                        break;
                    case MESSAGE_CHAT_TASK_NOTICE:
                        // Task notices carry the same JSON shape as task messages and share the
                        // Taskmng element.
                        serialElementTaskmng();
                        break;
                    case MESSAGE_CHAT_RICHTEXT:
                        serialElementRichText();
                        break;
                    case MESSAGE_CHAT_SHARE:
                        serialElementShareInfo();
                        break;
                    case MESSAGE_CHAT_TELEPHONE:
                        serialElementMideaCall();
                        break;
                    case MESSAGE_CHAT_RED_PACKET://红包
                        serialElementRedPack();
                        break;
                    case MESSAGE_CHAT_RED_PACKET_TIP://抢了红包
                        serialElementSplitRedPack();
                        break;
                }
            } else if (getMessageType() == MessageType.MESSAGE_OTHER) {
                if (elementPushInfo == null) {
                    // For this type the whole body is the push info, parsed once and kept.
                    elementPushInfo = getGson().fromJson(getBody(), SessionServicePushInfo.class);
                }
            } else if (getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                switch (getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP: //抢了红包
                        // The P2P red-packet tip notification is read with the same parser as the
                        // chat-level red-packet tip.
                        serialElementSplitRedPack();
                        break;
                    default:
                        serialDefaultElement();
                        break;
                }
            } else if (getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP) {
                switch (getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                        serialElementBulletin();
                        break;
                    default:
                        serialDefaultElement();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 序列化图片消息格式的内容
     */
    private void serialElementImage() {
        // Parses when nothing is cached or the cached taskId begins with "%". An empty body makes
        // Gson return null, so reading taskId throws and serial's catch swallows it.
        if (elementImage == null || elementImage.taskId.startsWith("%")) {
            elementImage = getGson().fromJson(getBody(), ElementFile.class);
        }
        taskId = elementImage.taskId;
    }

    /**
     * 序列化视频消息格式的内容
     */
    private void serialElementVideo() {
        // ElementVideo inherits taskId from ElementFile, so the same "%" rule applies here.
        if (elementVideo == null || elementVideo.taskId.startsWith("%")) {
            elementVideo = getGson().fromJson(getBody(), ElementVideo.class);
        }
        taskId = elementVideo.taskId;
    }

    /**
     * 序列化文件消息格式的内容
     */
    private void serialElementFile() {
        if (elementFile == null || elementFile.taskId.startsWith("%")) {
            elementFile = getGson().fromJson(getBody(), ElementFile.class);
        }
        taskId = elementFile.taskId;
    }

    /**
     * 序列化语音消息格式的内容
     */
    private void serialElementAudio() {
        if (elementAudio == null || elementAudio.taskId.startsWith("%")) {
            elementAudio = getGson().fromJson(getBody(), ElementAudio.class);
        }
        taskId = elementAudio.taskId;
    }

    /**
     * 序列化位置消息格式的内容
     */
    private void serialElementLocation() {
        // Parsed once; later calls return early even if body has changed.
        if (elementLocation == null) {
            elementLocation = getGson().fromJson(getBody(), ElementLocation.class);
        }
    }

    /**
     * 序列化任务通知消息格式的内容
     */
    private void serialElementTaskmng() {
        if (elementTaskmng == null) {
            elementTaskmng = getGson().fromJson(getBody(), ElementTaskmng.class);
        }
    }

    /**
     * 序列化分享消息格式的内容
     */
    private void serialElementShareInfo() {
        if (elementShareInfo == null) {
            elementShareInfo = getGson().fromJson(getBody(), ElementShareInfo.class);
        }
    }

    /**
     * 序列化融合通消息格式的内容
     */
    private void serialElementMideaCall() {
        if (elementMideaCall == null) {
            elementMideaCall = getGson().fromJson(getBody(), ElementMideaCall.class);
        }
    }

    /**
     * 序列化红包
     */
    private void serialElementRedPack() {
        if (elementLuckyMoney == null) {
            elementLuckyMoney = getGson().fromJson(getBody(), ElementLuckyMoney.class);
        }
    }

    /**
     * 序列化抢了红包
     */
    private void serialElementSplitRedPack() {
        if (elementSplitLucyMoney == null) {
            elementSplitLucyMoney = getGson().fromJson(getBody(), ElementSplitLucyMoney.class);
        }
    }

    private void serialElementBulletin() {
        if (elementGroupBulletin == null) {
            try {
                // The body is a JSON object whose "team_bulletin" member is itself a JSON string
                // that is parsed a second time. If the member is missing, optString gives "", Gson
                // returns null and the field stays null.
                JSONObject jsBody = new JSONObject(getBody());
                elementGroupBulletin = getGson().fromJson(jsBody.optString("team_bulletin"), ElementGroupBulletin.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void serialDefaultElement() {
        if (defaultSerialElement == null) {
            try {
                // Invalid JSON leaves defaultSerialElement null, so the next serial call tries
                // again.
                defaultSerialElement = new JSONObject(getBody());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 序列化图文混排消息格式的内容
     */
    @SuppressWarnings("unchecked")
    private void serialElementRichText() {
        if (elementContents == null) {
            // An anonymous TypeToken subclass keeps the generic List<ElementRichText> type, which
            // Gson needs to build typed list items.
            Type t = new TypeToken<List<ElementRichText>>() {
            }.getType();
            elementContents = getGson().fromJson(getBody(), t);
        }
        // Only fills an empty taskId, so a taskId set through setTaskId is kept; otherwise the
        // first "image" item's taskId is used and later images are ignored.
        if (elementContents != null && TextUtils.isEmpty(taskId)) {
            for (ElementRichText e : elementContents) {
                if (TextUtils.equals(e.type, "image")) {
                    taskId = e.taskId;
                    break;
                }
            }
        }
    }

    /**
     * Null entries are skipped; each message parses its own body in place.
     */
    public static void serial(Collection<IMMessage> messages) {
        for (IMMessage m : messages) {
            if (m != null) {
                m.serial();
            }
        }
    }

    public boolean isPcMessage() {
        // Also true when the sender and the recipient ids are equal, as in a message to oneself.
        return TextUtils.equals(SCENE_PC, scene) || TextUtils.equals(SCENE_FROM_PC, scene) || TextUtils.equals(fId, toId);
    }

    @Override
    public IMMessage clone() {
        // super.clone copies fields shallowly, so the clone shares the element objects, lists and
        // keyed-tag map with the original; null is returned only if cloning throws.
        IMMessage o = null;
        try {
            o = (IMMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            MLog.e(e);
        }
        return o;
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public String getPushsound() {
        return pushsound;
    }

    public void setPushsound(String pushsound) {
        this.pushsound = pushsound;
    }

    @Override
    public String toString() {
        // Serializes the whole message through the shared Gson, so its output depends on any Gson
        // installed with setGson.
        return IMMessage.getGson().toJson(this);
    }

    /**
     * Affects all messages and all Element.toJson calls from now on, including element fields with
     * Until markers.
     */
    public static void setGson(Gson gson) {
        IMMessage.gson = gson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(int talkerId) {
        this.talkerId = talkerId;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sid) {
        this.sId = sid;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fid) {
        this.fId = fid;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getForwardId() {
        return forwardId;
    }

    public void setForwardId(String forwardId) {
        this.forwardId = forwardId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRemoteExt() {
        return remoteExt;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }

    public String getMsgState() {
        return msgState;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }

    public String getMsgLocalSeq() {
        return msgLocalSeq;
    }

    public void setMsgLocalSeq(String msgLocalSeq) {
        this.msgLocalSeq = msgLocalSeq;
    }

    public String getMsgLocalExt() {
        return msgLocalExt;
    }

    public void setMsgLocalExt(String msgLocalExt) {
        this.msgLocalExt = msgLocalExt;
    }

    public int getMsgDeliveryState() {
        return msgDeliveryState;
    }

    public void setMsgDeliveryState(int msgDeliveryState) {
        this.msgDeliveryState = msgDeliveryState;
    }

    public String getMsgDownloadState() {
        return msgDownloadState;
    }

    public void setMsgDownloadState(String msgDownloadState) {
        this.msgDownloadState = msgDownloadState;
    }

    public int getMsgIsDeleted() {
        return msgIsDeleted;
    }

    public void setMsgIsDeleted(int msgIsDeleted) {
        this.msgIsDeleted = msgIsDeleted;
    }

    public int getMsgIsRemoteRead() {
        return msgIsRemoteRead;
    }

    public void setMsgIsRemoteRead(int msgIsRemoteRead) {
        this.msgIsRemoteRead = msgIsRemoteRead;
    }

    public int getFromDB() {
        return fromDB;
    }

    public void setFromDB(int fromDB) {
        this.fromDB = fromDB;
    }

    public int getIsLocalRead() {
        return isLocalRead;
    }

    public void setIsLocalRead(int isLocalRead) {
        this.isLocalRead = isLocalRead;
    }

    public String getAtIds() {
        return atIds;
    }

    public void setAtIds(String atIds) {
        this.atIds = atIds;
    }

    public String getReadIds() {
        return readIds;
    }

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    public SpannableStringBuilder getRenderText() {
        return renderText;
    }

    public void setRenderText(SpannableStringBuilder renderText) {
        this.renderText = renderText;
    }

    public boolean isThum() {
        return isThum;
    }

    public void setThum(boolean isThum) {
        this.isThum = isThum;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public long getTimestamp_u() {
        return timestamp_u;
    }

    public void setTimestamp_u(long timestamp_u) {
        this.timestamp_u = timestamp_u;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public float getProcess() {
        return process;
    }

    public void setProcess(float process) {
        this.process = process;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<ElementRichText> getElementContents() {
        return elementContents;
    }

    public void setElementContents(List<ElementRichText> elementContents) {
        this.elementContents = elementContents;
    }

    public ElementAudio getElementAudio() {
        // Parses on demand, so a freshly loaded audio message returns its element without an
        // earlier serial call.
        serial();
        return elementAudio;
    }

    public void setElementAudio(ElementAudio elementAudio) {
        this.elementAudio = elementAudio;
    }

    /**
     * Unlike the audio, image and video getters this does not parse; it stays null until serial
     * has run.
     */
    public ElementLocation getElementLocation() {
        return elementLocation;
    }

    public void setElementLocation(ElementLocation elementLocation) {
        this.elementLocation = elementLocation;
    }

    public ElementFile getElementImage() {
        serial();
        return elementImage;
    }

    public void setElementImage(ElementFile elementImage) {
        this.elementImage = elementImage;
    }

    public ElementVideo getElementVideo() {
        serial();
        return elementVideo;
    }

    public void setElementVideo(ElementVideo elementVideo) {
        this.elementVideo = elementVideo;
    }

    public ElementFile getElementFile() {
        return elementFile;
    }

    public void setElementFile(ElementFile elementFile) {
        // serial runs before the assignment, so it may parse the body and set taskId, and then the
        // given element replaces whatever was parsed.
        serial();
        this.elementFile = elementFile;
    }

    public ElementTaskmng getElementTaskmng() {
        return elementTaskmng;
    }

    public void setElementTaskmng(ElementTaskmng elementTaskmng) {
        this.elementTaskmng = elementTaskmng;
    }

    public ElementShareInfo getElementShareInfo() {
        return elementShareInfo;
    }

    public void setElementShareInfo(ElementShareInfo elementShareInfo) {
        this.elementShareInfo = elementShareInfo;
    }

    public ElementMideaCall getElementMideaCall() {
        return elementMideaCall;
    }

    public void setElementMideaCall(ElementMideaCall elementMideaCall) {
        this.elementMideaCall = elementMideaCall;
    }

    public ElementLuckyMoney getElementLuckyMoney() {
        return elementLuckyMoney;
    }

    public void setElementLuckyMoney(ElementLuckyMoney elementLuckyMoney) {
        this.elementLuckyMoney = elementLuckyMoney;
    }

    public ElementSplitLucyMoney getElementSplitLucyMoney() {
        return elementSplitLucyMoney;
    }

    public void setElementSplitLucyMoney(ElementSplitLucyMoney elementSplitLucyMoney) {
        this.elementSplitLucyMoney = elementSplitLucyMoney;
    }

    public SessionServicePushInfo getElementPushInfo() {
        return elementPushInfo;
    }

    public void setElementPushInfo(SessionServicePushInfo elementPushInfo) {
        this.elementPushInfo = elementPushInfo;
    }

    public ElementGroupBulletin getElementGroupBulletin() {
        return elementGroupBulletin;
    }

    public void setElementGroupBulletin(ElementGroupBulletin elementGroupBulletin) {
        this.elementGroupBulletin = elementGroupBulletin;
    }

    public JSONObject getDefaultSerialElement() {
        return defaultSerialElement;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getfApp() {
        return fApp;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }

    public String getAtAppkeys() {
        return atAppkeys;
    }

    public void setAtAppkeys(String atAppkeys) {
        this.atAppkeys = atAppkeys;
    }

    public String getReadAppkeys() {
        return readAppkeys;
    }

    public void setReadAppkeys(String readAppkeys) {
        this.readAppkeys = readAppkeys;
    }

    public int getFlags() {
        return flags;
    }

    public int getIsAtMe() {
        return isAtMe;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public IMMessage addFlags(int i) {
        // ORs bits in and returns this for chaining: flags 1 followed by addFlags(FLAG_RESEND)
        // gives 5.
        this.flags |= i;
        return this;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public boolean isCrossDomain() {
        // Only CONTACT sessions can be cross-domain; with fApp and app_key both empty the answer
        // is false.
        if (MIMClient.getManager(SidManager.class).getType(sId) != SidType.CONTACT) {
            return false;
        }
        if (TextUtils.isEmpty(fApp) && TextUtils.isEmpty(app_key)) {//都为空不处理
            return false;
        }
        boolean isCross = false;
        // With only one key present, that key is compared with the client's own key. For example,
        // an empty fApp, app_key "B" and own key "A" give true. With both keys present they are
        // compared with each other.
        if (TextUtils.isEmpty(fApp) && !TextUtils.isEmpty(app_key)) {//只有一边非空,且都是单聊才需要跨域处理.
            isCross = !TextUtils.equals(MIMClient.getAppKey(), app_key);
        } else if (!TextUtils.isEmpty(fApp) && TextUtils.isEmpty(app_key)) { //只有一边非空,且都是单聊才需要跨域处理.
            isCross = TextUtils.equals(MIMClient.getAppKey(), fApp) ? false : true;
        } else if (!TextUtils.isEmpty(fApp) && !TextUtils.isEmpty(app_key)) {  //都非空时，判断两边是否相同
            isCross = !TextUtils.equals(fApp, app_key);
        }
        return isCross;
    }


    /**
     * 添加已读人及其appkey
     *
     * @return 已包含时返回false
     */
    public boolean addReadids(String uid, @Nullable String appkey) {

        // Does nothing when the pair is already recorded. Otherwise it appends to both arrays so
        // their indexes stay parallel. For example, ["u1"]/["A"] plus ("u2", null) with own key
        // "A" becomes ["u1","u2"]/["A","A"].
        boolean b;
        if (containRead(uid, appkey)) {
            b = false;
        } else {
            if (TextUtils.isEmpty(appkey)) { //设置默认appkey
                appkey = MIMClient.getAppKey();
            }
            // A null column makes Gson return null, which the checks below turn into empty lists.
            ArrayList<String> readIdArray = getGson().fromJson(readIds, ArrayList.class);
            ArrayList<String> readAppkeysArray = getGson().fromJson(readAppkeys, ArrayList.class);
            if (readIdArray == null) { //默认option设置
                readIdArray = new ArrayList<>();
            }
            if (readAppkeysArray == null) {
                readAppkeysArray = new ArrayList<>();
            }
            readIdArray.add(uid);
            readAppkeysArray.add(appkey);
            readIds = getGson().toJson(readIdArray);
            readAppkeys = getGson().toJson(readAppkeysArray);
            b = true;
        }
        return b;
    }

    /**
     * 是否包含已读
     */
    public boolean containRead(String uid, @Nullable String appkey) {
        boolean contain = false;
        // A substring test on the raw JSON is a quick pre-filter: "u1" passes inside "u12", but
        // the exact indexOf below then gives -1 and the result stays false.
        if (readIds != null && readIds.contains(uid)) {
            try {
                ArrayList<String> readIdArray = getGson().fromJson(readIds, ArrayList.class);
                ArrayList<String> readAppkeysArray = getGson().fromJson(readAppkeys, ArrayList.class);
                int index = readIdArray.indexOf(uid);
                if (index >= 0) {
                    // Empty app keys on either side stand for the client's own key, so a reader
                    // stored with no key matches a query with no key.
                    if (TextUtils.isEmpty(appkey)) { //设置默认appkey
                        appkey = MIMClient.getAppKey();
                    }
                    if (readAppkeysArray != null && !readAppkeysArray.isEmpty() && index < readAppkeysArray.size()) {
                        String readAppkey = readAppkeysArray.get(index);
                        if (TextUtils.isEmpty(readAppkey)) {
                            readAppkey = MIMClient.getAppKey();
                        }
                        contain = TextUtils.equals(readAppkey, appkey);
                    } else {
                        // With no stored key for this position, the reader is treated as belonging
                        // to the client's own app.
                        contain = TextUtils.equals(MIMClient.getAppKey(), appkey);
                    }

                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return contain;
    }

    public String getLocalValue(String key) {
        String value = null;
        try {
            // msgLocalExt is a JSON object. A missing key gives null, a non-string value makes the
            // cast throw, and an empty column makes the map null; the catch turns both failures
            // into null.
            Map localExtMap = getGson().fromJson(msgLocalExt, Map.class);
            value = (String) localExtMap.get(key);
        } catch (Exception e) {
            MLog.e(e);
        }
        return value;
    }

    /**
     * Returns the same value for every message, because equals may match two messages by id alone
     * or by mid alone, so no field can be hashed without splitting equal messages.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Messages with positive, equal ids are equal whatever their mids; otherwise mids decide, so
     * unsaved copies of one message match by mid.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) { //和null 对比
            return false;
        }
        if (!(obj instanceof IMMessage)) { //和非IMMessage对比
            return false;
        }
        if (this.id > 0 && this.id == ((IMMessage) obj).id) { //主键一致
            return true;
        }
        return TextUtils.equals(this.mid, ((IMMessage) obj).mid);
    }

    public boolean isRecalled() {
        // A message counts as recalled either by its delivery state or by being the P2P cancel
        // notification itself.
        return getMsgDeliveryState() == DeliveryState.MSG_RECALL.getState()
                || (getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL
                && getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL);
    }


    /**
     * Base for the body elements; toString and toJson give the same JSON from the shared Gson.
     */
    public static class Element implements Serializable {
        @Override
        public String toString() {
            return IMMessage.getGson().toJson(this);
        }

        public String toJson() {
            return IMMessage.getGson().toJson(this);
        }
    }

    public static class ElementRichText extends Element implements Serializable {
        public String type;
        public String text;
        public int fSize;
        public String fname;
        public String taskId;
        public String uid;
        public int bold;
        public int italic;
        public int underline;
        public int strikeOut;
        public float width;
        public float height;
        /**
         * Defaults to 1.0, matching the message-level process, when the JSON carries no value.
         */
        public float process = 1.0f;
    }

    public static class ElementAudio extends Element implements Serializable {
        public String taskId;
        public String url;
        public int online;
        public long fSize;
        public long duration;
        public String fName;
    }

    public static class ElementLocation extends Element implements Serializable {
        public String desc;
        public String latitude;
        public String longitude;
    }

    public static class ElementFile extends Element implements Serializable {
        public String taskId;
        public int online;
        public int sharefileId;
        public long fSize;
        public float width;
        public float height;
        public String fName;
        public String coverFName;
    }

    /**
     * Adds video-specific fields on top of the file fields, including the inherited taskId that
     * serialElementVideo checks.
     */
    public static class ElementVideo extends ElementFile implements Serializable {
        public String videoTaskId;
        public int duration;
    }

    public static class ElementTaskmng extends Element implements Serializable {

        public static final String TASK = "TASK";//消息来自于任务
        public static final String TASK_COMMENT = "TASK_COMMENT";//消息来自于任务评论
        public static final String TASK_UPDATE = "TASK_UPDATE"; //任务接受，任务进度更新
        public static final String SHARE_SAY = "SHARE_SAY";//消息来自于说说
        public static final String SHARE_COMMENT = "SHARE_COMMENT";//来自于说说评论
        public static final String SHARE_DAILY = "SHARE_DAILY";//来自于日报
        public static final String SHARE_WEEKLY = "SHARE_WEEKLY";//来自于周报

        public int bus_id;
        public String title1;
        public String title2;
        public String bus_type; //消息来源
        public String scene;//通用消息来源。实名邮箱:weeblymailbox,任务:task,bus_type为98时:share_say(说说),share_comment(说说评论),defalut:未知
        public String url;
        public List<String> atIds;
    }

    public static class ElementShareInfo extends Element implements Serializable {

        public String imageUrl;
        public String title;
        public String subTitle;
        /**
         * Defaults to "0" when the JSON has no shareRange.
         */
        public String shareRange = "0"; // 输出范围 0:组织 1:外网
        public String action; // 响应动作 0:分享链接类  1:微应用类
        public String url; //分享链接
        public String sid; //微应用id
        public String actionType; //动作类型
        public String widgetId; //微应用
        public String widgetExtra; //微应用携带的参数
        public String sendJid; //分享人
        public String sharePageTitle; //分享标题
    }

    public static class ElementMideaCall extends Element implements Serializable {
        public String callJidArray;//视频通话人ID数组
        public String sendId; //发起视频人ID
        public String describe;//描述
        public String messageType;//消息类型 1-点对点，2-一个讨论组，3-点对群
        public String conferenceId;//视频体系id
        public String groupCall; //是否是群体对讲  0-普通，1-群体
        public String sendTime;   //发起时间
        public String groupJid;  //群jid
        public String groupName;  //群名称
        public String toJid; //被邀请人jid
        public String addJidArray;//视频通话邀请人jid数组
        public String peerJid;//对端人Jid
    }


    public static class ElementLuckyMoney extends Element implements Serializable {
        public int rid;
        public String message;
        public String reveiveIds;
        public int lmType;//红包类型:1.拼手气  2,普通
        public int sendRecordId;//红包记录id
        public String sendId;//红包发送人id
        public String receiveId; //红包接收人id
    }

    public static class ElementSplitLucyMoney extends Element implements Serializable {
        public String rid; //红包标示，红包回执中带有
        public String splitId; //抢到红包的人呢
        public String splitName; //抢到红包的人的名字
        public String sid; //会话id   群的话就是群jid，普通人的话就是对话id
        public String sendToId;//红包发给谁   群的话是群的jid，单聊的话就是sendid
        public String sendToName;    //红包发给人的名字  普通红包发给的是个群名字
        public String uid;
    }

    public static class ElementGroupBulletin extends Element implements Serializable {
        public String account;
        public String content;
    }

    /**
     * 投递状态
     */
    public enum DeliveryState {

        MSG_SEND_SUCCESS(0), //发送成功
        MSG_SEND_FAILED(1), //发送失败
        MSG_SENDING(2), //正在发送
        MSG_RECALL(3), //已经撤回

        FILE_UPLOADING(4), //文件上传
        FILE_UPLOAD_FAILED(5), //文件上传失败
        FILE_DOWNLOADING(6), //文件下载
        FILE_DOWNLOAD_FAILED(7), //文件下载失败
        FILE_DOWNLOAD_PAUSE(8), //文件下载暂停
        FILE_SUCCESS(9),//文件发送成功
        FILE_DOWNLOAD_OUT_OF_DATE(10), //文件过期
        FILE_REMOTE_DELETE(11); //被删除

        private int state;

        private DeliveryState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Indexes values() by position, which works because the codes run 0 to 11 in declaration
         * order: 3 gives MSG_RECALL, while -1 or 42 fall back to MSG_SEND_SUCCESS.
         */
        public static DeliveryState getStateType(int state) {
            if (state < values().length && state >= 0) {
                return values()[state];
            }
            return values()[0];
        }
    }

}
