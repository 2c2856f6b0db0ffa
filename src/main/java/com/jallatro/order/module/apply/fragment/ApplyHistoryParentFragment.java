/*
 * Hosts two ApplyHistoryFragment pages in a ViewPager under a tab strip. The bundle value from
 * picks sources 3 and 4 when it is "0" and 5 and 6 otherwise. After the screen conditions arrive,
 * one ApplyScreenWindow is built per tab; tapping a tab toggles its window and arrow icon, and
 * confirming a window refreshes the matching child page. Child pages report red-dot state through
 * isAddRedPoint, which adds or removes the tab's left drawable at that index.
 */
package com.jallatro.order.module.apply.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.ScreenCondition;
import com.jallatro.order.module.apply.view.ApplyScreenWindow;

import java.util.List;

import org.json.JSONArray;

@Route(path = "/order/apply/fragment/apply_history", name = "审批历史列表父级页面")
public class ApplyHistoryParentFragment extends BaseFragment implements ApplyHistoryFragment.AddRedPointInterface {

    private PagerSlidingTabStrip mTabs;

    /**
     * Two entries, indexed by pager position and handed to getItem.
     */
    private int[] mOrderSource;

    /**
     * Both stay null until a JSONArray of screen conditions arrives, so tab taps before then do
     * nothing.
     */
    private ApplyScreenWindow screenLWindow;
    private ApplyScreenWindow screenRWindow;

    private String from;
    private String type;

    @Override
    protected void initBundles(Bundle bundle) {
        super.initBundles(bundle);
        // With a null bundle, from and type stay null, which selects sources 5 and 6 and passes a
        // null template code to the pages.
        if (bundle != null) {
            from = bundle.getString("extra_menu_callurl");
            type = bundle.getString("extra_data3");
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.apply_history_parent_fragment;
    }

    private MyPagerAdapter mPagerAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);

        if ("0".equals(from)) {//我创建的
            mOrderSource = new int[]{3, 4};
        } else {
            mOrderSource = new int[]{5, 6};
        }
        // The child fragment manager nests the pages in this fragment, so getFragments() below
        // returns them.
        FragmentManager fm = getChildFragmentManager();
        mPagerAdapter = new MyPagerAdapter(fm);
        pager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(pager);
        pager.setCurrentItem(0);
        mPagerAdapter.notifyDataSetChanged();

        // Fragments already in the child manager at this point get the callback here; the adapter
        // also sets it as each page is instantiated. Every child
        // must be an ApplyHistoryFragment, and list index i is used as the tab index.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                ApplyHistoryFragment applyHistoryFragment = (ApplyHistoryFragment) fragments.get(i);
                applyHistoryFragment.setAddRedPointInterface(this, i);
            }
        }
    }

    /**
     * Any dismissal resets both tab arrows to the collapsed icon, whichever window closed.
     */
    private OnDismissListener mOnDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            mTabs.setTabArrow(0, R.drawable.icon_subnav_popup_g1);
            mTabs.setTabArrow(1, R.drawable.icon_subnav_popup_g1);
        }
    };

    @Override
    protected void initEvents() {
        mTabs.setListener(new PagerSlidingTabStrip.Listener() {
            @Override
            public void onListener(int position) {
                // Position 0 toggles the left window and 1 the right one; the arrow icon follows
                // the shown state.
                if (screenLWindow != null && position == 0) {
                    if (screenLWindow.isShowing()) {
                        screenLWindow.dismiss();
                        mTabs.setTabArrow(position, R.drawable.icon_subnav_popup_g1);
                    } else {
                        screenLWindow.showWindow(findViewById(R.id.line));
                        mTabs.setTabArrow(position, R.drawable.icon_subnav_popup_g2);
                    }
                } else if (screenRWindow != null && position == 1) {
                    if (screenRWindow.isShowing()) {
                        screenRWindow.dismiss();
                        mTabs.setTabArrow(position, R.drawable.icon_subnav_popup_g1);
                    } else {
                        screenRWindow.showWindow(findViewById(R.id.line));
                        mTabs.setTabArrow(position, R.drawable.icon_subnav_popup_g2);
                    }
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // No parameters are sent; the answer is handled in onProcessSuccessResult.
        this.processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.GET_SCREEN_CONDITIONS, null);
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            if (ApplyRequestSetting.GET_SCREEN_CONDITIONS == request.getActionId()) {
                JSONArray array = null;
                // Windows are built only from a JSONArray result; any other result data leaves
                // both null.
                if (response.getResultData() instanceof JSONArray) {
                    array = (JSONArray) response.getResultData();
                    screenLWindow = new ApplyScreenWindow(getContext(), array);
                    screenRWindow = new ApplyScreenWindow(getContext(), array);
                    // type, also used as the pages' template code, is preselected in both windows.
                    screenLWindow.setSelectedType(type);
                    screenRWindow.setSelectedType(type);
                    screenLWindow.onDismissListener(mOnDismissListener);
                    screenRWindow.onDismissListener(mOnDismissListener);
                    screenLWindow.setOnConfirmListener(new ApplyScreenWindow.OnConfirmListener() {
                        @Override
                        public void onConfirm(ScreenCondition time, ScreenCondition type) {
                            // The order of getFragments() is taken as tab order, so entry 0 must
                            // be the first page and entry 1 the second.
                            List<Fragment> fragments = getChildFragmentManager().getFragments();
                            if (null != fragments && fragments.size() > 0) {
                                ApplyHistoryFragment applyHistoryFragment = (ApplyHistoryFragment) fragments.get(0);
                                applyHistoryFragment.refreshData(time, type);
                            }
                        }
                    });
                    screenRWindow.setOnConfirmListener(new ApplyScreenWindow.OnConfirmListener() {
                        @Override
                        public void onConfirm(ScreenCondition time, ScreenCondition type) {
                            List<Fragment> fragments = getChildFragmentManager().getFragments();
                            if (null != fragments && fragments.size() > 0) {
                                ApplyHistoryFragment applyHistoryFragment = (ApplyHistoryFragment) fragments.get(1);
                                applyHistoryFragment.refreshData(time, type);
                            }
                        }
                    });
                }
            }
        } else {
            // A non-zero result code only shows the response description, and no windows are
            // built.
            show(response.getResultDesc());
        }
    }

    @Override
    public void isAddRedPoint(boolean iaAddRedPoint, int addIndex) {
        // addIndex is the pager position the child was given in instantiateItem or initViews.
        if (iaAddRedPoint) {
            mTabs.setTextLeftDrawableByIndex(addIndex);
        } else {
            mTabs.removeTextLeftDrawableByIndex(addIndex);
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two titles, matching the two entries of mOrderSource read in getItem.
         */
        private final String[] TITLES = {"待审批", "已审批"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns an already-attached fragment here instead of calling
            // getItem, so the callback is set on both new and restored pages.
            Object item = super.instantiateItem(container, position);
            ((ApplyHistoryFragment) item).setAddRedPointInterface(ApplyHistoryParentFragment.this, position);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position; the source comes from
            // mOrderSource and type becomes the template code.
            return ApplyHistoryFragment.newInstance(mOrderSource[position], type);
        }
    }
}
