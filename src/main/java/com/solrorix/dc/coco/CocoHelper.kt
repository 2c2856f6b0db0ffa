/*
 * Builds JSON payloads that describe a chat session, the current user's role and selected chat
 * messages, and opens a web plugin page with them. Each entry point fills a payload, stores it on
 * the PluginBean singleton, and only then starts WebHelper with the identifier from
 * getCocoIdentifier. messageTransform turns IM messages into nested maps that Gson serializes,
 * while enterCoco and detail build org.json objects directly. getSessionType and getSessionName
 * look up session metadata through MIMClient managers.
 */
package com.solrorix.dc.coco

import android.app.Activity
import android.text.TextUtils

import com.google.gson.Gson
import com.branoro.commonui.activity.BaseActivity
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.im.sdk.MIMClient
import com.branoro.im.sdk.manager.SessionManager
import com.branoro.im.sdk.manager.SidManager
import com.branoro.im.sdk.model.IMMessage
import com.branoro.im.sdk.model.IMSession
import com.branoro.im.sdk.model.Member
import com.branoro.im.sdk.type.MessageType
import com.branoro.im.sdk.type.SidType
import com.branoro.map.sdk.MapSDK
import com.branoro.map.sdk.bean.PluginBean
import com.solrorix.dc.R

import org.json.JSONObject

/**
 * Returns the test-environment identifier when the app's package name contains "test", and the
 * default identifier otherwise.
 */
fun getCocoIdentifier(context: Activity): String{
    var cocoIdentifier = "com.drarezo.mx.coco.mc.prod"
    if (context.packageName.contains("test")){
        cocoIdentifier = "com.drarezo.mx.coco.mc.sit"
    }
    return cocoIdentifier
}

/**
 * Builds a payload with the given name and a store holding the session id, type and name, the
 * Space task type and the user's role data, then opens the plugin page.
 */
fun Activity.enterCoco(sessionId: String,member: Member?,name: String){
    val extraObj = JSONObject()
    extraObj.put("name", name)
    val storeObj = JSONObject()
    storeObj.put("sessionId",sessionId)
    storeObj.put("sessionType", getSessionType(sessionId))
    storeObj.put("sessionName", getSessionName(sessionId))
    storeObj.put("taskType", TaskType.Space.toString())
    extraObj.put("store",storeObj)
    val roleObj = JSONObject()
    roleObj.put("uid",MapSDK.getUid())
    MapSDK.getCurrentUser()?.apply {
        roleObj.put("name",this.name)
    }

    // Maps the member's role code to a role name, for example "2" gives "manager"; a null member
    // or any other code gives an empty string.
    val role=when(member?.role){
        "1" -> "owner"
        "2" -> "manager"
        "3" -> "member"
        else -> ""
    }
    roleObj.put("role",role)
    // roleObj is added after storeObj is already inside extraObj; org.json keeps the nested
    // reference, so roleData still appears in the final payload.
    storeObj.put("roleData",roleObj)

    PluginBean.getInstance(this).setExtras(extraObj)

    WebHelper.intent(this).from(From.MAIN).identifier(getCocoIdentifier(this)).start()


}

/**
 * Loading is shown while the message is converted, and the callback stores the resulting JSON
 * string as the plugin extras before launching the page.
 */
fun BaseActivity.createTask(sessionId: String, message: IMMessage?, taskType: TaskType){
    showLoading(false)
    this.messageTransform(sessionId, message,taskType){it->
        showLoading()
        PluginBean.getInstance(this).setExtrasStr(it)
        WebHelper.intent(this).from(From.MAIN).identifier(getCocoIdentifier(this)).start()
    }

}

/**
 * Wraps one message in a single-item list; a null message is kept, so the list is never empty but
 * its entry is skipped in the loop.
 */
fun BaseActivity.messageTransform(sessionId: String,imMessage: IMMessage?, taskType: TaskType,callback: (msg:String)->Unit){
    val messages = ArrayList<IMMessage?>()
    messages.add(imMessage)
    messageTransform(sessionId,messages, taskType, callback)

}


