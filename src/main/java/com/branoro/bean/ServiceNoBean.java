/*
 * Turns an IM message whose body is JSON into a ServicePushInfo, then hands it to CustomAspect,
 * saves it through ServiceBean and posts a ServiceRecPushEvent. The class's static initializer
 * sets up the join-point static part that onSavePushFromSession needs before any method can run.
 * Nested message lists are read with a lazily built Gson, and pushTime is parsed with a fixed date
 * pattern.
 */
package com.branoro.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.solrorix.dc.aop.CustomAspect;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ServiceNoBean{

    private static Gson gson;
    /**
     * Its pattern matches the date format given to the Gson instance, so pushTime and nested dates
     * are read the same way.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    static {
        // Runs before any static method, so onSavePushFromSessionPoint is never null when
        // onSavePushFromSession uses it.
        initJoinPoints();
    }

    public static void savePushByIM(final IMMessage message) {

        String msgBody = message.getBody();
        try {
            // If the body is not valid JSON, the exception is caught at the outer handler, logged,
            // and nothing is saved or posted.
            JSONObject jsonObject = new JSONObject(msgBody);
            ServicePushInfo info = new ServicePushInfo();
            info.setPushType(jsonObject.optString("msgType"));//pushType
            // optInt yields 0 when pushId is missing or not a number.
            info.setPushId(jsonObject.optInt("pushId"));
            // Without a "data" field, only the push type and id are filled in before saving.
            if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                JSONObject data = new JSONObject(jsonObject.optString("data"));
                info.setSourceType(data.optString("sourceType"));
                // A bad or missing pushTime leaves the time unset, but the remaining fields are
                // still read.
                try {
                    info.setPushTime(SIMPLE_DATE_FORMAT.parse(data.optString("pushTime")));
                }catch (Exception e){
                    e.printStackTrace();
                }
                info.setContent(data.optString("content"));
                info.setContentEn(data.optString("contentEn"));
                info.setContentJp(data.optString("contentJp"));

                Type type = new TypeToken<ArrayList<ServiceMessageInfo>>() {
                }.getType();

                ArrayList<ServiceMessageInfo> msgList = getGson().fromJson(data.optString("msgList"), type);
                info.setMsgList(msgList);
                ArrayList<ServiceMessageInfo> enMsgList = getGson().fromJson(data.optString("enMsgList"), type);
                info.setEnMsgList(enMsgList);
                ArrayList<ServiceMessageInfo> jpMsgList = getGson().fromJson(data.optString("jpMsgList"), type);
                info.setJpMsgList(jpMsgList);
            }

            // A missing sid becomes 0, and that value is used both for the save and for the event.
            int sid = jsonObject.optInt("sid");
            // The aspect is told first, then the push is saved locally, and the event is posted
            // last, so subscribers find the push already stored.
            onSavePushFromSession(message, info);
            // 保存本地
            ServiceBean.getInstance().savePushFromSession(info, sid);
            // 发送推送事件
            EventBus.getDefault().post(new ServiceRecPushEvent(sid, info));
        } catch (Exception e) {
            MLog.e(e);
        }


    }

    /**
     * 通过切面分发推送保存事件
     *
     * @param message
     * @param info
     */
    public static void onSavePushFromSession(IMMessage message, ServicePushInfo info) {
        // this and target are null because the method is static; the message and info are passed
        // as arguments.
        JoinPoint joinPoint = Factory.makeJP(onSavePushFromSessionPoint, null, null, message, info);
        CustomAspect.aspectOf().onSavePushFromSession(joinPoint);
    }

    private static JoinPoint.StaticPart onSavePushFromSessionPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("ServiceNoBean.java", ServiceNoBean.class);
        // Describes onSavePushFromSession's name, declaring class, parameter types and names, and
        // void return, for the join points made at each call.
        onSavePushFromSessionPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "onSavePushFromSession", "com.branoro.bean.ServiceNoBean", "com.branoro.im.sdk.model.IMMessage:com.branoro.serviceno.info.ServicePushInfo", "message:servicePushInfo", "", "void"), 80);
    }

    private static Gson getGson() {
        if (gson == null) {
            // Built on first use and reused after that; setVersion(1.0) controls which versioned
            // fields Gson reads.
            gson = new GsonBuilder().setVersion(1.0).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }
        return gson;
    }


}
