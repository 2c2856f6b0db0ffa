/*
 * Shows organization users from a search Cursor in a RecyclerView, with one header row at position
 * 0 followed by at most limitCount user rows. The position-taking bind shifts content positions by
 * one before handing them to the superclass, and the Cursor-taking bind fills a user row with
 * avatar, highlighted name, subtitle, divider and click handler. setList replaces the cursor and
 * keyword. addCursor appends another cursor by wrapping it with the current one in a MergeCursor,
 * and clear drops them both.
 */
package com.branoro.adapter;

import android.database.Cursor;
import android.database.MergeCursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.OrganizationSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.database.CursorUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

public class OrganizationSearchAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {

    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_CONTENT = 1;
    /**
     * Starts empty, so a bind that comes before setList still colors against a non-null keyword.
     */
    private String mKeyword = "";
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts at 0, so until setLimitCount is called any non-empty cursor gives an item count of 1,
     * which is the header alone.
     */
    private int limitCount;

    public OrganizationSearchAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type inflates the label row, and any other type inflates the user row layout.
        return viewType == VIEW_TYPE_HEADER ? new SearchResultHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_adapter_search_result_header, parent, false)) :
                new OrganizationSearchHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header has no cursor row, so only content holders reach the superclass bind, with
        // the position minus one: adapter position 1 reads cursor row 0.
        if (viewHolder instanceof SearchResultHolder) {
            ((SearchResultHolder) viewHolder)
                    .label.setText(R.string.search_contact_label);
        } else {
            super.onBindViewHolder(viewHolder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        final int count = super.getItemCount();
        // For example, 25 cursor rows with a limit of 10 give 11 items, the header plus 10 users;
        // an empty cursor gives 0, which hides the header as well.
        return count == 0 ? 0 : Math.min(count, limitCount) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cs) {
        OrganizationSearchHolder vh = (OrganizationSearchHolder) holder;
        final OrganizationUser user = CursorUtils.parseAsUser(cs);
        // The avatar is loaded from the user's uid.
        GlideUtil.createContactHead(vh.image, user.getUid());
        // getShowName builds the text from the user's cn and en fields, and setKeywordColor colors
        // mKeyword within it.
        vh.name.setText(StringUtil.setKeywordColor(holder.itemView.getContext(), OrgUtils.getShowName(vh.name.getContext().getApplicationContext(), user.getCn(), user.getEn()), mKeyword, R.color.chat_record_tab_indicator));
        OrgUtils.setShowSubtitle(vh.content, user, OrgUtils.DisplayField.PositionName);
        // A new listener on each bind captures this row's user, so a recycled holder never reports
        // the user it showed before.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(user);
            }
        });

        // The adapter position counts the header, so it equals the shown row count only for the
        // last shown row. For example, with 3 rows the last one sits at position 3 and gets the
        // full-width divider.
        if (holder.getAdapterPosition() == Math.min(cs.getCount(), limitCount)) {
            vh.dividerType = GroupDividerItemDecoration.Type.FULL;
        } else {
            vh.dividerType = GroupDividerItemDecoration.Type.BEGIN;
        }
        if (showStarContacts()) {
            // Star contacts are looked up by the user's appkey followed directly by the uid.
            if (ConnectApplication.getInstance().getStarContacts().contains(user.getAppkey() + user.getUid())) {
                vh.starIcon.setVisibility(View.VISIBLE);
            } else {
                vh.starIcon.setVisibility(View.GONE);
            }
        } else {
            vh.starIcon.setVisibility(View.GONE);
        }
    }

    private boolean showStarContacts() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Unlike getItemCount, this counts every cursor row and ignores both the header and
     * limitCount.
     */
    public int getCount() {
        return super.getItemCount();
    }

    /**
     * Tracks the cursor last given to the base class so addCursor can merge onto it; getCursor
     * returns this field.
     */
    private Cursor cursor;

    public void setList(String keyword, Cursor cursor) {
        this.mKeyword = keyword;
        this.cursor = cursor;
        // The keyword is stored before the cursor changes, so rows bound for the new cursor use
        // the new highlight.
        changeCursor(cursor);
    }

    /**
     * 最多显示count条
     */
    public void setLimitCount(int count) {
        this.limitCount = count;
    }

    @Override
    public void clear() {
        // Empties both the base cursor and this field, so the next addCursor starts a new list
        // instead of merging.
        changeCursor(null);
        cursor = null;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(OrganizationUser user);
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Appends c after the current rows; with no current cursor (none set yet, or cleared), c
     * becomes the list. The first cursor is rewound before merging.
     */
    public void addCursor(String mKeyword, Cursor c) {
        if (cursor == null) {
            setList(mKeyword, c);
            return;
        }
        this.mKeyword = mKeyword;
        cursor.moveToFirst();
        Cursor[] cursors = {cursor, c};
        Cursor mergeCursor = new MergeCursor(cursors);
        changeCursor(mergeCursor, false);
        // Keeping the merge here means a third addCursor wraps the previous MergeCursor, so the
        // cursors stack in the order they were added.
        cursor = mergeCursor;
    }
}
