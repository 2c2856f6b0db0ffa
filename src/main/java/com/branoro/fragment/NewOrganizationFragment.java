/*
 * Shows an organization tree as a horizontal row of department crumbs above a list of the current
 * department's children, for browsing or for picking users or departments. onViewCreated wires
 * both lists and calls initData, which hands navigateTo to OrganizationAspect through a closure.
 * navigateTo resolves a starting user, builds the crumb path from the root and loads the last
 * crumb's children into the list adapter as a Cursor. Clicking a department row or a crumb, or
 * calling goBack, goes through spreadDept, which saves the list's scroll state for the node being
 * left and loads the new node's children. Queries run on the io scheduler and view updates on the
 * main thread, and both pipelines are disposed when the view is destroyed.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.branoro.ConnectApplication;
import com.branoro.activity.SearchActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.NewOrganizationAdapter;
import com.branoro.bean.DifferentBean;
import com.branoro.choose.adapter.OrganizationTitleAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.model.ObjString;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.solrorix.dc.aop.OrganizationAspect;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组织架构
 */
public class NewOrganizationFragment extends McBaseChooserFragment {

    /**
     * Modes are compared by order: values below MODE_SELECT_DEPT load departments and users into
     * the list, while MODE_SELECT_DEPT loads child departments only and makes the first navigation
     * drop the last crumb.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT_SINGLE_USER = 1;
    public static final int MODE_SELECT_USER = 2;
    public static final int MODE_SELECT_DEPT = 3;

    /**
     * Built once in the static block and reused by every initData call to make its join point.
     */
    private static JoinPoint.StaticPart initDataStaticPart = null;

    @BindView(com.solrorix.dc.R.id.progressBar)
    MaterialProgressBar progressBar;
    @BindView(com.solrorix.dc.R.id.node_title)
    public RecyclerView nodeTitle;
    @BindView(com.branoro.wrap.R.id.refresh_layout)
    PullToRefreshRecyclerView refreshLayout;
    /**
     * Taken from refreshLayout in onViewCreated, because it is the list held inside the
     * pull-to-refresh wrapper.
     */
    RecyclerView mRecyclerView;
    NewOrganizationAdapter mAdapter;
    public OrganizationTitleAdapter mTitleAdapter;
    @BindView(com.branoro.R.id.search)
    public FrameLayout search;
    @BindView(com.solrorix.dc.R.id.list_container)
    public FrameLayout listContainer;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Changed only by the chooser factory; the browsing factories leave it at MODE_NORMAL.
     */
    public int mMode = MODE_NORMAL;

    /**
     * Starting point for the first navigateTo; null, or a user with neither uid nor department
     * number, makes navigateTo look up the signed-in user instead.
     */
    private OrganizationUser currentUser;
    /**
     * Department whose children fill the list; spreadDept stores the list's scroll state under its
     * id before replacing it.
     */
    private OrganizationNode currentNode;
    private OrgRequestHeaderBuilder mBuilder;
    private NewOrganizationAdapter.OnCheckChangeListener mListener;
    /**
     * Passed as-is to the adapter in the chooser factory; the browsing factories leave both sets
     * null.
     */
    private Set<UserIdentifierInfo> mUserSet;
    private Set<OrganizationNode> mDeptSet;
    /**
     * List scroll states keyed by node, so a department opened again can return to where it was
     * scrolled.
     */
    public ArrayMap<String, Parcelable> stateMap = new ArrayMap<>(8);
    /**
     * When true, navigateTo puts only the root in the crumb row.
     */
    private boolean onlyRoot;

