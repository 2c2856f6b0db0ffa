/*
 * Hosts a device card: a WebView loads an HTML page from a package folder under
 * PluginUpdate.PARENT_PATH, and the page talks to native code through bridge URLs. CardWebView
 * hands each URL to callFunction, which matches it by substring. It then either answers at once by
 * running a JavaScript call, passes it to mListener for navigation, dialogs and background
 * colours, or starts async work. Device commands go through switchTransparent with a timeout armed
 * by setToTimer, and gateway requests go over HTTP; both report back through callData. Pending
 * command ids live in mCommandIds, which the timer handler, the device and HTTP callbacks and
 * showWebView all read or clear.
 */
package com.branoro.msmartsdk.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the device identity from launch extras and keeps it in the fields below for bridge
 * replies; as the CardWebView callback target it receives every bridge URL the page sends, in
 * callFunction.
 */
public class DeviceActivity extends Activity implements CardWebView.CallBackInterface{
    private CardWebView mWebView            = null;
    /**
     * Device id from the launch intent; device callbacks whose deviceId differs from it are
     * ignored, and the page reads it through getApplianceID and getCurrentApplianceID.
     */
    String mDeviceID                        = null;
    String mDeviceType                      = null;
    String mDeviceSubType                   = null;
    String mDeviceName                      = null;
    String mPackageName                     = null;
    /**
     * Holds the decoded serial after onCreate; mDeviceSnEncode keeps the form that arrived in the
     * intent.
     */
    String mDeviceSn                        = null;
    /**
     * Encoded serial as received, passed on unchanged when the control panel is opened, so the new
     * instance decodes it again in its own onCreate.
     */
    String mDeviceSnEncode                  = null;
    /**
     * Milliseconds a command started by startCmdProcess may stay pending before timeHandler
     * reports a timeout to the page.
     */
    private static final int            TIMEOUT = 15000;
    private LinearLayout mLayout;
    /**
     * Id of the last startCmdProcess command; showWebView overwrites it with a random value from
     * 500 to 599.
     */
    private int mCommandId;
    /**
     * String forms of command ids still waiting for an answer; being a List, an id armed twice
     * stays pending until it is removed twice.
     */
    private List<String> mCommandIds;
    /**
     * The cardType extra: 1 shows the back button, the control panel is launched with 2, and
     * getModelid reports this value to the page.
     */
    private int mType;
    private int mCardType;
    private String[] dataStrArray; // 用于判断返回的信息；

    /**
     * Selectors for callData; each one chooses which bridge function on the page receives the
     * reply.
     */
    private interface CARD_TO_SHOW {
        int CALL_BACK_FUNCTION   = 1;
        int CALL_RECEIVE         = 2;
        int TO_TIMEOUT           = 6;
        int TO_REFRESH           = 9;
        int SETAPNS               = 16;
        int CALL_BACK_FUNCTION_JSON = 18;
        int MiScan               = 99;
        int MiLogin              = 98;
        int FirmwareUpdate       = 96;
        int MiUpgradeProgress    = 95;
        int CallGoBack    = 97;
        int DataTransmit         = 554;
    }

    /**
     * Substrings matched against bridge URLs, mostly by mListener.jumpOtherPlugin.
     */
    String CARD_TO_CONTROLPANEL = "showControlPanelPage"; //跳转到控制面板页
    String CARD_TO_MORE = "toMore";
    String CARD_TO_UMengshare = "UMengshare";
    String CARD_TO_ERROR = "error";
    String CARD_TO_WEB = "openWeb";
    String CARD_TO_JUMP = "jumpOtherPlugin";
    String CARD_TO_SHOWALERT = "showAlert";
    String CARD_TO_PAGEFINISH = "pagefinish"; //页面加载完成
    String CARD_TO_SHOWYB200 = "showYB200Video";

    String MiScan = "MiScan";
    String MiDeviceId ="MiDeviceId";
    String MiLogin ="MiLogin";
    String FirmwareUpdate ="FirmwareUpdate";

    String MiUpgradeProgress ="MiUpgradeProgress";
    String CARD_TO_GOBACK = "goBackWeb";
    String CARD_TO_PHONENUMBER = "phoneNumber";
    String CARD_TO_STOPSERVICE = "stopService";
    String CARD_TO_SETTING = "toSetting";

    /**
     * Page file names inside the package folder; PLUGIN_DISCONNECT_CARD is loaded by
     * switchTransparent on some device errors.
     */
    String PLUGIN_OLINE_CARD ="card2.html";
    String PLUGIN_DISCONNECT_CARD ="cardDisconnect2.html";
    String PLUGIN_CONTROL_CARD ="controlPanel.html";


    /**
     * Folder of the current package and the full path of the first page; config lookups and
     * reloads resolve against them.
     */
    String mPath;
    String mFileName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.getStringExtra("json");

        mDeviceID = intent.getStringExtra("deviceID");
        mDeviceSn = intent.getStringExtra("deviceSn");
        mDeviceType = intent.getStringExtra("deviceType");
        mDeviceSubType = intent.getStringExtra("deviceSubType");
        mDeviceName = intent.getStringExtra("deviceName");
        mPackageName = intent.getStringExtra("packageName");
        mType = intent.getIntExtra("cardType", 0);
        String fileName = intent.getStringExtra("fileName");

        // The encoded serial is saved before decoding so startDeviceActivity can pass it on in the
        // same form the intent delivered.
        mDeviceSnEncode = mDeviceSn;
        mDeviceSn = ModelServerManager.decodeWithDatakey(mDeviceSn);

