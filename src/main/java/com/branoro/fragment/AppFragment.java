/*
 * Shows the user's favourite app modules in a four-column grid, with a banner above it,
 * pull-to-refresh, an edit mode for reordering and deleting, and per-module task-count badges.
 * Module data is read from the module DAO on an IO thread in handleAppData and handed to
 * refreshView on the main thread. EventBus events for refresh, failure, progress, deletion,
 * download interruption, sort mode and login drive what happens next. Work that arrives while the
 * fragment is not resumed is marked in mShouldDoRefreshData and replayed in onResume. Banner ads
 * come from the home-page request and are cached in ConfigBean so the next start can show them at
 * once. Badge counts are fetched per module from its task-count URL, saved to the DAO, and their
 * sum is posted as a sticky RefreshAppBadgeEvent.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.branoro.activity.AppStoreActivity;
import com.branoro.adapter.AppGridAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.AppModuleHolder;
import com.branoro.bean.AppBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.StickyHeadersGridLayoutManager;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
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
import com.branoro.type.AppSortMode;
import com.branoro.widget.GridDividerDecoration;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.solrorix.dc.aop.SegiSdkAspect;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Grid layout depends on AppBean's sort mode. CATEGORY_YES uses a sticky-header grid without a
 * footer. CATEGORY_NONE uses a plain grid with dividers, drag-to-reorder and an "add" footer,
 * joined by a MergeAdapter. In any other mode neither layout is built.
 */
public class AppFragment extends McBaseFragment {
    /**
     * Column count shared by both layout managers, the divider decoration, the full-row span size
     * and the footer padding arithmetic.
     */
    private static final int COLUMN_NUM = 4;
    /**
     * Describes the openModule execution point; filled once by the static initializer and passed
     * into every join point that openModule builds.
     */
    private static JoinPoint.StaticPart openModuleJoinPointStaticPart = null;

