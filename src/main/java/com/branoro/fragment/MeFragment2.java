/*
 * Shows the signed-in user's profile header (avatar, name, signature and sex icon) above a
 * RecyclerView of option items, and sends taps on the avatar, the profile row and the QR code to
 * other screens. The header data comes from three sources. refreshView reads per-user
 * SharedPreferences synchronously. For MAM logins, the map SDK avatar service supplies the avatar.
 * For other logins, the organization user database and a personal ext-info REST call supply the
 * data. The SDK and REST paths write what they fetch back into ConfigBean or the same preferences,
 * so later renders can start from the cache. Some lifecycle and click methods build AspectJ join
 * points, so MeOptionAspect and ThemeAspect run around them. The first header load starts from
 * setUserVisibleHint once the views are bound.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.PicViewerActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.MeFragmentAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.WalletEvent;
import com.branoro.fragment.mefragment.MeFragmentDefaultOptions;
import com.branoro.fragment.mefragment.MeFragmentItem;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.result.OrgObserver;
import com.branoro.type.LoginType;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.MeOptionAspect;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * 我-个人信息二级页面fragment
 */
public class MeFragment2 extends McBaseAccessFragment implements View.OnClickListener, IShowTipsAop {
    // AspectJ 织入所用的连接点静态信息
    private static final JoinPoint.StaticPart GET_OPTION_ITEMS_PART;
    private static final JoinPoint.StaticPart ON_CREATE_PART;
    private static final JoinPoint.StaticPart SET_USER_VISIBLE_HINT_PART;
    private static final JoinPoint.StaticPart IS_SHOW_BIG_IMG_PART;

