/*
 * Screen for picking posts and users, with one tab per fragment: an optional AddPostsFragment and
 * always a ContactsFragment. The chosen items live in mSelectedDatas as AttrValueC entries, type
 * "3" for a post and "1" for a user; the fragments report checks and unchecks through
 * handleFragmentMessage, and the count label, its adjust window and the submit button all work on
 * that list. A fragment can also report a single pick, which ends the screen at once with that
 * item in extra_data2, while submit returns the whole list in extra_data1. Which index each
 * fragment has depends on whether posts are shown.
 */
package com.jallatro.order.module.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.fragment.FragmentMessageListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.model.value.AttrValueC;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.module.owner.fragment.ContactsFragment;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.order.R;
import com.jallatro.order.module.order.fragment.AddPostsFragment;
import com.jallatro.order.module.order.model.OrganPostsInfo;
import com.jallatro.order.module.order.view.window.AdjustPostAndUserWindow;

import java.util.ArrayList;
import java.util.List;

public class AddPostAndUserActivity extends BaseFragmentActivity implements View.OnClickListener, FragmentMessageListener
{
    /**
     * Extra key for whether the post tab is added; when false, the contacts fragment sits at index
     * 0.
     */
    public static final String IS_NEED_POST = "is_need_post";

    @Override
    protected int bindLayoutId() {
        return R.layout.order_add_post_user_activity;
    }

    private PagerSlidingTabStrip mTypeTabs;
    private List<Fragment> mFragmentsList = new ArrayList<Fragment>();
    /**
     * Selection mode passed to both fragments; mode 1 hides the bottom bar that holds the count
     * and the submit button.
     */
    private int mCurrentModel = 1;
    /**
     * Items preselected by the caller, then the live selection; initDatas replaces null with an
     * empty list so later adds and removes have a list to work on.
     */
    private ArrayList<AttrValueC> mSelectedDatas;

    private TextView mNumTv;
    private boolean mIsNeedPost;
    private boolean mIsNeedLimit;

    private LinearLayout mBottomLl;