    static {
        // Records initData's signature as a method-execution join point, used by Factory.makeJP in
        // initData.
        Factory factory = new Factory("NewOrganizationFragment.java", NewOrganizationFragment.class);
        initDataStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initData", "com.branoro.fragment.NewOrganizationFragment", "", "", "", "void"),
                236);
    }

    /**
     * Browsing factory; the user is set straight on the instance rather than through an arguments
     * Bundle.
     */
    public static NewOrganizationFragment newInstance(OrganizationUser user) {
        NewOrganizationFragment fragment = new NewOrganizationFragment();
        fragment.currentUser = user;
        return fragment;
    }

    /**
     * Like the one-argument factory, but onlyRoot can limit the first crumb path to the root.
     */
    public static NewOrganizationFragment newInstance(OrganizationUser user, boolean onlyRoot) {
        NewOrganizationFragment fragment = new NewOrganizationFragment();
        fragment.currentUser = user;
        fragment.onlyRoot = onlyRoot;
        return fragment;
    }

    /**
     * Chooser factory: mode picks what the list loads and which search opens, the two sets carry
     * the current selection into the adapter, and listener receives check changes from rows.
     */
    public static NewOrganizationFragment newInstance(int mode, Set<OrganizationNode> deptSet, Set<UserIdentifierInfo> userSet
            , NewOrganizationAdapter.OnCheckChangeListener listener) {
        NewOrganizationFragment fragment = new NewOrganizationFragment();
        fragment.mMode = mode;
        fragment.mListener = listener;
        fragment.mDeptSet = deptSet;
        fragment.mUserSet = userSet;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, then binds the annotated views, which onViewCreated uses.
        View root = inflater.inflate(com.solrorix.dc.R.layout.fragment_new_organization, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visible in MODE_NORMAL, or in MODE_SELECT_DEPT when showSearchLayout() is true; that
        // returns false here, so only MODE_NORMAL shows search.
        search.setVisibility(mMode == MODE_NORMAL || (mMode == MODE_SELECT_DEPT && showSearchLayout()) ? View.VISIBLE : View.GONE);
        mRecyclerView = refreshLayout.getRefreshableView();
        // Pull-to-refresh is off; the wrapper serves only as the RecyclerView container.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        mTitleAdapter = new OrganizationTitleAdapter();
        mTitleAdapter.setOnItemClickListener(new OrganizationTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, final OrganizationNode node) {
                // A crumb click trims the crumb row at the clicked position when there is more
                // than one crumb, then reloads that department's children; loading is hidden when
                // the load ends either way.
                if (mTitleAdapter.getItemCount() > 1)
                    mTitleAdapter.remove(position);
                spreadDept((OrganizationDepart) node, new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                });
            }
        });
        nodeTitle.setAdapter(mTitleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        nodeTitle.setLayoutManager(layoutManager);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new NewOrganizationAdapter(mMode, mDeptSet, mUserSet);
        mAdapter.setShowDepartmentCount(showDepartmentCount());
        mAdapter.setOnCheckChangeListener(mListener);
        mAdapter.setOnItemClickListener(new NewOrganizationAdapter.OnItemClickListener() {
            @Override
            public void onClick(NewOrganizationAdapter.ViewHolder holder, final OrganizationNode node) {

                // A department row opens that department; its crumb is added only after the load
                // ends, and the crumb row scrolls to the end so the new crumb is shown.
                if (node instanceof OrganizationDepart) {
                    spreadDept((OrganizationDepart) node, new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                            mTitleAdapter.add((OrganizationDepart) node);
                            nodeTitle.smoothScrollToPosition(mTitleAdapter.getItemCount());
                        }
                    });
                } else {
                    // Any non-department node opens the contact card with its id as uid; appkey
                    // and department number are added only when the node is an OrganizationUser.
                    Intent intent = new Intent(mContext, VCardActivity.class);
                    intent.putExtra("uid", node.getId());
                    if (node instanceof OrganizationUser) {
                        intent.putExtra("appkey", ((OrganizationUser) node).getAppkey());
                        intent.putExtra("departmentNumber", ((OrganizationUser) node).getDepartmentnumber());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Both lists change through whole-cursor or crumb swaps, so their item animations are
        // switched off.
        closeAnim(nodeTitle);
        closeAnim(mRecyclerView);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-user and department modes open search for a result, the request code
                // telling which kind was picked; every other mode opens a plain contact search.
                if (mMode == MODE_SELECT_SINGLE_USER)
                    SearchActivity.startForResult(getActivity(), SearchActivity.REQUEST_ORG_USER_ITEM_CLICK, null, SearchActivity.FLAG_CONTACTS | SearchActivity.FLAG_RESULT, null);
                else if (mMode == MODE_SELECT_DEPT)
                    SearchActivity.startForResult(getActivity(), SearchActivity.REQUEST_ORG_DEPT_ITEM_CLICK, null, SearchActivity.FLAG_DEPARTMENT | SearchActivity.FLAG_RESULT, null);
                else
                    startNormalSearch();
            }
        });
        // Must be set before initData, since the queries in navigateTo and spreadDept read
        // mBuilder.
        mBuilder = OrgRequestHeaderBuilder.max();
        initData();

        // The watermark is the container's foreground, so it is drawn above the list rows.
        if (DifferentBean.getInstance().showOrgWaterMark()){
            WaterMarkDrawable waterMarkDrawable = new WaterMarkDrawable(getWaterMark());
            listContainer.setForeground(waterMarkDrawable);
        }
    }

    // 由 OrganizationAspect 包裹执行
    private void initData() {
        // Builds this call's join point, then gives the aspect's advice a closure holding this
        // fragment and the join point; navigateTo runs only when the advice runs that closure.
        JoinPoint point = Factory.makeJP(initDataStaticPart, this, this);
        OrganizationAspect aspect = OrganizationAspect.aspectOf();
        Object[] state = {this, point};
        aspect.initBoeDeptData(new NewOrganizationFragment$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Body reached through the closure: starts navigation at currentUser and, in MODE_SELECT_DEPT,
     * drops the last crumb.
     */
    static final void initData_aroundBody0(NewOrganizationFragment fragment, JoinPoint point) {
        fragment.navigateTo(fragment.currentUser, fragment.mMode == MODE_SELECT_DEPT);
    }

    private void startNormalSearch() {
        SearchActivity.start(getActivity(), null, SearchActivity.FLAG_CONTACTS | SearchActivity.FLAG_RESULT, null);
    }

    /**
     * Read by navigateTo, so it takes effect on the next navigation.
     */
    public void setOnlyRoot(boolean onlyRoot) {
        this.onlyRoot = onlyRoot;
    }

    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getWaterMarkOrg();
    }

    /**
     * Does nothing when the signed-in user's full department name is empty or lacks the fixed
     * prefix. Otherwise loads dept's children into the list; action runs on the main thread when
     * the load ends, on success or error.
     */
    private void spreadDept(final OrganizationDepart dept, Action action) {
        String fullDeptName = MapSDK.getLastUser().getFullDeptName();
        if (TextUtils.isEmpty(fullDeptName)) return;
        // 仅当当前用户属于本公司时才展开（与 OrganizationAspect 同一前缀）
        if (fullDeptName.startsWith("示例控股_示例集团_")) {
            try {
                // Saves the scroll of the department being left before currentNode moves on; on
                // the first call currentNode is null and nothing is saved.
                if (currentNode != null)
                    stateMap.put(currentNode.getId(), mLinearLayoutManager.onSaveInstanceState());
                currentNode = dept;
                // Modes below MODE_SELECT_DEPT load child departments and users; MODE_SELECT_DEPT
                // loads child departments only.
                Observable<Cursor> observable = mMode < MODE_SELECT_DEPT ? Organization.getInstance(getContext()).getChildrenCursor(mBuilder, dept) :
                        Organization.getInstance(getContext()).getChildrenDeptCursor(dept);
                observable
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // showLoading runs when the query is subscribed, before any cursor
                                // arrives.
                                showLoading();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Function<Cursor, ObservableSource<Cursor>>() {
                            @Override
                            public ObservableSource<Cursor> apply(@io.reactivex.annotations.NonNull Cursor cursor) throws Exception {
                                // spreadBoeDept wraps the cursor in a one-item Observable, so it
                                // reaches the subscriber unchanged.
                                return spreadBoeDept(cursor, dept);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(action)
                        .compose(NewOrganizationFragment.this.<Cursor>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OrgObserver<Cursor>(getContext()) {
                            @Override
                            public void onSuccess(Cursor cursor) throws Exception {
                                mAdapter.changeCursor(cursor);
                                // Restores the scroll state stored under dept's department number,
                                // if one was saved.
                                mLinearLayoutManager.onRestoreInstanceState(stateMap.get(dept.getDepartmentNumber()));
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                MLog.e(throwable);
                            }
                        });
            } catch (Throwable e) {
                // Any throwable raised while building the request is printed, and the list keeps
                // its previous contents.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the number in a user without uid. Example: "D1" makes navigateTo take the deptsInit
     * path for D1; an empty number leaves the user blank, so the signed-in user is looked up
     * instead.
     */
    public void navigateTo(String departNumber, final boolean skipCurrentDept) {
        OrganizationUser user = new OrganizationUser();
        user.setDepartmentnumber(departNumber);
        navigateTo(user, skipCurrentDept);
    }

    /**
     * skipCurrentDept drops the last department from the crumb path, so currentNode and the list
     * become that department's parent.
     */
    public void navigateTo(final OrganizationUser user, final boolean skipCurrentDept) {
        Observable
                .just(user == null || (TextUtils.isEmpty(user.getUid()) && TextUtils.isEmpty(user.getDepartmentnumber())))
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<Boolean, ObservableSource<OrganizationUser>>() {
                    @Override
                    public ObservableSource<OrganizationUser> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        ObservableSource<OrganizationUser> observableSource = null;
                        if (aBoolean) {
                            // Looks up the signed-in user by uid and base app key instead of using
                            // the blank one.
                            observableSource = Organization.getInstance(getContext()).getUser(mBuilder, MapSDK.getUid(), MapSDK.getBaseAppKey());
                        } else {
                            observableSource = Observable.just(user);
                        }
                        return observableSource;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .flatMap(new Function<OrganizationUser, ObservableSource<List<OrganizationDepart>>>() {
                    @Override
                    public ObservableSource<List<OrganizationDepart>> apply(@io.reactivex.annotations.NonNull OrganizationUser user) throws Exception {
                        // ===========================================================
                        // 根据权限控制的结果重新初始化组织架构
                        // ===========================================================
                        String oldAccess = null;
                        // A null access compares as null; when it differs from Organization's
                        // configured access, accessFilter runs before the path is built.
                        ObjString access = ConnectApplication.getInstance().getPrivilegesInfo().getContact_access();
                        if (access != null) {
                            oldAccess = access.toString();
                        }
                        if (!TextUtils.equals(oldAccess, Organization.getInstance(getContext()).getConfigContactAccess())) {
                            Organization.getInstance(getContext()).accessFilter();
                        }
                        // A user with no uid but a department number goes to deptsInit; any other
                        // user, including null, goes to deptsAndEmpsInit.
                        return user != null && TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getDepartmentnumber())
                                ? Organization.getInstance(getContext()).deptsInit(mBuilder, user)
                                : Organization.getInstance(getContext()).deptsAndEmpsInit(mBuilder, user);
                    }
                })
                .flatMap(new Function<List<OrganizationDepart>, ObservableSource<List<OrganizationDepart>>>() {
                    @Override
                    public ObservableSource<List<OrganizationDepart>> apply(final List<OrganizationDepart> organizationDeparts) throws Exception {
                        // initBoeDeptData and the identity map pass the list through unchanged.
                        return initBoeDeptData(Observable.just(organizationDeparts).map(new Function<List<OrganizationDepart>, List<OrganizationDepart>>() {
                            @Override
                            public List<OrganizationDepart> apply(List<OrganizationDepart> organizationDeparts) throws Exception {
                                return organizationDeparts;
                            }
                        }));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<OrganizationDepart>, OrganizationDepart>() {
                    @Override
                    public OrganizationDepart apply(List<OrganizationDepart> departs) throws Exception {
                        // removeRoot() is always false, so the path starts with the root, then the
                        // visible departments unless onlyRoot. Example: departs [D1, D2] give
                        // [root, D1, D2]; with skipCurrentDept, [root, D1] and currentNode D1.
                        // With onlyRoot the path is [root], which skipCurrentDept leaves as is
                        // because it never empties the path.
                        List<OrganizationNode> nodes = new ArrayList<>();
                        if (removeRoot()) {
                            nodes.addAll(departs);
                        } else {
                            nodes.add(Organization.getInstance(getContext()).getRoot());
                            if (!onlyRoot()) {
                                nodes.addAll(filterVisible(getContext(), departs));
                            }
                        }

                        if (skipCurrentDept && nodes.size() > 1)
                            nodes.remove(nodes.size() - 1);
                        mTitleAdapter.setData(nodes);
                        mTitleAdapter.notifyDataSetChanged();
                        // Scrolls the crumb row to its end so the deepest crumb is shown.
                        nodeTitle.smoothScrollToPosition(nodes.size());
                        currentNode = nodes.get(nodes.size() - 1);
                        // The last crumb is returned as a department because its children are
                        // loaded next.
                        return (OrganizationDepart) currentNode;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<OrganizationDepart, ObservableSource<Cursor>>() {
                    @Override
                    public ObservableSource<Cursor> apply(OrganizationDepart dept) throws Exception {
                        ObservableSource<Cursor> source = null;
                        // initBoeUserData returns obs unchanged, so these modes load the plain
                        // children cursor.
                        if (mMode < MODE_SELECT_DEPT) {
                            Observable<Cursor> obs = Organization.getInstance(getContext()).getChildrenCursor(mBuilder, dept);
                            source = initBoeUserData(obs, dept);
                        } else {
                            source = Organization.getInstance(getContext()).getChildrenDeptCursor(dept);
                        }
                        return source;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(NewOrganizationFragment.this.<Cursor>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<Cursor>(getContext()) {
                    @Override
                    public void onSuccess(Cursor t) throws Exception {
                        mAdapter.changeCursor(t);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Zeroes all four durations and turns off change animations, so cursor and crumb swaps redraw
     * rows at once instead of animating.
     */
    private void closeAnim(RecyclerView rv) {
        RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
        itemAnimator.setAddDuration(0);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setRemoveDuration(0);
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void refresh() {
        // Rebinds rows from the current cursor without querying again.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With at least two crumbs, drops back one level, reloads the last remaining crumb and returns
     * true; with fewer, or before the view exists, returns false and changes nothing. Example:
     * three crumbs give removePos 1.
     */
    public boolean goBack() {
        boolean b = false;
        if (mTitleAdapter != null && mTitleAdapter.getItemCount() > 1) {
            int removePos = mTitleAdapter.getItemCount() - 2;
            mTitleAdapter.remove(removePos);
            spreadDept((OrganizationDepart) mTitleAdapter.getItem(mTitleAdapter.getItemCount() - 1), new Action() {
                @Override
                public void run() throws Exception {
                    hideLoading();
                }
            });
            b = true;
        }
        return b;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeEvent event) {
        // Rebinds rows on the main thread when contacts change, reusing the current cursor.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the cursor unchanged as a one-item Observable.
     */
    final ObservableSource<Cursor> spreadBoeDept(Cursor cursor, OrganizationDepart dept) {
        return Observable.just(cursor);
    }

    private Observable<Cursor> initBoeUserData(Observable<Cursor> obs, OrganizationDepart dept) {
        return obs;
    }

    /**
     * Always false, so navigateTo always puts the root first in the crumb path.
     */
    private boolean removeRoot() {
        return false;
    }

    /**
     * Reads the flag set by the factory or setOnlyRoot.
     */
    private boolean onlyRoot() {
        return this.onlyRoot;
    }

    /**
     * Returns the source unchanged.
     */
    private ObservableSource<List<OrganizationDepart>> initBoeDeptData(ObservableSource<List<OrganizationDepart>> observableSource) {
        return observableSource;
    }

    /**
     * Returns the same list, so every department in the path is shown.
     */
    public List<OrganizationDepart> filterVisible(Context context, List<OrganizationDepart> departs) {
        return departs;
    }

    /**
     * Always false; passed to the adapter at view creation.
     */
    private boolean showDepartmentCount() {
        return false;
    }

    /**
     * Always false, which keeps search hidden in MODE_SELECT_DEPT.
     */
    public boolean showSearchLayout() {
        return false;
    }
}
