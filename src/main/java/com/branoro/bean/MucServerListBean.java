/*
 * Keeps a code-to-value map of MUC server settings in static state. The map is restored from local
 * config first and then refreshed from the muc-api endpoint. Each time a map becomes available it
 * sets hasInit and posts a sticky MucServerListOkEvent, so subscribers that register later still
 * see it. While the fresh list is read, file_server entries add URLs to fileServers. isVaild uses
 * that set to filter file and image messages whose server field is unknown, and
 * putFileServerToMessage rewrites that field to the current server. A custom Gson deserializer
 * keeps each value as raw JSON text, which getValueUrl later parses for its url property.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.http.UnsafeOkHttpClient;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.BuildConfig;
import com.branoro.ConnectApplication;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MucServerClient;
import com.branoro.rest.result.MucServerResult;

import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MucServerListBean {

    public static final String KEY_WORKER_APPKEY="worker_appkey";
    public static final String KEY_SIGE="sige_api";
    public static final String KEY_TALK_BAR = "talkbar_api_host";
    public static final String KEY_WEATHER = "weather_api_host";

    //用于http请求的文件服务器dns
    private static Set<String> fileServers=new HashSet<>();
    /**
     * Null until restoreFromLocal or a successful fetch fills it; each value is the raw JSON text
     * of a server entry.
     */
    private static Map<String,String> serverCache=null;
    /**
     * Set once a map is available from either source; it is never reset here.
     */
    public static boolean hasInit = false;

    /**
     * Restoring first lets a stored list be announced before the network answers. The request runs
     * on the io scheduler, and the empty failure handlers leave the current cache in place.
     */
    public static void storeMucServersFromApi() {

        //从本地读取以前存储的muc地址
        restoreFromLocal();
        //请求更新
        Retrofit retrofit = provideRetrofit(ConnectApplication.getAppContext());
        MucServerClient api = retrofit.create(MucServerClient.class);
        api.getServers()
                .subscribeOn(Schedulers.io())
                .subscribe(new McObserver<Result<List<MucServerResult>>>(ConnectApplication.getAppContext()) {

                    @Override
                    public void report(Context context, Throwable e) {
                    }

                    @Override
                    public void onSuccess(Result<List<MucServerResult>> result) throws Exception {
                        // A successful fetch replaces the whole map, so codes missing from the new
                        // list disappear; fileServers is not cleared, so URLs accumulate until
                        // clearFileServerStore.
                        if(result.isSuccess()){
                            serverCache=new HashMap<>();
                            for(MucServerResult item:result.getData()){
                                serverCache.put(item.getCode(),item.getValue());
                                //记录文件服务器地址，用于消息有效性验证
                                if("file_server".equals(item.getCode())){
                                    String value = item.getValue();
                                    if (!TextUtils.isEmpty(value)) {
                                        // The value is raw JSON text: an array contributes each
                                        // element's url, an object contributes its single url, and
                                        // a JSON string value such as "\"x\"" starts with a quote
                                        // and adds nothing.
                                        if (value.trim().startsWith("[")) {
                                            JSONArray jsonArray = new JSONArray(value);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                String url = jsonArray.getJSONObject(i).optString("url");
                                                addFileServer(url);
                                            }
                                        } else if (value.trim().startsWith("{")) {
                                            String url = new JSONObject(value).optString("url");
                                            addFileServer(url);
                                        }
                                    }
                                }
                            }
                            // Persisted under sys_muc_servers so that restoreFromLocal can use it
                            // on the next start.
                            ConfigBean.getInstance().config("sys_muc_servers",new Gson().toJson(serverCache));
                            //找到muc地址
                            onMucSuccess();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    /**
     * Restores only when something is stored and the cache is still null, so it never overwrites
     * fresher data; it does not rebuild fileServers, so after a restart only a successful fetch
     * fills that set.
     */
    private static void restoreFromLocal(){
        String sys_muc_servers = ConfigBean.getInstance().get("sys_muc_servers");
        if(!TextUtils.isEmpty(sys_muc_servers)&&serverCache==null){
            // Values were written as strings, so they come back as strings in this untyped map.
            serverCache=new Gson().fromJson(sys_muc_servers,Map.class);
            onMucSuccess();
        }
    }

    private static void onMucSuccess() {
        hasInit = true;
        // Sticky, so subscribers that register after this post still receive the latest event.
        EventBus.getDefault().postSticky(new MucServerListOkEvent());
    }

    private static void addFileServer(String url) {
        // Empty URLs and any URL containing "localhost" are left out of the set.
        if (!TextUtils.isEmpty(url)&&!url.contains("localhost")) {
            fileServers.add(url);
        }
    }

    /**
     * 文件/图片消息有效性验证
     * @param imMessage
     */
    public static boolean isVaild(IMMessage imMessage){
        // A message is rejected only when the set is non-empty, the body is non-empty, the server
        // field is not a known file server, and the body contains "taskId". For example,
        // {"server":"h:1","taskId":"t"} with "h:1" not in the set returns false. A body that fails
        // to parse also falls through to the taskId test.
        String body = imMessage.getBody();
        //未从本地或线上获取到muc的文件服务器地址，或该消息非文件/图片消息
        if(fileServers.isEmpty()|| TextUtils.isEmpty(body)){
            return true;
        }

        try {
            JSONObject bodyJSON=new JSONObject(body);
            String server = bodyJSON.optString("server");
            if(TextUtils.isEmpty(server)){
                //未存在server字段
                return true;
            }
            if(fileServers.contains(server)){
                //文件/图片消息  且  server字段存在于缓存文件服务器地址集合中，本地可用文件/图片消息
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A plain substring test on the raw body text, not a check of a parsed field.
        if(body.contains("taskId")){
            //文件/图片消息 但 server字段不在缓存文件服务器地址集合中，本地需过滤消息
            return false;
        }
        return true;
    }

    /**
     * 文件消息的server字段替换为当前文件服务器地址和端口
     * @param imMessage
     */
    public static void putFileServerToMessage(IMMessage imMessage) {
        // Only bodies containing "taskId" are rewritten; host "files" and port 21 set server to
        // "files:21". A parse failure is printed and leaves the body unchanged.
        String body = imMessage.getBody();
        if(body.contains("taskId")){
            try {
                String fileServerHost = MIMClient.getInstance().getBuilder().fileServer;
                int fileFtpPort = MIMClient.getInstance().getBuilder().filePort;
                JSONObject bodyJSON=new JSONObject(body);
                bodyJSON.put("server",fileServerHost+":"+fileFtpPort);
                imMessage.setBody(bodyJSON.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearFileServerStore(){
        fileServers.clear();
    }

    /**
     * Builds a new client and Retrofit on every call, with body logging only in debug builds, and
     * registers the deserializer so that MucServerResult values keep their raw JSON.
     */
    public static Retrofit provideRetrofit(Context context) {
        //log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        builder.addNetworkInterceptor(new MapRestInterceptor()).addNetworkInterceptor(new StethoInterceptor()).addInterceptor(
                loggingInterceptor).addNetworkInterceptor(new MamLanguageInterceptor());

        OkHttpClient client = builder.build();

        String host = "https://api.host.example/";

        String muc_server = host + "/muc-api/";

        //添加自定义转换器，解析muc接口返回的value字段
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MucServerResult.class, new FileServerResultJsonDeserializer()).create();

        Retrofit retrofit = new Retrofit.Builder().
                client(client).
                baseUrl(muc_server).
                addConverterFactory(GsonConverterFactory.create(gson)).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                build();
        return retrofit;
    }

    /**
     * Returns the url property of the cached JSON value, or "" when the object lacks it. It
     * returns null when the cache or key is missing or when the value is not a JSON object,
     * because the parse exception is swallowed.
     */
    public static String getValueUrl(String api){
        if(null!=serverCache&&serverCache.get(api)!=null){
            try {
                String json=serverCache.get(api);
                return new JSONObject(json).optString("url");
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Reads code as a string and value through toString, so an object value stays as "{...}" text
     * and a string value keeps its quotes. A missing value is caught and leaves null, but a
     * missing code throws out of deserialize.
     */
    public static class FileServerResultJsonDeserializer implements JsonDeserializer<MucServerResult>,Serializable {
        @Override
        public MucServerResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject data = json.getAsJsonObject();
            String code=data.get("code").getAsString();
            String value=null;
            try {
                value = data.get("value").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MucServerResult result=new MucServerResult();
            result.setCode(code);
            result.setValue(value);
            return result;
        }
    }
}
