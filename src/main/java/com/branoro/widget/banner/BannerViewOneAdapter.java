package com.branoro.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The adverts of a BannerViewOne: a picture each (from its url, or a local one), tapped through the
 * banner's listener with the advert as the view's tag.
 */
public class BannerViewOneAdapter extends PagerAdapter {

    /** An advert: what it shows and what a tap opens (type 2: a module by identifier, else a url). */
    public static class BannerItem {
        public int type;
        public String title;
        public String imageUrl;
        public int backResId;
        public String linkUrl;
        public String extra;
        public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    }

    private final List<BannerItem> items = new ArrayList<>();
    private BannerViewOne banner;

    public BannerViewOneAdapter(List<BannerItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setDataList(List<BannerItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        if (banner != null) {
            banner.refreshOvals(this.items.size());
        }
    }

    public void attach(BannerViewOne banner) {
        this.banner = banner;
        banner.setAdapter(this);
        banner.refreshOvals(items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerItem item = items.get(position);
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(item.scaleType != null ? item.scaleType : ImageView.ScaleType.CENTER_CROP);
        if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
            Glide.with(image).load(item.imageUrl).into(image);
        } else if (item.backResId != 0) {
            image.setImageResource(item.backResId);
        }
        image.setTag(item);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null && banner.getMyOnClickListener() != null) {
                    banner.getMyOnClickListener().onClick(v);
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

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
