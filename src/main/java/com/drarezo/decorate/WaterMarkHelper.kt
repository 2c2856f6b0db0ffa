/*
 * Builds watermark text from the signed-in user's name, id and phone, which are read from
 * ConnectApplication, plus the app's display name. The chat, image and file builders each check
 * their own flag on UserAppAccessBean first and return an empty string when that flag is off.
 * getWaterMark and getWaterMarkOrg skip that check. Variants that use a phone show only its last
 * four digits.
 */
package com.drarezo.decorate

import android.text.TextUtils

import com.branoro.ConnectApplication
import com.branoro.bean.UserAppAccessBean
import com.branoro.im.sdk.MIMClient
import com.branoro.im.sdk.manager.SidManager
import com.branoro.im.sdk.type.SidType
import com.solrorix.dc.R

/**
 * 获取聊天界面背后的水印
 *
 * @param toName 当前聊天的人的名字
 */
fun  getChatWaterMarkBySid(sid: String, toName: String, toId: String): String {
    // When the background watermark is off, the function returns before it looks up the SID or
    // reads any profile data.
    if (!UserAppAccessBean.getInstance().hasBGWaterMark()) {
        return ""
    }
    val sidType = MIMClient.getManager(SidManager::class.java).getType(sid)
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val appName = ConnectApplication.getInstance().getString(R.string.connect)
    // Only a contact SID with a non-empty peer id names both sides, for example Me(1) to Peer(2)
    // AppName. Any other SID type shows just the current user.
    if (sidType == SidType.CONTACT && !TextUtils.isEmpty(toId)) {
        return myName + "(" + myId + ") to " + toName + "(" + toId + ") " + appName
    }
    return myName + "(" + myId + ") " + appName
}

/**
 * This variant prefers each side's last four phone digits over its id. It falls back to name(id)
 * for each side separately.
 */
fun getChatWaterMarkBySid(sid: String?, toName: String?, toId: String?, toPhone: String?): String {
    if (!UserAppAccessBean.getInstance().hasBGWaterMark()) {
        return ""
    }
    val sidType = MIMClient.getManager(SidManager::class.java).getType(sid)
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val appName = ConnectApplication.getInstance().getString(R.string.connect)
    var myPhone = ConnectApplication.getInstance().phone
    val myMark: String
    val toMark: String
    // The phone is used only when it is longer than four characters. For example, 13800001234 (11
    // chars) gives substring(7, 11) = 1234, so myMark is the name followed directly by 1234.
    if (!TextUtils.isEmpty(myPhone) && myPhone?.length ?: 0 > 4) {
        myPhone = myPhone?.substring(myPhone.length - 4, myPhone.length)
        myMark = myName + myPhone
    } else {
        myMark = "$myName($myId)"
    }
    // The same rule applies to the peer. A null toName or toId is rendered as the text null by
    // string templates.
    if (!TextUtils.isEmpty(toPhone) && toPhone?.length ?: 0 > 4) {
        val phone = toPhone?.substring(toPhone.length - 4, toPhone.length)
        toMark = toName+phone
    } else {
        toMark = "$toName($toId)"
    }
    // toMark is always built. Outside a contact chat with a non-empty toId, only myMark and the
    // app name are returned.
    if (sidType == SidType.CONTACT && !TextUtils.isEmpty(toId)) {
        return myMark + " to " + toMark + " " + appName
    }
    return myMark + " " + appName
}

/**
 * The image watermark has its own access flag and always uses the name(id) AppName form, whatever
 * the phone is.
 */
fun getImageWaterMark(): String {
    if (!UserAppAccessBean.getInstance().hasImageWaterMark()) {
        return ""
    }
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val appName = ConnectApplication.getInstance().getString(R.string.connect)
    return "$myName($myId) $appName"
}

fun getFileWaterMark(): String {
    if (!UserAppAccessBean.getInstance().hasDocWaterMark()) {
        return ""
    }
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val appName = ConnectApplication.getInstance().getString(R.string.connect)
    return "$myName($myId) $appName"
}

/**
 * 用户名加手机尾号（或账号）的水印
 */
fun getWaterMark(): String {
    val myName = ConnectApplication.getInstance().lastName
    val myPhone = ConnectApplication.getInstance().phone
    val myId = ConnectApplication.getInstance().lastUid
    val myMail = ConnectApplication.getInstance().mail
    val appName = ConnectApplication.getInstance().getString(R.string.connect)
    // No access flag is checked here. With phone 13800001234 the result is the name, then 1234, a
    // space and the app name; otherwise it is name(id) AppName.
    return if (myPhone != null && !TextUtils.isEmpty(myPhone) && myPhone.length > 4) {
        var phone = myPhone.substring(myPhone.length - 4, myPhone.length)
        myName + phone + " " + appName
    } else {
        "$myName($myId) $appName"
    }
}


/**
 * Like getWaterMark, but it keeps the id as well: name(id)1234 AppName when the phone has more
 * than four characters.
 */
fun getWaterMarkOrg(): String {
    val myName = ConnectApplication.getInstance().lastName
    val myPhone = ConnectApplication.getInstance().phone
    val myId = ConnectApplication.getInstance().lastUid
    val appName = ConnectApplication.getInstance().getString(R.string.connect)
    return if (myPhone != null && !TextUtils.isEmpty(myPhone) && myPhone.length > 4) {
        var phone = myPhone.substring(myPhone.length - 4, myPhone.length)
        myName + "(" + myId + ")" + phone + " " + appName
    } else {
        "$myName($myId) $appName"
    }
}
