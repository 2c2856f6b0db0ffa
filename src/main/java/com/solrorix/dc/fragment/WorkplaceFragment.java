package com.solrorix.dc.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.FooterAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.fragment.McBaseFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.singleton.SegiSingleton;
import com.branoro.type.AppSortMode;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.solrorix.dc.R;
import com.solrorix.dc.activity.DcAppStoreActivity;
import com.solrorix.dc.adapter.CocoFragmentPagerAdapter;
import com.solrorix.dc.adapter.DcWorkPlaceGridAdapter;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.SegiSdkAspect;
import com.solrorix.dc.event.RefreshCocoEvent;
import com.solrorix.dc.event.SigeCountEvent;
import com.solrorix.dc.event.SigeLoginEvent;
import com.solrorix.dc.refreshlayout.JuhuaHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.jallatro.sdk.SegiOperatorHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DateFormatUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkplaceFragment extends McBaseFragment {

    public static String SCHEDULE_HOME = "schedule-home";
    public static String SCHEDULE_DETAIL = "schedule-detail";
    public static String SCHEDULE_EDIT = "schedule-edit";

    public static String MEETING_DETAIL = "meeting-detail";
    
    public static String MEETING_EDIT = "meeting-edit";

    public static String MISSION_DETAIL = "mission-detail";
    public static String MISSION_EDIT = "mission-edit";


    private static final int COLUMN_NUM =4;

    private static String TODO_IDENTIFY = "com.dc.todo";
    private static String DOC_IDENTIFY = "com.dc.doc";


    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_app)
    LinearLayout appLayout;
    @BindView(R.id.pull_refresh_layout)
    SmartRefreshLayout pullRefreshLayout;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.approval_layout)
    View approvalLayout;
    @BindView(R.id.document_layout)
    View documentLayout;
    @BindView(R.id.mail_layout)
    View mailLayout;
    @BindView(R.id.approval_tv)
    TextView approvalTv;
    @BindView(R.id.document_tv)
    TextView documentTv;
    @BindView(R.id.mail_tv)
    TextView mailTv;
    @BindView(R.id.wy_todo_layout)
    View wyTodoLayout;
    @BindView(R.id.wy_todo_tv)
    TextView wyUnreadTv;
    @BindView(R.id.cate_title)
    View cateTitle;

    @BindView(R.id.search)
    ImageView search;

    @BindView(R.id.empty_layout)
    View empty_layout;

    private FooterAdapter.FooterViewAdapter footerViewAdapter;
    @BindView(R.id.bv_main)
    BannerViewOne bv_main;
    @BindView(R.id.ll_bv_guide)
    LinearLayout ll_bv_guide;
    @BindView(R.id.empty_view)
    View empty_view;
    private DcWorkPlaceGridAdapter mAppGridAdapter;
    private MergeAdapter mAdapter;
    @BindView(R.id.banner_layout)
    View banner_layout;

    ModuleBean moduleBean;
    ModuleDao moduleDao;
    PluginBean pluginBean;
    BannerViewOneAdapter bannerAdp;
    List<ModuleInfo> allModules;

    private boolean mShouldDoRefreshData = false;

    private boolean fixState = true;

    private boolean countFlag = true;
    private boolean loadFailed = false;
    private boolean needRefreshCoco =false;
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_workplace, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void clickAppStore(){
        DcAppStoreActivity.start(getContext(),false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        moduleBean = ModuleBean.getInstance(mContext);
        moduleDao = ModuleDao.getInstance(mContext);

        pluginBean = PluginBean.getInstance(mContext);

        mAppGridAdapter = new DcWorkPlaceGridAdapter(mContext, 1);

        showBanner();
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setBackgroundResource(R.color.white);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        pullRefreshLayout.setEnableOverScrollBounce(false);
        pullRefreshLayout.setEnableOverScrollDrag(false);

        pullRefreshLayout.setRefreshHeader(new JuhuaHeader(getContext()));
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                moduleBean.getWidgets();
                EventBus.getDefault().post(new RefreshCocoEvent());
                countFlag = true;
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMN_NUM);
        mRecyclerView.setLayoutManager(layoutManager);
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.dc_view_adapter_workplace_all, mRecyclerView, false);

        footerViewAdapter = new FooterAdapter.FooterViewAdapter(footView) {
            @Override
            public int getItemCount() {
                if(mAppGridAdapter.getItemCount() == 0){
                    return 0;
                }
                return super.getItemCount();
            }
        };
        footerViewAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                clickAppStore();
            }
        });



        mAdapter = new MergeAdapter(mAppGridAdapter, footerViewAdapter);
        mRecyclerView.setAdapter(mAdapter);

        mAppGridAdapter.setOnDataChangeListener(new DcWorkPlaceGridAdapter.OnDataChangeListener() {
            @Override
            public void onChange(int size) {
                // pad the footer so that the last grid row is filled
                int count = (size + 1) % COLUMN_NUM;
                footerViewAdapter.setFillCount(count == 0 ? 0 : COLUMN_NUM-count);
            }
        });
        mAppGridAdapter.setOnItemClick(new DcWorkPlaceGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, ModuleInfo module) {
                switch (view.getId()) {
                    case R.id.del_iv:
                        delModules.add(module);
                        mAppGridAdapter.removeModule(pos);
                        break;
                    default:
                        ModuleUIHelper.handleModuleClick(getActivity(), module);
                        break;
                }
            }

        });

        RxView.clicks(empty_view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        clickAppStore();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

        mAppGridAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAppGridAdapter.getItemCount() == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
                footerViewAdapter.notifyDataSetChanged();
            }
        });

        bv_main.initial(10000);
        bv_main.setOvalLayout(ll_bv_guide, R.layout.view_banner_item, R.id.banner_item_v, R.drawable.banner_focused_bg, R.drawable.banner_normal_bg);
        bannerAdp = new BannerViewOneAdapter(null);
        BannerViewOneAdapter.BannerItem bannerItem = getBannerItem();
        bannerAdp.setDataList(Collections.singletonList(bannerItem));
        bv_main.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    BannerViewOneAdapter.BannerItem data = (BannerViewOneAdapter.BannerItem) v.getTag();
                    switch (data.type) {
                        // the link is a plugin identifier
                        case 2:
                            if(!TextUtils.isEmpty(data.linkUrl)){
                                if(!TextUtils.isEmpty(data.extra)) {
                                    try {
                                        JSONObject extra = new JSONObject(data.extra);
                                        pluginBean.setExtras(extra);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                WebHelper.intent(mContext).identifier(data.linkUrl)
                                        .from(From.MAIN).userAgent(UserAgentType.AppStore)
                                        .start();
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(data.linkUrl)) {
                                if (TextUtils.isEmpty(data.title)) {
                                    data.title = "广告";
                                }
                                WebHelper.intent(mActivity).url(data.linkUrl).from(From.WEB).userAgent(UserAgentType.AppStore).start();
                            }
                            break;
                    }
                }
            }
        });
        bannerAdp.attach(bv_main);
        handleAppData();

        delModules = new ArrayList<>();

        RxView.clicks(cocoAddIv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (cocoMenu.getVisibility() == View.VISIBLE) {
                            cocoMenu.setVisibility(View.GONE);
                            rotate(cocoAddIv,45, 0);
                        } else {
                            cocoMenu.setVisibility(View.VISIBLE);
                            rotate(cocoAddIv,0f,45f);

                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }, 500);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        RxView.clicks(cocoCategoryTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        startCocoList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        RxView.clicks(search)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        SearchActivity.start(getActivity(),null, 69904, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });


        RxView.clicks(approvalLayout).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handleUnreadClick(0);
            }
        });
        RxView.clicks(documentLayout).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handleUnreadClick(1);
            }
        });
        RxView.clicks(mailLayout).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handleUnreadClick(2);
            }
        });
        RxView.clicks(wyTodoLayout).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SegiSingleton.getInstance().isInitSdk()) {
                    SegiOperatorHelper.openPendingOrderPage(getContext());
                } else {
                    ToastBean.getInstance().showToast("正在登录，请稍后");
                }
            }
        });

        RxView.clicks(calendarTv)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        cocoMenu.setVisibility(View.GONE);
                        rotate(cocoAddIv,45,0);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", WorkplaceFragment.SCHEDULE_EDIT);
                        pluginBean.setExtras(jsonObject);
                        startCoco();
                    }
                });
        RxView.clicks(taskTv)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        cocoMenu.setVisibility(View.GONE);
                        rotate(cocoAddIv,45,0);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", WorkplaceFragment.MISSION_EDIT);
                        pluginBean.setExtras(jsonObject);
                        startCoco();
                    }
                });
        RxView.clicks(conferenceTv)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        cocoMenu.setVisibility(View.GONE);
                        rotate(cocoAddIv,45,0);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", WorkplaceFragment.MEETING_EDIT);
                        pluginBean.setExtras(jsonObject);
                        startCoco();
                    }
                });

        handlerBannerData();
        handleTabLayout();
    }

    @NonNull
    private BannerViewOneAdapter.BannerItem getBannerItem() {
        BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
        bannerItem.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        bannerItem.backResId = R.drawable.dc_app_default_app_banner;
        return bannerItem;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShouldDoRefreshData) {
            handleAppData();
        }
        if(needRefreshCoco && ConnectApplication.getInstance().isLogin()){
            needRefreshCoco = false;
            EventBus.getDefault().post(new RefreshCocoEvent());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (moduleBean == null) {
            if (firstLoad) {
                loadFailed = true;
            }
        }
        if (isVisibleToUser && moduleBean != null ) {
            if(firstLoad) {
                firstLoad = false;
                handlerBannerData();
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        moduleBean.getWidgets();
                        return false;
                    }
                });
            }
        }
    }

    private void rotate(View target, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300).start();
    }

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.coco_viewpager)
    ViewPager viewPager;
    @BindView(R.id.coco_menu)
    View cocoMenu;
    @BindView(R.id.conference_tv)
    TextView conferenceTv;
    @BindView(R.id.task_tv)
    TextView taskTv;
    @BindView(R.id.calendar_tv)
    TextView calendarTv;
    @BindView(R.id.coco_view)
    FrameLayout cocoView;
    @BindView(R.id.coco_add_iv)
    ImageView cocoAddIv;
    @BindView(R.id.coco_category_tv)
    TextView cocoCategoryTv;

    private ArrayList<String> tab_title_list = new ArrayList<>();
    private ArrayList<Fragment> fragment_list = new ArrayList<>();

    private CocoFragment fragment1;
    private CocoFragment fragment2;
    private CocoFragment fragment3;

    private CocoFragmentPagerAdapter adapter;

    private void handleTabLayout() {
        tab_title_list.add("今天");
        tab_title_list.add("明天");
        tab_title_list.add("后天");
        tabLayout.addTab(tabLayout.newTab().setText(tab_title_list.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tab_title_list.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tab_title_list.get(2)));

        reflex(tabLayout);

        fragment1 = CocoFragment.newItem(0);
        fragment2 = CocoFragment.newItem(1);
        fragment3 = CocoFragment.newItem(2);

        fragment_list.add(fragment1);
        fragment_list.add(fragment2);
        fragment_list.add(fragment3);

        adapter = new CocoFragmentPagerAdapter(getChildFragmentManager(), tab_title_list, fragment_list);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }



    private void handlerBannerData() {
        if(CustomAspect.isWuye()) {
            wyTodoLayout.setVisibility(View.VISIBLE);
        } else {
            wyTodoLayout.setVisibility(View.GONE);
        }

        MapSDK.provideMapRestClient(getContext()).getHomePage()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<Page>>())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map(new Function<Result<Page>, Result<Page>>() {
                            @Override
                            public Result<Page> apply(Result<Page> data) throws Exception {
                                try{
                                    ConfigBean.getInstance().config("user_app_ad", new Gson().toJson(data.getData().getAdvertisement()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return data;
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<Page>>() {

                    @Override
                    public void onSuccess(Result<Page> page) throws Exception {
                        refreshBanners(page.getData().getAdvertisement());
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        MLog.e(t);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    private void showBanner() {
        banner_layout.setVisibility(View.VISIBLE);
        banner_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.scrollTo(0, 0);
                banner_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SigeLoginEvent event) {
        if (event.isSucess()) {
            if(CustomAspect.isWuye()) {
                wyTodoLayout.setVisibility(View.VISIBLE);
            } else {
                wyTodoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SigeCountEvent event) {
        wyUnreadTv.setVisibility(event.getCount() > 0 ? View.VISIBLE : View.GONE);
        if (event.getCount() <= 99) {
            wyUnreadTv.setText(event.getCount() + "");
        } else {
            wyUnreadTv.setText("99+");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        mAppGridAdapter.notifyItemProgress(event);
    }

    private void handleUnreadClick(int index) {
        switch (index) {
            case 0:
                mShouldDoRefreshData = true;
                countFlag = true;
                WebHelper.intent(getActivity())
                        .identifier(TODO_IDENTIFY)
                        .updateCheck(true)
                        .from(From.MAIN)
                        .start();
                break;
            case 1:
                WebHelper.intent(getActivity())
                        .identifier(DOC_IDENTIFY)
                        .updateCheck(true)
                        .from(From.MAIN)
                        .start();
                break;
            case 2:
                WebHelper.intent(getActivity())
                        .identifier("com.branoro.mideaemail")
                        .updateCheck(true)
                        .from(From.MAIN)
                        .start();
                break;
        }
    }

    private void handleAppData() {
        mShouldDoRefreshData = false;
        Flowable.create(new FlowableOnSubscribe<List<ModuleInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ModuleInfo>> emitter) throws Exception {
                if (fixState) {
                    moduleBean.fixState();
                    fixState = false;
                }
                List<ModuleInfo> moduleFavoriteInfoList = new ArrayList<>();
                moduleFavoriteInfoList.addAll(moduleDao.queryForFavorite());
                emitter.onNext(moduleFavoriteInfoList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> moduleInfos) throws Exception {

                        allModules = moduleInfos;
                        refreshView(moduleInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void refreshView(List<ModuleInfo> moduleInfos) {
        List<ModuleInfo> list = moduleInfos.size() > 7 ? moduleInfos.subList(0, 7) : moduleInfos;
        pullRefreshLayout.finishRefresh();
        mAppGridAdapter.setData(list);
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (countFlag) {
                            countFlag = false;
                            getTaskCount();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void startCocoList(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("name", SCHEDULE_HOME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pluginBean.setExtras(jsonObject);
        startCoco();
    }
    private void startCoco(){
        needRefreshCoco = true;
        if(getActivity().getPackageName().contains("test")){
            WebHelper.intent(getActivity())
                    .identifier("com.drarezo.mx.coco.mc.sit")
                    .updateCheck(true)
                    .from(From.MAIN)
                    .start();
        } else {
            WebHelper.intent(getActivity())
                    .identifier("com.drarezo.mx.coco.mc.prod")
                    .updateCheck(true)
                    .from(From.MAIN)
                    .start();
        }
    }
    private void refreshBanners(final Page.Advertisement advertisement) {
        if (advertisement != null) {
            List<BannerViewOneAdapter.BannerItem> bannerItems = toBannerItem(advertisement);
            bannerAdp.setDataList(bannerItems);
            mAppGridAdapter.notifyDataSetChanged();
        }
    }

    @NonNull
    private List<BannerViewOneAdapter.BannerItem> toBannerItem(@NonNull Page.Advertisement advertisement) {
        List<BannerViewOneAdapter.BannerItem> bannerItems = new ArrayList<>();
        List<Page.Media> medias = advertisement.getMedias();
        for (Page.Media media : medias) {
            BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
            bannerItem.imageUrl = media.getUrl();
            bannerItem.linkUrl = media.getLink();
            bannerItem.type = media.getType();
            bannerItem.title = advertisement.getTitle();
            bannerItems.add(bannerItem);
        }
        return bannerItems;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        if (isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        handleAppData();
    }

    private class GetTaskCount implements ObservableTransformer<ModuleInfo, ModuleInfo> {
        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream.filter(new Predicate<ModuleInfo>() {//过滤
                @Override
                public boolean test(ModuleInfo moduleInfo) throws Exception {
                    return moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl());
                }
            }).flatMap(new Function<ModuleInfo, ObservableSource<ModuleInfo>>() {
                @Override
                public ObservableSource<ModuleInfo> apply(final ModuleInfo moduleInfo) throws Exception {
                    String urlPet = "?";
                    if (moduleInfo.getTaskCountUrl().contains("?")) {
                        urlPet = "&";
                    }
                    String url;

                    if (TextUtils.equals(moduleInfo.getIdentifier(), DOC_IDENTIFY)) {
                        String employeeNo = MIMClient.getIMUserInfo().getUser().getExtras().getEmployeeNumber();
                        String idmToken = MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken();
                        url = moduleInfo.getTaskCountUrl() + urlPet + "workCode=" + employeeNo + "&code=" + idmToken;
                    } else if (TextUtils.equals(moduleInfo.getIdentifier(), TODO_IDENTIFY)) {
                        url = moduleInfo.getTaskCountUrl() + urlPet + "uid=" + ConnectApplication.getInstance().getLastUid();
                    } else {
                        url = moduleInfo.getTaskCountUrl() + urlPet + "accessToken=" + MapSDK.getAccessToken();
                    }
                    return MapSDK.provideMapRestClient(getContext()).getFromUrl(url)
                            .filter(new Predicate<Result>() {
                                @Override
                                public boolean test(Result result) throws Exception {
                                    MLog.i("GetTaskCount:" + result);
                                    if (TextUtils.equals(moduleInfo.getIdentifier(), DOC_IDENTIFY) || TextUtils.equals(moduleInfo.getIdentifier(), TODO_IDENTIFY)) {
                                        String jsonStr = result.toString();
                                        if (result != null && new JSONObject(jsonStr).optInt("result") == 0) {
                                            return true;
                                        }
                                        return false;
                                    }
                                    return result != null && result.isSuccess();
                                }
                            })
                            .map(new Function<Result, ModuleInfo>() {
                                @Override
                                public ModuleInfo apply(Result result) throws Exception {
                                    if (TextUtils.equals(moduleInfo.getIdentifier(), DOC_IDENTIFY) || TextUtils.equals(moduleInfo.getIdentifier(), TODO_IDENTIFY)) {
                                        String jsonStr = result.toString();
                                        JSONObject json = new JSONObject(jsonStr);
                                        int count = json.optInt("msg");
                                        moduleInfo.setTaskCount(count);
                                    } else {
                                        JSONObject json = new JSONObject(result.getData().toString());
                                        int count = json.optInt("count");
                                        moduleInfo.setTaskCount(count);
                                    }
                                    return moduleInfo;
                                }
                            });
                }
            });
        }
    }

    private void getTaskCount() {
        if (allModules != null) {
            allModules.add(moduleBean.getModuleByIdentifier(TODO_IDENTIFY));
            allModules.add(moduleBean.getModuleByIdentifier(DOC_IDENTIFY));
            Observable.fromIterable(allModules).subscribeOn(Schedulers.io())
                    .compose(new GetTaskCount())
                    .doOnNext(new Consumer<ModuleInfo>() {
                        @Override
                        public void accept(ModuleInfo moduleInfo) throws Exception {
                            moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                        }
                    })
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<ModuleInfo>() {
                        @Override
                        public void accept(ModuleInfo moduleInfo) throws Exception {
                            mAppGridAdapter.notifyItemTaskCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                            if (TextUtils.equals(moduleInfo.getIdentifier(), TODO_IDENTIFY)) {
                                if (moduleInfo.getTaskCount() > 0) {
                                    approvalTv.setVisibility(View.VISIBLE);
                                    approvalTv.setText(getCount(moduleInfo.getTaskCount()));
                                } else {
                                    approvalTv.setVisibility(View.GONE);
                                }
                            } else if (TextUtils.equals(moduleInfo.getIdentifier(), DOC_IDENTIFY)) {
                                if (moduleInfo.getTaskCount() > 0) {
                                    documentTv.setVisibility(View.VISIBLE);
                                    documentTv.setText(getCount(moduleInfo.getTaskCount()));
                                } else {
                                    documentTv.setVisibility(View.GONE);
                                }
                            } else if (TextUtils.equals(moduleInfo.getIdentifier(), "com.branoro.mideaemail")) {
                                if (moduleInfo.getTaskCount() > 0) {
                                    mailTv.setVisibility(View.VISIBLE);
                                    mailTv.setText(getCount(moduleInfo.getTaskCount()));
                                } else {
                                    mailTv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }).toList()
                    .subscribe(new Consumer<List<ModuleInfo>>() {
                        @Override
                        public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                            int totalCount = 0;
                            for (ModuleInfo moduleInfo : moduleInfos) {
                                totalCount += moduleInfo.getTaskCount();
                            }
                            EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(totalCount));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    private String getCount(int count) {
        return count > 99 ? "99+" : count + "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleTaskCountEvent event) {
        Observable.just(event.getIdentifier()).subscribeOn(Schedulers.io())
                .map(new Function<String, ModuleInfo>() {
                    @Override
                    public ModuleInfo apply(String identifier) throws Exception {
                        List<ModuleInfo> modules = mAppGridAdapter.getModules();
                        for (ModuleInfo moduleInfo : modules) {
                            if (TextUtils.equals(moduleInfo.getIdentifier(), identifier)) {
                                return moduleInfo;
                            }
                        }
                        return null;
                    }
                }).compose(new GetTaskCount())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        mAppGridAdapter.notifyItemTaskCount(event.getIdentifier(), moduleInfo.getTaskCount());
                        int totalCount = 0;
                        List<ModuleInfo> moduleInfoList = mAppGridAdapter.getModules();
                        for (ModuleInfo module : moduleInfoList) {
                            totalCount += module.getTaskCount();
                        }
                        EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(totalCount));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption downloadInterruption) {
        fixState = true;
        if (isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent moduleDeleteEvent) {
        pullRefreshLayout.autoRefresh();
        delModules.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSortMode sortMode) {
        handleAppData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionChangeEvent change) {
        if (getUserVisibleHint()) {
            int type = change.getType();
            if (type == 1) {
                pullRefreshLayout.autoRefresh();
            }
        }
    }

    private long getMaxMillionsInTheDay() {
        String dayTimeStr = DateFormatUtils.format(new Date(), "yyyy-MM-dd 23:59:59");
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long maxTime = 0;
        try {
            maxTime = dataFormat.parse(dayTimeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return maxTime;
    }

    private long getMimMillionsInTheDay() {
        String dayTimeStr = DateFormatUtils.format(new Date(), "yyyy-MM-dd 00:00:00");
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long minTime = 0;
        try {
            minTime = dataFormat.parse(dayTimeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minTime;
    }

    public void reflex(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);

                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

                    int dp22 = ScreenUtil.getDisplayWidth(tabLayout.getContext());
                    int dp68 = com.branoro.commonui.util.ScreenUtil.dip2px(tabLayout.getContext(), 68);

                    // equal gaps around three fixed-width tabs
                    int mIndicatorMargin = (dp22 - dp68 * 3) / 4;

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        int width  = com.branoro.commonui.util.ScreenUtil.dip2px(tabLayout.getContext(), 68);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = mIndicatorMargin;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private List<ModuleInfo> delModules;
    @Subscribe(priority = 4,sticky = true ,threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent authEvent) {
        Observable.just(authEvent.getAuthType())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<AuthType>() {
                    @Override
                    public void accept(AuthType authType) {
                        switch (authType) {
                            case NETWORK_ERROR:
                                if (CustomAspect.isWuye() && !SegiSingleton.getInstance().isInitSdk()) {
                                    EventBus.getDefault().post(new SigeLoginEvent(true));
                                    try {
                                        SegiSdkAspect.saveSession(MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken(), getActivity());
                                    } catch (Exception e) {
                                        MLog.e(e);
                                    }
                                }
                                break;
                            case LOGIN_SUCCESS:
                                moduleBean.getWidgets();
                                EventBus.getDefault().post(new RefreshCocoEvent());
                                if (CustomAspect.isWuye() && !SegiSingleton.getInstance().isInitSdk()) {
                                    EventBus.getDefault().post(new SigeLoginEvent(true));
                                    try {
                                        SegiSdkAspect.saveSession(MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken(), AppManager.getCurrentActivity());
                                    } catch (Exception e) {
                                        try {
                                            MLog.wtf("idmToken 为空!im返回的user.extras:" + new Gson().toJson(MIMClient.getIMUserInfo().getUser().getExtras()));
                                        }catch (Exception e2){

                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .subscribe();
    }
}
