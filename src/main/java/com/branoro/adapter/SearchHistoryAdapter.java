/*
 * Lists past search keywords between a label header and a clear-history footer, for use inside a
 * MergeAdapter. getItemCount adds two rows around the history, and getItemViewType gives position
 * 0 to the header and the last position to the footer. onBindViewHolder tells the rows apart by
 * holder class and offsets keyword positions by one. Taps on a keyword and taps on the footer go
 * to the same OnItemClickListener, which tells them apart by a null keyword for the footer.
 */
package com.branoro.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.adapter.holder.FooterHolder;
import com.branoro.adapter.holder.SearchHistoryHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.solrorix.dc.R;

import java.util.List;

/**
 * 搜索历史界面
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_CONTENT = 1;
    protected static final int VIEW_TYPE_FOOTER = 2;
    private List<String> mHistory;
    private OnItemClickListener mOnItemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_adapter_search_result_header, viewGroup, false));
        } else if (i == VIEW_TYPE_CONTENT) {
            return new SearchHistoryHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_adapter_search_history, viewGroup, false));
        } else {
            return new FooterHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_adapter_search_footer, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchResultHolder) {
            ((TextView) viewHolder.itemView).setText(R.string.search_history_label);
        } else if (viewHolder instanceof FooterHolder) {
            ((TextView) viewHolder.itemView).setText(R.string.clear_search_history);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // A null keyword marks a tap on the clear-history footer.
                        mOnItemClickListener.onItemClick(view, null);
                    }
                }
            });
        } else {
            // Keyword rows start at position 1, so position 1 reads the first history entry.
            final String history = mHistory.get(i - 1);
            ((TextView) viewHolder.itemView).setText(history);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, history);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The header and footer appear only when there is at least one entry. For example, 3
        // keywords give 5 rows: position 0 is the header, 1 to 3 are keywords and 4 is the footer.
        // A null or empty history gives 0 rows.
        return mHistory == null ? 0 : mHistory.isEmpty() ? 0 : mHistory.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so with a non-empty history the header and footer never fall
        // on the same position.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /**
     * Null or empty input is ignored and the old history stays on screen; only clear() empties the
     * list. The given list is kept as is, not copied.
     */
    public void setHistory(List<String> history) {
        if (history == null) {
            return;
        }
        if (history.isEmpty()) {
            return;
        }
        mHistory = history;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void clear() {
        // Setting null rather than an empty list makes getItemCount return 0, which hides the
        // header and footer too.
        mHistory = null;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String keyword);
    }
}
