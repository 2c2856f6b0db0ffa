/*
 * Shows the app store as pages of a ViewPager fed by AppPagerAdapter. A TabLayout is linked to the
 * pager, then its parent container is hidden, so there is no visible tab strip. Each onResume
 * attaches this activity to the connection-change observer singleton.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.AppPagerAdapter;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.wrap.R;

public class AppStoreActivity extends McBaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, AppStoreActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Tab layout id from com.branoro.wrap.R, the R this file imports.
	 */
	@BindView(R.id.tab_layout) TabLayout mTabLayout;
	/**
	 * The ids come from two R classes, com.branoro.wrap.R and com.solrorix.dc.R.
	 */
	@BindView(com.solrorix.dc.R.id.view_pager) ViewPager  mViewPager;

	AppPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.solrorix.dc.R.layout.activity_app_store);
		ButterKnife.bind(this);
		afterViews();
	}

	private void afterViews() {
		getCustomActionBar().setTitle(getString(com.solrorix.dc.R.string.appstore));
		getCustomActionBar().showBottomLine(true);

		mPagerAdapter = new AppPagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		((View)mTabLayout.getParent()).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaches on every resume, so each return to this screen attaches it again.
		ConnectionChangeReceiver.Observer.getInstance().attach(this);
	}
}
