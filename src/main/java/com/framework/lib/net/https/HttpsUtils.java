package com.framework.lib.net.https;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holder of the socket factory and trust manager pair that OkHttpProxy.updateSslSocketFactory
 * installs.
 */
public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }
}
