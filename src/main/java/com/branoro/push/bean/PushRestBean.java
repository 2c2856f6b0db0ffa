/*
 * Sends alias bind and unbind requests to the push REST service and remembers whether the last
 * bind succeeded. bind stores the PushBuilder, builds a PushBindRequest and posts it through a
 * lazily created Retrofit client. The result callback on the main thread updates pushSuccess,
 * which PushBean checks to skip repeat binds. The Retrofit client, OkHttp client and TLS setup are
 * built on first use and then reused.
 */
package com.branoro.push.bean;

import android.util.Base64;
import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.common.sdk.log.MLog;
import com.branoro.push.PushBuilder;
import com.branoro.push.rest.PushBindRequest;
import com.branoro.push.rest.PushBindResult;
import com.branoro.push.rest.PushRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushRestBean {
  private static PushRestBean pushRestBean = new PushRestBean();

  public static PushRestBean getInstance() {
    return pushRestBean;
  }

  private PushRestBean() {
  }

  /**
   * Set by bind before the client exists. provideRetrofit reads its root URL once, while the
   * header interceptor reads this field on every request, so credentials follow the latest builder
   * but the base URL stays that of the first.
   */
  private PushBuilder pushBuilder;
  private boolean pushSuccess;

  public void bind(final PushBuilder pushBuilder, String account, String deviceId, final boolean bind) {
    this.pushBuilder = pushBuilder;
    PushBindRequest pushBindRequest = new PushBindRequest();
    PushBindRequest.Android android = new PushBindRequest.Android();
    // An unbind sends the same alias with an empty token in place of the device id.
    if (bind)
      android.setToken(deviceId);
    else
      android.setToken("");
    // The model is the enum name, "ALIYUN" under the builder's default.
    android.setModel(pushBuilder.getRomType().name());
    pushBindRequest.setAlias(account);
    pushBindRequest.setAndroid(android);
    // The call runs on the computation scheduler, and both consumers run on the Android main
    // thread, where pushSuccess is written.
    getRestClient().bind(pushBindRequest).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PushBindResult>() {
      @Override
      public void accept(PushBindResult pushBindResult) throws Exception {
        // Only a bind with status 0 sets pushSuccess to true; any other status, a null result, an
        // unbind or an error sets it to false. For example, status 1 logs the server msg and
        // leaves the next bindAccount free to retry.
        if (bind) {
          if (pushBindResult != null) {
            if (pushBindResult.getStatus() == 0) {
              pushSuccess = true;
              MLog.d("Push bind success: " + pushBuilder.toString());
            } else {
              pushSuccess = false;
              MLog.d("Push bind failed: " + pushBuilder.toString() + " pushBindResult: " + pushBindResult.getMsg());
            }
          } else {
            pushSuccess = false;
            MLog.d("Push bind failed: (pushBindResult is null) " + pushBuilder.toString());
          }
        } else {
          pushSuccess = false;
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        pushSuccess = false;
        MLog.e(throwable.getMessage());
      }
    });
  }

  private PushRestClient pushRestClient;

  /**
   * Created once from the first Retrofit instance and reused for every later bind.
   */
  public PushRestClient getRestClient() {
    if (pushRestClient == null) {
      pushRestClient = provideRetrofit().create(PushRestClient.class);
    }
    return pushRestClient;
  }

  private Retrofit retrofit;

  private Retrofit provideRetrofit() {
    if (retrofit == null) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      // BASIC keeps the Authorization header out of the log
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

      X509TrustManager trustManager = null;
      SSLSocketFactory sslSocketFactory = null;
      try {
        // A null KeyStore makes the factory use the platform's default trusted certificates. The
        // first manager is cast to X509TrustManager because OkHttp's sslSocketFactory call takes
        // both.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        TrustManager[] trustManagers = new TrustManager[]{trustManager};
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, new SecureRandom());
        sslSocketFactory = sslContext.getSocketFactory();
      } catch (Exception e) {
        // On failure both stay null and the client keeps OkHttp's default TLS setup.
        Log.d("MLog", e.getMessage());
      }

      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      // Read and connect each wait up to 30 seconds; after that the call fails and the error
      // consumer clears pushSuccess.
      clientBuilder.readTimeout(30, TimeUnit.SECONDS)
              .connectTimeout(30, TimeUnit.SECONDS)
              .addNetworkInterceptor(loggingInterceptor)
              .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                  Request request = chain.request();
                  Request.Builder builder = request.newBuilder();
                  // Example: authorization "key:secret" becomes "Basic a2V5OnNlY3JldA==". NO_WRAP
                  // keeps line breaks, which a header value cannot hold, out of the encoding.
                  builder.addHeader("Authorization", "Basic " + Base64.encodeToString(pushBuilder.getAuthorization().getBytes(), Base64.NO_WRAP));
                  builder.addHeader("Content-Type", "application/json");

                  request = builder.build();
                  return chain.proceed(request);
                }
              });

      // HTTP/1.1 is forced only when the custom TLS factory was built.
      if (sslSocketFactory != null) {
        clientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
      }
      OkHttpClient client = clientBuilder.build();

      // rootUrl must be set before the first bind, because Retrofit rejects a null base URL or one
      // not ending in "/".
      retrofit = new Retrofit.Builder()
              .client(client)
              .baseUrl(pushBuilder.getRootUrl())
              .addConverterFactory(GsonConverterFactory.create())
              .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
              .build();
    }
    return retrofit;
  }

  public boolean isPushSuccess() {
    return pushSuccess;
  }

  public void setPushSuccess(boolean pushSuccess) {
    this.pushSuccess = pushSuccess;
  }
}
