/*
 * Singleton analytics reporter. Each public event method builds a JSON payload from DeviceInfo
 * plus the current user and location, tags it with a topic, form-encodes it and hands it to tick,
 * which sends it on one background thread. init must run first, because every builder does nothing
 * while context is null and tick drops data while serverUrl is null. initUser, setLocation and
 * setIsDebug change shared state that every later report reads, and a logout report clears the
 * user afterwards. Basic events go to topic app_base_action, UI actions to user_action or
 * user_custom_action, and crashes to erro_msg_report.
 */
package com.branoro.mideacountlysdk;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countly {
    /**
     * Static, so setIsDebug on any instance affects all reports. While it is true, each built
     * payload is written to the log under the tag USER_ACTION before sending.
     */
    public static boolean isDebug = true;

    /**
     * Holder idiom: the instance is created on the first sharedInstance call, and JVM class
     * initialization ensures that creation happens once even across threads.
     */
    private static class SingletonHolder {
        static final Countly instance = new Countly();
    }

    public static Countly sharedInstance() {
        return SingletonHolder.instance;
    }

    private Context context;
    private String serverUrl, appKey, hostIp;
    /**
     * Kept as strings. basicData adds them only when non-empty, and the other report builders
     * ignore them.
     */
    private String latitude, longitude;
    private CountlyStore countlyStore;
    private UserData userData;
    /**
     * Created lazily by tick on the first send and reused afterwards.
     */
    private ExecutorService executor;
    private CrashHandler crashHandler;

    private Countly() {
    }

    /**
     * 初始化
     *
     * @param context
     * @param url 数据服务的地址
     * @param key AppKey
     */
    public void init(Context context, String url, String key) {
        // Only stores the values. Calling it again replaces them, and reports built afterwards use
        // the new URL and key.
        this.context = context;
        this.serverUrl = url;
        this.appKey = key;
    }

    /**
     * 用户登陆成功上报
     */
    public void loginSuccess() {
        basicData(Countly.BasicDataType.LOGIN, Countly.ActionResult.SUCCESS);
    }

    /**
     * 用户登陆失败上报
     */
    public void loginFail() {
        basicData(Countly.BasicDataType.LOGIN, Countly.ActionResult.FAIL);
    }
    /**
     * 用户注销成功上报
     */
    public void logout() {
        basicData(Countly.BasicDataType.LOGOUT, Countly.ActionResult.SUCCESS);
    }

    /**
     * 应用启动
     *
     * @param duration 应用启动耗时
     */
    public void startUp(String duration) {
        // The duration string is passed through as extra_data without parsing.
        basicData(BasicDataType.STARTUP, Countly.ActionResult.SUCCESS, duration);
    }

    /**
     * 应用启动
     */
    public void startUp() {
        basicData(BasicDataType.STARTUP, Countly.ActionResult.SUCCESS);
    }

    /**
     * 应用安装
     */
    public void install() {
        basicData(BasicDataType.INSTALL, Countly.ActionResult.SUCCESS);
    }

    /**
     * app 进入后台
     */
    public void background() {
        basicData(BasicDataType.BACKGROUND, Countly.ActionResult.SUCCESS);
    }

    /**
     * 普通点击事件上报
     *
     * @param pageName 页面名称(中文)
     * @param btnName  按钮短名称(中文)
     */
    public void onClick(String pageName, String btnName) {
        behaviorData(ActionType.CLICK, pageName, btnName);
    }

    /**
     * 长按事件上报
     *
     * @param pageName 页面名称(中文)
     * @param btnName  按钮短名称(中文)
     */
    public void onLongClick(String pageName, String btnName) {
        behaviorData(ActionType.LONG_CLICK, pageName, btnName);
    }

    /**
     * 自定义事件点击上报
     *
     * @param pageName 页面名称(中文)
     * @param btnName  按钮短名称(中文)
     */

    public void customEvent(String pageName, String btnName) {
        behaviorData(ActionType.CUSTOM_EVENT, pageName, btnName);
    }
    /**
     * 左滑事件点击上报
     *
     * @param pageName 页面名称(中文)
     * @param btnName  按钮短名称(中文)
     */
    public void slidingLeft(String pageName, String btnName) {
        behaviorData(ActionType.SLIDING_LEFT, pageName, btnName);
    }
    /**
     * 右滑事件点击上报
     *
     * @param pageName 页面名称(中文)
     * @param btnName  按钮短名称(中文)
     */
    public void slidingRight(String pageName, String btnName) {
        behaviorData(ActionType.SLIDING_RIGHT, pageName, btnName);
    }
    /**
     * h5用户操作数据采集
     *
     * @param type 操作类型
     * @param btnName  按钮名称
     * @param pageName 页面名称
     * @param identifier 模块唯一名称
     * @param widget_name 模块名称
     * @param widget_version 版本号
     */
    public void h5Action(String type,String btnName,String pageName,String identifier,String widget_name,String widget_version){
        // The argument order differs from h5BehaviorData, which takes pageName before btnName, so
        // the two values are swapped into place here.
        h5BehaviorData(type,pageName,btnName,identifier,widget_name,widget_version);
    }
    /**
     * h5用户操作数据采集
     *
     * @param extra 扩展参数
     */
    public void h5Action(String extra){
        // extra must be the text of a JSON object; h5BehaviorData merges its keys into the
        // payload.
        h5BehaviorData(extra);
    }

    /**
     * map插件上报
     *
     * @param action 参数类型
     * @param args 参数值
     */
    public void webPluginExecute(String action,JSONArray args){
        // Delegates straight to H5PluginReport, without the context check that the other reporters
        // make.
        H5PluginReport.execute(action,args);
    }

    private void basicData(BasicDataType basicDataType, ActionResult result) {
        // A null extra leaves extra_data out, because org.json's put with a null value removes the
        // key instead of storing it.
        basicData(basicDataType, result, null);

    }

    /**
     * Builds a basic-event payload in this order: device fields, user fields, action name and
     * result, app key, location and extra.
     */
    private void basicData(BasicDataType basicDataType, ActionResult result, String extra) {
        if (context != null) {
            JSONObject jsonObject = DeviceInfo.getBasicDataJson(context);
            try {
                // 加载用户信息
                UserData userData = this.getUserData();
                // Each optional user field is added only when non-null, so a partly filled
                // UserData yields just the keys that are set. user_name is put unconditionally,
                // but a null name is dropped by put in the same way.
                if (userData != null) {
                    if (userData.getUser_post() != null) {
                        jsonObject.put("user_post", userData.getUser_post());
                    }
                    if (userData.getUser_role() != null) {
                        jsonObject.put("user_role", userData.getUser_role());
                    }
                    if (userData.getUser_account() != null) {
                        jsonObject.put("user_account", userData.getUser_account());
                    }
                    if (userData.getUser_dept() != null) {
                        jsonObject.put("user_dept", userData.getUser_dept());
                    }
                    if (userData.getUser_deptNo() != null) {
                        jsonObject.put("user_dept_number", userData.getUser_deptNo());
                    }
                    jsonObject.put("user_name", userData.getUser_cn());
                }

                // These stay empty strings for an unmapped type or result, so the keys are still
                // present in the payload.
                String action_type = "";
                String action_result = "";
                if (basicDataType == Countly.BasicDataType.LOGIN) {
                    action_type = "login";
                }
                if (basicDataType == Countly.BasicDataType.LOGOUT) {
                    action_type = "logout";
                }
                if (basicDataType == BasicDataType.STARTUP) {
                    action_type = "startup";
                }
                if (basicDataType == BasicDataType.INSTALL) {
                    action_type = "install";
                }
                if (basicDataType == BasicDataType.BACKGROUND) {
                    action_type = "background";
                }
                jsonObject.put("action_type", action_type);
                // Results are reported as the Chinese words for success and failure, not as enum
                // names.
                if (result == ActionResult.SUCCESS) {
                    action_result = "成功";
                }
                if (result == ActionResult.FAIL) {
                    action_result = "失败";
                }
                jsonObject.put("action_result", action_result);
                jsonObject.put("app_key", appKey);

                // Null or empty coordinates are skipped, so passing empty strings or null to
                // setLocation stops location from being sent.
                if (this.latitude != null && this.latitude.length() > 0) {
                    jsonObject.put("location_gps_lat", this.latitude);
                }
                if (this.longitude != null && this.longitude.length() > 0) {
                    jsonObject.put("location_gps_long", this.longitude);
                }
                jsonObject.put("extra_data", extra);
            } catch (JSONException e) {
                // A JSON failure is only printed; the report still goes out with whatever fields
                // were already put.
                e.printStackTrace();
            }

            // The user is cleared after the payload is built. The logout event therefore still
            // carries the departing user, and later reports carry none until initUser is called
            // again.
            if (basicDataType == Countly.BasicDataType.LOGOUT) {
                this.setUserData(null);
            }
            if(isDebug){
                Log.d("USER_ACTION", "参数:" + jsonObject.toString());
            }
            // The JSON is URL-encoded into a form-style string such as
            // msgJson=%7B...%7D&topic=app_base_action, which is handed to tick as is.
            String data = "msgJson=" + URLEncoder.encode(jsonObject.toString()) + "&topic=" + "app_base_action";
            tick(data);
        }
    }

    private void behaviorData(ActionType actionType, String pageName, String btnName) {
        if (context != null) {
            // Behavior payloads start from a different DeviceInfo base than basic events and carry
            // only the account and department user fields.
            JSONObject jsonObject = DeviceInfo.getBehaviorData(context);
            try {

                // The type is mapped through getActionType, so a custom event is labelled click
                // and is told apart only by action_name and its topic.
                jsonObject.put("action_type", getActionType(actionType, btnName));
                jsonObject.put("button_link_name", btnName);
                jsonObject.put("page_name", pageName);
                if (actionType == ActionType.CUSTOM_EVENT) {
                    jsonObject.put("action_name", btnName);
                }
                if (this.userData != null) {
                    // user_account is put even when null, which simply leaves the key out.
                    jsonObject.put("user_account", this.userData.getUser_account());
                    if (this.userData.getUser_dept() != null) {
                        jsonObject.put("user_dept", this.userData.getUser_dept());
                    }
                    if (this.userData.getUser_deptNo() != null) {
                        jsonObject.put("user_dept_number", this.userData.getUser_deptNo());
                    }
                }
                jsonObject.put("opt_system_type", "android");
                jsonObject.put("app_key", appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(isDebug){
                Log.d("USER_ACTION", "参数:" + jsonObject.toString());
            }
            String data = null;
            String topic = "user_action";
            // Custom events go to their own topic, while clicks, long clicks and slides share
            // user_action.
            if(actionType == ActionType.CUSTOM_EVENT){
                topic = "user_custom_action";
            }
            data = "msgJson=" + URLEncoder.encode(jsonObject.toString())+"&topic="+topic;
            tick(data);
        }
    }
    private void h5BehaviorData(String type,String pageName,String btnName,String identifier,String widget_name,String widget_version) {
        if (context != null) {
            JSONObject jsonObject = DeviceInfo.getBehaviorData(context);
            try {
                // The caller's type string is used verbatim as action_type, with no mapping
                // through ActionType.
                jsonObject.put("action_type", type);
                jsonObject.put("button_link_name",btnName);
                jsonObject.put("page_name", pageName);
                jsonObject.put("identifier",identifier);
                jsonObject.put("widget_name", widget_name);
                jsonObject.put("widget_version",widget_version);
                jsonObject.put("opt_system_type", "android");
                if (this.userData != null) {
                    jsonObject.put("user_account", this.userData.getUser_account());
                    if (this.userData.getUser_dept() != null) {
                        jsonObject.put("user_dept", this.userData.getUser_dept());
                    }
                    if (this.userData.getUser_deptNo() != null) {
                        jsonObject.put("user_dept_number", this.userData.getUser_deptNo());
                    }
                }
                jsonObject.put("app_key", appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(isDebug){
                Log.d("USER_ACTION", "参数:" + jsonObject.toString());
            }
            String data = null;
            data = "msgJson=" + URLEncoder.encode(jsonObject.toString())+"&topic="+"user_action";
            tick(data);
        }
    }
    /**
     * Builds the base fields first and then overlays every key from extra, so extra can overwrite
     * app_key, the user fields or anything DeviceInfo supplied.
     */
    private void h5BehaviorData(String extra) {
        if (context != null) {
            JSONObject jsonObject = DeviceInfo.getBehaviorData(context);
            try {
                jsonObject.put("opt_system_type", "android");
                if (this.userData != null) {
                    jsonObject.put("user_account", this.userData.getUser_account());
                    if (this.userData.getUser_dept() != null) {
                        jsonObject.put("user_dept", this.userData.getUser_dept());
                    }
                    if (this.userData.getUser_deptNo() != null) {
                        jsonObject.put("user_dept_number", this.userData.getUser_deptNo());
                    }
                }
                jsonObject.put("app_key", appKey);
                // If extra is not valid JSON, the exception lands in the catch below and the
                // payload is sent with the base fields only.
                JSONObject extrasJson=new JSONObject(extra);
                Iterator<String> iterator=extrasJson.keys();
                while(iterator.hasNext()){
                    String key=iterator.next();
                    // getString turns numbers and booleans into text, so a count of 3 is sent as
                    // the string 3, and a nested object becomes its JSON text.
                    String value=extrasJson.getString(key);
                    jsonObject.put(key,value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(isDebug){
                Log.d("USER_ACTION", "参数:" + jsonObject.toString());
            }
            String data = null;
            data = "msgJson=" + URLEncoder.encode(jsonObject.toString())+"&topic="+"user_custom_action";
            tick(data);
        }
    }

    /**
     * Reachable within the package but not public; crashLog is sent as action_erro_describe, with
     * the account added when a user is set.
     */
    protected void crashReport(String crashLog) {
        if (context != null) {
            JSONObject jsonObject = DeviceInfo.getCrashData(context);
            try {
                if (this.userData != null) {
                    jsonObject.put("user_account", this.userData.getUser_account());
                }
                jsonObject.put("action_erro_describe", crashLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(isDebug){
                Log.d("USER_ACTION", "参数:" + jsonObject.toString());
            }
            String data = null;
            data = "msgJson=" + URLEncoder.encode(jsonObject.toString())+"&topic="+"erro_msg_report";
            tick(data);
        }
    }

    /**
     * 初始化用户信息
     *
     * @param user_account 用户名
     * @param user_dept    用户部门
     * @param user_post    用户岗位
     * @param user_role    用户角色
     * @param user_deptNo  部门工号
     */
    public void initUser(String user_account, String user_dept, String user_post, String user_role, String user_deptNo, String user_cn) {
        // Always builds a fresh UserData, so any field passed as null is cleared rather than
        // keeping its previous value.
        UserData userData = new UserData();
        userData.setUser_account(user_account);
        userData.setUser_dept(user_dept);
        userData.setUser_post(user_post);
        userData.setUser_role(user_role);
        userData.setUser_deptNo(user_deptNo);
        userData.setUser_cn(user_cn);
        this.setUserData(userData);
    }

    private UserData getUserData() {
        return this.userData;
    }

    private void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * 设置设备地址
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public void setLocation(String latitude, String longitude) {
        // Both values persist for every later basic report until they are replaced.
        this.latitude = latitude;
        this.longitude = longitude;
    }
    public void setIsDebug(boolean debug){
        Countly.isDebug = debug;
    }

    private String getActionType(ActionType actionType, String btnName) {
        String action_type = "";
        // Every ActionType value has a case. CUSTOM_EVENT maps to click like a plain click, and
        // H5_ACTION returns btnName itself, so a button name of share yields share.
        switch (actionType) {
            case CLICK:
                action_type = "click";
                break;
            case LONG_CLICK:
                action_type = "long_click";
                break;
            case CUSTOM_EVENT:
                action_type = "click";
                break;
            case SLIDING_LEFT:
                action_type = "sliding_left";
                break;
            case SLIDING_RIGHT:
                action_type = "sliding_right";
                break;
            case H5_ACTION:
                action_type=btnName;
                break;
        }
        return action_type;
    }

    /**
     * Package-private send entry; when serverUrl is null the data is silently dropped.
     */
    void tick(String data) {
        if (this.serverUrl != null) {
            // A single thread means sends run one at a time in submission order, off the caller's
            // thread.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            // The payload and the URL current at submission are fixed in the task, so a later init
            // does not change sends already queued.
            executor.submit(new CountlySender(data, this.serverUrl));
        }
    }

    /**
     * H5_ACTION makes getActionType use the button name as the action type.
     */
    public enum ActionType {
        CLICK,
        LONG_CLICK,
        SLIDING_LEFT,
        SLIDING_RIGHT,
        CUSTOM_EVENT,
        H5_ACTION
    }

    public enum ActionResult {
        SUCCESS,
        FAIL
    }

    /**
     * basicData maps each value to a lowercase action_type string, e.g. BACKGROUND becomes
     * background.
     */
    public enum BasicDataType {
        LOGIN,
        LOGOUT,
        STARTUP,
        INSTALL,
        BACKGROUND
    }
}
