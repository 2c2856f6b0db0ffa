/*
 * Backs a view pager with one page, an AppStoreFragment created with argument 1, and takes page
 * titles from the app_tabs string array.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.branoro.fragment.AppStoreFragment;
import com.solrorix.dc.R;

public class AppPagerAdapter extends FragmentPagerAdapter {

    private String[] tabs;

    public AppPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        tabs = activity.getResources().getStringArray(R.array.app_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        // Position is ignored: with a count of one, the pager only asks for position 0.
        return AppStoreFragment.newInstance(1);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
