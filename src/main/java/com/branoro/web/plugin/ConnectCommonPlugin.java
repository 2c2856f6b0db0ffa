/*
 * Bridges Cordova calls from a web page to native features: unread checks, sharing, chats, contact
 * cards, discussion groups, access tokens, bottom-bar events, tab badges and picture picking.
 * execute dispatches on the action string and stores the caller's context in the shared field
 * mCallbackContext. It then either answers at once or launches an activity whose result returns
 * through onActivityResult, keyed by one of the request flags. Group creation answers later
 * through a remote callback. Picked pictures come back either as URI strings or as Base64 file
 * contents encoded on an IO thread. Whenever a branch leaves result false, the call is passed to
 * the superclass's execute.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.drarezo.matisse.Matisse;
import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.ITeamCreateCallback;
import com.branoro.wrap.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCommonPlugin extends MideaCommonPlugin {

    /**
     * Chosen by getPicture's optional second argument: 1 returns content URIs, any other value
     * returns Base64 file contents. As a field it keeps its last value, so a later one-argument
     * getPicture reuses the previous choice.
     */
    protected int dataType = 0;

    /**
     * Reset on every execute and used as the prefix of the implicit intent actions built below,
     * e.g. "<package>.ChatActivity".
     */
    private String packageName;

    /**
     * Request codes that tell onActivityResult which launched screen is returning; only FLAG_SHARE
     * and FLAG_PICTURE get their own branches there.
     */
    private static final int FLAG_SHARE = 2;
    private static final int FLAG_CHAT = 3;

    private static final int FLAG_VCARD = 4;
    private static final int FLAG_PICTURE = 5;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // A null callback or empty action skips every branch and the superclass, so execute
        // returns false.
        if (callbackContext != null && !TextUtils.isEmpty(action)) {
            // onActivityResult and the group-creation callback answer through this field, so a
            // later execute call redirects any pending result to the newer caller.
            mCallbackContext = callbackContext;
            packageName = cordova.getActivity().getPackageName();
            init(callbackContext,action);
            if ("getMessageUnread".equals(action)) {
                try {
                    if (args != null ) {

                        // One argument means a module identifier lookup; two arguments answer 1
                        // directly; zero or more than two arguments report an error with an empty
                        // message.
                        int length = args.length();
                        if (length > 0) {
                            if (length == 1) {
                                String identifier = args.optString(0);
                                // success(1) only when a module with this identifier exists; a
                                // remote failure lands in the catch below and also reports an
                                // empty error.
                                ModuleInfo moduleInfo = WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier);
                                 if(moduleInfo != null){
                                     callbackContext.success(1);
                                 } else {
                                     callbackContext.error("");
                                 }
                            }  else if (length == 2)
                            {
                                // The first argument gets a trailing "@" when it has none, e.g.
                                // "jdoe" becomes "jdoe@", and the call then reports 1.
                                String mip = args.optString(0);
                                if (!mip.contains("@"))
                                    mip = mip + "@";
                                callbackContext.success(1);
                            } else {
                                callbackContext.error("");
                            }
                        } else {
                            callbackContext.error("");
                        }
                    } else {
                        callbackContext.error("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error("");
                }
                result = true;
            } else if ("mcShare".equals(action)) {
                try {
                    // Exactly one argument is accepted; if it is not a JSON object, optJSONObject
                    // yields null, mcShare throws, and the catch reports error_to_share.
                    if (args != null && args.length() == 1) {
                        MLog.i("args.length:" + args.length());
                        JSONObject arg1 = args.optJSONObject(0);
                        mcShare(arg1);
                    } else {
                        callbackContext.error(context.getString(R.string.incomplete_share_content));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(context.getString(R.string.error_to_share));
                }
                result = true;
            } else if ("chatMessage".equals(action)) {
                try {
                    if (args != null && args.length() >= 1) {
                        // optString returns "" for missing indexes, so a call with only a uid
                        // gives an empty chat name and app key.
                        String uid = args.optString(0);
                        String chatName = args.optString(1);
                        String appKey = args.optString(2);
                        // Since && binds tighter than ||, this is true for an empty key or the
                        // literal text "null"; both fall back to the base app key.
                        if(TextUtils.isEmpty(appKey) || !TextUtils.isEmpty(appKey) && TextUtils.equals(appKey,"null")){
                            appKey = CommonApplication.getApp().getBaseAppKey();
                        }

                        // The chat id is derived from the current user's last uid and the target
                        // uid, then combined with the base and requested app keys to form the
                        // final sid.
                        String sid = MIMClient.getManager(SidManager.class).getChatSid(WebAidlManger.getInterface().getIApplication().getLastUid(), uid);
                        sid = MIMClient.getManager(SidManager.class).createUniqueSid(sid, CommonApplication.getApp().getBaseAppKey(), appKey);

                        chat(sid,chatName,uid);
                        // Success is reported as soon as the chat screen is launched, not when the
                        // chat ends.
                        callbackContext.success();
                    } else {
                        callbackContext.error(context.getString(R.string.incomplete_params));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(context.getString(R.string.error_launch));
                }
                result = true;
            } else if ("vcard".equals(action)) {
                try {
                    if (args != null && args.length() == 1) {
                        String uid = args.optString(0);
                        cordova.setActivityResultCallback(this);
                        // Success is reported right after launch; the card screen's result is not
                        // sent back to the page.
                        cordova.startActivityForResult(this, buildVCard(uid), FLAG_VCARD);
                        callbackContext.success();
                    } else {
                        callbackContext.error(context.getString(R.string.incomplete_params));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(context.getString(R.string.error_launch));
                }
            } else if ("createDisscuss".equals(action)) {
                // Prepared as the default error payload, result 0, so every failure path below
                // shares the same shape.
                JSONObject json = new JSONObject();
                json.put("result", 0);
                json.put("msg", context.getString(R.string.error_create));
                try {
                    if (args != null && args.length() >= 1) {
                        // Expected layout is [[groupName], [uid...], [teamMngId]]; e.g.
                        // [["Sales"],["a","b"],["7"]] gives groupName "Sales", uids {"a","b"} and
                        // teammngId "7". A missing inner array throws and is answered with the
                        // default payload.
                        String groupName = args.optJSONArray(0).optString(0);
                        JSONArray mipArray = args.getJSONArray(1);
                        String teammngId = args.optJSONArray(2).optString(0);

                        String[]  uids = new String[mipArray.length()];
                        for (int i = 0; i < mipArray.length(); i++) {
                            uids[i] = mipArray.optString(i);
                        }
                        // No answer here; success or failure arrives from the callback passed in
                        // createDiscussionRoom.
                        createDiscussionRoom(uids, groupName, teammngId);
                    } else {
                        json.put("msg", context.getString(R.string.incomplete_params));
                        callbackContext.error(json);
                    }
                } catch (Exception e) {
                    callbackContext.error(json);
                }
                result = true;
            } else if ("H5InviteAndRemove".equals(action)) {
                JSONObject json = new JSONObject();
                json.put("result", 0);
                json.put("msg", context.getString(R.string.error_operation));
                try {
                    // Missing or empty arguments report incomplete_params with result 0.
                    if (args == null || args.length() < 1) {
                        json.put("msg", context.getString(R.string.incomplete_params));
                        callbackContext.error(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(json);
                }
                result = true;
            } else if ("intoDisscuss".equals(action)) {
                JSONObject json = new JSONObject();
                json.put("result", 0);
                json.put("msg", context.getString(R.string.error_operation));
                try {
                    if (args != null && args.length() >= 1) {
                        String disscussId = args.optString(0);
                        // An unknown discussion id gives a null TeamInfo, answered with result -1
                        // and error_team_info; the early return skips the fallthrough to the
                        // superclass.
                        TeamInfo teamInfo = WebAidlManger.getInterface().getIIM().getTeamInfo(disscussId);
                        if(teamInfo == null){
                            json.put("result", -1);
                            json.put("msg", context.getString(R.string.error_team_info));
                            callbackContext.error(json);
                            return true;
                        }

                        // The team id is passed both as the chat sid and as the uid.
                        chat(teamInfo.getTeam_id(),teamInfo.getName(),teamInfo.getTeam_id());
                        callbackContext.success();
                    } else {
                        json.put("msg", context.getString(R.string.incomplete_params));
                        callbackContext.error(json);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    callbackContext.error(json);
                }
                result = true;
            } else if ("getToken".equals(action)) {
                try {
                    IApplication application = WebAidlManger.getInterface().getIApplication();
                    // A token is returned only when a map uid is set; an empty map uid reports an
                    // empty error, while an empty token reports result 0 with tips_login_fail.
                    if (!TextUtils.isEmpty(application.getMapUid())) {
                        String token = application.getAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            callbackContext.success(token);
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("result", 0);
                            json.put("msg", context.getString(R.string.tips_login_fail));
                            callbackContext.error(json);
                        }
                    } else {
                        callbackContext.error("");
                    }
                } catch (RemoteException e) {
                    MLog.e(e);
                    callbackContext.error("");
                } finally {
                    // Runs on both the normal and the RemoteException path, so this action never
                    // reaches the superclass.
                    result = true;
                }

            } else if ("hideBottomBar".equals(action)) {
                // Only posts the event for subscribers; the page receives no callback for this or
                // showBottomBar.
                EventBus.getDefault().post(new BottomBarEvent(false));
                result = true;
            } else if ("showBottomBar".equals(action)) {
                EventBus.getDefault().post(new BottomBarEvent(true));
                result = true;
            } else if ("updateTabUnread".equals(action)) {
                // Arguments are [tabIndex, unreadText]; wrong types make getInt or getString throw
                // JSONException, which leaves execute because nothing here catches it.
                if(args != null && args.length() >= 2){
                    int index = args.getInt(0);
                    String unread =  args.getString(1);
                    EventBus.getDefault().post(new UpdateTabUnreadEvent(index,unread));
                    mCallbackContext.success("操作成功");
                }else {
                    mCallbackContext.error("参数不足");
                }
                result =  true;
            }else if ("getPicture".equals(action)) {
                try {
                    if (args != null && args.length() >= 1) {
                        // The first argument is passed to the picker intent as its size; the
                        // picker's answer comes back in onActivityResult under FLAG_PICTURE.
                        int size = args.getInt(0);
                        if (args.length() > 1) {
                            dataType = args.getInt(1);
                        }
                        Intent intent = WebAidlManger.getInterface().getIPlugin().getMatisseIntent(size);
                        cordova.startActivityForResult(this, intent, FLAG_PICTURE);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    callbackContext.error("");
                }
                result = true;
            }else if (TextUtils.equals(action, "homePage")) {
                // result stays false here, so the superclass's execute also runs for this action.
                listener.exit();
            }
            if (!result)
                result = super.execute(action, args, callbackContext);
        }
        return result;
    }

    /**
     * Registers this plugin as the result receiver before launching, so onActivityResult sees
     * FLAG_CHAT.
     */
    private void chat(String sid, String name, String uid) {
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, buildChat(sid,name,uid), FLAG_CHAT);
    }

    /**
     * A null argument throws so that execute reports error_to_share; the parsed ShareInfo rides as
     * the "share" extra to the contact chooser, whose picks return under FLAG_SHARE.
     */
    private void mcShare(JSONObject arg) throws Exception {
        if (arg == null) {
            throw new NullPointerException("JSONObject arg is null");
        }
        ShareInfo shareInfo = ShareInfo.parse(arg);

        Intent intent = buildShareChooser();
        intent.putExtra("share", shareInfo);
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, intent, FLAG_SHARE);
    }

    /**
     * Asks the remote IM interface to create a group and answers the page from its callback: null
     * team gives result 0 with error_create_team_chat, otherwise {"result":1,"disscussId":teamId}.
     * A RemoteException while calling gives result 0 with error_create.
     */
    private void createDiscussionRoom(final String[] uids, String groupName, final String teammngId) {
        try {
            WebAidlManger.getInterface().getIIM().createGroup(uids, groupName, teammngId, new ITeamCreateCallback.Stub() {
                @Override
                public void call(TeamInfo team) throws RemoteException {
                    JSONObject json = new JSONObject();
                    if(team ==  null){
                        try {
                            json.put("result", 0);
                            json.put("msg", context.getString(R.string.error_create_team_chat));
                            mCallbackContext.error(json);
                        } catch (JSONException e1) {
                            MLog.e(e1);
                        }
                    }else{
                        try {
                            json.put("result", 1);
                            json.put("disscussId", team.getTeam_id());

                        } catch (JSONException e) {
                            MLog.e(e);
                        }
                        // Success is sent even if building the JSON failed, carrying whatever
                        // fields were put before the exception.
                        mCallbackContext.success(json);
                    }
                }

            });
        } catch (RemoteException e) {
            e.printStackTrace();
            JSONObject json = new JSONObject();
            try {
                json.put("result", 0);
                json.put("msg", context.getString(R.string.error_create));
            } catch (JSONException e1) {
                MLog.e(e1);
            }
            mCallbackContext.error(json);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass sees every result first; the branches below act only when a callback
        // context is stored.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FLAG_SHARE && mCallbackContext != null) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The chooser returns its picks as a "mips" string array; any exception here
                    // is logged and the catch sends nothing to the page.
                    String[] mips = intent.getStringArrayExtra("mips");

                    JSONArray jsons = new JSONArray();
                    // Copies the picks in order, e.g. {"a@","b@"} becomes ["a@","b@"].
                    for (int i = 0; i < mips.length; i++) {
                        jsons.put(mips[i]);
                    }
                    mCallbackContext.success(jsons);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel and other non-OK codes are told apart with different messages.
                mCallbackContext.error(context.getString(R.string.share_has_canceled));
            } else {
                mCallbackContext.error(context.getString(R.string.error_to_share));
            }
        } else if (requestCode == FLAG_PICTURE && mCallbackContext != null) {
            if (resultCode == Activity.RESULT_OK) {
                MLog.d("Matisse:RESULT_OK");
                final JSONArray jsonArray = new JSONArray();
                if (dataType == 1) {
                    List<Uri> uris = Matisse.obtainResult(intent);
                    for (Uri uri : uris) {
                        jsonArray.put(uri.toString());
                        MLog.d("Matisse:Uri" + uri.toString());
                    }
                    mCallbackContext.success(jsonArray);
                } else {
                    // Encode the selected files to Base64 off the main thread
                    Flowable.just(Matisse.obtainPathResult(intent)).
                            subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).
                            subscribe(new Consumer<List<String>>() {
                                @Override
                                public void accept(List<String> files) throws Exception {
                                    // Each path is encoded in picker order into the captured
                                    // array; the page gets one success once all files are done.
                                    for (String file : files) {
                                        MLog.d("Matisse:Path" + file);
                                        String base64Str = encodeBase64File(file);
                                        jsonArray.put(base64Str);
                                        MLog.d("Matisse:Base64>>转换成功");
                                    }
                                    mCallbackContext.success(jsonArray);
                                    MLog.d("Matisse:返回给H5");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    MLog.e(throwable);
                                    // A failure on any file reports "error" and drops the items
                                    // already encoded.
                                    mCallbackContext.error("error");
                                }
                            });
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mCallbackContext.error(context.getString(R.string.cancel));
            } else {
                mCallbackContext.error("error");
            }

        }

    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with a single read.
     * Base64.DEFAULT wraps lines and ends with a newline, so a 3-byte file becomes 4 characters
     * plus "\n".
     */
    private String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * The uid extra is added only when non-empty, so an empty uid launches the card screen without
     * it.
     */
    private Intent buildVCard(String uid){
        Intent intent = new Intent(packageName + ".VCardActivity");
        if (!TextUtils.isEmpty(uid))
            intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a chat screen already on the task stack instead of stacking
     * another copy, clearing the screens above it.
     */
    private Intent buildChat(String sid,String name,String uid){
        Intent intent = new Intent(packageName + ".ChatActivity");
        intent.putExtra("sid",sid);
        intent.putExtra("name",name);
        intent.putExtra("uid",uid);
        intent.putExtra("rollback", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Opens the contact chooser in share mode; the chosen ids come back under FLAG_SHARE.
     */
    private Intent buildShareChooser(){
        Intent intent = new Intent(packageName + ".ContactChooserActivity");
        intent.putExtra("isChoonse", false);
        intent.putExtra("actionType", OrganizationActionType.SHARE);
        return intent;
    }
}