        LogUtils.d("mDeviceID:" + mDeviceID + " sn:" + mDeviceSn);
        LogUtils.d("mDeviceType:" + mDeviceType + " subType:" + mDeviceSubType);
        LogUtils.d(" :" + mDeviceName + "  :" + mPackageName);
        LogUtils.d("mType:" + mType + " fileName:" + fileName);
        // Example: package T0x16 and file card2.html give mPath PARENT_PATH/T0x16 and mFileName
        // PARENT_PATH/T0x16/card2.html.
        mPath= PluginUpdate.PARENT_PATH+ File.separator+mPackageName;
        mFileName= mPath+File.separator+fileName;

        initViewNew(mFileName,mType);
    }



    /**
     * Created while the activity is built, so it runs on the main thread and its timeout replies
     * touch the WebView from the UI thread. Each message carries a command id, and the timeout is
     * sent only if that id is still in mCommandIds. A reply that arrived first, or a reload
     * through showWebView, therefore silences it.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mCommandIds != null){
                int cmdId = msg.getData().getInt("id");
                boolean isContain = mCommandIds.contains(""+cmdId);
                if(isContain){
                    callData(CARD_TO_SHOW.TO_TIMEOUT,"",cmdId);
                    removeCommandIds(""+cmdId);
                }
            }
        }
    };






    @Override
    protected void onResume() {
        LogUtils.d("onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending timeout message so none fires into the page after the activity is
        // gone.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViewNew(String filePath,int type) {
        setContentView(R.layout.activity_device);
        // Only cardType 1 gets a visible back button, which just closes this screen.
        if(type==1){
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mLayout = (LinearLayout) this.findViewById(R.id.card_device);
        mWebView = (CardWebView) this.findViewById(R.id.webview);
        // The pending list must exist before any bridge URL arrives, since setToTimer adds to it
        // without a null check.
        if(mCommandIds != null){
            mCommandIds.clear();
        } else{
            mCommandIds = new ArrayList<>();
        }

        // Colour 0 is fully transparent, so the page is drawn without an opaque WebView
        // background.
        mWebView.setBackgroundColor(0);
        // The callback is registered before the page loads so its first bridge calls already reach
        // callFunction.
        webViewInit();

        LogUtils.d("filePath:"+filePath);
        // 获取插件页面内容

        mWebView.loadUrl("file:///" + filePath);
    }




    private void webViewInit() {
        // 滑动条去掉
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setCallBackInterface(this); //加入监听，当webview收到js回调的时候接收的接口
    }

    @Override
    public void callFunction(String callPath) {
        if (mWebView != null) {
            // The URL arrives percent-encoded; if decoding hits a malformed escape it throws, and
            // the raw text is used as is.
            try{
                callPath = URLDecoder.decode(callPath);
            }catch(IllegalArgumentException e) {
                LogUtils.e("decode callPath failed: " + e.getMessage());
            }

            // Branches are tested in order with contains, so a URL matching several keys takes the
            // first one; a new key must not be a substring of a URL handled earlier.
            if (callPath.contains("iosbridge://startCmdProcess")) { //取到实际需要发送的指令
                String[] dataStrArray = callPath.split("iosbridge://startCmdProcess");
                if (dataStrArray.length>1){
                    String json = dataStrArray[1];
                    try {
                        JSONObject obj = new JSONObject(json.replaceFirst("\\?",""));
                        mCommandId = obj.getInt("cammandId");

                        // The timeout is armed before sending, so the id is already pending when a
                        // fast device reply is checked in switchTransparent.
                        setToTimer(mCommandId);
                        // The id is narrowed to short for the device call; the bytes come from the
                        // text between the first [ and the first ] of the URL, parsed by
                        // Utility.decStringToBytes.
                        switchTransparent(mDeviceID,(short)mCommandId,Utility.decStringToBytes(callPath.substring(callPath.indexOf("[")+1,callPath.indexOf("]"))));

                        LogUtils.d("javascript:mdSmartios.bridge.retObjcValue = "+mCommandId);
                        // Gives the id back to the page at once through retObjcValue; the device's
                        // answer comes later through callData.
                        mWebView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = "+mCommandId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else if (callPath.contains("iosbridge://showControlPanelPage")) {
                if (mListener != null) {
                    mListener.jumpOtherPlugin(callPath);
                }
            } else if (callPath.contains("iosbridge://goBack")) {
                finish();
            } else if (callPath.contains("jumpOtherPlugin")) {
                if(callPath.contains("showYB200Video")){
                    // getDeviceSn already wraps the serial in single quotes, so the rewritten URL
                    // carries for example {"sn":'ABC'}.
                    callPath="iosbridge://showYB200Video?{\"sn\":"+getDeviceSn()+"}";
                }
                LogUtils.d("jumpOtherPlugin = " + callPath);
                if (mListener != null) {
                    mListener.jumpOtherPlugin(callPath);
                }
            } else if (callPath.contains("getDeviceSN")) {
            // All three getters share one parser that picks the returned value by method name.
            handleDeviceValue(callPath);
        } else if (callPath.contains("getApplianceID")) {
            handleDeviceValue(callPath);
        } else if (callPath.contains("getApplianceSubtype")) {
            handleDeviceValue(callPath);
        } else if (callPath.contains("getCurrentDevSN")) { //获取当前控制或者查看的设备的sn
            // The serial arrives in single quotes, so setSnValue receives a JavaScript string
            // literal.
            String SN = getDeviceSn();
            LogUtils.d("javascript:mdSmartios.bridge.setSnValue("+SN+")");


            mWebView.loadUrl("javascript:mdSmartios.bridge.setSnValue("+SN+")");
        } else if (callPath.contains("getCurrentApplianceID")) { //获取当前的设备applianceid
            LogUtils.d("javascript:mdSmartios.bridge.setApplicationIdValue('" + mDeviceID+"')");
            mWebView.loadUrl("javascript:mdSmartios.bridge.setApplicationIdValue('" + mDeviceID+"')");

        } else if (callPath.contains(CARD_TO_UMengshare)) {

        }  else if (callPath.contains("getCurrentApplianceSubtype")) {
            // The subtype is inserted without quotes, unlike the serial and appliance id.
            String subType =getSubType();
            LogUtils.d("javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + subType + ")");
            mWebView.loadUrl("javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + subType + ")");
        }else if (callPath.contains("getCardTitle")) {
            // getDeviceName yields a JSON string literal; escaping backslashes and single quotes
            // lets it sit inside the single-quoted argument. Example: It's becomes "It\'s".
            String deviceName = getDeviceName().replace("\\", "\\\\").replace("'", "\\'");
            LogUtils.d("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":" + deviceName + "}')");
            mWebView.loadUrl("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":" + deviceName + "}')");
        } else if (callPath.contains("getUserInfo") || callPath.contains("getUserApplianceList")) {
        } else if (callPath.contains("showAlert")) {
            if (mListener != null) {
                mListener.jumpOtherPlugin(callPath);
            }
        } else if (callPath.contains("qrCodeScan")) {

        }else if (callPath.contains("getConfigInfo")) { // 获取config目录下的配置内容
            // Example: fileName plugins/config/colors splits on /config/ into colors, which is
            // read from mPath/config/colors.txt.
            String[] datas = callPath.split("getConfigInfo");
            if (datas.length > 1) {
                String json = datas[1];
                try {
                    JSONObject obj = new JSONObject(json.replaceFirst("\\?",""));
                    String fileName = obj.getString("fileName");
                    int commandId = obj.getInt("cammandId");
                    String[] strs= fileName.split("/config/");
                    if(strs.length>1){
                        String configPath = mPath+"/config/"+strs[1]+".txt";
                        // Canonical paths resolve .. segments and links, so a name such as ../../x
                        // that leads out of the config folder is refused before anything is read.
                        if (!isInsideFolder(new File(mPath+"/config"), new File(configPath))) {
                            LogUtils.e("getConfigInfo failed: invalid fileName " + fileName);
                            return;
                        }
                        // ReadPropertiesFile yields an empty string for a missing file; escaping
                        // backslash, quote, CR and LF keeps the content one single-quoted
                        // JavaScript string. Example: a'b, newline, c becomes a\'b\nc with a
                        // literal backslash-n.
                        String data = ReadPropertiesFile(configPath).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
                        LogUtils.d("javascript:mdSmartios.bridge.setConfigInfo("+commandId+",'"+data+"')");
                        mWebView.loadUrl("javascript:mdSmartios.bridge.setConfigInfo("+commandId+",'"+data+"')");
                    }
                } catch (JSONException e) {
                    LogUtils.e("getConfigInfo failed: " + e.getMessage());
                }
            }
        } else if (callPath.contains("requestDataTransmit")) { // 透传数据

        } else if (callPath.contains("openWeb")) {
            LogUtils.d("callPathcallPath :" + callPath);
        } else if (
                callPath.contains("showProgress") ||
                        callPath.contains("closeProgress") ||
                        callPath.contains("MiScan") ||
                        callPath.contains("MiLogin") ||
                        callPath.contains("FirmwareUpdate") ||
                        callPath.contains("MiUpgradeProgress")
                ) {

        } else if (callPath.contains("setterVal")) {
            // Every key of the JSON is stored as a string through the CardWebView JS interface; a
            // parse error drops the whole request without a reply.
            String[] dataStrArray = callPath.split("setterVal");
            if (dataStrArray.length>1){
                String json = dataStrArray[1];
                try {
                    JSONObject obj = new JSONObject(json.replaceFirst("\\?",""));
                    Iterator<String> keyIterator = obj.keys();
                    while(keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        String value = obj.getString(key);
                        mWebView.getJsCallInterface().saveJsData(key, value);
                    }
                } catch (JSONException e) {
                }
            }
        } else if (callPath.contains("getterVal")) {
            String[] dataStrArray = callPath.split("getterVal");
            if (dataStrArray.length>1){
                String json = dataStrArray[1];
                try {
                    JSONObject obj = new JSONObject(json.replaceFirst("\\?",""));
                    String keyName = obj.getString("keyName");
                    // With a cammandId the value is answered through callbackFunction, or through
                    // callFailure with code -1 when empty; without one it is pushed by
                    // putValueToStorage only when non-empty.
                    if(obj.has("cammandId")) {
                        int commandId =  obj.getInt("cammandId");
                        String value = mWebView.getJsCallInterface().getJsData(keyName, "");
                        if (TextUtils.isEmpty(value)) {
                            LogUtils.d(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure",commandId,-1, "Empty value for key!"));
                            mWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure",commandId,-1, "Empty value for key!"));
                        }else{
                            LogUtils.d(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction",commandId, value));
                            mWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')", "javascript:mdSmartios.bridge.callbackFunction",commandId, value));
                        }
                    } else {
                        String value = mWebView.getJsCallInterface().getJsData(keyName, "");
                        if (!TextUtils.isEmpty(value)) {
                            LogUtils.d(String.format("%s(%s,%s)", "javascript:mdSmartios.bridge.putValueToStorage", keyName, value));
                            mWebView.loadUrl(String.format("%s('%s','%s')", "javascript:mdSmartios.bridge.putValueToStorage", keyName, value));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (callPath.contains("b2baction?")) {
            // split takes a regular expression in which the trailing ? makes the n optional; the ?
            // left before the JSON is then removed by replace, which also drops every ? inside the
            // JSON.
            dataStrArray = callPath.split("b2baction?");
            {
                if (dataStrArray.length>1){
                    String json = dataStrArray[1];
                    try {
                        JSONObject obj = new JSONObject(json.replace("?",""));
                        // Final so both HTTP callbacks can answer and clear this id.
                        final int commandId  = obj.getInt("cammandId");
                        String url= "b2bgateway/"+obj.getString("url");
                        // Percent signs not followed by two hex digits become %25 first, so
                        // decoding keeps them. Example: 50%off%20x becomes 50%25off%20x and
                        // decodes to 50%off x.
                        String params= URLDecoder.decode( obj.getString("params").replaceAll("%(?![0-9a-fA-F]{2})","%25"));

                        final ModelNetTaskBean bean = new ModelNetTaskBean();
                        bean.domain ="iot-gateway.example";
                        bean.port=10050;
                        bean.url = url;
                        bean.body = params;
                        // 发送http消息

                        ModelServerManager.getInstanse().postHttpData(bean.domain, bean.port, "v2", bean.url, null, bean.body, new MSmartDataCallback() {


                            @Override
                            public void onComplete(Object data) {

                                String result = data.toString();
                                LogUtils.d("postHttpData result:" + result);
                                // 保证数据不出空指针
                                try {
                                    String datas = data.toString();
                                    if (!TextUtils.isEmpty(datas)) {
                                        // Literal backslash-t and backslash-r-backslash-n
                                        // sequences in the reply become <br>, and the text is then
                                        // inserted as the messageBody value without brackets.
                                        datas = datas.replace("\\t","<br>").replace("\\r\\n", "<br>");
                                        callData(CARD_TO_SHOW.CALL_BACK_FUNCTION_JSON, datas, commandId);
                                    }else {
                                        // An empty reply is reported to the page the same way as a
                                        // timeout.
                                        callData(CARD_TO_SHOW.TO_TIMEOUT, "", commandId);
                                    }
                                    removeCommandIds(""+commandId);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(MSmartErrorMessage errMsg) {
                                // Any HTTP error is also reported as a timeout for this id.
                                removeCommandIds(""+commandId);
                                callData(CARD_TO_SHOW.TO_TIMEOUT, "", commandId);
                            }
                        });

                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            }
        }else if (callPath.contains("T0x16/cardDisconnect2.html")){ // 以下调用在此不做处理
        }else if (callPath.contains("query_env_detector")){
        }else if (callPath.contains("b2bactionAdddevice?")){
        }else if (callPath.contains("getHouseId")){
        }else if (callPath.contains("getSceneId")){
        }else if (callPath.contains("getDeviceList")){
        }else if (callPath.contains("b2bAutoRunning")){
        }else if (callPath.contains("getDetailParams")){
        }else if (callPath.contains("b2bAddScene")){
        }else if (callPath.contains("b2bDelScene")){
        }else if (callPath.contains("b2bUpdScene")){
        }else if (callPath.contains("b2bUpdateGateway")){
        }else if (callPath.contains("b2bDelGateway")){
        }else if (callPath.contains("getHouseType")){
        }else if (callPath.contains("getRoomList")){
        }else if (callPath.contains("openSongList")){
        }else if (callPath.contains("openBoshengBrower")){ //用浏览器打开传入的网址
            // Opens the url field with ACTION_VIEW; bad JSON or no activity to handle the URL is
            // caught and only logged.
            dataStrArray = callPath.split("openBoshengBrower");
            {
                if (dataStrArray.length>1){
                    String json = dataStrArray[1];
                    try {
                        JSONObject obj = new JSONObject(json.replace("?",""));
                        String url= obj.optString("url");
                        LogUtils.d("openBoshengBrower url "+url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (callPath.contains("getLocalSceneList")){
        }else if (callPath.contains("shareMsg")){
        }else if (callPath.contains("b2bEngConfigSuccess")){
        }else if (callPath.contains("updateAreaDevice")){
        }else if (callPath.contains("iosbridge://b2bAddCentralAir")){
        }else if (callPath.contains("iosbridge://b2bAddMidea485")){
        }else if (callPath.contains("b2bactionAddMultiDevice")){
        }else if (callPath.contains("b2bAddBgMusicAir")){
        }else if (callPath.contains("iosbridge://changeWifi")){
        }else if (callPath.contains("iosbridge://checkCardStatus")){
        } else if (callPath.contains("iosbridge://initTFCard")){
        }else if (callPath.contains("getModelid")){ //获取当前卡片的ModelID
            // Example: mType 2 and cammandId 7 send
            // callbackFunction(7,'{"messageBody":{"modelid":"2"}}').
            dataStrArray = callPath.split("getModelid");
            {
                if (dataStrArray.length>1){
                    String json = dataStrArray[1];
                    try {
                        JSONObject obj = new JSONObject(json.replace("?",""));
                        int commandId  = obj.getInt("cammandId");
                        String data = "{\"modelid\":" + "\"" + mType + "\"" + "}";
                        LogUtils.d("javascript:mdSmartios.bridge.callbackFunction("+ commandId+",'{\"messageBody\":"+data+"}')");
                        mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+ commandId+",'{\"messageBody\":"+data+"}')");
                    } catch (JSONException e) {
                        LogUtils.e("getModelid failed: " + e.getMessage());
                    }
                }
            }
        }else if (callPath.contains("updateTitle")){
        }else if (callPath.contains("gatewayRestoreUpdate")){
        } else {
            // Any URL not matched above makes the page receive every key stored through setterVal
            // as one JSON object; nothing is sent when that store is empty.
            if(mWebView!=null){
                Map<String,String> jsDataMap = mWebView.getJsCallInterface().getAllJsData();
                if(jsDataMap!=null&&jsDataMap.size()>0){
                    try {
                        JSONObject jsonObject = new JSONObject(jsDataMap);
                        LogUtils.d(String.format("%s(%s)", "javascript:mdSmartios.bridge.setValueToStorageValues",jsonObject.toString()));
                        mWebView.loadUrl(String.format("%s('%s')", "javascript:mdSmartios.bridge.setValueToStorageValues",jsonObject.toString()));
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            }
        }
        }
    }

    /**
     * Turns a result into a JavaScript call on the page: callBackId chooses the bridge function,
     * returnValue is inserted verbatim, and cId names the command. Nothing happens once mWebView
     * is null, and an unknown callBackId matches no case and sends nothing.
     */
    public void callData(int callBackId, String returnValue, int cId) {

        if (mWebView != null) {
            switch (callBackId) {
                case CARD_TO_SHOW.CALL_BACK_FUNCTION:
                    LogUtils.d("call_back_functionmCommandId:javascript:mdSmartios.bridge.callbackFunction("+ cId+",'{\"messageBody\":"+"["+returnValue+"]"+"}')");
                    // Id 1 is sent to the page as 0; every other id passes unchanged.
                    if(cId == 1 ){
                        cId = 0;
                    }

                    // Example: cId 12 and returnValue 170,1,2 give
                    // callbackFunction(12,'{"messageBody":[170,1,2]}').
                    mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+ cId+",'{\"messageBody\":"+"["+returnValue+"]"+"}')");
                    break;
                case CARD_TO_SHOW.CALL_RECEIVE:
                    LogUtils.d("call_receive:"+returnValue);
                    // An empty payload sends nothing.
                    if (!TextUtils.isEmpty(returnValue)) {
                        mWebView.loadUrl("javascript:mdSmartios.bridge.recieveMessage('{\"messageBody\":[" + returnValue + "]}')");
                    }
                    break;
                case CARD_TO_SHOW.TO_TIMEOUT:
                    LogUtils.d("to_timeout:javascript:mdSmartios.bridge.callbackFunction("+ cId+",'{\"messageBody\":"+"["+returnValue+"]"+",\"errCode\":1,\"errMessage\":"+"\"TimeOut\""+"}')");
                    // The payload stays in the messageBody array, and errCode 1 with errMessage
                    // TimeOut marks the failure.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+ cId+",'{\"messageBody\":"+"["+returnValue+"]"+",\"errCode\":1,\"errMessage\":"+"\"TimeOut\""+"}')");
                    break;
                case CARD_TO_SHOW.TO_REFRESH:
                    LogUtils.d("TO_REFRESH");
                    // Reloads through showWebView, which also clears every pending id.
                    showWebView(mPath,mFileName);
                    break;
                case CARD_TO_SHOW.SETAPNS:
                    LogUtils.d("javascript:mdSmartios.bridge.recieveAPNS("+returnValue+")");
                    mWebView.loadUrl("javascript:mdSmartios.bridge.recieveAPNS("+returnValue+")");
                    break;
                case CARD_TO_SHOW.CALL_BACK_FUNCTION_JSON:
                    LogUtils.i("call_back_functionmCommandId:javascript:mdSmartios.bridge.callbackFunction("+ cId+",'{\"messageBody\":"+returnValue+"}')");
                    if(cId == 1 ){
                        cId = 0;
                    }
                    // Unlike CALL_BACK_FUNCTION, returnValue is not wrapped in brackets, so it
                    // must already be a complete JSON value.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+ cId+",'{\"messageBody\":"+returnValue+"}')");
                    break;
                case CARD_TO_SHOW.DataTransmit: // 透传数据发送后的回调
                    // Literal backslash-n sequences are removed from the payload before it is
                    // placed under result.returnData.
                    LogUtils.d("javascript:mdSmartios.bridge.setDataTransmit("+ cId+",'{\"messageBody\":{\"result\":{\"returnData\":"+returnValue.replace("\\n","")+"},\"errorCode\":\"0\"}}')");
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit("+ cId+",'{\"messageBody\":{\"result\":{\"returnData\":"+returnValue.replace("\\n","")+"},\"errorCode\":\"0\"}}')");
                    break;
                case CARD_TO_SHOW.MiUpgradeProgress:
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setMiUpgradeProgressBack(" + returnValue +")");
                    break;
                case CARD_TO_SHOW.MiLogin:
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setMiLoginBack(" + returnValue +")");
                    break;
                case CARD_TO_SHOW.FirmwareUpdate:
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setFirmwareUpdateBack(" + returnValue +")");
                    break;
                case CARD_TO_SHOW.MiScan:
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setMiScanBack(" + returnValue +")");
                    break;
                case CARD_TO_SHOW.CallGoBack:
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()");
                    break;
            }
        }
    }

    /**
     * Records the id as pending and posts a message that timeHandler receives TIMEOUT ms later;
     * the id travels in the Bundle because the handler matches on it.
     */
    private void setToTimer(int cmdid){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("id", cmdid);

        mCommandIds.add(""+cmdid);
        message.setData(bundle);
        timeHandler.sendMessageDelayed(message, TIMEOUT);
    }

    /**
     * Removes one matching entry; a null or empty list makes this a no-op.
     */
    public void removeCommandIds(String cmdid) {
        if(mCommandIds != null && mCommandIds.size() != 0) {
            mCommandIds.remove(cmdid);
        }
    }

    /**
     * Tells whether an id is still pending; a null or empty list gives false.
     */
    public boolean checkCommandIds(int comdid) {
        if(mCommandIds != null && mCommandIds.size() != 0) {
            return mCommandIds.contains(""+comdid);
        } else {
            return false;
        }
    }

    private void handleDeviceValue(String callPath) {
        try {
            String[] callPathValues = callPath.split("iosbridge://");
            if(callPathValues.length==2) {
                String[] methodPathValues = callPathValues[1].split("\\?");
                if(methodPathValues .length==2) {
                    String methodName = methodPathValues[0]; //方法名称，如getDeviceSN
                    LogUtils.d("methodName  "+methodName);
                    String params = methodPathValues[1]; //方法参数，json字符串
                    JSONObject obj = new JSONObject(params);
                    // Without a cammandId there is no callback to answer, so the request is only
                    // logged.
                    if(obj.has("cammandId") && !TextUtils.isEmpty(methodName)) {
                        String methodReturnValue = null; //js调用方希望从Android端获取到的参数
                        int commandId =  obj.getInt("cammandId");
                       if(methodName.contains("getDeviceSN")) { //getDeviceSN方法
                           methodReturnValue = getDeviceSn();
                           // getDeviceSn wraps the serial in single quotes; the substring strips
                           // them so the value fits inside the double-quoted messageBody.
                           methodReturnValue=methodReturnValue.substring(1,methodReturnValue.length()-1);
                        }else if(methodName.contains("getApplianceID")) { //getApplianceID方法
                           methodReturnValue = mDeviceID;
                        }else if(methodName.contains("getApplianceSubtype")) { //getApplianceSubtype方法
                           methodReturnValue = getSubType();
                        }

                        // A null or empty value is answered through callFailure with code -1.
                        if (TextUtils.isEmpty(methodReturnValue)) {
                           LogUtils.d(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure",commandId,-1, "Empty value!"));
                           mWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure",commandId,-1, "Empty value for key!"));
                        }else{
                           LogUtils.d(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction",commandId, methodReturnValue));
                           mWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')", "javascript:mdSmartios.bridge.callbackFunction",commandId, methodReturnValue));
                        }
                    }else
                        LogUtils.e("handleDeviceValue failed: " + callPath);
                }
                else
                    LogUtils.e("handleDeviceValue failed: " + callPath);
            }
            else
                LogUtils.e("handleDeviceValue failed: " + callPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends raw bytes to a device and routes the outcome: a reply to a pending command goes to
     * callbackFunction, other frames go to recieveMessage, and errors go either to recieveMessage
     * or to the disconnect page. Callbacks for a deviceId other than mDeviceID are ignored.
     */
    public void switchTransparent(final String deviceId, final short commandId, byte[] message) {
        LogUtils.d("switchTransparent(),deviceId------------------------:" + deviceId+" commandId "+commandId);
        DeviceVM.getInstance().sendDeviceData(deviceId, message, new MSmartDataCallback<byte[]>() {
            @Override
            public void onComplete(byte[] data) {

                if (data != null) {
                    if (deviceId.equals(mDeviceID)) {

                        // Frames whose first byte is not 0xAA are only logged.
                        if (data[0] != (byte)0xAA) {
                            LogUtils.d("Transport onSuccess(). 0xAO设备异常主动上报事件。");
                        } else {
                            // A pending id means this frame answers the command that the page
                            // sent.
                            if(checkCommandIds(commandId)) {
                                LogUtils.d("----------CALL_BACK_FUNCTION------------ " + Utility.bytesToDecString(data,true));
                                callData(CARD_TO_SHOW.CALL_BACK_FUNCTION, Utility.bytesToDecString(data,true), commandId);
                            } else{
                                // Frames that answer no pending command are forwarded unless byte
                                // 9 is 0x03 or 0x02.
                                if(data[9] != (byte)0x03 && data[9] != (byte)0x02) {
                                    LogUtils.d("----------CALL_RECEIVE------------ " + Utility.bytesToDecString(data,true));
                                    callData(CARD_TO_SHOW.CALL_RECEIVE, Utility.bytesToDecString(data,true), commandId);
                                }
                            }

                            // The id is cleared in both cases, so the later timeout message finds
                            // nothing to report.
                            removeCommandIds(""+commandId);
                        }
                    } else {
                        LogUtils.d("Transport return, !deviceId.equals(mDeviceId)");
                    }
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                if (!deviceId.equals(mDeviceID)) {
                    return;
                }
                int error_code = errMsg.getErrorCode();
                int error_sub_code = errMsg.getSubErrorCode();
                String msg = errMsg.getErrorMessage();
                LogUtils.d("------Transport onError(),errorCode:" + error_code+"devId "+deviceId+",commandId:"+commandId);
                LogUtils.d("Transport onError(),errorCode:" + error_code+",msg:"+msg);
                // Only errors for a pending command, or with code 4032, 4106 or 1009, are acted
                // on; all others are dropped.
                if (checkCommandIds(commandId) || error_code == 4032 || error_code == 4106 || error_code == 1009) {
                    LogUtils.d("jumpOtherPlugin:" + error_code + ",msg:" + msg);
                    // Codes 4032, 4106, 1009, and 4356 with sub-code 3176, are passed to callData
                    // as CALL_RECEIVE with an empty payload. Otherwise 4356 and 4353 switch to the
                    // disconnect page, and any other code does nothing.
                    if (error_code != 4032 && error_code != 4106 && error_code != 1009 &&(error_code != 4356 || error_sub_code != 3176)) {
                        if (error_code == 4356 || error_code == 4353) {
                            // mCardType records that the disconnect card is now shown.
                            mCardType = 1;
                            showWebView(mPath,PLUGIN_DISCONNECT_CARD);
                        }
                    } else {
                        LogUtils.e("send data timeout!");
                        LogUtils.d("----------CALL_RECEIVE------------: null ");
                        callData(CARD_TO_SHOW.CALL_RECEIVE, "", commandId);


                    }
                    LogUtils.d("jumpOtherPlugin:" + error_code + ",msg:" + msg);
                }

            }
        });
    }

    /**
     * Loading a page resets the pending ids, so timers still armed for the old page find nothing
     * and stay silent; mCommandId becomes 500 plus nextInt(100), a value from 500 to 599.
     */
    private void showWebView(String path,String filename) {
        if(mCommandIds != null){
            mCommandIds.clear();
        } else{
            mCommandIds = new ArrayList<>();
        }
        mCommandId = new Random().nextInt(100)+500;
        mWebView.loadUrl("file://" + path+File.separator+filename);
        LogUtils.d("file://" + path+File.separator+filename);
    }

    public String getSubType (){
        return mDeviceSubType ;
    }

    /**
     * The separator suffix requires the file to lie strictly below the folder, so neither the
     * folder itself nor a sibling such as config2 passes; any I/O error counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Quotes the name as a JSON string; a null name becomes the quoted text null.
     */
    public String getDeviceName () {
        return JSONObject.quote(String.valueOf(mDeviceName));
    }

    /**
     * Wraps the serial in single quotes so callers can drop it into JavaScript as a string
     * literal.
     */
    public String getDeviceSn () {
        return "'"+mDeviceSn+"'";
    }

    /* *
     * 读取文件内容，去掉末尾的换行符
     *
     * @param strFilePath 文件路径名
     * @return
     */
    public static String ReadPropertiesFile(String strFilePath) {
        // Stays empty for a directory, a missing file or a read error, so callers cannot tell
        // these cases apart from an empty file.
        String content = "";
        File file = new File(strFilePath);
        if (file.isDirectory()) {
            LogUtils.d("The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    while(true) {
                        String line = buffreader.readLine();
                        if(line == null) {
                            // Lines are joined with \n and only the final newline is trimmed.
                            // Example: lines a and b build a\nb\n and return a\nb.
                            if(content.length() > 0 & content.lastIndexOf("\n") == content.length() - 1) {
                                content = content.substring(0, content.length() - 1);
                            }
                            instream.close();
                            break;
                        }
                        content = content + line + "\n";
                    }
                }
            } catch (FileNotFoundException e) {
                LogUtils.d("The File doesn\'t not exist.");
            } catch (IOException e) {
                LogUtils.d(e.getMessage());
            }
        }

        return content;
    }



    /**
     * The four status keys below read the shared base/cardbg.properties; any other key reads
     * cardbg.properties in the named package folder. The file text is returned, or an empty string
     * when it is missing.
     */
    public static String getColorBg(String destinationFileName, String key) {
        String path="";
        if(equals(key, "card_close") ||
                equals(key, "card_disconnect")||
                equals(key, "card_error")||
                equals(key, "card_tip")){ // 这些状态的颜色配置放在公用的base目录里
            path = PluginUpdate.PARENT_PATH+ File.separator+"base/cardbg.properties";
        }else {
            path = PluginUpdate.PARENT_PATH+ File.separator+destinationFileName+ File.separator+"cardbg.properties";
        }
        LogUtils.d("!!! path " + path);
        return ReadPropertiesFile(path);
    }

    public static boolean equals(String str1, String str2) {
        // Reference equality covers two nulls or the same object; otherwise a null first argument
        // gives false.
        return str1 == str2 ? true : equalsNotNull(str1, str2);
    }

    public static boolean equalsNotNull(String str1, String str2) {
        return str1 != null && str1.equals(str2);
    }

    /**
     * Builds a top-to-bottom gradient of one colour at alpha 170, 180 and 250, discarding the
     * input's alpha. Example: 0xFF112233 gives 0xAA112233, 0xB4112233 and 0xFA112233. mLayout is
     * set in initViewNew, so this needs the view to exist.
     */
    public void setBg(int bgcolor) {
        LogUtils.d("setBg:" + bgcolor);
        int red = Color.red(bgcolor);
        int green = Color.green(bgcolor);
        int blue = Color.blue(bgcolor);

        int top = Color.argb(170, red, green, blue);
        int center = Color.argb(180, red, green, blue);
        int bottom = Color.argb(250, red, green, blue);

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { top, center, bottom });
        mLayout.setBackground(drawable);
    }

    /**
     * Handles the URLs that callFunction passes on, matched by substring in this order: control
     * panel, error, alert, jump, web.
     */
    private MSmartJumpOtherPluginListener mListener = new MSmartJumpOtherPluginListener() {
        @Override
        public void jumpOtherPlugin(String data) {
            LogUtils.d("jumpOtherPlugin data:"+data);
            // Opens the named control panel page in a new DeviceActivity with cardType 2; an
            // absent or empty controlPanelName gives controlPanel.html.
            if (data.contains(CARD_TO_CONTROLPANEL)) {
                String[] dataStrArray = data.split(CARD_TO_CONTROLPANEL);
                if (dataStrArray.length>1){
                    String json = dataStrArray[1];
                    try {
                        JSONObject obj = new JSONObject(json.replace("?",""));
                        String fileName = obj.optString("controlPanelName");
                        if(TextUtils.isEmpty(fileName)){
                            fileName="controlPanel.html";
                        }
                        startDeviceActivity(mDeviceID,mDeviceSnEncode,mDeviceType,mDeviceSubType,mDeviceName,mPackageName,fileName,2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (data.contains(CARD_TO_ERROR) && !data.contains(CARD_TO_SHOWALERT)) {
                String deviceId;
                int errorCode;
                String s = data.replace("error?", "");
                try {
                    JSONObject obj = new JSONObject(s);
                    deviceId = obj.optString("deviceId");
                    errorCode = obj.optInt("errorCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (data.contains(CARD_TO_SHOWALERT)) { // 面板显示对话框
                String[] datas = data.split(CARD_TO_SHOWALERT);
                if (datas.length > 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(datas[1].replace("?", ""));
                        // cmdParamers is itself a JSON string holding title and message; the
                        // dialog can only be closed with its OK button.
                        String cmdParamers = jsonObject.getString("cmdParamers");
                        JSONObject alertjson = new JSONObject(cmdParamers);

                        AlertDialog.Builder b = new AlertDialog.Builder(DeviceActivity.this);
                        b.setTitle(alertjson.getString("title"));
                        b.setMessage(alertjson.getString("message"));
                        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        b.setCancelable(false);
                        b.create();
                        b.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }  else if (data.contains(CARD_TO_JUMP)) {
                LogUtils.d("jumpOtherPlugin CARD_TO_JUMP");
                String[] datas = data.split(CARD_TO_JUMP);
                if (datas.length>1) {
                    try {
                        JSONObject jsonObject = new JSONObject(datas[1].replace("?",""));
                        // The check runs on the raw text, so any mention of applianceId takes this
                        // branch.
                        if(datas[1].contains("applianceId")){
                            JSONObject cmdParamers = jsonObject.getJSONObject("cmdParamers");
                            String applianceId = cmdParamers.getString("applianceId");
                        }else {

                            // Here cmdParamers is a plain status name used as the key into
                            // cardbg.properties.
                            final String status = jsonObject.getString("cmdParamers"); // 这些参数涉及到具体的插件了

                            String colorJson = getColorBg(mPackageName, status);
                            LogUtils.d("jumpOtherPlugin colorJson:" + colorJson);
                            if (!TextUtils.isEmpty(colorJson)) {
                                JSONObject obj = new JSONObject(colorJson);
                                // The status maps to an array of colours; at least two are needed,
                                // and only the second becomes the background. Example:
                                // {"card_close":["#336699","#112233"]} read from the base folder
                                // gives setBg(0xFF112233).
                                JSONArray ary = obj.getJSONArray(status);
                                if (ary.length() > 1) {
                                    String startColor = ary.optString(0);
                                    String endColor = ary.optString(1);
                                    int startColorValue = 0;
                                    int endColorValue = 0;
                                    if(!TextUtils.isEmpty(startColor)){
                                        startColorValue =Color.parseColor(startColor);
                                    }
                                    if(!TextUtils.isEmpty(endColor)){
                                        endColorValue =Color.parseColor(endColor);
                                    }
                                    LogUtils.d("jumpOtherPlugin setBg");
                                    setBg(endColorValue);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e){
                        e.printStackTrace();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }

                }
            } else if (data.contains(CARD_TO_WEB)) {
                String[] datas = data.split(CARD_TO_WEB);
                if (datas.length>1) {
                    try {
                        JSONObject jsonObject = new JSONObject(datas[1].replace("?",""));
                        String cmdParamers = jsonObject.getString("cmdParamers");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Launches a fresh DeviceActivity with the same extras that onCreate reads; NEW_TASK and
     * EXCLUDE_FROM_RECENTS keep it out of the recent-apps list, and ActivityNotFoundException is
     * only logged.
     */
    private void startDeviceActivity(String deviceID,String sn,String type,String subType,String deviceName,String packageName,String filename,int cardType) {
        try {
            Intent i = new Intent(this, DeviceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra("deviceID", deviceID);
            i.putExtra("deviceSn", sn);
            i.putExtra("deviceType", type);
            i.putExtra("deviceSubType", subType);
            i.putExtra("deviceName", deviceName);
            i.putExtra("packageName", packageName);
            i.putExtra("fileName", filename);
            i.putExtra("cardType", cardType);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callPageFinish() {

    }

    /**
     * Receives the bridge URLs that callFunction hands off; mListener implements it by dispatching
     * on substrings of the URL.
     */
    public interface MSmartJumpOtherPluginListener {
        void jumpOtherPlugin(String data);
    }
}
