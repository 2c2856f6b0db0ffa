/*
 * Pages through PdfEntity items, building one PdfDisplayFragment per page from that entity's url
 * and type.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branoro.activity.PdfDisplayActivity;
import com.branoro.fragment.PdfDisplayFragment;

import java.util.ArrayList;

public class PdfViewPageAdapter extends FragmentPagerAdapter {

    /**
     * Stored by reference, so getCount follows the caller's list, and a change to it needs
     * notifyDataSetChanged on the adapter.
     */
    private ArrayList<PdfDisplayActivity.PdfEntity> pdfEntitys;

    public PdfViewPageAdapter(FragmentManager fm, ArrayList<PdfDisplayActivity.PdfEntity> pdfEntitys) {
        super(fm);
        this.pdfEntitys = pdfEntitys;
    }

    @Override
    public Fragment getItem(int position) {
        PdfDisplayActivity.PdfEntity entity = pdfEntitys.get(position);
        return PdfDisplayFragment.newInstance(entity.url, entity.type);
    }

    @Override
    public int getCount() {
        return pdfEntitys.size();
    }
}
