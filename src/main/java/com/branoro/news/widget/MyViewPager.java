package com.branoro.news.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel at the head of the recommended news: one picture a page with its description; with
 * more than one picture the pages go round (the list's timer moves it on).
 */
public class MyViewPager extends FrameLayout {

    public interface ImageCycleViewListener {
        void onImageClick(int position, View v);
    }

    private final ViewPager vp;
    private final TextView desc;
    private List<String> urls = new ArrayList<>();
    private List<String> descs = new ArrayList<>();
    private ImageCycleViewListener listener;

    public MyViewPager(Context context) {
        super(context);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (180 * context.getResources().getDisplayMetrics().density)));
        vp = new ViewPager(context);
        addView(vp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        desc = new TextView(context);
        desc.setTextColor(0xFFFFFFFF);
        desc.setBackgroundColor(0x66000000);
        addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDesc(position);
            }
        });
    }

    /** The pictures, their descriptions (same order) and what a tap on one does. */
    public void setOnImageClickListener(List<String> urls, List<String> descs, ImageCycleViewListener listener, boolean cycle) {
        this.urls = new ArrayList<>(urls);
        this.descs = new ArrayList<>(descs);
        this.listener = listener;
        final boolean round = cycle && urls.size() > 1;
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return round ? Integer.MAX_VALUE : MyViewPager.this.urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final int index = position % MyViewPager.this.urls.size();
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CommonApplication.getApp().loadUrlImage(image, MyViewPager.this.urls.get(index), 0);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyViewPager.this.listener != null) {
                            MyViewPager.this.listener.onImageClick(index, v);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (round) {
            int middle = Integer.MAX_VALUE / 2;
            vp.setCurrentItem(middle - middle % urls.size(), false);
        }
        showDesc(vp.getCurrentItem());
    }

    private void showDesc(int position) {
        if (!descs.isEmpty()) {
            desc.setText(descs.get(position % descs.size()));
        }
    }

    public ViewPager getVp() {
        return vp;
    }

    /** Stops the carousel: no more pictures or taps. */
    public void destory() {
        listener = null;
        vp.setAdapter(null);
    }
}
