/*
 * Hosts the message tab. It inflates a layout, binds views with ButterKnife, installs a
 * SessionMessageFragment in container_session, and switches between container_session and
 * container_telephone when the radio group changes. Several private methods do not run their
 * bodies directly: each builds a JoinPoint from a static part set up in the class initializer and
 * hands it to a static ...Advice method or to an aspect instance, and that target decides what
 * happens. A MessageCreateGroupEvent is parsed with Gson and resolved to a group name on the io
 * scheduler before GroupChatManager.createGroup is called. When DiffBean reports isMission5, the
 * title becomes a toggle that opens a filter popup, which writes a SessionFilterType into
 * SessionBean and refreshes the session list.
 */
package com.branoro.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.aop.IShowTipsAop;
import com.branoro.ConnectApplication;
import com.branoro.bean.DiffBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.util.ViewUtil;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.event.MessageCreateGroupEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SessionFilterType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.singleton.SegiSingleton;
import com.branoro.utils.ArrayUtil;
import com.branoro.utils.FragmentUtil;
import com.branoro.utils.GroupUtil;
import com.branoro.widget.sessionshortcut.SessionShortCutView;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.SegiSdkAspect;
import com.solrorix.dc.aop.ThemeAspect;
import com.solrorix.dc.event.SigeLoginEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.jallatro.sdk.SegiOperatorHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends McBaseAccessFragment implements IShowTipsAop {

    /**
     * Holds whether the filter popup counts as open. refreshTitle writes it, and both the title
     * click mapper and the popup dismiss listener invert it.
     */
    protected boolean isSessionFilterOpen = false;

    public static final int RQC_CREATE_DISCUSS = 1008;

    public static final int RQC_CREATE_GROUP = 1010;

    @BindView(R.id.btn_triangle)
    View btn_triangle;
    @BindView(R.id.radioGroup)
    RelativeLayout radioGroup;

    /**
     * afterViews sets this to a new SessionMessageFragment. clickFilter's subscriber calls
     * refreshList on it, so filter clicks depend on afterViews having run.
     */
    protected SessionFragment sessionFragment;

    /**
     * Returns the bound progress bar, or null before binding or after the binding's unbind.
     */
    public ProgressBar getSessionLoading() {
        return session_loading;
    }

    @BindView(R.id.session_title_layout)
    RelativeLayout session_title_layout;

    @BindView(R.id.session_radioGroup)
    RadioGroup session_radioGroup;

    @BindView(com.branoro.wrap.R.id.session_message)
    RadioButton session_message;

    @BindView(R.id.session_telephone)
    RadioButton session_telephone;

    @BindView(R.id.container_session)
    public View container_session;

    @BindView(R.id.container_telephone)
    public View container_telephone;

    @BindView(R.id.tv_msg_only)
    View tv_msg_only;


    @BindView(R.id.btn_add)
    public ImageButton btn_add;

    @BindView(R.id.session_loading)
    ProgressBar session_loading;

    /**
     * Does not toggle the title views itself. It passes a join point to refreshAccessAdvice, which
     * acts only when CustomAspect.isWuye() is true, the SDK is not yet initialised and the user is
     * logged in.
     */
    @Override
    public void refreshAccess() {
        JoinPoint joinPoint = Factory.makeJP(refreshAccessPoint, this, this);
        MessageFragment _this = this;
        SegiSdkAspect segiSdkAspect = SegiSdkAspect.aspectOf();
        refreshAccessAdvice(_this, joinPoint, segiSdkAspect, (ProceedingJoinPoint) joinPoint);
    }

    /**
     * Checking the message button fires the radio group listener set in afterViews, which shows
     * container_session. The null check covers calls made before the views are bound.
     */
    public void showSession() {
        if (null != session_radioGroup) {
            session_radioGroup.check(com.branoro.wrap.R.id.session_message);
        }
    }

    /**
     * Holds the root returned by getCreateView, which is the dc_fragment_message layout inflated
     * by getCreateViewAdvice.
     */
    public View view;

    /**
     * A plain visibility swap. Unlike showTelFragment, it builds no join point.
     */
    private void showSessionFragment() {
        container_session.setVisibility(View.VISIBLE);
        container_telephone.setVisibility(View.GONE);
    }

    /**
     * In the shown code only addCallFragmentOriginal assigns this. The pending-order fragment
     * installed by showTelFragmentAdvice is kept in SegiSdkAspect instead.
     */
    public Fragment callFragment;

    /**
     * Returns a fresh CallRecordFragment on every call.
     */
    private Fragment getFragment() {
        Fragment fragment = null;
        fragment = CallRecordFragment.newInstance();
        return fragment;
    }

    /**
     * Hands a join point to addCallFragmentAdvice, whose body is empty, so calling this from
     * afterViews leaves container_telephone unchanged.
     */
    private void addCallFragment() {
        JoinPoint joinPoint = Factory.makeJP(addCallFragmentPoint, this, this);
        MessageFragment _this = this;
        SegiSdkAspect segiSdkAspect = SegiSdkAspect.aspectOf();
        addCallFragmentAdvice(_this, joinPoint, segiSdkAspect, (ProceedingJoinPoint) joinPoint);
    }

    // 未经切面处理的原始实现
    private static final void addCallFragmentOriginal(MessageFragment _this, JoinPoint joinPoint) {
        // Creates a call record fragment and replaces whatever container_telephone holds with it,
        // through the child fragment manager.
        _this.callFragment = _this.getFragment();
        FragmentUtil.replaceFragment(_this.getChildFragmentManager(), _this.callFragment, R.id.container_telephone);
    }


    /**
     * Animates the view's rotation property from 'from' to 'to' degrees over 300 ms with
     * ease-in-out. Callers pass mirrored pairs, such as 0 to -180 on open and -180 to 0 on close,
     * so the view ends where it started.
     */
    private void rotate(View v, float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation", from, to);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(300).start();
    }


    /**
     * Stores the new state and rotates the triangle. Only the open case shows the popup. Closing
     * is driven by the popup's dismiss listener, which calls back here with the inverted flag; for
     * example, a click while closed gives refreshTitle(true), and dismissing then gives
     * refreshTitle(false).
     */
    private void refreshTitle(boolean isOpen) {
        isSessionFilterOpen = isOpen;
        if (isSessionFilterOpen) {
            rotate(btn_triangle, 0, -180);
            showSessionFilterView();
        } else {
            rotate(btn_triangle, -180, 0);
        }
    }

    /**
     * 显示会话过滤视图
     */
    @SuppressLint("InflateParams")
    private void showSessionFilterView() {
        // The layout is inflated without a parent, which is why SuppressLint is present. The popup
        // fills the width and wraps its height.
        View contentview = LayoutInflater.from(mContext).inflate(R.layout.view_session_filter, null);
        final PopupWindow popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        Button btnAll = (Button) contentview.findViewById(R.id.session_filter_all); // 所有消息
        Button btnUnread = (Button) contentview.findViewById(R.id.session_filter_unread); // 未读消息
        Button btnGroup = (Button) contentview.findViewById(R.id.session_filter_group); // 群消息
        Button btnServiceNo = (Button) contentview.findViewById(R.id.session_filter_service_no); // 服务号消息

        // Each button dismisses the popup, stores its filter type and refreshes the list.
        // Dismissing also runs the dismiss listener below.
        clickFilter(popupWindow, btnAll, SessionFilterType.ALL);
        clickFilter(popupWindow, btnUnread, SessionFilterType.UNREAD);
        clickFilter(popupWindow, btnGroup, SessionFilterType.GROUP);
        clickFilter(popupWindow, btnServiceNo, SessionFilterType.SERVICE_NO);

        // Only the button matching the stored filter is marked selected, so reopening the popup
        // shows the last choice.
        SessionFilterType type = SessionBean.getInstance().getSessionFilterType();
        btnAll.setSelected(type == SessionFilterType.ALL);
        btnUnread.setSelected(type == SessionFilterType.UNREAD);
        btnGroup.setSelected(type == SessionFilterType.GROUP);
        btnServiceNo.setSelected(type == SessionFilterType.SERVICE_NO);

        // Dims the whole activity window to 0.7 alpha while the popup is up. The dismiss listener
        // restores it to 1.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The flag is true while the popup shows, so inverting it closes the title state
                // and rotates the arrow back.
                refreshTitle(!isSessionFilterOpen);
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });

        // With focus, a background drawable and outside touch enabled, touches outside the popup
        // dismiss it, and every dismissal goes through the listener above.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Anchors the popup directly below the radioGroup RelativeLayout with no offset.
        popupWindow.showAsDropDown(radioGroup, 0, 0);
    }

    /**
     * 点击过滤后的操作
     */
    private void clickFilter(final PopupWindow window, View view, final SessionFilterType type) {
        // throttleFirst drops any click that comes within 100 ms of the last accepted one.
        RxView.clicks(view)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        window.dismiss();
                        SessionBean.getInstance().setSessionFilterType(type);
                        // refreshList is called with false. sessionFragment must already have been
                        // set by afterViews.
                        sessionFragment.refreshList(false);
                    }
                });
    }

    /**
     * Required by IShowTipsAop, and does nothing here.
     */
    @Override
    public void showTips(boolean shouldClearThemes) {
    }

    /**
     * Runs on the main thread. A null json drops the event. Otherwise the JSON is parsed into a
     * list of UserIdentifierInfo, which needs a TypeToken because the generic list type is erased
     * at runtime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageCreateGroupEvent event) {
        String json = event.getJson();
        String groupName = event.getGroupName();
        if (json != null) {
            Type listType = new TypeToken<ArrayList<UserIdentifierInfo>>() {
            }.getType();
            final ArrayList<UserIdentifierInfo> items = new Gson().fromJson(json, listType);
            createGroupChat(items, groupName);
        }
    }

    /**
     * Tries two name sources in order and creates the group with a random head picture, the member
     * list and the current uid. The name is passed through StringUtil.sub(s, 15).
     */
    private void createGroupChat(final List<UserIdentifierInfo> items, final String groupName) {
        final String uid = MapSDK.getUid();
        Observable<String> givenNameObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // A null or empty name emits nothing, so concat falls through to the member-name
                // source.
                if (!TextUtils.isEmpty(groupName)) {
                    e.onNext(groupName);
                }
                e.onComplete();
            }
        });
        Observable<String> memberNameObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                StringBuilder nameSB = new StringBuilder();
                String[] uids = UserIdentifierInfo.list2Uids(items);
                // Appends the current user when the member ids lack them, so the derived name
                // includes them. For example, ids [a, b] with uid c become [a, b, c].
                if (!ArrayUtil.contain(uids, uid)) {
                    String[] tmp = new String[uids.length + 1];
                    System.arraycopy(uids, 0, tmp, 0, uids.length);
                    tmp[uids.length] = uid;
                    uids = tmp;
                }
                String[] names = OrganizationUserDao.getInstance().queryNamesForIds(uids);
                for (int i = 0; i < names.length; i++) {
                    // The length is checked before each append, so the string can pass 15
                    // characters. For example, names of 10 and 8 characters give 10 + 1 comma + 8
                    // = 19 characters.
                    if (nameSB.length() > 15) {
                        break;
                    }
                    nameSB.append(names[i]);
                    if (i < names.length - 1) {
                        nameSB.append(",");
                    }
                }
                // An empty builder emits nothing. With no given name and no names found, the chain
                // completes without a value and createGroup is not called.
                if (nameSB.length() > 0) {
                    e.onNext(nameSB.toString());
                }
                e.onComplete();
            }
        });
        // 优先使用传入的群名，否则用成员名拼接
        Observable.concat(givenNameObservable, memberNameObservable)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<String>() {
                    // Receives the first name emitted by either source. There is no observeOn, so
                    // this runs on the io scheduler. The chain is disposed at DESTROY_VIEW, and a
                    // name arriving after that is dropped.
                    @Override
                    public void accept(String s) throws Exception {
                        String headInfo = GroupUtil.randomHeadPic();
                        MIMClient.getManager(GroupChatManager.class).createGroup(items, headInfo, uid, StringUtil.sub(s, 15));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from either source, such as a failing name query, are logged, and
                        // no group is created.
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Holds one static part per intercepted method. initJoinPoints builds all of them in the class
     * initializer, before any instance method can build a join point from them.
     */
    private static JoinPoint.StaticPart createViewPoint;
    private static JoinPoint.StaticPart afterViewsPoint;
    private static JoinPoint.StaticPart refreshAccessPoint;
    private static JoinPoint.StaticPart showTelPoint;
    private static JoinPoint.StaticPart addCallFragmentPoint;
    private static JoinPoint.StaticPart firstShowPoint;
    private static JoinPoint.StaticPart refreshFragmentPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each signature names the method, its declaring class, its parameter types and names, and
        // its return type as strings. The parameter lists are colon-separated.
        Factory factory = new Factory("MessageFragment.java", MessageFragment.class);
        createViewPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "getCreateView", "com.branoro.fragment.MessageFragment", "android.view.LayoutInflater:android.view.ViewGroup", "inflater:container", "", "android.view.View"), 115);
        afterViewsPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "afterViews", "com.branoro.fragment.MessageFragment", "", "", "", "void"), 124);
        refreshAccessPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "refreshAccess", "com.branoro.fragment.MessageFragment", "", "", "", "void"), 259);
        showTelPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "showTelFragment", "com.branoro.fragment.MessageFragment", "", "", "", "void"), 280);
        addCallFragmentPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "addCallFragment", "com.branoro.fragment.MessageFragment", "", "", "", "void"), 386);
        firstShowPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "firstShowFragment", "com.branoro.fragment.MessageFragment", "", "", "", "void"), 391);
        refreshFragmentPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "refreshFragment", "com.branoro.fragment.MessageFragment", "com.branoro.events.SessionChangeEvent", "event", "", "void"), 400);
    }

    // 切面将原实现替换为空操作
    private static final void addCallFragmentAdvice(MessageFragment _this, JoinPoint joinPoint, SegiSdkAspect segiSdkAspect, ProceedingJoinPoint joinPoint1) {

    }


    /**
     * Like addCallFragment, this ends in an empty advice, so the call from afterViews changes no
     * visibility.
     */
    private void firstShowFragment() {
        JoinPoint joinPoint = Factory.makeJP(firstShowPoint, this, this);
        MessageFragment _this = this;
        SegiSdkAspect segiSdkAspect = SegiSdkAspect.aspectOf();
        firstShowFragmentAdvice(_this, joinPoint, segiSdkAspect, (ProceedingJoinPoint) joinPoint);
    }

    // 切面将原实现替换为空操作
    private static final void firstShowFragmentAdvice(MessageFragment _this, JoinPoint joinPoint, SegiSdkAspect segiSdkAspect, ProceedingJoinPoint joinPoint1) {

    }

    // 未经切面处理的原始实现
    private static final void firstShowFragmentOriginal(MessageFragment _this, JoinPoint joinPoint) {
        _this.container_session.setVisibility(View.VISIBLE);
        _this.container_telephone.setVisibility(View.GONE);
    }

    /**
     * Returns whatever getCreateViewAdvice returns. The join point carries inflater and container
     * as arguments 0 and 1, which the advice reads back by index.
     */
    private View getCreateView(LayoutInflater inflater, ViewGroup container) {
        JoinPoint joinPoint = Factory.makeJP(createViewPoint, this, this, inflater, container);
        MessageFragment _this = this;
        CustomAspect customAspect = CustomAspect.aspectOf();
        return getCreateViewAdvice(_this, inflater, container, joinPoint, customAspect, (ProceedingJoinPoint) joinPoint);
    }


    /**
     * Inflates fragment_message without attaching it to container, leaving the attachment to the
     * fragment manager.
     */
    private static final View getCreateViewOriginal(MessageFragment _this, LayoutInflater inflater, ViewGroup container, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    /**
     * Called by the radio listener when session_telephone is checked. The swap and the fragment
     * install happen in showTelFragmentAdvice.
     */
    private void showTelFragment() {
        JoinPoint joinPoint = Factory.makeJP(showTelPoint, this, this);
        MessageFragment _this = this;
        SegiSdkAspect segiSdkAspect = SegiSdkAspect.aspectOf();
        showTelFragmentAdvice(_this, joinPoint, segiSdkAspect, (ProceedingJoinPoint) joinPoint);
    }

    /**
     * Swaps the visibility only and installs no fragment.
     */
    private static final void showTelFragmentOriginal(MessageFragment _this, JoinPoint joinPoint) {
        _this.container_session.setVisibility(View.GONE);
        _this.container_telephone.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early unless CustomAspect.isWuye() is true, the SDK singleton is not initialised and
     * the app reports a login. In that case it first posts SigeLoginEvent(true), then follows the
     * user info to the IDM token and saves it with the current activity. Any exception along that
     * chain, including a null link, is logged and ends the method.
     */
    private static final void refreshAccessAdvice(MessageFragment _this, JoinPoint joinPoint, SegiSdkAspect segiSdkAspect, ProceedingJoinPoint joinPoint1) {
        if (!CustomAspect.isWuye() || SegiSingleton.getInstance().isInitSdk() || !ConnectApplication.getInstance().isLogin()) {
            return;
        } else {
            EventBus.getDefault().post(new SigeLoginEvent(true));   //登陆事件
            try {
                String idm = MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken();
                SegiSdkAspect.saveSession(idm, AppManager.getCurrentActivity());
            } catch (Exception e) {
                MLog.e(e);
                return;
            }
        }
    }

    /**
     * Always swaps the containers. The pending-order fragment is installed while
     * SegiSdkAspect.isInitFragment is false or the kept fragment is no longer attached. This method
     * sets the flag before creating the fragment and never clears it.
     */
    private static final void showTelFragmentAdvice(MessageFragment _this, JoinPoint joinPoint, SegiSdkAspect segiSdkAspect, ProceedingJoinPoint joinPoint1) {
        // The join point target is the same instance that showTelFragment passed as this.
        MessageFragment fragment = (MessageFragment) joinPoint1.getTarget();
        fragment.container_session.setVisibility(View.GONE);
        fragment.container_telephone.setVisibility(View.VISIBLE);
        // 工单页面只初始化一次，并保存在切面中
        Fragment callFragment = SegiSdkAspect.ajc$inlineAccessFieldGet$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$callFragment(segiSdkAspect);
        // The fragment is rebuilt when the flag is false, when no instance is stored, or when the
        // stored one is not added. Otherwise the existing instance stays in place.
        if (!SegiSdkAspect.isInitFragment || callFragment == null || !callFragment.isAdded()) {
            SegiSdkAspect.isInitFragment = true;
            SegiSdkAspect.ajc$inlineAccessFieldSet$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$callFragment(segiSdkAspect,
                    SegiOperatorHelper.openPendingOrderFragment());
            FragmentUtil.replaceFragment(fragment.getChildFragmentManager(),
                    SegiSdkAspect.ajc$inlineAccessFieldGet$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$callFragment(segiSdkAspect),
                    R.id.container_telephone);
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = getCreateView(inflater, container);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Ignores its direct inflater and container and reads both from the join point's args. It then
     * inflates dc_fragment_message without calling proceed.
     */
    private static final View getCreateViewAdvice(MessageFragment _this, LayoutInflater inflater, ViewGroup container, JoinPoint joinPoint, CustomAspect customAspect, ProceedingJoinPoint joinPoint1) {

        LayoutInflater inflater1 = (LayoutInflater) joinPoint1.getArgs()[0];
        ViewGroup container1 = (ViewGroup) joinPoint1.getArgs()[1];
        View view = null;
        view = inflater1.inflate(R.layout.dc_fragment_message, container1, false);
        return view;
    }

    /**
     * Runs after onCreateView has bound the views, which afterViews depends on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        afterViews();
    }

    /**
     * Order matters here. sessionFragment is assigned before any filter click can reach
     * clickFilter, and firstShowFragment runs after the listeners exist. The finally block passes
     * the join point to ThemeAspect even if a step throws, for example on a null bound view.
     */
    private void afterViews() {
        JoinPoint joinPoint = Factory.makeJP(afterViewsPoint, this, this);
        final MessageFragment _this = this;
        try {
            _this.sessionFragment = new SessionMessageFragment();
            _this.addCallFragment();
            // Installs the session list in container_session through the child fragment manager.
            FragmentUtil.replaceFragment(_this.getChildFragmentManager(), _this.sessionFragment, R.id.container_session);
            _this.session_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The message id comes from com.branoro.wrap.R and the telephone id from the
                    // local R, matching the ids used in the binding.
                    if (checkedId == com.branoro.wrap.R.id.session_message) {
                        _this.showSessionFragment();
                    } else if (checkedId == R.id.session_telephone) {
                        _this.showTelFragment();
                    }
                }
            });

            _this.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionShortCutView.ViewListener listener = new SessionShortCutView.ViewListener() {
                        @Override
                        public void onViewShow() {
                            _this.rotate(_this.btn_add, 0, 45);
                        }

                        @Override
                        public void onViewDismiss() {
                            _this.rotate(_this.btn_add, 45, 0);
                        }
                    };
                    // isMission5 chooses between a popup anchored to btn_add and a dialog. In both
                    // cases the listener rotates btn_add from 0 to 45 degrees on show and back on
                    // dismiss.
                    if (DiffBean.getInstance().isMission5()) {
                        SessionShortCutView.showPopupWindow(_this, _this.btn_add, listener);
                    } else {
                        SessionShortCutView.showShortcutDialog(_this, listener);
                    }
                }
            });

            _this.firstShowFragment();

            // Only in this mode is the triangle shown and the title made clickable.
            if (DiffBean.getInstance().isMission5()) {
                _this.btn_triangle.setVisibility(View.VISIBLE);
                // With the flag false, this rotates the triangle from -180 to 0, putting it in its
                // closed position without opening the popup.
                _this.refreshTitle(_this.isSessionFilterOpen);  // 初始化右侧指示符

                // Enlarges the title's touch area through ViewUtil with the arguments 0, 0, 20 and
                // 20.
                ViewUtil.expandViewTouchDelegate(_this.session_title_layout, 0, 0, 20, 20);
                RxView.clicks(_this.session_title_layout)
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .map(new Function<Object, Boolean>() {
                            @Override
                            public Boolean apply(Object o) throws Exception {
                                // Maps each click to the inverse of the current state, and
                                // refreshTitle then acts on that value.
                                return !_this.isSessionFilterOpen;
                            }
                        })
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean status) throws Exception {
                                _this.refreshTitle(status);
                            }
                        });
            }
        } finally {
            ThemeAspect.aspectOf().messageFragmentCreate(joinPoint);
        }

    }


    /**
     * Without MX_PHONE_DDN access, the plain title is shown and the message/telephone radio group
     * is hidden. With it, the reverse holds.
     */
    private static final void refreshAccessOriginal(MessageFragment _this, JoinPoint joinPoint) {
        if (!UserAppAccessBean.getInstance().hasMX_PHONE_DDN()) {
            _this.session_title_layout.setVisibility(View.VISIBLE);
            _this.session_radioGroup.setVisibility(View.GONE);
        } else {
            _this.session_title_layout.setVisibility(View.GONE);
            _this.session_radioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers this on a background thread, so the work in SegiSdkAspect.refreshFragment
     * runs off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
        refreshFragment(event);
    }

    private void refreshFragment(SessionChangeEvent event) {
        // Unlike the other intercepted methods, this passes the join point, with the event as its
        // argument, straight to an aspect instance method.
        JoinPoint joinPoint = Factory.makeJP(refreshFragmentPoint, this, this, event);
        SegiSdkAspect segiSdkAspect = SegiSdkAspect.aspectOf();
        segiSdkAspect.refreshFragment(joinPoint);
    }
}
