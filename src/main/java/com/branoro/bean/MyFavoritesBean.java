/*
 * Sends favourite add and delete requests through a REST client that is built once from the map
 * SDK's Retrofit instance and then reused. A shared link is wrapped in a chat-share message whose
 * mid is the MD5 of its URL, and then goes down the same path as any other message. That path
 * copies the message fields into the request content and names the group when the session is a
 * group chat. The request runs on an io thread with retries and is bound to the activity's destroy
 * event, and a toast is shown on the main thread when it succeeds. Deletion sends one request per
 * id and reports counts through a toast and an optional callback once all requests finish.
 */
package com.branoro.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.MD5Util;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.model.ShareInfo;
import com.branoro.rest.RxFavouriteClient;
import com.branoro.rest.request.MyFavoritesAddRequest;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class MyFavoritesBean {
    /**
     * Created on the first getFavouriteClient call and shared by every later add and delete.
     */
    private static RxFavouriteClient favouriteClient;

    public static RxFavouriteClient getFavouriteClient(Context context) {
        if (favouriteClient == null) {
            favouriteClient = MapSDK.provideRetrofit(context).create(RxFavouriteClient.class);
        }
        return favouriteClient;
    }

    public static void add(BaseActivity context, ShareInfo shareInfo) {
        IMMessage message = MessageBuilder.builder().sid(null).uid(null)
                .subType(MessageType.SubType.MESSAGE_CHAT_SHARE)
                .body(new Gson().toJson(shareInfo)).atIds(null).atAppkeys(null)
                .toAppkey(null).build();
        // Sharing the same URL twice gives the same mid, because the mid depends only on the URL.
        message.setMid(MD5Util.getMd5(shareInfo.getUrl()));
        add(context, message);
    }

    public static void add(BaseActivity context, IMMessage message) {
        MyFavoritesAddRequest request = new MyFavoritesAddRequest();
        request.setUser_id(message.getFId());
        request.setUser_name(message.getFName());
        request.setMid(message.getMid());
        // Joins the message type and subtype with an underscore.
        request.setFavorite_type(message.getType() + "_" + message.getSubType());
        SidType sidType = MIMClient.getManager(SidManager.class).getType(message.getSId());
        // Only group-chat sessions get a source name. Other sessions, an unknown session type, or
        // a group with no cached TeamInfo leave it unset.
        if (sidType != null && sidType == SidType.GROUPCHAT) {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(message.getSId());
            if (teamInfo != null) {
                request.setSource_name(teamInfo.getName());
            }
        }
        MyFavoriteInfo ifo = new MyFavoriteInfo();
        ifo.setSId(message.getSId());
        ifo.setScene(message.getScene());
        ifo.setFId(message.getFId());
        ifo.setFName(message.getFName());
        ifo.setToId(message.getToId());
        ifo.setType(message.getType());
        ifo.setSubType(message.getSubType());
        ifo.setBody(message.getBody());
        ifo.setSetting(message.getSetting());
        ifo.setPush(message.getPush());
        ifo.setMid(message.getMid());
        ifo.setTimestamp(message.getTimestamp());
        ifo.setRemoteExt(message.getRemoteExt());
        request.setContent(ifo);

        // Chain order: the call is subscribed on io, retried by Retry, disposed when the activity
        // is destroyed, and only then switched to the main thread, so the toast in onSuccess runs
        // on the UI thread.
        getFavouriteClient(context).myFavoritesAdd(request.toFiledMap())
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .compose(context.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result res) throws Exception {
                        MLog.d("MyFavoritesBean:" + res.toString());
                        ToastBean.getInstance().showToast(R.string.mc_chat_add_favorite_success);

                    }

                    // An error is not handled here beyond what MapObserver itself does.
                    @Override
                    public void onFailed(Throwable throwable) {

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }
                });
    }

    /**
     * Sends one delete request per id. Each id is pushed once its own request succeeds, and a
     * failed request ends only itself, so the others still run and the size at the end counts
     * successes.
     */
    public static void delete(BaseActivity context, List<String> ids, DelCallback callback) {
        // Stack extends Vector, so pushes that arrive from different requests' io threads are
        // synchronized.
        Stack<String> successList = new Stack<>();
        Observable.fromIterable(ids)
                .flatMap(new Function<String, Observable<Result>>() {
                    @Override
                    public Observable<Result> apply(String s) throws Exception {
                        // A null ids list makes fromIterable throw a NullPointerException before
                        // any request is sent.
                        return getFavouriteClient(context).myFavoritesDel(s).subscribeOn(Schedulers.io())
                                .compose(new Retry<Result>())
                                .filter(new Predicate<Result>() {
                                    @Override
                                    public boolean test(Result result) throws Exception {
                                        // A result that is not a success is dropped and its id is
                                        // not recorded, so it counts as failed in the same way as
                                        // a thrown error.
                                        if (result.isSuccess()) {
                                            successList.push(s);
                                        }
                                        return result.isSuccess();
                                    }
                                }).onErrorResumeNext(Observable.<Result>empty());
                    }
                })
                .compose(context.<Result>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread after the merged stream ends. An empty ids list
                        // completes at once and takes this branch with 0 succeeded and 0 failed.
                        if (ids.size() > 1 || successList.isEmpty()) {
                            // With three ids and one failure, the string is filled with 2
                            // succeeded and 1 failed; a single failed id gets 0 and 1.
                            ToastBean.getInstance().showToast(context.getString(R.string.mc_chat_del_favorite_success,
                                    successList.size(), ids.size() - successList.size()));
                        } else {
                            // A single deleted id gets a plain message without counts.
                            ToastBean.getInstance().showToast(context.getString(R.string.mc_chat_delete_favorite_success));
                        }
                        if (callback != null) {
                            // The iterator walks the ids in the order their requests succeeded,
                            // which can differ from the order of ids.
                            callback.onResult(successList.iterator());
                        }
                    }
                })
                .subscribe(new MapObserver<Result>() {
                    // Individual results are ignored, and all reporting happens after the stream
                    // terminates.
                    @Override
                    public void onSuccess(Result res) throws Exception {
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                    }
                });
    }

    /**
     * Receives the ids that were deleted successfully, and is called once per delete call.
     */
    public interface DelCallback {
        void onResult(Iterator<String> successList);
    }

}
