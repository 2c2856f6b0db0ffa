package com.branoro.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.FooterHolder;
import com.branoro.commonui.adapter.MergeAdapter;

/**
 * Merges the given adapters with a header adapter that is always placed first (FooterAdapter's
 * counterpart).
 */
public class HeaderAdapter extends MergeAdapter {

    private HeaderViewAdapter mViewAdapter;

    public HeaderAdapter(@LayoutRes int headerLayoutRes, RecyclerView.Adapter<?>... adapters) {
        super(mergeAdapters(new HeaderViewAdapter(headerLayoutRes), adapters));
        // mergeAdapters put the header adapter in the first slot, so it is read back from there.
        mViewAdapter = (HeaderViewAdapter) getAdapters()[0];
    }

    public HeaderAdapter(View header, RecyclerView.Adapter<?>... adapters) {
        super(mergeAdapters(new HeaderViewAdapter(header), adapters));
        mViewAdapter = (HeaderViewAdapter) getAdapters()[0];
    }

    /**
     * The header adapter first, then the given adapters in their order.
     */
    private static RecyclerView.Adapter<?>[] mergeAdapters(RecyclerView.Adapter<?> adapter, RecyclerView.Adapter<?>[] adapters) {
        RecyclerView.Adapter<?>[] mergedAdapters = new RecyclerView.Adapter<?>[adapters.length + 1];
        mergedAdapters[0] = adapter;
        System.arraycopy(adapters, 0, mergedAdapters, 1, adapters.length);
        return mergedAdapters;
    }

    /** The header row's click. */
    public void setOnClickListener(OnItemClickListener listener) {
        mViewAdapter.setOnItemClickListener(listener);
    }

    public void setVisible(boolean visible) {
        mViewAdapter.setVisible(visible);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /**
     * One header row (a layout, or a given view), shown or not.
     */
    public static class HeaderViewAdapter extends RecyclerView.Adapter<FooterHolder> implements MergeAdapter.Call {

        /**
         * Used only when no header view is given.
         */
        private int mHeaderLayoutRes = -1;
        private View header;
        private OnItemClickListener mOnItemClickListener;
        private boolean mVisible = true;

        public HeaderViewAdapter(@LayoutRes int headerLayoutRes) {
            mHeaderLayoutRes = headerLayoutRes;
        }

        public HeaderViewAdapter(View header) {
            this.header = header;
        }

        @Override
        public FooterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (header == null) {
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(mHeaderLayoutRes, parent, false));
            }
            // The one header view may still sit in a row the list dropped.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new FooterHolder(header);
        }

        @Override
        public void onBindViewHolder(final FooterHolder holder, int position) {
            holder.itemView.setOnClickListener(mOnItemClickListener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.itemView);
                    }
                }
            });
        }

        public void setVisible(boolean visible) {
            // Only notifies when the value actually changes.
            if (mVisible != visible) {
                mVisible = visible;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return mVisible ? 1 : 0;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public void clear() {
            setVisible(false);
        }
    }
}
