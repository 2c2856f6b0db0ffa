package com.garvira.sportal.secid;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An app-authorization QR code of a SecID server: a URL of that server carrying the app code in
 * its "code" parameter, e.g. https://host:port/secid/qrcode?code=ABC.
 */
public class SPSecIDQRCode {
    public String code;

    /** The code when codeURL belongs to host:port (443 when the URL names no port), else null. */
    public static SPSecIDQRCode recognize(String codeURL, String host, int port) {
        if (TextUtils.isEmpty(codeURL)) return null;
        Uri uri = Uri.parse(codeURL.trim());
        int uriPort = uri.getPort() > 0 ? uri.getPort() : 443;
        String code = uri.getQueryParameter("code");
        if (host == null || !host.equalsIgnoreCase(uri.getHost()) || uriPort != port || TextUtils.isEmpty(code)) {
            return null;
        }
        SPSecIDQRCode qr = new SPSecIDQRCode();
        qr.code = code;
        return qr;
    }
}
