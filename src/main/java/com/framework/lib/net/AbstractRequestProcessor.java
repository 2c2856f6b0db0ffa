/*
 * Base class for request processors: one registered instance per subclass, running HTTP or local
 * work on an IO thread and delivering results on the main thread. For a network request, connect
 * builds a RequestSetting of the subclass's bound class, adds global headers and gets a Call from
 * OkHttpProxy. The body is then parsed as JSON or through Gson and passed to the subclass hooks
 * processHttpSuccess, processBusiness or processHttpFail. processLocal runs only processBusiness.
 * A static tag list shared by all subclasses gates delivery. Each request adds its tag, and cancel
 * removes it and cancels the calls, so results for a removed tag reach no listener.
 */
package com.framework.lib.net;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.log.BaseCrashHandler;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.model.IResponseInterface;
import com.framework.lib.net.model.LimitQueue;
import com.framework.lib.net.progress.ProgressResponseListener;
import com.framework.lib.util.GsonUtils;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequestProcessor implements Processor {

    /**
     * Keys are fully qualified subclass names. A second construction of the same class replaces
     * the earlier entry.
     */
    private static volatile Map<String, AbstractRequestProcessor> registryMap = new ConcurrentHashMap<>();
    /**
     * Set once in the constructor and read by connect for every request.
     */
    private Class<? extends RequestSetting> mRequestSettingClass;

    //帮助完成网络请求时取消网络请求，这里只是取消回调
    // A tag stays until cancel removes it (each base screen cancels its own at destroy). The list
    // has no bound: dropping the oldest tag left its requests still in flight without a callback.
    private static LimitQueue mCanCallBackTags = new LimitQueue(Integer.MAX_VALUE);


    /**
     * bindRequestSetting runs while the subclass's own fields are still uninitialised, so it must
     * not depend on instance state. Registration happens inside the same lock that getInstance
     * uses.
     */
    public AbstractRequestProcessor() {
        String clazzName = getClass().getName();
        synchronized (registryMap) {
            mRequestSettingClass = bindRequestSetting();
            registryMap.put(clazzName, this);
        }
    }

    /**
     * 业务类是不需要自己new他自己的用于请求网络的Processor的，只需通过调用此接口，自动创建或返回已创建的Processor
     * 每个子类默认只有一个实例，方便管理这些子类
     */
    @SuppressWarnings("unchecked")
    public static <P extends AbstractRequestProcessor> P getInstance(Class<P> clazz) {
        P instance;
        String clazzName = clazz.getName();
        //使用双重检查加锁，保证在大量请求下不会创建出多个不同的实例
        if (!registryMap.containsKey(clazzName)) {//判断对应的子类对象是否创建好了
            synchronized (registryMap) {//创建对象一定要加锁，防止同步时两个对象都创建些对象的问题
                if (!registryMap.containsKey(clazzName)) {//双重检测
                    try {
                        // This needs an accessible no-argument constructor. The constructor
                        // registers the object itself, so it can be returned at once.
                        instance = clazz.newInstance();//调用子类的构造方法，就回自动把本对象放入map中
                        return instance;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when the class was already registered. It is also reached when instantiation
        // threw, in which case whatever the map holds for the name is returned.
        return (P) registryMap.get(clazzName);
    }

    /**
     * The returned class needs a public constructor taking (int, Object), because connect looks it
     * up with getConstructor and passes the action id and request data.
     */
    protected abstract Class<? extends RequestSetting> bindRequestSetting();


    /**
     * 使用RxJava2在IO线程中通过OkHttp同步执行网络请求，并将业务回调方法回调到主线程进行
     */
    @Override
    @SuppressLint("CheckResult")
    public void processNet(final IRequest request) {
        // The tag is registered before work starts, so the result is delivered unless cancel
        // removes the tag first.
        mCanCallBackTags.add(request.getTag());
        Observable.create(new ObservableOnSubscribe<IResponse>() {
            @Override
            public void subscribe(ObservableEmitter<IResponse> e) {
                // create call object
                Call call = connect(request, e);

                if (isRequestBeCancel(e, call)) return;

                IResponse response = new IResponse();
                try {
                    // execute
                    Response httpResponse = call.execute();

                    // create customResponse via httpResponse
                    if (isRequestBeCancel(e, call)) {
                        httpResponse.close();
                        return;
                    }
                    response.setResponse(httpResponse);

                    if (httpResponse.isSuccessful()) {
                        // Parsing consumes and closes the body, so later steps must use the parsed
                        // fields on response.
                        parseNetData(request, response);

                        if (isRequestBeCancel(e, call)) return;

                        // processHttpSuccess returning true means stop. The emitter then completes
                        // without onNext, and neither success nor failure callbacks run.
                        boolean pass = !processHttpSuccess(request, response);

                        if (pass) {
                            processBusiness(request, response);

                            //节省内存
                            response.setNetOriginalData(null);
                        } else {
                            //如果processHttp函数中不想继续处理业务，则直接调用emitter.onComplete()，就不会执行任何函数直接到onComplete
                            e.onComplete();
                            return;
                        }
                    } else {
                        // For a non-2xx status the response is still emitted. The main-thread
                        // check below sees isSuccessful() false and routes it to callbackFail.
                        processHttpFail(request, response);
                    }

                } catch (Throwable ioe) {
                    // Any throwable ends up here, including network errors, JSON or Gson parse
                    // errors and exceptions thrown by the success or business hooks. The throwable
                    // is stored so the response is later reported as a failure.
                    response.setThrowable(ioe);
                    processHttpFail(request, response);
                }

                if (isRequestBeCancel(e, call)) return;

                e.onNext(response);

                //有点把请求与响应框在一个Subscriber之内的意思
                e.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())                   //这里设置上面的subscribe函数在什么线程上执行
                .observeOn(AndroidSchedulers.mainThread())      //状态回调是在主线程
                .subscribe(new Consumer<IResponse>() {
                    @Override
                    public void accept(IResponse response) {
                        // Every recorded throwable is written to the crash log, even when the tag
                        // was cancelled and no listener is called.
                        if (response.getThrowable() != null) {
                            //用来捕获所有回调在本类的函数的所有异常，只需要处理这里，就可以都捕获到
                            BaseCrashHandler.getInstance(FrameworkInitializer.getContext()).handleUserDefinedException(response.getThrowable());
                        }
                        //结果回调
                        if (mCanCallBackTags.contain(request.getTag())) {
                            // Success needs no throwable and either no HTTP response or a 2xx one.
                            // For example, a 404 gives a non-null response with isSuccessful()
                            // false, so it goes to callbackFail.
                            if (response.getThrowable() == null && (response.getResponse() == null || response.getResponse().isSuccessful())) {
                                //这里不会在处理business了,因为上面已经处理
                                AbstractRequestProcessor.this.callbackSuccess(request, response);
                            } else {
                                AbstractRequestProcessor.this.callbackFail(request, response);
                            }
                        }
                    }
                });
    }


    /**
     * @return Call
     */
    protected Call connect(final IRequest request, ObservableEmitter<IResponse> e) {
        Request.Builder rBuilder = null;

        if (mRequestSettingClass == null || request == null) return null;

        RequestSetting requestSetting = null;
        try {
            // The action id and request data are passed into the subclass's RequestSetting
            // constructor.
            Constructor<? extends RequestSetting> constructor = mRequestSettingClass.getConstructor(int.class, Object.class);
            requestSetting = constructor.newInstance(request.getActionId(), request.getRequestData());
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }

        assert requestSetting != null;
        // afterBuild may still adjust the setting. The data type is copied afterwards, so
        // parseNetDataByGson uses the final value.
        requestSetting.afterBuild(request.getActionId(), request);
        request.setDataType(requestSetting.getDataType());

        String url = requestSetting.getUrl();
        String method = requestSetting.getMethod();
        MediaType contentType = requestSetting.getBodyContentType();
        Headers.Builder headersBuilder = requestSetting.getHeaders();

        //这里预留出一个供业务子类增加全局header的回调
        Map<String, String> globeHeaders = this.getGlobalHeaders(request.getActionId(), request.getRequestData());

        // A setting may return no header builder, and an empty one is used instead.
        if (headersBuilder == null) {
            headersBuilder = new Headers.Builder();
        }

        // Global headers are added after the setting's own. Headers.Builder.add appends, so a
        // repeated name keeps both values. Entries with an empty name or value are skipped.
        if (globeHeaders != null && globeHeaders.size() > 0) {
            for (Iterator<Map.Entry<String, String>> it = globeHeaders.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> headerItem = it.next();
                if (!TextUtils.isEmpty(headerItem.getKey()) && !TextUtils.isEmpty(headerItem.getValue())) {
                    headersBuilder.add(headerItem.getKey(), headerItem.getValue());
                }
            }
        }

        // Method names must match exactly in upper case. Any other value leaves rBuilder null, and
        // the request is then treated as cancelled.
        switch (method) {
            case "HEAD":
                rBuilder = OkHttpProxy.getInstance().head(request.getTag(), url, headersBuilder.build());
                break;
            case "GET":
                rBuilder = OkHttpProxy.getInstance().get(request.getTag(), url, request.getRequestData(), headersBuilder.build());
                break;
            case "POST":
                // Only POST hands the response listener and the emitter to the proxy.
                rBuilder = OkHttpProxy.getInstance().post(request.getTag(), url, contentType, request.getRequestData(), headersBuilder.build(), request.getResponseListener(), e);
                break;
            case "PUT":
                rBuilder = OkHttpProxy.getInstance().put(request.getTag(), url, contentType, request.getRequestData(), headersBuilder.build());
                break;
            case "PATCH":
                rBuilder = OkHttpProxy.getInstance().patch(request.getTag(), url, contentType, request.getRequestData(), headersBuilder.build());
                break;
            case "DELETE":
                rBuilder = OkHttpProxy.getInstance().delete(request.getTag(), url, request.getRequestData(), headersBuilder.build());
                break;
            default:
                break;
        }

        if (rBuilder == null) {
            return null;
        }

        //setting + doCall
        Call call = OkHttpProxy.getInstance().call(rBuilder, requestSetting.getCallTimeout(), requestSetting.getConnectTimeout(),
                requestSetting.getWriteTimeout(), requestSetting.getReadTimeout());

        //供取消网络请求
        request.setCall(call);
        // The call is returned through the request, where it is also stored for later cancelling.
        return request.getCall();
    }

    /**
     * Completing without onNext means the subscriber, which only handles items, invokes no
     * listener.
     */
    private boolean isRequestBeCancel(ObservableEmitter<?> e, Call call) {
        if (call == null || call.isCanceled()) {
            //如果主动取消了网络请求，那么就会把call置为Null和cancel，直接返回就可以了
            e.onComplete();
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("CheckResult")
    public void processLocal(final IRequest request) {
        // Local work uses the same tag gate, so cancel also suppresses its callbacks.
        mCanCallBackTags.add(request.getTag());
        // RxJava的级联调用
        Observable.just(request)
                .map(new Function<IRequest, IResponse>() {
                    @Override
                    public IResponse apply(@NonNull IRequest request) throws Exception {
                        // This response never holds an HTTP response. If processBusiness returns
                        // normally, the result always goes to callbackSuccess.
                        IResponse response = new IResponse();
                        AbstractRequestProcessor.this.processBusiness(request, response);
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IResponse>() {
                    @Override
                    public void accept(IResponse response) throws Exception {
                        if (mCanCallBackTags.contain(request.getTag())) {
                            AbstractRequestProcessor.this.callbackSuccess(request, response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Any exception from processBusiness arrives here. It is logged, and if the
                    // tag is still registered it is reported through callbackFail wrapped in a new
                    // response.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseCrashHandler.getInstance(FrameworkInitializer.getContext()).handleUserDefinedException(throwable);
                        if (mCanCallBackTags.contain(request.getTag())) {
                            IResponse response = new IResponse(throwable);
                            AbstractRequestProcessor.this.callbackFail(request, response);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public static void cancel(String tag) {
        //防止各种乱七糟八
        if (tag == null) tag = "";
        // The tag is removed at once on the calling thread, so results reaching the main thread
        // after this are dropped while the network cancel runs later on IO.
        mCanCallBackTags.remove(tag);

        final String cancelTag = tag;
        Observable.just(tag).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (TextUtils.isEmpty(cancelTag)) {
                    OkHttpProxy.getInstance().cancelAll();
                } else {
                    OkHttpProxy.getInstance().cancel(cancelTag);
                }
            }
        });
    }

    /**
     * 解析网络数据，根据isUseGson选择gson或json解析
     */
    protected void parseNetData(IRequest request, IResponse response) throws IOException, JSONException {
        if (request.isUseGson()) {
            parseNetDataByGson(request, response);
        } else {
            parseNetDataByJson(request, response);
        }
    }


    /**
     * 解析成json格式
     */
    protected void parseNetDataByJson(IRequest request, IResponse response) throws IOException, JSONException {
        // The whole body is read into memory as a string before parsing. The body must be a JSON
        // object, or JSONException sends the request to the failure path.
        String netConetnt = response.getResponse().body().string();
        response.getResponse().body().close();
        JSONObject jsonObject = new JSONObject(netConetnt);

        // optString turns numbers into text and yields an empty string when the key is absent. For
        // example, {"code":200,"msg":"ok"} gives result code "200" and description "ok".
        response.setResultCode(jsonObject.optString("code"));
        // "message" is preferred when the key exists at all, even with an empty value. Otherwise
        // "msg" is used.
        response.setResultDesc(jsonObject.has("message") ? jsonObject.optString("message") : jsonObject.optString("msg"));

        response.setNetOriginalData(jsonObject);
    }


    /**
     * 解析成gson格式,使用dataType进行解析
     */
    protected void parseNetDataByGson(IRequest request, IResponse response) {
        ResponseBody respBody = response.getResponse().body();
        BufferedReader reader = new BufferedReader(new InputStreamReader(respBody.byteStream()));
        try {
            // The body is streamed into Gson with the type set in connect. That type must
            // implement IResponseInterface, or the cast throws and the request fails.
            IResponseInterface tempResponse = (IResponseInterface) GsonUtils.fromJson(reader, request.getDataType());

            //将解析结果复制到response中
            response.copy(tempResponse);
        } finally {
            // The body is closed in finally, so it is released even when Gson throws.
            respBody.close();
        }
    }

    /**
     * 已废弃，等同于parseNetDataByGson
     */
    @Deprecated
    protected void parseNetDataByGsonToOtherFormat(IRequest request, IResponse response) {
        // The call is forwarded unchanged, so overriding parseNetDataByGson also changes this
        // method.
        parseNetDataByGson(request, response);
    }

    /**
     * 请求失败时处理错误数据，子类使用
     */

    protected abstract boolean processHttpFail(IRequest request, IResponse response);

    /**
     * 请求成功后、业务解析数据前修改RequestDto或中断请求，子类使用
     *
     * @return 返回true，中断请求；返回false，继续执行。
     */
    protected abstract boolean processHttpSuccess(IRequest request, IResponse response);


    /**
     * 请求成功后解析数据，由子类继承实现<br>
     * 在IO线程执行，用于继续做一些业务逻辑处理，这里不要去更新UI<br>
     */
    protected abstract void processBusiness(IRequest request, IResponse response);

    private void callbackSuccess(IRequest request, IResponse response) {
        ResponseListener respListener = request.getResponseListener();

        if (respListener != null) {
            // A Fragment listener that is no longer added receives nothing, which avoids touching
            // a detached screen.
            if (respListener instanceof Fragment) {
                Fragment mFragment = (Fragment) respListener;
                if (!mFragment.isAdded()) {
                    return;
                }
            }

            // A progress listener with progress info gets onResponseProgress instead of
            // onProcessSuccessResult, never both.
            if (respListener instanceof ProgressResponseListener && response.getProgressInfo() != null) {
                String key;
                // The key is the request's other data only when that is a String, otherwise null.
                if (request.getOtherData() != null && request.getOtherData() instanceof String) {
                    key = (String) request.getOtherData();
                } else {
                    key = null;
                }
                ((ProgressResponseListener) respListener).onResponseProgress(1, request.getActionId(), key, response.getProgressInfo());

            } else {
                respListener.onProcessSuccessResult(request, response);
            }
        }
    }


    /**
     * 失败事件回调
     */
    private void callbackFail(IRequest request, IResponse response) {
        ResponseListener respListener = request.getResponseListener();
        if (respListener != null) {
            // The same detached-Fragment check applies to failures, so such listeners miss these
            // callbacks as well.
            if (respListener instanceof Fragment) {
                Fragment mFragment = (Fragment) respListener;
                if (!mFragment.isAdded()) {
                    return;
                }
            }

            respListener.onProcessFailResult(request, response);
        }
    }
}
