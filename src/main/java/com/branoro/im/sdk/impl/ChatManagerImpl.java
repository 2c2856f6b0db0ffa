/*
 * Sends chat messages through IMRequest and keeps each message's delivery state in local storage.
 * sendMsg stores the message as sending with a fresh sq, issues the request and hands the outcome
 * to handleSendMsg. handleSendMsg finds the stored row again by msgLocalSeq or sq, then either
 * updates it from the server copy or marks it failed, and posts an event. forwardMsg and
 * sendGroupAssistantMsg prepare messages and then go through sendMsg, and handleSendMsg leaves
 * group assistant messages untouched. File messages whose body still holds the upload placeholder
 * are not sent; they are stored as uploading and reported with an error event.
 */
package com.branoro.im.sdk.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.common.sdk.IReport;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.exception.IMResponseException;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.network.IMResponse;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.service.PushService;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatManagerImpl implements ChatManager {

    /**
     * Synchronized on this instance, so sq generation, storage and the request run one message at
     * a time; forwardMsg re-enters this method while already holding the same lock.
     */
    @Override
    public synchronized void sendMsg(IMMessage msg) {

        // A body containing the placeholder marks a file whose upload has not finished, so the
        // message is reported, stored as FILE_UPLOADING and announced with an error event instead
        // of being sent.
        if (msg.isFileType() && msg.getBody().contains("%taskid_pattern%")) {
            Exception e = new Exception("发送未上传完的文件消息");
            // Reporting happens only when the application context implements IReport.
            if (MIMClient.getContext() instanceof IReport) {
                ((IReport) MIMClient.getContext()).reportException(e);
            }

            //修改消息状态为文件上传中
            msg.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());

            try {
                MessageManager messageManager = MIMClient.getManager(MessageManager.class);
                messageManager.createOrUpdate(msg);

                EventManager eventManager = MIMClient.getManager(EventManager.class);
                eventManager.postMessageSentErrorEvent(msg, "发送未上传完的文件消息");

            } catch (SQLException iex) {
                // A storage failure is only printed, and the toast below is still shown.
                iex.printStackTrace();
            }

            // A Toast must be shown on the main thread, so the text goes through an Observable
            // observed there, which lets sendMsg be called from any thread.
            Observable.just(e.getMessage())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            Toast.makeText(MIMClient.getContext(), s, Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            // A message without a session id gets the chat sid derived from its sender and
            // receiver ids.
            if (TextUtils.isEmpty(msg.getSId())) {
                String sid = MIMClient.getManager(SidManager.class).getChatSid(msg.getFId(), msg.getToId());
                msg.setSId(sid);
            }

            //如果sid类型是CONTACT类型
            SidType sidType = MIMClient.getManager(SidManager.class).getType(msg.getSId());
            // For contact sessions the receiver becomes the single at-target, written as a
            // bracketed list, e.g. toId 42 gives "[42]"; the app key is added the same way only
            // when it is not empty.
            if (sidType == SidType.CONTACT) {
                msg.setAtIds("[" + msg.getToId() + "]");
                if (!TextUtils.isEmpty(msg.getApp_key())) {
                    msg.setAtAppkeys("[" + msg.getApp_key() + "]");
                }
            }
            try {

                // handleSendMsg falls back to this sq when the reply has no msgLocalSeq, so it
                // must be set and stored before the request goes out.
                int sq = MIMClient.getManager(SqManager.class).generateSq();
                msg.setSq(sq);

                // The mid stays cleared and the state stays sending until a successful reply
                // supplies the server's values.
                msg.setMid(null);
                msg.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());

                MessageManager messageManager = MIMClient.getManager(MessageManager.class);
                // Stored before the request so that querySent can find this row when the result
                // arrives.
                messageManager.createOrUpdate(msg);

                try {
                    // A null reply leaves the message stored as sending and posts no event.
                    IMResponse response = IMRequest.prepareIMMessage(msg, msg.getSq()).request();

                    if (response != null) {
                        if (!response.isSuccess()) {
                            handleSendMsg(null, response.getSq(), false, response.getErrorMsg());
                        } else {
                            // A success reply without a data object, or without its "msg" object,
                            // also leaves the message as sending.
                            if (response.getDataObject() != null) {
                                JSONObject msgObj = response.getDataObject().optJSONObject("msg");
                                if (msgObj != null) {
                                    handleSendMsg(msgObj, response.getSq(), true, null);
                                }
                            }
                        }
                    }

                } catch (IMResponseException e) {
                    MLog.e(e);
                    IMResponse response = e.getResponse();
                    // On a response exception the failure text is the reply's raw data object as a
                    // string.
                    handleSendMsg(null, response.getSq(), false, response.getmRawDataObj().toString());
                } catch (IllegalArgumentException e) {
                    // The body is not valid JSON for its subtype: nothing is sent.
                    MLog.e(e);
                    // No reply exists here, so the message's own sq identifies the stored row.
                    handleSendMsg(null, msg.getSq(), false, e.getMessage());
                }


            } catch (SQLException e) {
                // A storage or lookup failure anywhere in the send is logged and ends the call
                // with no event.
                MLog.e(e);
            }
        }

    }


    /**
     * 处理发送消息结果
     */
    private void handleSendMsg(JSONObject msgObj, int sq, boolean success, String error) throws SQLException {
        // Finds the sent row by the echoed msgLocalSeq when the server copy has one, otherwise by
        // sq; if no row is found, nothing changes.
        IMMessage imMessage = null;
        if (msgObj != null && msgObj.has("msgLocalSeq")) {
            imMessage = MIMClient.getManager(MessageManager.class).querySent(msgObj.optString("msgLocalSeq"));
        } else {
            imMessage = MIMClient.getManager(MessageManager.class).querySent(sq);
        }

        if (imMessage != null) {
            if (success && msgObj != null) {

                // A group assistant message is not updated or announced on success.
                if ((imMessage.getFlags() & IMMessage.FLAG_GROUP_ASSISTANG) == IMMessage.FLAG_GROUP_ASSISTANG) {
                    return;
                }

                // A true result means a read, recall, mine-read or unknown notification; such a
                // message is not rewritten or stored and only drives the read or recall events
                // below.
                boolean isExecuteNotificationFilter = filterNotificationMsg(imMessage);
                if (!isExecuteNotificationFilter) {

                    // Each field is copied from the server copy; for missing keys the opt getters
                    // give "" or 0.
                    imMessage.setBody(msgObj.optString("body"));
                    imMessage.setFId(msgObj.optString("fId"));
                    imMessage.setFName(msgObj.optString("fName"));
                    imMessage.setMid(msgObj.optString("mid"));
                    imMessage.setScene(msgObj.optString("scene"));
                    imMessage.setSetting(msgObj.optString("setting"));

                    imMessage.setMsgLocalSeq(msgObj.optString("msgLocalSeq"));
                    imMessage.setSubType(msgObj.optInt("subType"));

                    imMessage.setSq(sq);

                    // The session id is made unique from the server sId and the message's two app
                    // keys.
                    imMessage.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(msgObj.optString("sId"), imMessage.getfApp(), imMessage.getApp_key()));

                    //毫秒时间戳解析失败时，退回到秒级时间戳
                    try {
                        // Milliseconds are built by appending the first three characters of
                        // timestamp_u to the seconds string, e.g. "1000" and "456789" give
                        // 1000456; if timestamp_u is shorter than three characters or the result
                        // does not parse, seconds times 1000 is used.
                        imMessage.setTimestamp(Long.parseLong(msgObj.optString("timestamp") + msgObj.optString("timestamp_u").substring(0, 3)));
                    } catch (Exception e) {
                        MLog.e(e.getLocalizedMessage());
                        imMessage.setTimestamp(msgObj.optLong("timestamp") * 1000);
                    }

                    imMessage.setToId(msgObj.optString("toId"));
                    imMessage.setType(msgObj.optInt("type"));
                    imMessage.setPush(msgObj.optString("push"));

                    imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());

                    //红包提示消息的sid取自消息体
                    if (imMessage.getType() == MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue() && imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP) {
                        // If the body is not JSON or lacks "sid", the sid set above is kept.
                        try {
                            JSONObject object = new JSONObject(imMessage.getBody());
                            imMessage.setSId(object.getString("sid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The row is stored under a unique sid built from the current sid and the app
                    // keys, then the sid saved here is restored so the sent event carries it.
                    String sid = imMessage.getSId();
                    imMessage.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(imMessage.getSId(), imMessage.getApp_key(), imMessage.getfApp()));
                    MIMClient.getManager(MessageManager.class).createOrUpdate(imMessage);
                    imMessage.setSId(sid);

                    MIMClient.getManager(EventManager.class).postMessageSentEvent(imMessage);
                }else {
                    try {
                        // Only the read and recall subtypes post events; any other subtype is
                        // dropped, and any error here is logged without reaching the caller.
                        imMessage.setSubType(msgObj.optInt("subType"));
                        switch (imMessage.getMessageSubType()) {
                            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                                MessageHasReadEvent event = new MessageHasReadEvent(msgObj.optString("body"));
                                MIMClient.getManager(EventManager.class).postMessageReadEvent(event);
                                break;
                            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                                MessageRecallEvent messageRecallEvent = new MessageRecallEvent(msgObj.optString("body"), imMessage.getTimestamp());
                                MIMClient.getManager(EventManager.class).postMessageReCallEvent(messageRecallEvent);
                                break;
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        e.printStackTrace();
                    }
                }

            } else {

                // A failed group assistant message is also left as it is, with no error event.
                if ((imMessage.getFlags() & IMMessage.FLAG_GROUP_ASSISTANG) == IMMessage.FLAG_GROUP_ASSISTANG) {
                    return;
                }

                // Failed read, recall and mine-read notifications are not marked failed and not
                // announced.
                switch (imMessage.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                        break;
                    default:

                        // The sq written here is the reply's sq, or the message's own sq when no
                        // reply existed.
                        imMessage.setSq(sq);
                        imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());

                        // A message that never had a timestamp gets the current corrected IM time.
                        if (imMessage.getTimestamp() == 0) {
                            imMessage.setTimestamp(IMTime.currentTimeMillis());
                        }

                        // An empty mid such as "" is stored as null.
                        if (TextUtils.isEmpty(imMessage.getMid())) {
                            imMessage.setMid(null);
                        }

                        MIMClient.getManager(MessageManager.class).createOrUpdate(imMessage);

                        MIMClient.getManager(EventManager.class).postMessageSentErrorEvent(imMessage, error);

                        break;
                }
            }
        }
    }

    /**
     * Returns false for any non-notification message and for notification subtypes other than
     * unknown, read, recall and mine-read; those four subtypes, and a null message, give true.
     */
    private boolean filterNotificationMsg(IMMessage imMessage) {
        boolean isExecuteNotificationFilter = true;

        if (imMessage != null) {
            if (imMessage.getType() == MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue()) {
                switch (imMessage.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_NORMAL_UNKNOWN:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                        break;
                    default:
                        isExecuteNotificationFilter = false;
                        break;
                }
            } else {
                isExecuteNotificationFilter = false;
            }
        }

        return isExecuteNotificationFilter;
    }

    @Override
    public void sendGroupAssistantMsg(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            message.addFlags(IMMessage.FLAG_GROUP_ASSISTANG);
            sendMsg(message);
        }
    }

    @Override
    public synchronized void forwardMsg(IMMessage msg) {
        // The copy gets id 0, this app's key as sender app, cleared read and at lists, local-read
        // status, the current IM time and a new msgLocalSeq from System.nanoTime().
        msg.setId(0);
        msg.addFlags(IMMessage.FLAG_FORWARD_MESSAGE);
        msg.setfApp(MIMClient.getAppKey());
        msg.setReadIds(null);
        msg.setReadAppkeys(null);
        msg.setMsgLocalSeq(String.valueOf(System.nanoTime()));
        msg.setMid(msg.getMsgLocalSeq());

        msg.setAtIds(null);
        msg.setAtAppkeys(null);
        msg.setIsLocalRead(1);

        msg.setTimestamp(IMTime.currentTimeMillis());

        sendMsg(msg);
    }

    @Override
    public void sendBytes(byte[] bytes) {
        // The bytes are written directly to the socket client.
        IMSocketClient client = MIMClient.getManager(IMSocketClient.class);
        client.sendRequest(bytes);

        Intent intent = new Intent(MIMClient.getContext(), PushService.class);
        intent.setAction("action_send_msg");
        intent.putExtra("send_data", bytes);
    }
}
