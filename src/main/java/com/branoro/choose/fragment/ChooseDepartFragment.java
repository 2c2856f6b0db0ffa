/*
 * Hosts the department picker: a horizontal breadcrumb trail above a list of the current
 * department's child nodes. A ChooseNodePresenter, created once the view exists and given the
 * selection limit from the arguments, keeps the navigation and selection state. The list adapter's
 * callbacks forward taps and state queries to it, and it drives the screen through showCurNode,
 * showCurCrumbs, refreshNodes and onUpToLimit. The first three run their UI work as the
 * termination action of an empty stream subscribed on the Android main thread and bound to the
 * fragment's DESTROY event. The host activity calls the public methods to step back, clear, cancel
 * or read the selection.
 */
package com.branoro.choose.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.OrganizationBean;
import com.branoro.bean.ToastBean;
import com.branoro.choose.adapter.ChooseDepartAdapter;
import com.branoro.choose.adapter.OrganizationTitleAdapter;
import com.branoro.choose.presenter.ChooseNodePresenter;
import com.branoro.choose.presenter.impl.ChooseNodePresenterImpl;
import com.branoro.choose.view.ChooseNodeActivityView;
import com.branoro.choose.view.ChooseNodeView;
import com.branoro.fragment.McBaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.List;
import java.util.Set;

public class ChooseDepartFragment extends McBaseFragment implements ChooseNodeView {

    private ChooseNodePresenter presenter;
    private ChooseDepartAdapter curChildrenNodeAdapter;
    private OrganizationTitleAdapter crumbAdapter;
    /**
     * Argument and saved-state key for the maximum number of departments that can be chosen.
     */
    public static final String EXTRA_LIMIT = "limit";
    @BindView(R.id.recyclerView)
    RecyclerView crumbRecyclerView;
    @BindView(com.branoro.R.id.listView)
    ListView listView;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    /**
     * Parent ids taken from the shared OrganizationBean; when this set is non-null, only
     * departments whose id it contains can be entered.
     */
    private Set<String> ids;

    private int limit;

    /**
     * Delegates back navigation to the presenter and returns the presenter's boolean to the
     * caller.
     */
    public boolean preOrgan() {
        return presenter.preDepart();
    }

    public void clearChoose(){
        presenter.clearChoose();
    }

    /**
     * 取消选择
     * @param node
     */
    public void cancelChoose(OrganizationNode node){
        presenter.cancelChoose(node);
    }

    /**
     * 当前选中的节点
     */
    public List<OrganizationNode> getChooseNodes(){
       return presenter.getChooseNodes();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_organization_groups_choose, container, false);
        ButterKnife.bind(this, rootView);
        // Arguments must be non-null; if EXTRA_LIMIT is absent, Bundle.getInt yields 0.
        limit = getArguments().getInt(EXTRA_LIMIT);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must come after binding and after the limit is read in onCreateView. afterViews then
        // creates the adapters and listeners that the presenter's view callbacks update.
        presenter = new ChooseNodePresenterImpl(this, limit);
        afterViews();
    }

    void afterViews() {
        curChildrenNodeAdapter = new ChooseDepartAdapter();
        crumbAdapter = new OrganizationTitleAdapter();
        ids = OrganizationBean.getInstance().getParentIds();
        curChildrenNodeAdapter.setOnCheckOrSelect(new ChooseDepartAdapter.OnCheckOrSelect() {
            @Override
            public void onSelect(OrganizationNode node, View view) {
                // A null id set allows entering any department; otherwise the node's id must be in
                // the set.
                if (ids == null || ids.contains(node.getId())) {
                    presenter.selectNode(node);
                }
            }

            @Override
            public void onCheck(OrganizationNode node, View view) {
                // Toggles the node in the presenter's selection first, then asks the presenter to
                // check the configured limit.
                presenter.totalChoose(node);
                presenter.checkLimit();
            }

            @Override
            public boolean canSelect(OrganizationNode node, int pos) {
                return presenter.canSelect(node);
            }

            @Override
            public boolean canCheck(OrganizationNode node, int pos) {
                return presenter.canChoose(node);
            }

            @Override
            public boolean isChecked(OrganizationNode node, int pos) {
                return presenter.isChoose(node);
            }


        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses while the list moves and resumes only once scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        crumbRecyclerView.setLayoutManager(manager);
        // Tells the RecyclerView that changes to the trail's contents do not change its own size.
        crumbRecyclerView.setHasFixedSize(true);
        listView.setAdapter(curChildrenNodeAdapter);
        crumbRecyclerView.setAdapter(crumbAdapter);
        crumbAdapter.setOnItemClickListener(new OrganizationTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, OrganizationNode node) {
                presenter.selectCrumbNode(position);
            }
        });
        // Asks the presenter for the current department only after both adapters and all listeners
        // are in place.
        presenter.navToCurDepart(true);
    }


    @Override
    public void showCurNode(final List<OrganizationNode> nodes) {
        // Observable.empty completes right after subscription, so doOnTerminate acts as a
        // main-thread callback. It swaps in the new children, shows the empty layout when there
        // are none, and hides the loading indicator.
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        curChildrenNodeAdapter.setData(nodes);
                        curChildrenNodeAdapter.notifyDataSetChanged();
                        if(curChildrenNodeAdapter.getCount() <=0){
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                        else{
                            empty_layout.setVisibility(View.GONE);
                        }
                        hideLoading();
                    }
                })
                .subscribe();
    }

    @Override
    public void showCurCrumbs(final List<OrganizationNode> nodes) {
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        crumbAdapter.setData(nodes);
                        crumbAdapter.notifyDataSetChanged();
                        // Scrolls toward the end of the trail so the deepest crumb is in view.
                        crumbRecyclerView.smoothScrollToPosition(crumbAdapter.getItemCount());
                    }
                })
                .subscribe();
    }

    @Override
    public void refreshNodes() {
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // No data is replaced here. The rows are redrawn so their checkbox states
                        // match the presenter, and a host activity implementing
                        // ChooseNodeActivityView refreshes its own selection display.
                        curChildrenNodeAdapter.notifyDataSetChanged();
                        if(getActivity() instanceof ChooseNodeActivityView){
                            ((ChooseNodeActivityView) getActivity()).refreshChoose();
                        }
                    }
                })
                .subscribe();
    }

    @Override
    public void onUpToLimit(int max) {
        // The formatted toast message includes max, the limit value passed in by the caller.
        ToastBean.getInstance().showToast(getString(R.string.mc_choose_depart_most, max));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onViewCreated, so the restored value updates only the field; the
        // presenter keeps the limit it was built with. If the key is absent, 20 is used.
        if(savedInstanceState != null){
            limit = savedInstanceState.getInt(EXTRA_LIMIT, 20);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onViewStateRestored can read it back after the fragment is recreated.
        outState.putInt(EXTRA_LIMIT, limit);
        super.onSaveInstanceState(outState);
    }
}