    @Override
    protected void initBundles(Bundle extras) {
        if (extras != null) {
            // Bundle.getInt yields 0 when the key is absent, so a bundle without model_extra
            // replaces the default of 1 with 0.
            mCurrentModel = extras.getInt("model_extra");
            mSelectedDatas = (ArrayList<AttrValueC>) extras.getSerializable("select_contacts_extra");
            mIsNeedPost=extras.getBoolean(IS_NEED_POST);
            mIsNeedLimit=extras.getBoolean("is_need_limit");

        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mTypeTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBottomLl= (LinearLayout) findViewById(R.id.bottom_ll);
        
        mNumTv = (TextView) findViewById(R.id.num_tv);
        // 单选模式不显示底部
        if(mCurrentModel== 1){
            // Depends on mCurrentModel having been read by initBundles; without extras the default
            // 1 applies and the bar is hidden.
            mBottomLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
        mNumTv.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        mFragmentsList = new ArrayList<Fragment>(2);

        // Both lists stay null when nothing was preselected, and the fragments then receive null
        // lists.
        ArrayList<String> postIDs = null, userIDs = null;

        if (mSelectedDatas != null && !mSelectedDatas.isEmpty()) {
            postIDs = new ArrayList<String>(5);
            userIDs = new ArrayList<String>(5);
            for (AttrValueC item : mSelectedDatas) {
                // Anything not typed "3" counts as a user here, while updateNumTv and deleteItem
                // treat only "1" as a user.
                if ("3".equals(item.type)) {
                    postIDs.add(item.id);
                } else {
                    userIDs.add(item.id);
                }
            }
        }
        // Added first so it takes index 0; onClick and the pager titles rely on this order.
        if(mIsNeedPost) {

            Bundle args = new Bundle();
            args.putInt("model_extra", mCurrentModel);
            args.putStringArrayList("select_posts_extra", postIDs);
            AddPostsFragment postFragment = AddPostsFragment.getInstance(args);
            mFragmentsList.add(postFragment);
        }
        Bundle args = new Bundle();
        args.putInt("model_extra", mCurrentModel);
        args.putStringArrayList("select_contacts_extra", userIDs);
        args.putInt("entrance_type", 1);
        args.putBoolean("is_need_limit", mIsNeedLimit);
        ContactsFragment contactFragment = ContactsFragment.getInstance(args);
        mFragmentsList.add(contactFragment);

        if (mSelectedDatas == null) {
            mSelectedDatas = new ArrayList<AttrValueC>();
        }

        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(fm);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(mPagerAdapter);
        mTypeTabs.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        mPagerAdapter.notifyDataSetChanged();

        // Sets the label at once, e.g. two preselected posts and one user show the counts 2 and 1.
        updateNumTv();
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        }else if(R.id.num_tv==v.getId()){
            // The adjust window opens only when something is selected.
            if(mSelectedDatas!=null&&!mSelectedDatas.isEmpty()){
                AdjustPostAndUserWindow window=new AdjustPostAndUserWindow(this, mSelectedDatas,mIsNeedPost);
                window.setAdjustPostUserListener(new AdjustPostAndUserWindow.AdjustPostUserListener() {
                    @Override
                    public void clear() {
                        //清空以后，重新选择
                        mSelectedDatas.clear();
                        // Fragment indices follow initDatas: posts at 0 and contacts at 1 when
                        // posts are shown, contacts at 0 otherwise.
                        if(mIsNeedPost){
                            ((AddPostsFragment)mFragmentsList.get(0)).clearCheckStatus();
                            ((ContactsFragment)mFragmentsList.get(1)).clearCheckStatus();
                        }else{
                            ((ContactsFragment)mFragmentsList.get(0)).clearCheckStatus();
                        }
                        updateNumTv();
                    }

                    @Override
                    public void deleteItem(AttrValueC attrValueC) {
                        mSelectedDatas.remove(attrValueC);
                        //删除以后，将对应的item更新
                        if(mIsNeedPost){
                            // Entries of any other type are removed from the list without updating
                            // a fragment.
                            if("3".equals(attrValueC.type)){
                                ((AddPostsFragment)mFragmentsList.get(0)).removeCheckStatus(attrValueC.id);
                            }else if("1".equals(attrValueC.type)){
                                ((ContactsFragment)mFragmentsList.get(1)).removeCheckStatus(attrValueC.id);
                            }
                        }else{
                            ((ContactsFragment)mFragmentsList.get(0)).removeCheckStatus(attrValueC.id);
                        }
                        updateNumTv();
                    }
                });
                // Shifted by the negated measured height of the bottom bar before it is shown.
                window.offsetY(-mBottomLl.getMeasuredHeight());
                window.showWindow();
            }
        }else if(R.id.submit_tv==v.getId()){
            // The result reuses the launching intent, so its original extras travel back along
            // with extra_data1.
            Intent in=getIntent();
            in.putExtra("extra_data1",mSelectedDatas);
            setResult(Activity.RESULT_OK,in);
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    public void handleFragmentMessage(String tag, int what, Object data) {
        if (data != null) {
        	if (data instanceof OrganPostsInfo) {
            	OrganPostsInfo postInfo = (OrganPostsInfo) data;
            	// what 1 is a single pick: the one item goes back in extra_data2 and the screen
            	// closes without changing mSelectedDatas.
            	if (1 == what) {
            		Intent in = getIntent();
            		in.putExtra("extra_data2", postInfoToAttrValueC(postInfo));
            		setResult(Activity.RESULT_OK, in);
            		finish();
            	} else if (2 == what) {
            		// Unchecking removes the first entry with the same type and id; the break
            		// right after remove stops the for-each loop before it advances over the
            		// changed list, which would throw ConcurrentModificationException.
            		if (!postInfo.isChecked) {
            			for (AttrValueC item : mSelectedDatas) {
            				if ("3".equals(item.type) && item.id.equals(postInfo.postId)) {
            					mSelectedDatas.remove(item);
            					break;
            				}
            			}
            		} else {
            			mSelectedDatas.add(postInfoToAttrValueC(postInfo));
            		}
            		updateNumTv();
            	}
            } else {
            	// Any data that is not an OrganPostsInfo is treated as a ContactInfo, so any other
            	// type fails this cast.
            	ContactInfo contactInfo = (ContactInfo) data;
            	if (1 == what) {
            		Intent in = getIntent();
            		in.putExtra("extra_data2", userInfoToAttrValueC(contactInfo));
            		setResult(Activity.RESULT_OK, in);
            		finish();
            	} else if (2 == what) {
            		// Mirrors the post branch, matching users by type "1" and contactID.
            		if (!contactInfo.hasSelected) {
            			for (AttrValueC item : mSelectedDatas) {
            				if ("1".equals(item.type) && item.id.equals(contactInfo.contactID)) {
            					mSelectedDatas.remove(item);
            					break;
            				}
            			}
            		} else {
            			mSelectedDatas.add(userInfoToAttrValueC(contactInfo));
            		}
            		updateNumTv();
            	}
            }
        }
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With a single page only the contacts fragment exists, so it gets the user title;
            // with two pages, page 0 is posts.
            if(1==getCount()){
                return findString(R.string.order_add_user);
            }else if(position==0){
                return findString(R.string.order_add_post);
            }else{
                return findString(R.string.order_add_user);
            }
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentsList.get(position);
        }
    }

    /**
     * The value joins parent and post name, e.g. parent Ops and post Lead give Ops-Lead; an empty
     * parent name gives just Lead.
     */
    private AttrValueC postInfoToAttrValueC(OrganPostsInfo postInfo) {
    	AttrValueC cItem = new AttrValueC();
        cItem.id = postInfo.postId;
        if (TextUtils.isEmpty(postInfo.parPostName)) {
            cItem.value = postInfo.postName;
        } else {
            cItem.value = postInfo.parPostName + "-" + postInfo.postName;
        }
        cItem.type = "3";
        return cItem;
    }

    private AttrValueC userInfoToAttrValueC(ContactInfo contactInfo) {
    	AttrValueC cItem = new AttrValueC();
        cItem.id = contactInfo.contactID;
        cItem.value = contactInfo.name;
        cItem.userType = "2";
        cItem.type = "1";
        cItem.count = contactInfo.count;
        // workState is 2 for a contact marked as resting and 1 otherwise.
        cItem.workState=contactInfo.isRest?2:1;
        return cItem;
	}

    /**
     * Counts entries by type, and items typed neither "3" nor "1" fall in neither count; with
     * posts shown the label takes both counts, e.g. 1 post and 4 users format as 1 and 4,
     * otherwise only the user count.
     */
    private void updateNumTv(){

        if(mSelectedDatas!=null&&!mSelectedDatas.isEmpty()){
            int postNum=0;
            int userNum=0;

            for(AttrValueC item:mSelectedDatas){
                if("3".equals(item.type)){
                    postNum++;
                }else if("1".equals(item.type)){
                    userNum++;
                }
            }

            if(mIsNeedPost) {

                mNumTv.setText(String.format(findString(R.string.order_post_and_user_nums), postNum, userNum));
            }else{
                mNumTv.setText(String.format(findString(R.string.order_user_nums),  userNum));
            }
        }else{
            if(mIsNeedPost) {
                mNumTv.setText(String.format(findString(R.string.order_post_and_user_nums), 0, 0));
            }else{
                mNumTv.setText(String.format(findString(R.string.order_user_nums),  0));
            }
        }
    }
}
