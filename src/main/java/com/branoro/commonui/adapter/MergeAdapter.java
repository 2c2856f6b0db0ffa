package com.branoro.commonui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several RecyclerView adapters one after another as one list. Each part keeps its own
 * view types (the merged type tells the part apart) and its own change notifications.
 */
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A part that can be emptied by {@link #clear()}. */
    public interface Call {
        void clear();
    }

    private static final int TYPES_PER_ADAPTER = 1 << 16;

    private final RecyclerView.Adapter<?>[] adapters;
    /** Each part's view types as they were met; the merged type is the part's base plus the index. */
    private final List<List<Integer>> viewTypes = new ArrayList<>();

    /** Null parts (SearchActivity passes the categories it has not set up as null) are left out. */
    public MergeAdapter(RecyclerView.Adapter<?>... parts) {
        List<RecyclerView.Adapter<?>> given = new ArrayList<>();
        for (RecyclerView.Adapter<?> part : parts) {
            if (part != null) {
                given.add(part);
            }
        }
        this.adapters = given.toArray(new RecyclerView.Adapter<?>[0]);
        for (int i = 0; i < adapters.length; i++) {
            viewTypes.add(new ArrayList<Integer>());
            adapters[i].registerAdapterDataObserver(new PartObserver(i));
        }
    }

    public RecyclerView.Adapter<?>[] getAdapters() {
        return adapters;
    }

    /** Empties every part that can be emptied. */
    public void clear() {
        for (RecyclerView.Adapter<?> adapter : adapters) {
            if (adapter instanceof Call) {
                ((Call) adapter).clear();
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** The index of the part that holds the merged position, and the position inside it. */
    private int[] locate(int position) {
        int offset = 0;
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i].getItemCount();
            if (position < offset + count) {
                return new int[]{i, position - offset};
            }
            offset += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + offset);
    }

    private int offsetOf(int part) {
        int offset = 0;
        for (int i = 0; i < part; i++) {
            offset += adapters[i].getItemCount();
        }
        return offset;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int type = adapters[at[0]].getItemViewType(at[1]);
        List<Integer> types = viewTypes.get(at[0]);
        int index = types.indexOf(type);
        if (index < 0) {
            types.add(type);
            index = types.size() - 1;
        }
        return at[0] * TYPES_PER_ADAPTER + index;
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return adapters[at[0]].getItemId(at[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int part = viewType / TYPES_PER_ADAPTER;
        int type = viewTypes.get(part).get(viewType % TYPES_PER_ADAPTER);
        return adapters[part].onCreateViewHolder(parent, type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapters[at[0]]).onBindViewHolder(holder, at[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapters[at[0]]).onBindViewHolder(holder, at[1], payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type != RecyclerView.INVALID_TYPE) {
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapters[type / TYPES_PER_ADAPTER]).onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type != RecyclerView.INVALID_TYPE) {
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapters[type / TYPES_PER_ADAPTER]).onViewRecycled(holder);
        }
    }

    /** Passes a part's change on, moved by the items of the parts before it. */
    private class PartObserver extends RecyclerView.AdapterDataObserver {
        private final int part;

        PartObserver(int part) {
            this.part = part;
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(offsetOf(part) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(offsetOf(part) + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offsetOf(part) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offsetOf(part) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    }
}
