/*
 * Combines a list of RecyclerView adapters with a trailing FooterViewAdapter through MergeAdapter,
 * so the footer rows follow all other rows. Both constructors append the footer adapter with
 * mergeAdapters, then read it back as the last merged adapter and keep it in mViewAdapter. The
 * setters only forward to that adapter. Its section is one button row followed by fillCount
 * placeholder rows, and it disappears when made invisible or when MergeAdapter calls clear.
 */
package com.branoro.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.FooterHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.solrorix.dc.R;

public class FooterAdapter<A extends RecyclerView.Adapter<?>> extends MergeAdapter {

    private FooterViewAdapter mViewAdapter;

    public FooterAdapter(@LayoutRes int addMoreLayoutRes, RecyclerView.Adapter<?>... adapters) {
        super(mergeAdapters(adapters, new FooterViewAdapter(addMoreLayoutRes)));
        RecyclerView.Adapter<?>[] merged = getAdapters();
        // The footer was appended last, so the last merged adapter is taken as it; this relies on
        // getAdapters keeping the given order.
        mViewAdapter = (FooterViewAdapter) merged[merged.length - 1];
    }

    public FooterAdapter(View header, RecyclerView.Adapter<?>... adapters) {
        // Same lookup as above, but this footer shows the given view instead of inflating a
        // layout.
        super(mergeAdapters(adapters, new FooterViewAdapter(header)));
        RecyclerView.Adapter<?>[] merged = getAdapters();
        mViewAdapter = (FooterViewAdapter) merged[merged.length - 1];
    }

    /**
     * 拼接适配器列表和当前参数
     *
     * @param adapters 适配器列表
     * @param adapter  需要拼接的参数
     * @return 拼接完成后的适配器列表
     */
    private static RecyclerView.Adapter<?>[] mergeAdapters(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> adapter) {
        // One slot longer than the input, e.g. two adapters give an array of three with the footer
        // at index 2.
        RecyclerView.Adapter<?>[] mergedAdapters = new RecyclerView.Adapter<?>[adapters.length + 1];
        System.arraycopy(adapters, 0, mergedAdapters, 0, adapters.length);

        mergedAdapters[adapters.length] = adapter;
        return mergedAdapters;
    }

    /**
     * 设置 {@link OnItemClickListener} 监听器
     */
    public void setOnAddListener(OnItemClickListener listener) {
        mViewAdapter.setOnItemClickListener(listener);
    }

    /**
     * 设置 {@link FooterViewAdapter#mVisible}
     */
    public void setVisible(boolean visible) {
        mViewAdapter.setVisible(visible);
    }


    public void setFillCount(int fillCount) {
        mViewAdapter.setFillCount(fillCount);
    }

    public void setOnBindFooterListener(OnBindFooterListener listener) {
        mViewAdapter.setOnBindFooterListener(listener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnBindFooterListener {
        void onBind(View view);
    }

    /**
     * 底部按钮 Adapter
     */
    public static class FooterViewAdapter extends RecyclerView.Adapter<FooterHolder> implements MergeAdapter.Call {

        private static final int TYPE_PLACEHOLDER = -1; // 空白占位符
        private static final int TYPE_FOOTER = 1;       // 底部按钮占位符

        private int mFooterLayoutRes = -1;              // 底部按钮布局文件资源
        private OnBindFooterListener mOnBindFooterListener;
        private OnItemClickListener mOnItemClickListener;

        private boolean mVisible = true;                // 是否显示底部按钮
        /**
         * Number of placeholder rows after the button row.
         */
        private int fillCount;
        /**
         * When set, this view is used as the button row instead of inflating mFooterLayoutRes.
         */
        private View header;

        public FooterViewAdapter(@LayoutRes int footerLayoutRes) {
            mFooterLayoutRes = footerLayoutRes;
            // Only this constructor turns on stable IDs; the view-based one leaves them off.
            setHasStableIds(true);
        }

        public FooterViewAdapter(View header){
            this.header=header;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the button row; every later position is a placeholder.
            return position > 0 ? TYPE_PLACEHOLDER : TYPE_FOOTER;
        }

        @Override
        public FooterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a header view set, that same view instance is given to the holder rather than a
            // newly inflated one.
            return viewType == TYPE_PLACEHOLDER ?
                        new FooterHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_app_placeholder, parent, false)) :
                        new FooterHolder(header==null?LayoutInflater.from(parent.getContext()).inflate(mFooterLayoutRes, parent, false):header);

        }

        @Override
        public void onBindViewHolder(final FooterHolder holder, int position) {
            if (position == 0) { // append 按钮
                holder.itemView.setVisibility(View.VISIBLE);
                // The click handler reads mOnItemClickListener when tapped, so a listener set
                // after binding still applies.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 触发事件监听
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(holder.itemView);
                        }
                    }
                });

                // 按钮初始化回调
                if (mOnBindFooterListener != null) {
                    mOnBindFooterListener.onBind(holder.itemView);
                }
            } else {
                // Placeholder rows are bound as GONE, so they show nothing.
                holder.itemView.setVisibility(View.GONE);
            }
        }


        public void setVisible(boolean visible) {
            // Notifies only on an actual change, avoiding a full refresh when the same value is
            // set again.
            if (mVisible != visible) {
                mVisible = visible;
                notifyDataSetChanged();
            }
        }

        public void setFillCount(int fillCount){
            this.fillCount=fillCount;
            // Always refreshes, even when the count is unchanged.
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(FooterHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            // E.g. when visible with fillCount 2 there are three rows, the button and two
            // placeholders; when invisible there are none.
            return mVisible ? fillCount + 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            // Every position reports this same ID.
            return Integer.MIN_VALUE;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        public void setOnBindFooterListener(OnBindFooterListener listener) {
            mOnBindFooterListener = listener;
        }

        @Override
        public void clear() {
            // MergeAdapter's clear hook hides the footer, which drops its row count to zero.
            setVisible(false);
        }

    }
}