    @BindView(com.solrorix.dc.R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(com.solrorix.dc.R.id.appbar_layout)
    public AppBarLayout appBarLayout;
    @BindView(com.solrorix.dc.R.id.pull_refresh_layout)
    SmartRefreshLayout pullRefreshLayout;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    TextView cancelBtn;
    @BindView(com.solrorix.dc.R.id.btn_add)
    TextView manageButton;

    private FooterAdapter.FooterViewAdapter footerViewAdapter;

    @BindView(com.solrorix.dc.R.id.bv_main)
    BannerViewOne bv_main;
    @BindView(com.solrorix.dc.R.id.ll_bv_guide)
    LinearLayout ll_bv_guide;
    @BindView(com.solrorix.dc.R.id.fragment_app)
    LinearLayout appLayout;
    BannerViewOneAdapter bannerAdp;

    ModuleBean moduleBean;
    ModuleDao moduleDao;
    PluginBean pluginBean;

    /**
     * True only while edit mode is on; the drag callback reads it so that long-press dragging is
     * possible only in edit mode.
     */
    private boolean canDrag;
    private AppGridAdapter mAppGridAdapter;
    private MergeAdapter mAdapter;
    private boolean isUpdating;
    /**
     * Set when a refresh event arrives while the fragment is not resumed; onResume checks it and
     * handleAppData clears it.
     */
    private boolean mShouldDoRefreshData = false;
    /**
     * Modules confirmed for deletion but not yet acknowledged by a ModuleDeleteEvent, which clears
     * the list whether the deletion worked or not.
     */
    private List<ModuleInfo> delModules;
    /**
     * Guards the one-time banner request and widget load that happen on the first visible hint
     * after the views exist.
     */
    private boolean firstLoad = true;
    private boolean showTips;

    /**
     * When true, the next handleAppData run calls moduleBean.fixState before querying. It starts
     * true and DownloadInterruption sets it true again.
     */
    private boolean fixState = true;
    /**
     * Allows one task-count fetch after the next refreshView. It starts true and is set again on
     * each pull refresh, so counts are fetched after the first load and after every manual
     * refresh.
     */
    private boolean countFlag = true;

    /**
     * Records a visible hint that arrived before afterViews created moduleBean, so afterViews can
     * replay it.
     */
    private boolean loadFailed = false;

    /**
     * Set when a new sort is saved; the next RefreshModuleEvent handled while resumed consumes it.
     */
    private boolean isSaveModule = false;

    /**
     * Kept so a rerun of afterViews can remove the old divider before adding a new one, rather
     * than stacking dividers.
     */
    private RecyclerView.ItemDecoration mDividerDecoration;
    /**
     * Kept so a rerun of afterViews can detach the old touch helper before attaching a new one.
     */
    private ItemTouchHelper mItemTouchHelper;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AppFragment.java", AppFragment.class);
        // Records openModule's signature (private, one ModuleInfo parameter named module, void
        // return) for the join point that openModule builds.
        openModuleJoinPointStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "openModule", "com.branoro.fragment.AppFragment", "com.branoro.map.sdk.model.ModuleInfo", "module", "", "void"), 348);
    }

    private void openModule(ModuleInfo module) {
        // The join point carries this fragment as both this and target, and module as its only
        // argument. openModuleAdvice reads both back from it.
        JoinPoint point = Factory.makeJP(openModuleJoinPointStaticPart, this, this, module);
        openModuleAdvice(this, module, point, SegiSdkAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    /**
     * Routes a tapped module by its identifier to a dedicated operator page, or to the generic
     * module handler for any other identifier. It takes the fragment and the module from the join
     * point's target and first argument, which openModule set to this and module. The identifier
     * must be non-null, since a switch on a null String throws NullPointerException.
     */
    private static final void openModuleAdvice(AppFragment owner, ModuleInfo module, JoinPoint thisJoinPoint, SegiSdkAspect aspect, ProceedingJoinPoint joinPoint) {
        AppFragment appFragment = (AppFragment) joinPoint.getTarget();
        ModuleInfo moduleInfo = (ModuleInfo) joinPoint.getArgs()[0];
        String identifier = moduleInfo.getIdentifier();
        switch (identifier) {
            case "com.raltero.pro.ORDER_INPUT":          //新建单
                SegiOperatorHelper.openCreateOrderPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.orderList":
                SegiOperatorHelper.openPendingOrderPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.ORDER_SEARCH":          // 查单
                SegiOperatorHelper.openOrderSearchPage(appFragment.getActivity());
                break;
            // Two different identifiers open the pending-order page: "com.raltero.pro.orderList" here
            // and "com.raltero.pro.orde" below.
            case "com.raltero.pro.oa":     //流程审批
                SegiOperatorHelper.openProcessApprovalPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.taskManagement":
                SegiOperatorHelper.openTaskManagement(appFragment.getActivity());
                break;
            case "com.raltero.pro.orde":
                SegiOperatorHelper.openPendingOrderPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.his.orde":         //历史单
                SegiOperatorHelper.openOrderHistoryPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.zhihui.orde":
                SegiOperatorHelper.openNotifyOrderPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.cangku":       //仓储管理
                SegiOperatorHelper.openWarehouseManagementPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.lu.orde":
                SegiOperatorHelper.openSearchUserPage(appFragment.getActivity());
                break;
            case "com.raltero.pro.dev":
                SegiOperatorHelper.openDeviceManagePage(appFragment.getActivity());
                break;
            // Any identifier not listed above goes to the generic module click handling.
            default:
                ModuleUIHelper.handleModuleClick(appFragment.getActivity(), moduleInfo);
                break;
        }
    }

    /**
     * Opens the module through the generic handler alone, with none of the identifier routing.
     */
    private static final void openModuleBody(AppFragment owner, ModuleInfo module, JoinPoint point) {
        ModuleUIHelper.handleModuleClick(owner.getActivity(), module);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solrorix.dc.R.layout.fragment_app, container, false);
        // Fields annotated with @BindView are filled from this view, so they may be used only
        // after this call.
        ButterKnife.bind(this, view);
        // The cancel listener is set here rather than in afterViews, so it is attached once even
        // when afterViews runs again.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCancel();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // All remaining setup happens in afterViews, which the AppSortMode event also calls to
        // rebuild the grid for a new mode.
        afterViews();
    }

    private void initManagerButton() {
        // In CATEGORY_NONE the button edits favourites in place; in CATEGORY_YES it opens the app
        // store. Any other mode keeps the old click listener.
        manageButton.setText(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE ? com.solrorix.dc.R.string.label_app_edit : com.solrorix.dc.R.string.label_app_manage);
        if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickManage();
                }
            });
        } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStoreActivity.start(mContext);
                }
            });
        }
    }

    /**
     * Builds the helpers, the pull-to-refresh header, the layout that fits the current sort mode,
     * the click handling and the banner, then starts the first data load. It is called from
     * onViewCreated and again on each AppSortMode event, so every step must be safe to repeat. The
     * delModules list is created again here, and the cached banner is reapplied.
     */
    private void afterViews() {
        initManagerButton();
        // These singletons must exist before handleAppData and setUserVisibleHint use them;
        // setUserVisibleHint treats a null moduleBean as "views not ready yet".
        moduleBean = ModuleBean.getInstance(mContext);
        moduleDao = ModuleDao.getInstance(mContext);
        pluginBean = PluginBean.getInstance(mContext);
        mAppGridAdapter = new AppGridAdapter(mContext);
        // 去除AppBar底部阴影
        appBarLayout.setTargetElevation(0);
        mRecyclerView.setBackgroundResource(com.branoro.R.color.white);
        // Turning off change animations makes per-item updates, such as progress and badge counts,
        // redraw in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // config headerView
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(com.branoro.R.string.pull_to_refresh_pull_label);
        // These labels are static fields on ClassicsHeader, so setting them changes the text of
        // every ClassicsHeader created afterwards, not just this one.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(com.branoro.R.string.pull_to_refresh_refreshing_label);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(com.branoro.R.string.pull_to_refresh_release_label);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(com.branoro.R.string.pull_to_refresh_refreshing_label);
        ClassicsHeader refreshHeader = new ClassicsHeader(getContext());
        ProgressDrawable drawable = new ProgressDrawable();
        refreshHeader.setArrowDrawable(drawable);
        refreshHeader.setEnableLastTime(false);
        // A zero finish duration hides the header as soon as finishRefresh is called in
        // refreshView.
        refreshHeader.setFinishDuration(0);
        refreshHeader.setAccentColor(0xFF666666);
        pullRefreshLayout.setEnableOverScrollBounce(false);//关闭越界回弹功能
        pullRefreshLayout.setEnableOverScrollDrag(false);
        pullRefreshLayout.setRefreshHeader(refreshHeader);
        // A pull refresh leaves edit mode, hides the manage button in CATEGORY_NONE until
        // refreshView shows it again, and sets countFlag so badge counts are fetched after the new
        // data arrives.
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                    manageButton.setVisibility(View.INVISIBLE);
                }
                if (mAppGridAdapter.getIsEdit()) {
                    mAppGridAdapter.setIsEdit(false);
                }
                // The return value is ignored; the grid is read again by handleAppData, which the
                // module event handlers call.
                moduleBean.getWidgets();
                countFlag = true;
            }
        });

        if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
            StickyHeadersGridLayoutManager<AppGridAdapter> gridLayoutManager = new StickyHeadersGridLayoutManager<>(mContext, COLUMN_NUM);
            // Items of view type 1 or 3 span all four columns, so they fill a whole row. Every
            // other item takes one cell.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mAppGridAdapter.getItemViewType(position);
                    switch (viewType) {
                        case 1:
                        case 3:
                            return COLUMN_NUM;
                        default:
                            return 1;
                    }
                }
            });
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(mAppGridAdapter);
        } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
            // Clean up whatever an earlier afterViews run attached, so that repeated mode events
            // do not stack decorations or touch helpers.
            if (mDividerDecoration != null) {
                mRecyclerView.removeItemDecoration(mDividerDecoration);
            }
            if (mItemTouchHelper != null) {
                mItemTouchHelper.attachToRecyclerView(null);
            }
            mDividerDecoration = new GridDividerDecoration(COLUMN_NUM,
                    ContextCompat.getDrawable(mContext, com.branoro.R.drawable.mc_recyclerview_divider));
            mRecyclerView.addItemDecoration(mDividerDecoration);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), COLUMN_NUM);
            // Drag starts on long press only when edit mode has set canDrag and the mode is still
            // CATEGORY_NONE.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAppGridAdapter) {
                @Override
                public boolean isLongPressDragEnabled() {
                    return canDrag && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE;
                }
            };
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(mRecyclerView);
            mItemTouchHelper = helper;
            mRecyclerView.setLayoutManager(gridLayoutManager);
            View addView = LayoutInflater.from(getContext()).inflate(com.solrorix.dc.R.layout.view_adapter_app_grid_add, mRecyclerView, false);
            // The footer holds the "add" tile that opens the app store, plus any blank filler
            // cells.
            footerViewAdapter = new FooterAdapter.FooterViewAdapter(addView);
            footerViewAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    AppStoreActivity.start(mContext);
                }
            });
            // The favourites grid comes first and the footer after it, so the add tile always
            // follows the last module.
            mAdapter = new MergeAdapter(mAppGridAdapter, footerViewAdapter);
            mRecyclerView.setAdapter(mAdapter);
            mAppGridAdapter.setOnDataChangeListener(new AppGridAdapter.OnDataChangeListener() {
                @Override
                public void onChange(int size) {
                    // Pad the last row so the grid stays filled
                    int remainder = (size + 1) % COLUMN_NUM;
                    // The +1 counts the add tile. Example: 6 modules make 7 tiles, 7 % 4 = 3, so 1
                    // filler cell completes the row. With 7 modules, 8 % 4 = 0 and no filler is
                    // added.
                    int count = remainder == 0 ? 0 : (COLUMN_NUM - remainder);
                    footerViewAdapter.setFillCount(count);
                }
            });
            mAppGridAdapter.setOnItemLongClickListener(new AppGridAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(AppModuleHolder holder) {
                    // A long press enters edit mode by clicking the manage button, which runs
                    // clickManage. It does nothing if already editing or while moduleBean reports
                    // a long-running task.
                    if (mAppGridAdapter.getIsEdit() || moduleBean.hasLongTimeTask()) {
                        return;
                    }
                    manageButton.performClick();
                }
            });
        }
        mAppGridAdapter.setOnItemClick(new AppGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos, final ModuleInfo module) {
                // Only the delete icon inside a tile is handled apart; a tap anywhere else opens
                // the module.
                switch (view.getId()) {
                    case com.solrorix.dc.R.id.del_iv:
                        ModuleUIHelper.showDeleteConfirmDialog(getActivity(), module, new ModuleUIHelper.DeleteCallback() {
                            @Override
                            public void onResult(ModuleInfo module) {
                                // The module is added to the pending list and removed from the
                                // grid right away. The whole pending list is then passed to
                                // removeFavorite, and the ModuleDeleteEvent handler either keeps
                                // the change or reloads.
                                delModules.add(module);
                                mAppGridAdapter.removeModule(pos);
                                if (delModules == null || delModules.isEmpty()) {
                                    return;
                                }
                                moduleBean.removeFavorite(delModules);
                            }
                        });
                        break;
                    default:
                        openModule(module);
                        break;
                }
            }
        });


        bv_main.initial(10000);
        //广告中小点
        bv_main.setOvalLayout(ll_bv_guide, com.solrorix.dc.R.layout.view_banner_item, com.solrorix.dc.R.id.banner_item_v, com.solrorix.dc.R.drawable.banner_focused_bg, com.solrorix.dc.R.drawable.banner_normal_bg);
        bannerAdp = new BannerViewOneAdapter(null);
        // A placeholder with a local drawable is shown until a cached or fetched advertisement
        // replaces the list.
        BannerViewOneAdapter.BannerItem bannerItem = getBannerItem();
        bannerAdp.setDataList(Collections.singletonList(bannerItem));
        bv_main.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each banner page carries its BannerItem as the view tag. Taps on views without a
                // tag are ignored.
                if (v.getTag() != null) {
                    BannerViewOneAdapter.BannerItem bannerItem = (BannerViewOneAdapter.BannerItem) v.getTag();
                    switch (bannerItem.type) {
                        // For type 2, linkUrl is opened as a WebHelper identifier. Any optional
                        // JSON extra is handed to pluginBean first, and invalid JSON is only
                        // logged, so the page still opens.
                        case 2:
                            if (!TextUtils.isEmpty(bannerItem.linkUrl)) {
                                if (!TextUtils.isEmpty(bannerItem.extra)) {
                                    try {
                                        JSONObject json = new JSONObject(bannerItem.extra);
                                        pluginBean.setExtras(json);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                WebHelper.intent(mContext)
                                        .identifier(bannerItem.linkUrl)
                                        .from(From.MAIN)
                                        .userAgent(UserAgentType.AppStore)
                                        .start();
                            }
                            break;
                        default:
                            // Other types open linkUrl as a plain web URL, and an empty title
                            // falls back to a fixed label. Items with an empty linkUrl do nothing
                            // when tapped.
                            if (!TextUtils.isEmpty(bannerItem.linkUrl)) {
                                if (TextUtils.isEmpty(bannerItem.title)) {
                                    bannerItem.title = "广告";
                                }
                                WebHelper.intent(mActivity).url(bannerItem.linkUrl).from(From.WEB).userAgent(UserAgentType.AppStore).title(bannerItem.title).start();
                            }
                            break;
                    }
                }
            }
        });
        bannerAdp.attach(bv_main);
        // Loads favourites now; the banner request and widget load wait until the fragment is
        // visible.
        handleAppData();
        // Replays a visible hint that came before moduleBean existed, which is when
        // setUserVisibleHint skips its first-load work.
        if (loadFailed) {
            setUserVisibleHint(true);
        }
        delModules = new ArrayList<>();
        // Shows the advertisement cached by the last successful handlerBannerData, so banners
        // appear before the network answers.
        loadAppAdLocal();
    }

    private void loadAppAdLocal (){
        try{
            // Holds the JSON that handlerBannerData stored from the home-page response. If it is
            // empty, or parsing throws, the placeholder banner stays.
            String adJson = ConfigBean.getInstance().get("user_app_ad");
            if(!TextUtils.isEmpty(adJson)){
                Gson gson = new Gson();
                Page.Advertisement advertisement = gson.fromJson(adJson, Page.Advertisement.class);
                refreshBanners(advertisement);
            }
        }catch (Exception e){

        }
    }

    @NonNull
    private BannerViewOneAdapter.BannerItem getBannerItem() {
        BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
        bannerItem.backResId = com.solrorix.dc.R.drawable.apps_banner;
        return bannerItem;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a refresh that an event asked for while the fragment was paused.
        if (mShouldDoRefreshData) {
            handleAppData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (moduleBean == null && firstLoad) {
            loadFailed = isVisibleToUser;
        }
        if (isVisibleToUser && moduleBean != null) {
            if (firstLoad) {
                firstLoad = false;
                handlerBannerData();
                // Defers the widget load until the main queue is idle. Returning false removes the
                // handler after its one run.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        moduleBean.getWidgets();
                        return false;
                    }
                });
            }
            // Shows the app store tips dialog once: after it is shown, the flag is stored as true,
            // so later visible hints skip it.
            showTips = !ConfigBean.getInstance().getBoolean("user_first_login");
            if (showTips) {
                ModuleUIHelper.showAppstoreTipsDialog(mActivity);
                showTips = false;
                ConfigBean.getInstance().config("user_first_login", true, true);
            }
        }
    }

    /**
     * Requests the home page on an IO thread and writes its advertisement to ConfigBean as JSON
     * before switching to the main thread. On success, refreshBanners shows it. The chain is
     * disposed when the view is destroyed.
     */
    private void handlerBannerData() {
        MapSDK.provideMapRestClient(getContext()).getHomePage()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<Page>>())
                .compose(this.<Result<Page>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map(new Function<Result<Page>, Result<Page>>() {
                    @Override
                    public Result<Page> apply(Result<Page> result) throws Exception {
                        try {
                            // Caching happens on the IO thread; if it fails, the exception is
                            // logged and the result still reaches the banner.
                            ConfigBean.getInstance().config("user_app_ad", new Gson().toJson(result.getData().getAdvertisement()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<Page>>() {
                    @Override
                    public void onSuccess(Result<Page> result) throws Exception {
                        refreshBanners(result.getData().getAdvertisement());
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Reads favourites on an IO thread, either flat or with categories to suit the sort mode, and
     * passes them to refreshView on the main thread. The subscription ends at DESTROY_VIEW, so a
     * result that arrives after the view is gone is dropped.
     */
    private void handleAppData() {
        mShouldDoRefreshData = false;
        Flowable.create(new FlowableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Object>> e) throws Exception {
                // Runs moduleBean.fixState only on the first load and after a
                // DownloadInterruption, before the DAO is queried.
                if (fixState) {
                    moduleBean.fixState();
                    fixState = false;
                }
                List<Object> data = new ArrayList<>();
                // In any mode other than the two handled here, an empty list is emitted and the
                // grid is cleared.
                if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                    data.addAll(moduleDao.queryForFavorite());
                } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
                    data.addAll(moduleDao.queryForFavoriteWithCategory());
                }
                e.onNext(data);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .compose(this.<List<Object>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        refreshView(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

    }

    private void clickCancel() {
        // Cancel drops the reordering made in edit mode and leaves edit mode without saving. The
        // same UI resets are done in clickManage's save branch.
        mAppGridAdapter.restoreOldSort();
        cancelBtn.setVisibility(View.GONE);
        canDrag = false;
        pullRefreshLayout.setEnableRefresh(true);
        mAppGridAdapter.setIsEdit(false);
        manageButton.setText(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE ? com.solrorix.dc.R.string.label_app_edit : com.solrorix.dc.R.string.label_app_manage);
        footerViewAdapter.setVisible(true);
    }

    /**
     * Switches edit mode on and off. Entering it shows cancel, enables dragging, locks
     * pull-to-refresh, hides the add footer and relabels the button as save. Leaving it undoes all
     * of that and saves the current order.
     */
    private void clickManage() {
        // 管理按钮处理
        if (mAppGridAdapter.getIsEdit()) {
            cancelBtn.setVisibility(View.GONE);
            canDrag = false;
            pullRefreshLayout.setEnableRefresh(true);
            mAppGridAdapter.setIsEdit(false);
            manageButton.setText(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE ? com.solrorix.dc.R.string.label_app_edit : com.solrorix.dc.R.string.label_app_manage);
            footerViewAdapter.setVisible(true);
            // 保存最新排序
            if (!mAppGridAdapter.getModules().isEmpty()) {
                // Saving is skipped for an empty grid. When it happens, isSaveModule marks it for
                // the next RefreshModuleEvent.
                isSaveModule = true;
                moduleBean.updateSort(mAppGridAdapter.getSort());
            }
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            canDrag = true;
            pullRefreshLayout.setEnableRefresh(false);
            mAppGridAdapter.setIsEdit(true);
            manageButton.setText(com.solrorix.dc.R.string.save);
            footerViewAdapter.setVisible(false);
        }
    }

    /**
     * Shows the new module list, ends any pull refresh and shows the manage button again. Three
     * seconds later it fetches badge counts, but only if countFlag is still set, so a flag that is
     * already cleared leaves the badges alone.
     */
    private void refreshView(List<Object> list) {
        isUpdating = false;
        manageButton.setVisibility(View.VISIBLE);
        pullRefreshLayout.finishRefresh();
        mAppGridAdapter.setData(list);
        // This timer is bound to DESTROY rather than DESTROY_VIEW, so the delayed count can still
        // run while the view is being recreated.
        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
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

    /**
     * A null advertisement leaves the current banners in place. Otherwise the banner list is
     * replaced outright, even by an empty list.
     */
    private void refreshBanners(Page.Advertisement page) {
        if (page != null) {
            List<BannerViewOneAdapter.BannerItem> bannerItems = toBannerItem(page);
            bannerAdp.setDataList(bannerItems);
            mAppGridAdapter.notifyDataSetChanged();
        }
    }

    private List<BannerViewOneAdapter.BannerItem> toBannerItem(@NonNull Page.Advertisement page) {
        List<BannerViewOneAdapter.BannerItem> bannerItems = new ArrayList<>();
        // One banner item per media, and each one takes the advertisement's shared title.
        for (Page.Media media : page.getMedias()) {
            BannerViewOneAdapter.BannerItem item = new BannerViewOneAdapter.BannerItem();
            item.imageUrl = media.getUrl();
            item.linkUrl = media.getLink();
            item.type = media.getType();
            item.title = page.getTitle();
            bannerItems.add(item);
        }
        return bannerItems;
    }

    /**
     * A resumed fragment reloads at once and, if a sort was just saved, clears that mark. A paused
     * fragment only sets mShouldDoRefreshData, so onResume does the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        if (isResumed()) {
            handleAppData();
            if (isSaveModule) {
                isSaveModule = false;
                refreshBoeHomeUI();
            }
        } else {
            mShouldDoRefreshData = true;
        }
    }

    private void refreshBoeHomeUI() {


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Makes the manage button visible again and reloads from the DAO, so the grid shows
        // whatever is stored after the failed refresh.
        isUpdating = false;
        manageButton.setVisibility(View.VISIBLE);
        handleAppData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // A progress event whose state is 5 ends edit mode if it is on.
        if (event.getState() == 5 && mAppGridAdapter.getIsEdit()) {
            mAppGridAdapter.setIsEdit(false);
        }
        // While moduleBean reports a long-running task, pull-to-refresh is off and, in
        // CATEGORY_NONE, the manage button is hidden. Both return once no such task remains.
        if (moduleBean.hasLongTimeTask()) {
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                manageButton.setVisibility(View.INVISIBLE);
            }
            pullRefreshLayout.setEnableRefresh(false);
        } else {
            manageButton.setVisibility(View.VISIBLE);
            pullRefreshLayout.setEnableRefresh(true);
        }
        mAppGridAdapter.notifyItemProgress(event);
    }

    /**
     * Fetches badge counts for every module in the grid, saves each to the DAO on the IO side,
     * updates each tile on the main thread, and then posts the sum. Example: counts of 2, 0 and 5
     * post a total of 7. Modules without a task-count URL, and requests that fail GetTaskCount's
     * filter, are left out of the sum.
     */
    public void getTaskCount() {
        // Without a module list there is nothing to count and no badge event is posted.
        if (mAppGridAdapter.getModules() == null) {
            return;
        }
        Observable.fromIterable(mAppGridAdapter.getModules())
                .subscribeOn(Schedulers.io())
                .compose(new GetTaskCount())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .compose(this.<ModuleInfo>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        mAppGridAdapter.notifyItemTaskCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .toList()
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    // toList waits for every count request to finish, so the total is posted only
                    // after all tiles are updated. A sticky post lets subscribers that register
                    // later still receive the last total.
                    @Override
                    public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                        int total = 0;
                        for (ModuleInfo moduleInfo : moduleInfos) {
                            total += moduleInfo.getTaskCount();
                        }
                        EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(total));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Refreshes the badge of the one module named by the event. The total is then recomputed from
     * every module's stored task count, which GetTaskCount updated in place, and posted again as a
     * sticky event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshModuleTaskCountEvent event) {
        Observable.just(event.getIdentifier())
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ModuleInfo>() {
                    @Override
                    public ModuleInfo apply(String s) throws Exception {
                        // The module is looked up by identifier among the modules now in the grid.
                        for (ModuleInfo moduleInfo : mAppGridAdapter.getModules()) {
                            if (TextUtils.equals(moduleInfo.getIdentifier(), s)) {
                                return moduleInfo;
                            }
                        }
                        return null;
                    }
                })
                .compose(new GetTaskCount())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .compose(this.<ModuleInfo>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        // The sum covers all modules, not just this one, because the badge event
                        // carries the overall total.
                        mAppGridAdapter.notifyItemTaskCount(event.getIdentifier(), moduleInfo.getTaskCount());
                        int count = 0;
                        for (ModuleInfo info : mAppGridAdapter.getModules()) {
                            count += info.getTaskCount();
                        }
                        EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(count));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        // After a download interruption the next load repairs module state through fixState,
        // either now or on resume.
        fixState = true;
        if (isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        // Success keeps the grid as it is after the removal. Failure starts a pull refresh so the
        // grid is reloaded. Either way the pending deletions are cleared.
        if (event.isSuccess()) {
            mAppGridAdapter.resetOldModules();
        } else {
            pullRefreshLayout.autoRefresh();
        }
        delModules.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSortMode event) {
        // A changed sort mode rebuilds the layout, adapters and listeners and reloads the data.
        afterViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(McLoginEvent event) {
        // After a successful login a visible fragment starts a pull refresh. That runs onRefresh,
        // so widgets are loaded again and badge counts are fetched.
        if (event.isSuccess() && getUserVisibleHint()) {
            pullRefreshLayout.autoRefresh();
        }
    }

    /**
     * Turns each module that has a task-count URL into that module with its task count filled from
     * the server. Modules without a URL, and responses that are null or unsuccessful, emit
     * nothing.
     */
    private class GetTaskCount implements ObservableTransformer<ModuleInfo, ModuleInfo> {

        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream
                    .filter(new Predicate<ModuleInfo>() {

                        @Override
                        public boolean test(ModuleInfo moduleInfo) throws Exception {
                            return moduleInfo != null
                                    && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl());
                        }
                    })
                    .flatMap(new Function<ModuleInfo, ObservableSource<ModuleInfo>>() {

                        @Override
                        public ObservableSource<ModuleInfo> apply(final ModuleInfo moduleInfo) throws Exception {
                            // The access token is appended with the right separator. Example:
                            // "/tasks" becomes "/tasks?accessToken=T", and "/tasks?a=1" becomes
                            // "/tasks?a=1&accessToken=T".
                            String key = "?";
                            if (moduleInfo.getTaskCountUrl().contains("?")) {
                                key = "&";
                            }
                            String url = moduleInfo.getTaskCountUrl() + key + "accessToken=" + MapSDK.getAccessToken();

                            return MapSDK.provideMapRestClient(getContext())
                                    .getFromUrl(url)
                                    .filter(new Predicate<Result>() {
                                        @Override
                                        public boolean test(Result result) throws Exception {
                                            MLog.i("GetTaskCount:" + result);
                                            return result != null && result.isSuccess();
                                        }
                                    })
                                    .map(new Function<Result, ModuleInfo>() {

                                        @Override
                                        public ModuleInfo apply(Result result) throws Exception {
                                            // The data's string form is parsed as JSON. optInt
                                            // gives 0 when "count" is missing or not a number. The
                                            // count is written into the same ModuleInfo, which is
                                            // why the grid's modules hold it afterwards.
                                            JSONObject jsonObject = new JSONObject(result.getData().toString());
                                            int count = jsonObject.optInt("count");
                                            moduleInfo.setTaskCount(count);
                                            return moduleInfo;
                                        }
                                    });
                        }
                    });
        }
    }

}
