/*
 * Builds the outgoing send-message request. The constructor fixes cid "sendMsg", sid "talk" and a
 * sequence number from SqManager, and Build attaches the message wrapper. toIMJson reads the
 * IMMessage from getData(), so Build or setData must run before it. toIMJson copies the message
 * fields into a nested msg object under data. It parses the body as JSON where the message type
 * and subtype call for it, and it expands string-encoded id lists into JSON arrays through
 * toJsonArray.
 */
package com.branoro.im.sdk.model.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"cid":"sendMsg","sid":"talk","sq":1,"data":{"msg":{ ... }}}
 */
public class SendMsgReq extends BaseInfo<SendMsgReq.SendMsg>{

    /**
     * SID and CID_SEND_MSG label the request; CID_MSG is the key under data that holds the message
     * fields.
     */
    public static final String SID = "talk";
    public static final String CID_SEND_MSG = "sendMsg";
    public static final String CID_MSG = "msg";

    private Gson gson;

    public SendMsgReq(){
        super();
        setCid(CID_SEND_MSG);
        setSid(SID);
        // The sequence number is fixed when the object is constructed, not when it is serialized.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static SendMsgReq Build(SendMsg msg){
        SendMsgReq req = new SendMsgReq();
        req.setData(msg);
        return req;
    }

    @Override
    public String toIMJson() {
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        JSONObject jsonObject = new JSONObject();
        JSONObject msg = new JSONObject();
        JSONObject msgData = new JSONObject();
        try {
            jsonObject.put("sid", getSid());
            jsonObject.put("cid", getCid());
            jsonObject.put("sq", getSq());

            IMMessage message = getData().getMsg();
            // Contact conversations get fApp and app_key only when the message's app_key is
            // non-empty and differs from both its fApp and this client's app key. For example,
            // app_key "B" with fApp "A" and client key "A" writes both keys, while an app_key
            // equal to the client key writes neither. Every other conversation type always gets
            // fApp set to this client's key.
            switch (MIMClient.getManager(SidManager.class).getType(message.getSId())) {
                case CONTACT:
                    if(!TextUtils.isEmpty(message.getApp_key()) &&
                            !TextUtils.equals(message.getfApp(), message.getApp_key()) &&
                            !TextUtils.equals(MIMClient.getAppKey(), message.getApp_key())){
                        msgData.put("fApp", MIMClient.getAppKey());
                        msgData.put("app_key", message.getApp_key());
                    }
                    break;
                default:
                    msgData.put("fApp", MIMClient.getAppKey());
            }
            // The session id is mapped through SidManager.getOriginalSid before it is written, so
            // the wire value can differ from the id held in the message.
            msgData.put("sId", sidManager.getOriginalSid(message.getSId()));
            msgData.put("scene", message.getScene());
            msgData.put("fId",message.getFId());
            msgData.put("fName",message.getFName());
            msgData.put("toId",message.getToId());
            msgData.put("forwardId",message.getForwardId());
            msgData.put("type",message.getType());
            msgData.put("subType",message.getSubType());
            msgData.put("pushsound",message.getPushsound());

            // Only chat and normal-notification messages get a body key; any other message type is
            // sent without one.
            if(message.getMessageType()== MessageType.MESSAGE_CHAT){
                //根据不同消息类型封装bodyJson
                switch (message.getMessageSubType()){
                    case MESSAGE_CHAT_AUDIO:
                    case MESSAGE_CHAT_FILE:
                    case MESSAGE_CHAT_IMAGE:
                    case MESSAGE_CHAT_LOCATION:
                    case MESSAGE_CHAT_SHARE:
                        // These subtypes hold a JSON object string, so a body that does not parse
                        // throws JSONException, which the catch below turns into
                        // IllegalArgumentException.
                        msgData.put("body", new JSONObject(message.getBody()));
                        break;
                    case MESSAGE_CHAT_RICHTEXT:
                        // Rich text must parse as a JSON array rather than an object.
                        msgData.put("body", new JSONArray(message.getBody()));
                        break;
                    default:
                        // Any other chat subtype sends the body as a plain string, unparsed.
                        msgData.put("body", message.getBody());
                        break;
                }
            }else if(message.getMessageType()== MessageType.MESSAGE_NOTIFICATION_NORMAL){
                // A null or empty body leaves the key out; a non-empty body must parse as a JSON
                // object.
                if(!TextUtils.isEmpty(message.getBody())){
                    msgData.put("body", new JSONObject(message.getBody()));
                }
            }

            msgData.put("setting",message.getSetting());
            msgData.put("push",message.getPush());
            msgData.put("mid",message.getMid());
            msgData.put("timestamp",message.getTimestamp());
            msgData.put("msgLocalSeq",message.getMsgLocalSeq());

            // Each id list is held as a JSON array string and added only when non-empty;
            // toJsonArray turns a string such as ["u1","u2"] into a two-element JSONArray.
            if(!TextUtils.isEmpty(message.getAtIds())){
                msgData.put("atIds",toJsonArray(message.getAtIds()));
            }
            if(!TextUtils.isEmpty(message.getAtAppkeys())){
                msgData.put("atAppkeys",toJsonArray(message.getAtAppkeys()));
            }

            if(!TextUtils.isEmpty(message.getReadIds())){
                msgData.put("readIds",toJsonArray(message.getReadIds()));
            }
            if(!TextUtils.isEmpty(message.getReadAppkeys())){
                msgData.put("readAppkeys",toJsonArray(message.getReadAppkeys()));
            }


            msg.put(CID_MSG, msgData);
            jsonObject.put("data", msg);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Invalid message JSON", e);
        }


        // A JSONException is rethrown above, so this is reached only with the data key written.
        return jsonObject.toString();
    }

    /**
     * atIds atAppkeys readIds readAppkeys
     */
    JSONArray toJsonArray(String strJsonArray){
        // Parses the string with Gson into a String array and copies each element across. Any
        // exception is logged and returns whatever was added so far, which is an empty array when
        // parsing itself fails or yields null.
        JSONArray result = new JSONArray();
        try{
            if(gson == null) gson = new Gson();
            Gson gson = new Gson();
            String[] atids = gson.fromJson(strJsonArray, String[].class);
            for (int i = 0; i < atids.length; i++) {
                result.put(atids[i]);
            }
        }catch (Exception e){
            MLog.e(e);
        }
        return result;
    }

    /**
     * Holder for the message being sent; toIMJson reads it through getMsg, and a null msg makes
     * toIMJson throw NullPointerException, which the JSONException catch does not handle.
     */
    public static class SendMsg{
        public IMMessage msg;

        public IMMessage getMsg() {
            return msg;
        }

        public void setMsg(IMMessage msg) {
            this.msg = msg;
        }
    }

}
