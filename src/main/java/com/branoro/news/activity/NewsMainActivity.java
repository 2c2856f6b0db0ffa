package com.branoro.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.fragment.InNewsFragment;
import com.branoro.news.fragment.OutNewsFragment;
import com.branoro.news.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows three news fragments in a ViewPager and keeps the selected page and the checked radio
 * button in step.
 */
public class NewsMainActivity extends BaseActivity {
    @BindView(R.id.rb_recommend)
    RadioButton rb_recommend;
    @BindView(R.id.rb_innews)
    RadioButton rb_innews;
    @BindView(R.id.rb_outnews)
    RadioButton rb_outnews;
    @BindView(R.id.rb_notice)
    RadioButton rb_notice;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.vp_container)
    ViewPager vp_container;

    List<Fragment> mFragments;
    RecommendFragment recommendFragment;
    FragmentPagerAdapter mAdapter;
    InNewsFragment inNewsFragment;
    OutNewsFragment outNewsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_main);
        ButterKnife.bind(this);

        // The string is looked up by name at run time rather than through R, so whichever package
        // this runs in can supply it, with "title" as the fallback. If neither exists, resId stays
        // 0 and getString throws Resources.NotFoundException.
        int resId = getResources().getIdentifier("news_title", "string", getPackageName());
        if (resId == 0) {
            resId = getResources().getIdentifier("title", "string", getPackageName());
        }
        getCustomActionBar().setTitle(getString(resId));

        // Insertion order fixes the page indices: 0 is recommend, 1 is inner news and 2 is outer
        // news. The outer package leaves out inner news, so outer news is page 1 there. The radio
        // buttons are matched to these pages through pageType.
        mFragments = new ArrayList<>();
        recommendFragment = new RecommendFragment();
        inNewsFragment = new InNewsFragment();
        outNewsFragment = new OutNewsFragment();
        mFragments.add(recommendFragment);
        if (!getPackageName().contains("com.branoro.connect.out")) {
            mFragments.add(inNewsFragment);
        }
        mFragments.add(outNewsFragment);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };

        vp_container.setAdapter(mAdapter);
        // A limit of 4 exceeds the three pages, so every fragment stays alive once created.
        vp_container.setOffscreenPageLimit(4);//设置预加载界面
        vp_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The page type is used as a child index of rg, so the radio buttons must be its
            // first children in page order. Any other view in those positions fails the cast.
            // Checking the button fires the listener below, which selects the same page again.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) (rg.getChildAt(pageType(position)))).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The checked tab gets 20sp text and the others 18sp, because setTextSize(float) uses sp
        // units.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_recommend) {
                    vp_container.setCurrentItem(0, true);
                    rb_recommend.setTextSize(20);
                    rb_innews.setTextSize(18);
                    rb_outnews.setTextSize(18);
                    rb_notice.setTextSize(18);
                } else if (checkedId == R.id.rb_innews) {
                    vp_container.setCurrentItem(1, true);
                    rb_recommend.setTextSize(18);
                    rb_innews.setTextSize(20);
                    rb_outnews.setTextSize(18);
                    rb_notice.setTextSize(18);
                } else if (checkedId == R.id.rb_outnews) {
                    vp_container.setCurrentItem(mFragments.indexOf(outNewsFragment), true);
                    rb_recommend.setTextSize(18);
                    rb_innews.setTextSize(18);
                    rb_outnews.setTextSize(20);
                    rb_notice.setTextSize(18);

                } else if (checkedId == R.id.rb_notice) {
                    vp_container.setCurrentItem(3, true);
                    rb_recommend.setTextSize(18);
                    rb_innews.setTextSize(18);
                    rb_outnews.setTextSize(18);
                    rb_notice.setTextSize(20);

                }
            }
        });
        // The inner news page was left out of the adapter above; its tab is hidden here.
        if (getPackageName().contains("com.branoro.connect.out")) {
            rb_innews.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, NewsSearchActivity.class);
            // The current page type becomes "type", which NewsSearchActivity maps to its search
            // filters.
            intent.putExtra("type", pageType(vp_container.getCurrentItem()));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    // Maps a page index to the index the page has when all three pages are present.
    private int pageType(int position) {
        return position > 0 && !mFragments.contains(inNewsFragment) ? position + 1 : position;
    }
}
