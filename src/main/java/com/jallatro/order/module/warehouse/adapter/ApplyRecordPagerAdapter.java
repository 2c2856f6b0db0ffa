package com.jallatro.order.module.warehouse.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jallatro.base.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of "my records": one fragment per title. setNewFragments swaps in a new set (another
 * record type); every page is then built again.
 */
public class ApplyRecordPagerAdapter extends FragmentStatePagerAdapter {

    private final List<BaseFragment> mFragments = new ArrayList<>();
    private final List<String> mTitles;

    public ApplyRecordPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        mFragments.addAll(fragments);
        mTitles = titles;
    }

    public void setNewFragments(List<BaseFragment> fragments) {
        mFragments.clear();
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
