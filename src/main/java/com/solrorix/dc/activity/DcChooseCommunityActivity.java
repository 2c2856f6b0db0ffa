/*
 * Lets the user pick one community from a server list and switch the session to it. afterView
 * shows the cached list from config while the list request runs, re-caches the fresh list on the
 * io thread, then swaps it into the adapter on the main thread. Tapping a row records it as chosen
 * in the adapter, and the action-bar right text runs onRightTextClick, which chains
 * switchCommunity, getCommuIdByOrganId and changeArea, each only after the previous step succeeds.
 * changeArea saves the session again, rewrites the stored user info through saveLocal, posts an
 * AccessChangeEvent and closes the screen.
 */
package com.solrorix.dc.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.events.AccessChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.rest.Cookie;
import com.branoro.rest.SigeRestApi;
import com.branoro.rest.SigeResult;
import com.branoro.rest.bean.DcAuthCommunity;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.DcChooseCommunityAdapter;
import com.jallatro.base.listener.ResultCode;
import com.jallatro.base.listener.SessionInitResultListener;
import com.jallatro.sdk.SegiOperatorHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DcChooseCommunityActivity extends BaseActivity {

    /**
     * Bound by ButterKnife in onCreate, so it is null until the bind call has run.
     */
    @BindView(R.id.recycle_view)
    RecyclerView recyclerView;
    /**
     * Holds both the list and the chosen item; it is created in afterView, so onRightTextClick
     * only works after onCreate has finished.
     */
    private DcChooseCommunityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_choose_community);
        // Must run before afterView, which uses the bound recyclerView.
        ButterKnife.bind(this);
        afterView();
    }

    @Override
    public void onRightTextClick() {
        // Null until a row has been tapped, which takes the toast branch below.
        final DcAuthCommunity community = adapter.getChoosed();
        if (community != null) {
            showLoading();
            // The switch is keyed by the organ id, not by a community id; the loading indicator
            // shown above is hidden on every success and error branch of this chain.
            SigeRestApi.sigeClient(DcChooseCommunityActivity.this).switchCommunity(community.getOrganId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SigeResult>() {
                        @Override
                        public void accept(final SigeResult result) throws Exception {
                            if(result.isSuccess()){
                                //服务端切换成功后，请求服务端获取communityId
                                Cookie.communityId = community.getOrganId() + "";
                                // Asks the server for the community id matching the organ id;
                                // changeArea later parses that result's data as a long.
                                SigeRestApi.sigeClient(DcChooseCommunityActivity.this).getCommuIdByOrganId(community.getOrganId())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<SigeResult>() {
                                            @Override
                                            public void accept(SigeResult sigeResult) throws Exception {
                                                // An unsuccessful result ends the chain with no
                                                // toast, only the hidden loading indicator.
                                                if(sigeResult.isSuccess()){
                                                    changeArea(sigeResult,community);
                                                }
                                                // Runs right after changeArea starts, whose session
                                                // save finishes later in its own callback.
                                                hideLoading();
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                MLog.e(throwable);
                                                hideLoading();
                                            }
                                        });
                            } else {
                                hideLoading();
                                ToastBean.getInstance().showToast("切换小区失败");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                            hideLoading();
                        }
                    });
        } else {
            ToastBean.getInstance().showToast(R.string.dc_please_choose_community);
        }
    }

    /**
     * Reads the user info JSON stored under "user_dc_sige_user_info", changes only the job
     * community id, its name and the organ id, and writes the whole object back under the same key
     * with the same true flag, so every other field is kept.
     */
    private void saveLocal(long id, String name, String organId) {
        String simeString = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
        SigeAdminUserInfo sigeAdminUserInfo=new Gson().fromJson(simeString,SigeAdminUserInfo.class);
        sigeAdminUserInfo.setJobCommunity(id);
        sigeAdminUserInfo.setJobCommunityName(name);
        sigeAdminUserInfo.setOrganId(organId);
        ConfigBean.getInstance().config("user_dc_sige_user_info",new Gson().toJson(sigeAdminUserInfo), true);
    }

    private void afterView() {
        getCustomActionBar().setTitle(R.string.dc_choose_community);
        getCustomActionBar().setRightText(getString(R.string.dc_choose));
        getCustomActionBar().setRightTextVisible(true);
        // Starts with no data; the list is filled later from the cache or the server.
        adapter = new DcChooseCommunityAdapter(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Tapping a row child stores that item as the adapter's choice and redraws every row so
        // the marks match the new choice.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener parameter named adapter hides the field, so the field is reached
                // through the outer class name.
                DcChooseCommunityActivity.this.adapter.setChoosed(DcChooseCommunityActivity.this.adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }
        });
        showLoading();
        // Because subscribeOn comes after this call, the callback runs on the io thread, which is
        // why the cached list is handed to the adapter through runOnUiThread.
        SigeRestApi.sigeClient(DcChooseCommunityActivity.this).getAuthCommunityList().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // show the cached list while the request is running
                final String str = ConfigBean.getInstance().get("user_community_cache");
                if (!TextUtils.isEmpty(str)) {
                    final List<DcAuthCommunity> dcAuthCommunityList = new Gson().fromJson(str, new TypeToken<List<DcAuthCommunity>>() {
                    }.getType());
                    // A missing, unparsable-to-null or empty cache leaves the list empty until the
                    // server answers.
                    if (dcAuthCommunityList != null && dcAuthCommunityList.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setNewData(dcAuthCommunityList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .map(new Function<SigeResult<List<DcAuthCommunity>>, SigeResult<List<DcAuthCommunity>>>() {
                    @Override
                    public SigeResult<List<DcAuthCommunity>> apply(SigeResult<List<DcAuthCommunity>> listSigeResult) throws Exception {
                        // Runs on the io thread and passes the result on unchanged; any non-null
                        // list, even an empty one, overwrites the cache, while bindToLifecycle
                        // further down ties the subscription to the activity's lifecycle.
                        List<DcAuthCommunity> communityList = listSigeResult.getData();
                        if (communityList != null) {
                            Gson gson = new Gson();
                            String str = gson.toJson(communityList);
                            ConfigBean.getInstance().config("user_community_cache", str);
                        }
                        return listSigeResult;
                    }
                }).compose(this.<SigeResult<List<DcAuthCommunity>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SigeResult<List<DcAuthCommunity>>>() {
                               @Override
                               public void accept(SigeResult<List<DcAuthCommunity>> listSigeResult) throws Exception {
                                   hideLoading();
                                   // A null or empty server list keeps whatever the cache already
                                   // showed.
                                   if (listSigeResult.getData() != null && listSigeResult.getData().size() > 0) {
                                       adapter.setNewData(listSigeResult.getData());
                                       adapter.notifyDataSetChanged();
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   hideLoading();
                                   MLog.e(throwable);
                               }
                           }
                );
    }

    /**
     * Re-saves the session with the IM user's token; only on a SUCCESS result does it store the
     * new community and close, otherwise it just shows a toast and the screen stays open.
     */
    private void changeArea(final SigeResult sigeResult, final DcAuthCommunity communityInfo) {
        SegiOperatorHelper.saveSession(MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken(),
                new SessionInitResultListener() {
                    @Override
                    public void initResultCallBack(final ResultCode resultCode, String s) {
                        if (resultCode.equals(ResultCode.SUCCESS)) {
                            ToastBean.getInstance().showToast("切换小区成功");
                            // The community id comes from the second request's data via toString,
                            // so data "5003" is stored as 5003L next to the chosen community's
                            // name and organ id.
                            saveLocal(Long.parseLong(sigeResult.getData().toString()),communityInfo.getName(),communityInfo.getOrganId()+"");
                            // Posted before finish so EventBus subscribers learn of the change
                            // while this screen closes.
                            EventBus.getDefault().post(new AccessChangeEvent());
                            finish();
                        } else {
                            ToastBean.getInstance().showToast("切换小区失败");
                        }
                    }
                });

    }
}
