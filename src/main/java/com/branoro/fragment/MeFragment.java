/*
 * Shows the signed-in user's personal page: name, gender icon, avatar, signature and unread mail
 * count, plus rows that open favorites, mail, wallet, feedback, settings, QR code and the contact
 * card. After the view is bound and the fragment becomes visible, refreshView fills the header
 * from the current map user and a per-user SharedPreferences file, and the first visible pass also
 * calls renderUserHead for fresh data. For MAM logins the avatar URL is fetched by REST and cached
 * in ConfigBean; otherwise the user is read from the local organisation database and extended info
 * is fetched by Retrofit and written back to the same preferences. EventBus handlers patch the
 * header or open the wallet page when other screens post events, and refreshAccess toggles rows
 * from access flags.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.FeedbackActivity;
import com.branoro.activity.MyFavoritesActivity;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.RefreshHeadInfoEvent;
import com.branoro.events.WalletEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.result.OrgObserver;
import com.branoro.type.LoginType;
import com.branoro.utils.MailUtil;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Also implements IShowTipsAop, but showTips does nothing here, and all row clicks go through the
 * single onClick switch.
 */
public class MeFragment extends McBaseAccessFragment implements View.OnClickListener, IShowTipsAop {

    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    @BindView(R.id.nav_name)
    TextView   navName;

    @BindView(R.id.nav_sex)
    public ImageView navSex;

    @BindView(R.id.nav_head_img)
    ImageView navHeadImg;

    @BindView(R.id.nav_signature)
    TextView   navSignature;

    @BindView(R.id.fav_layout)
    public View    favLayout;

    @BindView(R.id.wallet_layout)
    public View    walletLayout;

    @BindView(R.id.me_netdisk_layout)
    public View    netDiskContainer;

    /**
     * Shown or hidden only by refreshAccess, according to the email access flag.
     */
    @BindView(R.id.nav_my_email)
    public View    navMyEmail;
    /**
     * Hidden in onViewCreated; each onResume hands it to MailUtil to show the unread mail count.
     */
    @BindView(R.id.mc_email_count)
    TextView mcEmailCount;

    @BindView(R.id.nav_feedback)
    public View    navFeedBack;

    @BindView(R.id.nav_qr_code)
    public View    qrCode;

    /**
     * Assigned in onCreate and passed as the appkey to both the local user lookup and the
     * extended-info request, so it is null until onCreate has run.
     */
    private String baseAppkey;