    static {
        // Each static part pairs a method signature with its join point kind. This block must
        // finish before any instance method builds a join point from these fields.
        Factory factory = new Factory("MeFragment2.java", MeFragment2.class);
        GET_OPTION_ITEMS_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getOptionItems", "com.branoro.fragment.MeFragment2", "", "", "",
                "java.util.List"), 95);
        ON_CREATE_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.branoro.fragment.MeFragment2", "android.os.Bundle",
                "savedInstanceState", "", "void"), 120);
        SET_USER_VISIBLE_HINT_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.branoro.fragment.MeFragment2", "boolean",
                "isVisibleToUser", "", "void"), 160);
        IS_SHOW_BIG_IMG_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isShowBigImg", "com.branoro.fragment.MeFragment2",
                "android.app.Activity:java.lang.String", "activity:uid", "", "void"), 344);
    }

    /**
     * Per-user preference file name, with the MapSDK uid filling %s. For example, uid "u42" reads
     * and writes "u42_personal_pref", which keeps cached header data apart for each account.
     */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    /**
     * These three keys hold what renderUserHead stores: the fetched signature, the head photo URL
     * and the cn value. refreshView reads back only the first two.
     */
    private final String PREF_SIGNATURE = "signature";
    private final String PREF_HEAD_PHOTO = "photo";
    private final String PREF_CN_NAME = "cn_name";
    public boolean isRefresh = false;
    /**
     * ButterKnife.bind in onCreateView fills these header views, and the binding's unbind clears
     * them. They are null before binding, which is why setUserVisibleHint checks navName.
     */
    @BindView(R.id.nav_head_img)
    public ImageView navHeadImg;
    @BindView(R.id.nav_name)
    public TextView navName;
    @BindView(R.id.nav_signature)
    public TextView navSignature;
    @BindView(R.id.nav_sex)
    public ImageView navSex;
    @BindView(R.id.nav_qr_code)
    public View qrCode;

    /**
     * Set from MapSDK in onViewCreated and null until then. It is used for the database lookup,
     * the ext-info request and the avatar viewer intent.
     */
    private String uid;

    @BindView(R.id.me_fragment_list)
    RecyclerView meFragmentList;

    /**
     * The last list returned by getOptionItems, which refreshAccess hands to the adapter.
     */
    private List<MeFragmentItem> optionItems;
    private MeFragmentAdapter adapter;

    /**
     * Passes a closure holding this fragment and the join point to MeOptionAspect.getOptions, so
     * the aspect decides the returned list. When it proceeds, the closure's run calls
     * getOptionItemsAround and yields the default options.
     */
    public List<MeFragmentItem> getOptionItems() {
        JoinPoint joinPoint = Factory.makeJP(GET_OPTION_ITEMS_PART, this, this);
        MeOptionAspect aspect = MeOptionAspect.aspectOf();
        Object[] state = {this, joinPoint};
        return aspect.getOptions(new MeFragment2$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * The body that runs when the aspect proceeds. It returns MeFragmentDefaultOptions.get() and
     * ignores both arguments.
     */
    static final List getOptionItemsAround(MeFragment2 fragment, JoinPoint joinPoint) {
        return MeFragmentDefaultOptions.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_PART, this, this, savedInstanceState);
        // The finally block makes ThemeAspect.setFragmentTheme receive the join point even if the
        // superclass onCreate throws.
        try {
            super.onCreate(savedInstanceState);
        } finally {
            ThemeAspect.aspectOf().setFragmentTheme(joinPoint);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before the click listeners are set. All three clickable ids dispatch to
        // onClick.
        ButterKnife.bind(this, contentView);
        contentView.findViewById(R.id.nav_head_img).setOnClickListener(this);
        contentView.findViewById(R.id.view_personal_info).setOnClickListener(this);
        contentView.findViewById(R.id.nav_qr_code).setOnClickListener(this);
        return contentView;
    }

    private int getLayoutId() {
        return R.layout.fragment_mc_me_2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        uid = MapSDK.getUid();

        // The adapter starts with no data, and refreshAccess fills it later through initView.
        adapter = new MeFragmentAdapter(null, this);
        meFragmentList.setLayoutManager(new LinearLayoutManager(getContext()));
        meFragmentList.setAdapter(adapter);
        // setUserVisibleHint can fire before the views exist, while navName is still null and the
        // header load is skipped. Replaying it here, when the fragment is already visible, makes
        // that first load happen.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

    }

    /**
     * Replaces the adapter's whole list. The adapter is only assigned in onViewCreated, so calling
     * this earlier fails on a null adapter.
     */
    public void initView(List<MeFragmentItem> meFragmentOptionGroups) {
        adapter.setNewData(meFragmentOptionGroups);

    }

    @Override
    public void refreshAccess() {
        // Asks the aspect for the options again on every call instead of reusing the earlier
        // optionItems.
        optionItems = getOptionItems();
        initView(optionItems);
    }

    /**
     * 显示这个fragment的时候调用,返回的时候也调用，请注意
     *
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The body sits inside try so that ThemeAspect.meFragmentUserVisibleHint still receives
        // the join point in finally, whether the fragment is shown or hidden.
        JoinPoint joinPoint = Factory.makeJP(SET_USER_VISIBLE_HINT_PART, this, this, Conversions.booleanObject(isVisibleToUser));
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // navName is null until ButterKnife binds, so calls before onViewCreated skip the
            // header work.
            if (isVisibleToUser && navName != null) {
                // An empty name means the header was never drawn, so refreshView fills it. Later
                // visits keep what is already shown.
                if (TextUtils.isEmpty(navName.getText().toString())) {//第一次进来，或者闪退进来
                    refreshView();
                }
                // Makes the network-backed render run at most once per fragment instance. The flag
                // is cleared before the call, so a second visible event cannot start another
                // request.
                if (queryExtraInfo) {
                    queryExtraInfo = false;
                    renderUserHead(false);
                }
            }
        } finally {
            ThemeAspect.aspectOf().meFragmentUserVisibleHint(joinPoint);
        }
    }

    private void loadHead(ImageView navHeadImg, String url) {
        GlideUtil.loadHeadFromUrl(navHeadImg, url);
    }

    /**
     * Starts true and is cleared by the first visible setUserVisibleHint. After that, the header
     * is redrawn only through RefreshExtInfoEvent, which uses the cache-only path.
     */
    private boolean queryExtraInfo = true;

    /**
     * With onlyUseCache true, no request is made: MAM logins draw the avatar URL stored in
     * ConfigBean, and other logins draw the database row and then use an empty result. With false,
     * the MAM path asks the map SDK for the avatar, stores its URL and calls itself again with
     * true. The other path calls getPersonalExtInfo and saves the sign and head photo into the
     * per-user preferences.
     */
    private void renderUserHead(boolean onlyUseCache) {
        if (LoginBean.loginType == LoginType.MAM) {
            if (onlyUseCache) {
                MapUserInfo currentUser = MapSDK.getCurrentUser();
                // Falls back to MapSDK.getUid() when there is no current user, so the ConfigBean
                // key still matches the one written after a fetch. A missing entry yields the
                // default passed to get.
                String currentUid = currentUser != null ? currentUser.getUid() : MapSDK.getUid();
                String lastPortraitUrl = ConfigBean.getInstance().get("sys_avatar" + currentUid, "");
                loadHead(navHeadImg, lastPortraitUrl);
            } else {
                // The just("") item only starts the chain. The avatar request itself runs on the
                // io scheduler inside concatMap.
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
                                // Runs on the main thread after either success or error, so the
                                // loading indicator is cleared on both paths.
                                hideLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new McObserver<Result<AvatarInfo>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<AvatarInfo> result) throws Exception {
                                // The URL is cached only for a successful result with data and a
                                // non-empty URL. The key is "sys_avatar" plus the uid in the
                                // result, so uid "u42" gives "sys_avataru42". The cache-only call
                                // then reads it back under the current user's uid.
                                if (result.isSuccess() && result.getData() != null && !TextUtils.isEmpty(result.getData().getUrl())) {
                                    ConfigBean.getInstance().config("sys_avatar" + result.getData().getUid(), result.getData().getUrl());
                                    renderUserHead(true);
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                // A failed avatar request is only printed, and nothing is cached.
                                e.printStackTrace();
                            }

                            @Override
                            public void report(Context context, Throwable e) {

                            }
                        });
            }

        } else {

            // Non-MAM path: load the organization user row on io and draw it on main. Then switch
            // back to io for the ext-info call, and deliver the result to the main-thread
            // subscriber.
            Observable
                    .fromCallable(new Callable<OrganizationUser>() {
                        @Override
                        public OrganizationUser call() throws Exception {
                            OrganizationUser organizationUser = OrgDaoFactory.getUserDao(getContext()).searchUserByUid(uid, "5900683d");
                            // fromCallable fails the stream if the callable returns null, so a
                            // missing row becomes an empty OrganizationUser. Its empty fields then
                            // skip each UI update below.
                            if (organizationUser == null) {
                                organizationUser = new OrganizationUser();
                            }
                            return organizationUser;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<OrganizationUser>() {
                        @Override
                        public void accept(OrganizationUser organizationUser) throws Exception {
                            // The name is shown, and its cn value cached, only when the name is
                            // non-empty and the access_show_en_name resource is true.
                            // OrgUtils.getShowName builds the displayed text from the cn and en
                            // values.
                            if (!TextUtils.isEmpty(organizationUser.getName()) && getResources().getBoolean(R.bool.access_show_en_name)) {
                                String nickName = OrgUtils.getShowName(getContext(), organizationUser.getCn(), organizationUser.getEn());
                                navName.setText(nickName);
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                sharedPreferences.edit()
                                        .putString(PREF_CN_NAME, organizationUser.getCn())
                                        .apply();
                            }
                            if (!TextUtils.isEmpty(organizationUser.getPhoto())) {
                                loadHead(navHeadImg, organizationUser.getPhoto());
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
                            // In cache-only mode no request is made, and the subscriber acts only
                            // if this placeholder carries data.
                            if (onlyUseCache) {
                                result = Result.empty();
                            } else {
                                // execute() blocks until the response arrives, which is why the
                                // map stage is moved to the io scheduler first.
                                Response<Result<EmpExtInfo>> response = Organization.getInstance(mContext).getRestClient()
                                        .getPersonalExtInfo("5900683d", uid).execute();
                                if (response.isSuccessful()) {
                                    result = response.body();
                                } else {
                                    // A non-2xx response becomes an HttpException and goes to the
                                    // subscriber's error path, not to onSuccess.
                                    throw new HttpException(response);
                                }
                            }
                            return result;
                        }
                    })
                    .compose(this.<Result<EmpExtInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<Result<EmpExtInfo>>(getContext()) {
                        @Override
                        public void onSuccess(Result<EmpExtInfo> result) throws Exception {
                            // The signature is replaced only when it is non-empty. Whenever data
                            // is present, though, the head photo is loaded and both values are
                            // written to the preferences, even if they are empty.
                            if (result.getData() != null) {
                                if (!TextUtils.isEmpty(result.getData().getSign())) {
                                    navSignature.setText(result.getData().getSign());
                                }
                                loadHead(navHeadImg, result.getData().getHeadPhoto());
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                sharedPreferences.edit()
                                        .putString(PREF_SIGNATURE, result.getData().getSign())
                                        .putString(PREF_HEAD_PHOTO, result.getData().getHeadPhoto())
                                        .apply();
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                        }
                    });
        }
    }

    /**
     * There is no subscribeOn, so the callable and the consumer run synchronously on whichever
     * thread calls this. A missing current user becomes a MapUserInfo holding only the uid, so the
     * chain still emits.
     */
    public void refreshView() {
        Observable.fromCallable(new Callable<MapUserInfo>() {
            @Override
            public MapUserInfo call() throws Exception {
                MapUserInfo mapUserInfo = MapSDK.getCurrentUser();
                if (mapUserInfo == null) {
                    mapUserInfo = new MapUserInfo();
                    mapUserInfo.setUid(MapSDK.getUid());
                }
                return mapUserInfo;
            }
        }).subscribe(new Consumer<MapUserInfo>() {
            @Override
            public void accept(MapUserInfo mapUserInfo) throws Exception {
                // The cached photo and signature from the per-user preferences are drawn only when
                // present, but the name is always replaced with the map user's name.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                String photo = sharedPreferences.getString(PREF_HEAD_PHOTO, null);
                if (!TextUtils.isEmpty(photo)) {
                    loadHead(navHeadImg, photo);
                }
                if (!TextUtils.isEmpty(sharedPreferences.getString(PREF_SIGNATURE, null))) {
                    navSignature.setText(sharedPreferences.getString(PREF_SIGNATURE, null));
                }
                navName.setText(mapUserInfo.getName());
                // The sex icon shows the male drawable for "男" and the female drawable for "女". It
                // is hidden for any other value, including null.
                String sex = mapUserInfo.getSex();
                navSex.setVisibility(View.VISIBLE);
                if (TextUtils.equals("男", sex)) {
                    navSex.setImageResource(R.drawable.mc_vcard_sex_male);
                } else if (TextUtils.equals("女", sex)) {
                    navSex.setImageResource(R.drawable.mc_vcard_sex_female);
                } else {
                    navSex.setVisibility(View.GONE);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // RxJava sends an exception thrown in the consumer above here, so it is logged
                // instead of crashing.
                MLog.e(throwable);
            }
        });
    }

    @Override
    public void showTips(boolean forceRefresh) {

    }

    /**
     * Builds a join point with the activity and uid as its arguments and hands it straight to
     * isShowBigImgAdvice, which opens the picture viewer for that uid.
     */
    private void isShowBigImg(final Activity activity, final String uid) {
        JoinPoint joinPoint = Factory.makeJP(IS_SHOW_BIG_IMG_PART, this, this, activity, uid);
        isShowBigImgAdvice(MeOptionAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * MeOptionAspect 的环绕通知：按连接点参数直接打开大图页面
     */
    private static void isShowBigImgAdvice(MeOptionAspect aspect, ProceedingJoinPoint joinPoint) {
        // Arguments are read back from the join point in declaration order: index 0 is the
        // activity and index 1 is the uid.
        Activity activity = (Activity) joinPoint.getArgs()[0];
        String uid = (String) joinPoint.getArgs()[1];
        Intent intent = new Intent(activity, PicViewerActivity.class);
        intent.putExtra("nav_uid", uid);
        intent.putExtra("show_vcard_nav", true);
        intent.putExtra("noActionBar", true);
        activity.startActivity(intent);
    }

    private void isShowBigImgBody(final Activity activity, final String uid) {
        if (DifferentBean.getInstance().showBigImage()) {
            showBigImg();
        } else {//不显示大图 默认去vcard
            clickHeadImg();
        }
    }

    /**
     * 显示大图
     */
    private void showBigImg() {
        Intent intent = new Intent(getActivity(), PicViewerActivity.class);
        intent.putExtra("nav_uid", uid);
        intent.putExtra("show_vcard_nav", true);
        intent.putExtra("noActionBar", true);
        startActivity(intent);
    }

    /**
     * 跳转到个人信息页面
     */
    private void clickHeadImg() {

        // Uses the application's last uid, not the fragment's uid field, and passes the IM app key
        // with it.
        Intent intent = new Intent(getActivity(), VCardActivity.class);
        intent.putExtra("uid", ConnectApplication.getInstance().getLastUid());
        intent.putExtra("appkey", MIMClient.getAppKey());
        startActivity(intent);
    }

    /**
     * 我的二维码
     */
    private void clickQrCode() {
        // Also uses the application's last uid, and takes mContext from the base class as the
        // intent context.
        String uid = ConnectApplication.getInstance().getLastUid();
        Intent intent = new Intent(mContext, MyQrCodeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshExtInfoEvent event) {
        // Redraws from the cache only, with no network call. For MAM logins it reads the
        // ConfigBean avatar; otherwise it reads the database row.
        renderUserHead(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletEvent event) {
        // The loading indicator is hidden on both branches. A non-empty error is shown as a toast;
        // otherwise the wallet web page opens with the event's payload.
        hideLoading();
        if (!TextUtils.isEmpty(event.error)) {
            ToastBean.getInstance().showToast(event.error);
        } else {
            WebHelper.intent(mActivity).h5WalletInfo(event.h5WalletInfo).from(From.WEB_WALLET).start();
        }
    }

    public void refreshUI() {
    }

    @Override
    public void onClick(View v) {
        // The ids match the three listeners set in onCreateView, and any other id is ignored.
        switch (v.getId()) {
            case R.id.nav_qr_code:
                clickQrCode();
                break;

            case R.id.view_personal_info:
                clickHeadImg();
                break;

            case R.id.nav_head_img:
                isShowBigImg(getActivity(), uid);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }
}