/**
 * Builds an "edit" payload with session info and one entry per supported message, then calls the
 * callback once, synchronously, with Gson's JSON string. An empty or null list still yields the
 * payload with an empty messages list.
 */
fun BaseActivity.messageTransform(sessionId: String,imMessages: List<IMMessage?>?, taskType: TaskType,callback: (msg:String)->Unit){
    val imageStr = getString(R.string.message_session_type_image)
    val root = HashMap<String, Any>()
    root["name"] = "edit"
    root["extra"] = ""
    val store = HashMap<String, Any?>()
    root["store"] = store
    store["taskType"] = taskType.toString()
    store["sessionId"] = sessionId
    store["sessionName"] = getSessionName(sessionId)
    store["sessionType"] = getSessionType(sessionId)
    val messages = ArrayList<Any>()
    store["messages"] = messages
    val imageList = ArrayList<Any?>()

    if (imMessages?.isNotEmpty() == true) {
        for (imMessage in imMessages) {
            // Each rich-text element becomes a map. For elements ["hi", image], content becomes
            // "hi\r\n" followed by the image label and "\r\n". Elements of other types add an
            // empty map.
            if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                val elements = imMessage.elementContents
                val images = ArrayList<Any?>()
                var content = ""
                for (element in elements) {
                    val image = HashMap<String, Any>()
                    if (TextUtils.equals(element.type, "image")) { // 图片
                        image["type"] = "image"
                        image["taskId"] = element.taskId
                        image["filePath"] = element.taskId
                        content += imageStr + "\r\n"
                        imageList.add(image)
                    } else if (TextUtils.equals(element.type, "text")) { // 文文本
                        image["type"] = "text"
                        image["content"] = element.text
                        content += element.text + "\r\n"
                    }
                    images.add(image)
                }
                // store["content"] is overwritten for each message, so with several messages the
                // last rich-text or plain message sets it.
                store["content"] = content
                val richContentMessage = HashMap<String, Any?>()
                richContentMessage["type"] = "richText"
                richContentMessage["data"] = images
                richContentMessage["timestamp"] = imMessage.timestamp
                richContentMessage["fromName"] = imMessage.fName
                messages.add(richContentMessage)
            } else if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_COMMON) {
                store["content"] = imMessage.body
                val textMessage = HashMap<String, Any?>()
                textMessage["type"] = "text"
                textMessage["content"] = imMessage.body
                textMessage["timestamp"] = imMessage.timestamp
                textMessage["fromName"] = imMessage.fName
                messages.add(textMessage)
            } else if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_IMAGE) {

            }
        }
        val s = Gson().toJson(root)
        callback.invoke(s)
    }else{
        val s = Gson().toJson(root)
        callback.invoke(s)
    }

}

/**
 * Parses the message body as JSON and passes its "data" object as the store. Invalid JSON throws
 * JSONException. A missing "data" object gives null, which leaves store out.
 */
fun Activity.detail(imMessage: IMMessage){
    val extraObj = JSONObject()
    extraObj.put("name", "detail")
    extraObj.put("store",JSONObject(imMessage.body).optJSONObject("data"))
    PluginBean.getInstance(this).setExtras(extraObj)

    WebHelper.intent(this).from(From.MAIN).identifier(getCocoIdentifier(this)).start()

}

/**
 * Contact and group-chat sessions get fixed names, and any other type uses its toString value.
 */
fun getSessionType(sessionId: String):String{
    val sidManager = MIMClient.getManager(SidManager::class.java)
    val type = sidManager.getType(sessionId)
    return when(type){
        SidType.CONTACT -> "personchat"
        SidType.GROUPCHAT -> "groupchat"  // 多人会话
        else -> type.toString()
    }
}

/**
 * Gives an empty string when the session is not found or has no name.
 */
fun getSessionName(sessionId: String): String{
    val sessionManager = MIMClient.getManager(SessionManager::class.java)
    val imSession: IMSession? = sessionManager.query(sessionId)
    return imSession?.name.orEmpty()
}
