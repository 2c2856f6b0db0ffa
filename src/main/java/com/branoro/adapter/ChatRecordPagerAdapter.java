/*
 * Supplies the fragments and titles for the chat record tabs of one conversation: all, images,
 * files and links. The tab count and titles come from a string array resource, while getItem maps
 * each position to a fragment for the conversation id.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.branoro.fragment.ChatRecordAllFragment;
import com.branoro.fragment.ChatRecordBaseFragment;
import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.fragment.ChatRecordImageFragment;
import com.branoro.fragment.ChatRecordLinkFragment;
import com.solrorix.dc.R;

/**
 * 聊天记录ViewPager适配器
 *
 */
public class ChatRecordPagerAdapter extends FragmentPagerAdapter {

    private String[] tabs;

    private String mSid;
    private String mName;

    /**
     * Only the conversation id is set here; the name arrives through setName.
     */
    public ChatRecordPagerAdapter(AppCompatActivity context, String sid) {
        super(context.getSupportFragmentManager());
        tabs = context.getResources().getStringArray(R.array.chat_record_tabs);
        this.mSid = sid;
    }

    /**
     * Call this before the first page is created. Only the all-records fragment receives the name,
     * and FragmentPagerAdapter reuses a fragment once it has been made.
     */
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public Fragment getItem(int position) {
        ChatRecordBaseFragment fragment;
        switch (position) {
            case 0:
                fragment = ChatRecordAllFragment.newInstance(mSid, mName);
                break;
            case 1:
                fragment = ChatRecordImageFragment.newInstance(mSid);
                break;
            case 2:
                fragment = ChatRecordFileFragment.newInstance(mSid);
                break;
            // Any position from 3 upward gets the link fragment.
            default:
                fragment = ChatRecordLinkFragment.newInstance(mSid);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the array, so the array must list its titles in the order of the
        // switch in getItem.
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
