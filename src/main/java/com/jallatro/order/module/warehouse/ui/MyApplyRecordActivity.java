/*
 * Shows apply records in two tabs. Each tab is an ApplyRecordFragment built with a status value (3
 * or 4) and a record-type string. Tapping the title or the arrow opens MyApplyRecordWindow.
 * Choosing a type there changes the title, stores the type in mRecordType and rebuilds both
 * fragments through the pager adapter. The activity sends no network request of its own, so its
 * result callback is empty.
 */
package com.jallatro.order.module.warehouse.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.adapter.ApplyRecordPagerAdapter;
import com.jallatro.order.module.warehouse.fragment.ApplyRecordFragment;
import com.jallatro.order.module.warehouse.view.MyApplyRecordWindow;

import java.util.ArrayList;
import java.util.List;

@Route(name = "我的记录页面", path = "/order/warehouse/activity/my_apply_record")
public class MyApplyRecordActivity extends BaseFragmentActivity{

    private TextView mTitleTv;
    private ImageView mArrowIv;
    private Button mBackBtn;
    private PagerSlidingTabStrip mSlidingTab;
    private ViewPager mViewPager;

    private ApplyRecordPagerAdapter mPagerAdapter;
    private List<BaseFragment> mFragments;

    /**
     * The record type is passed to both fragments and to the selection window. Types are joined
     * with commas, as in the default, which names two.
     */
    private String mRecordType;

    @Override
    protected int bindLayoutId() {
        return R.layout.my_apply_record_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mTitleTv = findViewById(R.id.title_tv);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mArrowIv = findViewById(R.id.arrow_iv);
        TextView tv = findViewById(R.id.sub_title_tv);
        // The sub-title view is hidden on this screen.
        tv.setVisibility(View.GONE);
        // 默认显示申请记录
        mRecordType = "GD_WXSL,GD_ZCLY";
        mTitleTv.setText(R.string.apply_record);

        mSlidingTab = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mFragments = new ArrayList<BaseFragment>();
        List<String> titles = new ArrayList<String>();

        // The first tab is built with 3 and the second with 4, in the same order as the titles
        // added below.
        mFragments.add(ApplyRecordFragment.newInstance(3, mRecordType));
        mFragments.add(ApplyRecordFragment.newInstance(4, mRecordType));

        titles.add(findString(R.string.approve_no));
        titles.add(findString(R.string.approve_yes));

        // Fragments and titles are paired by index, so both lists must keep the same order and
        // length.
        mPagerAdapter = new ApplyRecordPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        mViewPager.setAdapter(mPagerAdapter);
        mSlidingTab.setViewPager(mViewPager);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordCategoryWindow();
            }
        });

        mArrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordCategoryWindow();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    private void showRecordCategoryWindow() {
        // The window receives the current type and the arrow view.
        MyApplyRecordWindow window = new MyApplyRecordWindow(this, mRecordType, mArrowIv);
        window.setOnRecordTypeListener(new MyApplyRecordWindow.OnRecordTypeListener() {
            @Override
            public void onSelectRecordType(String recordType) {
                // A type that is not listed here leaves the title unchanged, but it is still
                // stored and applied to the fragments below.
                switch (recordType){
                    case "GD_WXSL,GD_ZCLY":
                        mTitleTv.setText(R.string.apply_record);
                        break;
                    case "GD_ZCGH":
                        mTitleTv.setText(R.string.refund_record);
                        break;
                    case "GD_CCPTK":
                        mTitleTv.setText(R.string.scrap_record);
                        break;
                }
                mRecordType = recordType;
                refreshFragment();
            }
        });
        window.show(mTitleTv);
    }

    @Override
    public void onProcessSuccessResult(IRequest req, IResponse resp) {

    }

    /**
     * The same list object is emptied and refilled with two new fragments that carry the new type
     * and keep the status values 3 and 4. It is then handed to the adapter.
     */
    public void refreshFragment() {
        mFragments.clear();
        mFragments.add(ApplyRecordFragment.newInstance(3, mRecordType));
        mFragments.add(ApplyRecordFragment.newInstance(4, mRecordType));
        mPagerAdapter.setNewFragments(mFragments);
    }
}
