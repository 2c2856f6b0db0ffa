package com.branoro.serviceno.widget.chatpopup;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branoro.serviceno.type.ChatPopupMenuType;

import java.util.List;

/** The items of the chat's long-press menu in a row; a tap runs the item on the pressed view and closes the menu. */
public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.ViewHolder> {

    public interface OnPopupListClickListener {
        void onPopupListItemClick(View contextView, int contextPosition, View view, ChatPopupMenuType type);
    }

    private final ChatPopupMenu menu;
    private final List<ChatPopupMenuType> items;
    private View contextView;
    private OnPopupListClickListener listener;

    public PopupListAdapter(ChatPopupMenu menu, List<ChatPopupMenuType> items) {
        this.menu = menu;
        this.items = items;
    }

    /** The view that was long-pressed. */
    public void setContextView(View contextView) {
        this.contextView = contextView;
    }

    public void setOnPopupListClickListener(OnPopupListClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFFFFFFFF);
        float density = parent.getResources().getDisplayMetrics().density;
        text.setLayoutParams(new RecyclerView.LayoutParams((int) (60 * density), (int) (40 * density)));
        return new ViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatPopupMenuType type = items.get(position);
        final int itemPosition = position;
        ((TextView) holder.itemView).setText(type.getString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPopupListItemClick(contextView, findContextPosition(contextView), v, type);
                }
                menu.hiddenPopupWindow();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** The position of the pressed view in the list that holds it, or NO_POSITION. */
    private static int findContextPosition(View view) {
        View child = view;
        while (child != null && child.getParent() instanceof View) {
            View parent = (View) child.getParent();
            if (parent instanceof RecyclerView) {
                return ((RecyclerView) parent).getChildAdapterPosition(child);
            }
            if (parent instanceof AdapterView) {
                return ((AdapterView<?>) parent).getPositionForView(child);
            }
            child = parent;
        }
        return RecyclerView.NO_POSITION;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }
}
