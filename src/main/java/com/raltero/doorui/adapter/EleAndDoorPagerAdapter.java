/*
 * Two-tab pager: position 0 shows the door fragment and every other position shows the elevator
 * fragment, each from its getFragmentInstance. The number of pages and the tab labels come from
 * the title list, and a null list gives zero pages.
 */
package com.raltero.doorui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltero.doorui.view.fragment.AccessDoorFragment;
import com.raltero.doorui.view.fragment.AccessElevatorFragment;

import java.util.List;

/**
 * 社区门扣&&电梯Pager适配器
 */
public class EleAndDoorPagerAdapter extends FragmentPagerAdapter {

    private List<String> pagerTitles;

    private Context mContext;

    public EleAndDoorPagerAdapter(FragmentManager fm, Context context, List<String> pagerTitles) {
        super(fm);
        this.pagerTitles = pagerTitles;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        String title = pagerTitles.get(position);
        return position == 0 ?
                AccessDoorFragment.getFragmentInstance() :
                AccessElevatorFragment.getFragmentInstance();
    }

    @Override
    public int getCount() {
        return pagerTitles != null ? pagerTitles.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pagerTitles != null ? pagerTitles.get(position) : "";
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager drop and re-instantiate every page whenever
        // notifyDataSetChanged is called, instead of keeping the current ones.
        return POSITION_NONE;
    }

}
