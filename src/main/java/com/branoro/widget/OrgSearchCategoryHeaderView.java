/*
 * Builds a horizontal, centered row of search categories. Each category inflates an icon-and-name
 * item, and weight-1 empty Space views sit before the first item and after each item, spreading
 * the items evenly. A click on an item is passed to the registered OnItemClickListener with that
 * category. getSearchRange turns the added categories into the range text for a search.
 */
package com.branoro.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class OrgSearchCategoryHeaderView extends LinearLayout {
    /**
     * Sized to the number of enum constants; holds the categories in the order they were added,
     * matching the item views.
     */
    private List<Category> mCategories = new ArrayList<>(Category.values().length);
    private OnItemClickListener mOnItemClickListener;


    public OrgSearchCategoryHeaderView(Context context) {
        this(context, null);
    }

    public OrgSearchCategoryHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrgSearchCategoryHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Clears both the list and all child views, dividers included, before adding each category in
     * order; with no arguments the row ends up empty.
     */
    public void setCategory(@NonNull Category ...categories) {
        mCategories.clear();
        removeAllViews();
        for(Category category : categories){
            addCategory(category);
        }
    }

    public void addCategory(@NonNull final Category category) {

        // Only the first category adds a leading divider, while every category adds a trailing
        // one, so n categories give n+1 spaces: two categories lay out as space, item, space,
        // item, space.
        if (mCategories.size() == 0) {
            addDivider();
        }
        // Inflated against this layout so it gets LinearLayout params, but not attached; addView
        // below attaches it after its listener is set.
        View viewHolder = LayoutInflater.from(getContext()).inflate(R.layout.search_item_category, this, false);
        ImageView icon = (ImageView) viewHolder.findViewById(com.branoro.R.id.icon);
        TextView name = (TextView) viewHolder.findViewById(com.branoro.wrap.R.id.name);
        icon.setImageResource(category.getIcon());
        name.setText(category.getName());
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after items were
                // added still receives their clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(category);
                }
            }
        });
        addView(viewHolder);
        mCategories.add(category);
        addDivider();
    }

    public void addDivider() {
        Space divider = new Space(getContext());
        // Zero width with weight 1 makes every divider take an equal share of the leftover width.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        addView(divider, layoutParams);
    }

    @Nullable
    public String getSearchRange() {
        String range = null;
        if (mCategories != null && mCategories.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Category category : mCategories) {
                builder.append(getContext().getString(category.getName())).append("、");
            }
            // Drops the 、 appended after the last name; size > 0 guarantees there is at least one
            // to remove.
            builder.deleteCharAt(builder.length() - 1);
            //多个分类时传入空字符串，按全部分类搜索
            range = mCategories.size() > 1 ? "": builder.toString();
        }
        return range;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Category category);
    }

    /**
     * Each constant pairs a drawable for the item icon with a string resource for its label, which
     * getSearchRange also resolves into the range text.
     */
    public enum Category {
        Contacts(R.drawable.mc_ic_search_contact, R.string.search_contact_label),
        Group(R.drawable.mc_ic_search_chat_group, R.string.search_group_label),
        ChatRecord(R.drawable.mc_ic_search_chat_record, R.string.chat_record),
        Subscriptions(R.drawable.mc_ic_search_service, com.branoro.wrap.R.string.service),
        Department(R.drawable.ic_search_dept, R.string.search_depart_label),
        ChatFile(R.drawable.mc_ic_search_chat_file, com.branoro.wrap.R.string.file),
        ChatText(R.drawable.mc_ic_search_remote_chat_record, R.string.mc_chat_content);

        @DrawableRes
        private int icon;
        @StringRes
        private int name;

        Category(@DrawableRes int icon, @StringRes int name) {
            this.icon = icon;
            this.name = name;
        }

        @DrawableRes
        public int getIcon() {
            return icon;
        }

        @StringRes
        public int getName() {
            return name;
        }
    }
}