    /**
     * Per-user preference file name, for example uid "u1" gives "u1_personal_pref", so cached
     * header data never mixes between accounts.
     */
    private final String          PREF_NAME_FORMAT   = "%s_personal_pref";
    private final String          PREF_SIGNATURE     = "signature";
    private final String          PREF_HEAD_PHOTO    = "photo";
    private final String          PREF_CN_NAME       =   "cn_name";
    /**
     * 首次可见时查询一次资料
     */
    private boolean queryExtraInfo = true;
    /**
     * Captured in onViewCreated and used only by the non-MAM path of renderUserHead; the click
     * handlers read ConnectApplication's last uid instead.
     */
    private String uid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseAppkey = "BASE_APP_KEY";
    }

    public MeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must happen before anything touches the @BindView fields; nav_setting and
        // view_personal_info are not bound fields and are only wired for clicks here.
        View view = inflater.inflate(R.layout.fragment_mc_me, container, false);
        ButterKnife.bind(this, view);
        view.findViewById(R.id.fav_layout).setOnClickListener(this);
        view.findViewById(R.id.nav_my_email).setOnClickListener(this);
        view.findViewById(R.id.nav_head_img).setOnClickListener(this);
        view.findViewById(R.id.view_personal_info).setOnClickListener(this);
        view.findViewById(R.id.nav_setting).setOnClickListener(this);
        view.findViewById(R.id.nav_qr_code).setOnClickListener(this);
        view.findViewById(R.id.nav_feedback).setOnClickListener(this);
        view.findViewById(R.id.wallet_layout).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hint appears whenever the signature text is empty, for example before any cached
        // signature loads.
        navSignature.setHint(R.string.edit_signature);
        uid = MapSDK.getUid();
        mcEmailCount.setVisibility(View.GONE);
        // The visibility hint can arrive before the view exists, when navName is still null and
        // the load is skipped; replaying it here runs that load now that the views are bound.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()){
            // The cast requires the host activity to be an RxAppCompatActivity, otherwise it
            // throws ClassCastException; the count is refreshed on every resume, so it catches up
            // after the user returns from mail.
            assert getActivity() != null;
            MailUtil.showMailUnreadCount((RxAppCompatActivity) getActivity(),mcEmailCount);
        }
    }

    @Override
    public void refreshAccess() {
        // Each row is visible exactly when its flag is true, so calling this again after access
        // changes updates the page both ways.
        if (UserAppAccessBean.getInstance().hasWalletAccess()) {//钱包
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }

        if (UserAppAccessBean.getInstance().hasEmailAccess()) {//邮箱
            navMyEmail.setVisibility(View.VISIBLE);
        } else {
            navMyEmail.setVisibility(View.GONE);
        }

        if (DifferentBean.getInstance().showFeedback()) {//反馈
            navFeedBack.setVisibility(View.VISIBLE);
        } else {
            navFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check skips calls made before onCreateView; onViewCreated replays the hint once
        // the views exist.
        if (isVisibleToUser && navName != null) {
            // Cached header data is only reloaded while the name is still empty, so later
            // visibility changes do not overwrite what is shown.
            if(TextUtils.isEmpty(navName.getText().toString())){
                refreshView();
            }
            // The flag is cleared before the call, so the network-backed load runs once per
            // fragment instance; later reloads come through RefreshExtInfoEvent with onlyUseCache
            // set.
            if (queryExtraInfo) {
                queryExtraInfo = false;
                renderUserHead(false);
            }
        }
    }

    /**
     * 获取个人扩展信息并展示
     */
    private void renderUserHead(final boolean onlyUseCache) {
        // MAM logins take the avatar from a cached URL or the avatar REST call; every other login
        // type reads the organisation database and the extended-info endpoint.
        if (LoginBean.loginType == LoginType.MAM) {
            if (onlyUseCache) {
                MapUserInfo currentUser = MapSDK.getCurrentUser();
                // Falls back to MapSDK.getUid when there is no current user, and the lookup
                // defaults to an empty URL when nothing has been cached under "sys_avatar" plus
                // that uid.
                String currentUid = currentUser != null ? currentUser.getUid() : MapSDK.getUid();
                String url = ConfigBean.getInstance().get("sys_avatar" + currentUid, "");
                GlideUtil.loadHeadFromUrl(navHeadImg, url);
            } else {
                // The emitted empty string only seeds the chain; concatMap ignores it and makes
                // the avatar request on the io scheduler.
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .concatMap(new Function<String, Observable<Result<AvatarInfo>>>() {
                            @Override
                            public Observable<Result<AvatarInfo>> apply(String file) throws Exception {
                                return MapSDK.provideMapRestClient(getActivity()).getUserAvatar();
                            }
                        })
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                hideLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new McObserver<Result<AvatarInfo>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<AvatarInfo> result) throws Exception {
                                // Only a successful result with a non-empty URL is cached, under
                                // "sys_avatar" plus the returned uid (uid "42" gives key
                                // "sys_avatar42"), then the cache branch reads it back; the image
                                // updates only when that uid matches the one the cache branch
                                // derives.
                                if (result.isSuccess() && result.getData() != null && !TextUtils.isEmpty(result.getData().getUrl())) {
                                    ConfigBean.getInstance().config("sys_avatar" + result.getData().getUid(), result.getData().getUrl());
                                    //重新执行一遍上面方法
                                    renderUserHead(true);
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void report(Context context, Throwable e) {

                            }
                        });
            }
        } else {
            // The lookup runs on the io scheduler; an empty OrganizationUser replaces a missing
            // row because RxJava 2 turns a null from fromCallable into an error, which would stop
            // the whole chain.
            Observable.fromCallable(new Callable<OrganizationUser>() {
                @Override
                public OrganizationUser call() throws Exception {
                    OrganizationUser instance = OrgDaoFactory.getUserDao(getContext()).searchUserByUid(uid, baseAppkey);
                    if (instance == null) {
                        instance = new OrganizationUser();
                    }

                    return instance;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<OrganizationUser>() {
                        @Override
                        public void accept(OrganizationUser organizationUser) throws Exception {
                            // 动态显示个人信息
                            if (!TextUtils.isEmpty(organizationUser.getName()) && getResources().getBoolean(R.bool.access_show_en_name)) {
                                String nickName = OrgUtils.getShowName(getContext(), organizationUser.getCn(), organizationUser.getEn());
                                navName.setText(nickName);

                                SharedPreferences cn_pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                cn_pref.edit().putString(PREF_CN_NAME, organizationUser.getCn()).apply();
                            }

                            // Photo and signature only overwrite the header when non-empty, so
                            // values already shown by refreshView stay otherwise.
                            if (!TextUtils.isEmpty(organizationUser.getPhoto())) {
                                GlideUtil.loadHeadFromUrl(navHeadImg, organizationUser.getPhoto());
                            }

                            if (!TextUtils.isEmpty(organizationUser.getSignature())) {
                                navSignature.setText(organizationUser.getSignature());
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Function<OrganizationUser, Result<EmpExtInfo>>() {
                        @Override
                        public Result<EmpExtInfo> apply(OrganizationUser organizationUser) throws Exception {
                            Result<EmpExtInfo> result;
                            // Cache-only mode skips the network request and passes an empty Result
                            // downstream.
                            if (onlyUseCache) {
                                result = Result.empty();
                            } else {
                                Response<Result<EmpExtInfo>> resultResponse = Organization.getInstance(mContext).getRestClient().getPersonalExtInfo(baseAppkey, uid).execute();
                                // A non-2xx response is turned into an HttpException, so it goes
                                // down the error path rather than reaching onSuccess with no body.
                                if (!resultResponse.isSuccessful()) {
                                    throw new HttpException(resultResponse);
                                }
                                result = resultResponse.body();
                            }
                            return result;
                        }
                    })
                    .compose(this.<Result<EmpExtInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<Result<EmpExtInfo>>(getContext()) {
                        @Override
                        public void onSuccess(Result<EmpExtInfo> result) throws Exception {
                            // Returned data replaces signature and avatar even when they are
                            // empty, and both are saved to the per-user preferences that
                            // refreshView reads on the next empty-name pass.
                            if (result.getData() != null) {
                                navSignature.setText(result.getData().getSign());

                                GlideUtil.loadHeadFromUrl(navHeadImg, result.getData().getHeadPhoto());

                                SharedPreferences pref = MeFragment.this.getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                pref.edit().putString(PREF_SIGNATURE, result.getData().getSign())
                                        .putString(PREF_HEAD_PHOTO, result.getData().getHeadPhoto()).apply();
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {

                        }
                    });
        }
    }

    /**
     * 这里的逻辑是如果是在本地手机出现信息不全的情况下才刷新试图
     */
    private void refreshView() {
        // With no scheduler given, the callable and consumer run synchronously on the calling
        // thread, which is the main thread from setUserVisibleHint; with no current user a stub
        // carrying only the uid is used.
        Observable.fromCallable(new Callable<MapUserInfo>() {
            @Override
            public MapUserInfo call() throws Exception {
                MapUserInfo userInfo = MapSDK.getCurrentUser();
                if(userInfo == null){
                    userInfo = new MapUserInfo();
                    userInfo.setUid(MapSDK.getUid());
                }
                return userInfo;
            }
        }).subscribe(new Consumer<MapUserInfo>() {
            @Override
            public void accept(MapUserInfo mapUserInfo) throws Exception {
                SharedPreferences pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                // The avatar is loaded only when a non-empty URL was saved earlier by
                // renderUserHead.
                String url = pref.getString(PREF_HEAD_PHOTO, null);
                if (!TextUtils.isEmpty(url)) {
                    GlideUtil.loadHeadFromUrl(navHeadImg, url);
                }

                // With no saved signature, the text of the edit_signature string is shown as the
                // signature.
                navSignature.setText(pref.getString(PREF_SIGNATURE, getString(R.string.edit_signature)));
                navName.setText(mapUserInfo.getName());
                String sex = mapUserInfo.getSex();
                setGender(sex);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    private void setGender(String sex) {
        // One literal value selects the male icon and the other the female icon; null or any other
        // value hides the icon.
        if (TextUtils.equals("男", sex)) {
            navSex.setImageResource(R.drawable.mc_vcard_sex_male);
            navSex.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("女", sex)) {
            navSex.setImageResource(R.drawable.mc_vcard_sex_female);
            navSex.setVisibility(View.VISIBLE);
        } else {
            navSex.setVisibility(View.GONE);
            //noneed setting default when gender is null or other.
        }
    }

    private void openMailClient() {
        // Mail opens only when the current map user is known; otherwise an error toast is shown.
        if (MapSDK.getCurrentUser() != null) {
            MailUtil.openMail(getContext());
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    private void clickHeadImg() {
        Intent intent = new Intent(getActivity(), VCardActivity.class);
        // The card is opened for the application's last uid and the IM client's appkey, not the
        // uid and baseAppkey fields.
        intent.putExtra("uid", ConnectApplication.getInstance().getLastUid());
        intent.putExtra("appkey", MIMClient.getAppKey());
        startActivity(intent);
    }

    private void clickSetting() {
        Intent settingIntent = new Intent(mContext, SettingActivity.class);
        startActivity(settingIntent);
    }

    private void clickQrCode() {
        String uid = ConnectApplication.getInstance().getLastUid();
        Intent qrcodeIntent = new Intent(mContext, MyQrCodeActivity.class);
        qrcodeIntent.putExtra("uid", uid);
        startActivity(qrcodeIntent);
    }

    private void clickFeedback() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        startActivity(intent);
    }

    private void clickWallet() {
        // The loading indicator is hidden either by this callback or by the WalletEvent handler,
        // so it does not stay up whichever path finishes.
        showLoading();
        WalletNewBean.getInstance(mContext).openWallet(new WalletNewBean.OpenCallback() {
            @Override
            public void onResult() {
                hideLoading();
            }
        });
    }

    /**
     * A reload with onlyUseCache set: MAM reads the cached avatar, while other logins re-read the
     * database and skip the extended-info request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshExtInfoEvent event) {
        renderUserHead(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.SignatureEvent event) {
        // Replaces the signature directly with the posted value, without touching the cached
        // preference.
        navSignature.setText(event.getSignature());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHeadInfoEvent event) {
        String url = event.getUrl();
        // Empty URLs are ignored so a blank event does not clear the current avatar.
        if (!TextUtils.isEmpty(url)) {
            GlideUtil.loadHeadFromUrl(navHeadImg, url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletEvent event) {
        // A non-empty error is shown as a toast; otherwise the web wallet opens with the event's
        // wallet info.
        hideLoading();
        if (!TextUtils.isEmpty(event.error)) {
            ToastBean.getInstance().showToast(event.error);
        } else {
            WebHelper.intent(mActivity).h5WalletInfo(event.h5WalletInfo).from(From.WEB_WALLET).start();
        }
    }

    @Override
    public void showTips(boolean rightNow) {
        //未提供功能

    }

    @Override
    public void onClick(View v) {
        // Clicking either the personal-info row or the head image opens the contact card; ids
        // without a case are ignored.
        switch (v.getId()){
            case R.id.fav_layout:
                clickMyFavorites();
                break;
            case R.id.nav_my_email:
                openMailClient();
                break;
            case R.id.wallet_layout:
                clickWallet();
                break;
            case R.id.nav_feedback:
                clickFeedback();
                break;
            case R.id.nav_setting:
                clickSetting();
                break;
            case R.id.nav_qr_code:
                clickQrCode();
                break;
            case R.id.view_personal_info:
            case R.id.nav_head_img:
                clickHeadImg();
                break;
        }
    }

    /**
     * 个人中心 收藏
     */
    private void clickMyFavorites(){
        MyFavoritesActivity.start(getContext());
    }
}
