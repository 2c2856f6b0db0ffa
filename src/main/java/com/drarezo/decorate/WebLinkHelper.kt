package com.drarezo.decorate

import android.content.Context
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper

/**
 * Opens a link in the app's web screen.
 */
fun toWeb(url: String?, context: Context) {
    if (TextUtils.isEmpty(url)) {
        return
    }
    WebHelper.intent(context)
            .url(url)
            .from(From.WEB)
            .start()
}

object WebLinkHelper {

    /** The MIME type a link's file extension stands for ("application/pdf" for ".../a.pdf?x=1"), or null. */
    fun getMimeTypeByUrl(url: String?): String? {
        if (url == null) {
            return null
        }
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (TextUtils.isEmpty(extension)) {
            return null
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase())
    }
}
