package com.branoro.widget.chatpopup;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.type.ChatPopupMenuType;

import java.util.List;

/**
 * The entries of the chat's pop-up menu (copy, forward, ...): a tap closes the menu and tells the
 * listener which entry of which message.
 */
public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.Holder> {

    public interface OnPopupListClickListener {
        void onPopupListItemClick(View contextView, int contextPosition, View view, ChatPopupMenuType itemType);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final ChatPopupMenu menu;
    private final List<ChatPopupMenuType> items;
    private View contextView;
    private int contextPosition;
    private OnPopupListClickListener listener;

    public PopupListAdapter(ChatPopupMenu menu, List<ChatPopupMenuType> items) {
        this.menu = menu;
        this.items = items;
    }

    public void setContextView(View contextView) {
        this.contextView = contextView;
    }

    public void setContextPosition(int contextPosition) {
        this.contextPosition = contextPosition;
    }

    public void setOnPopupListClickListener(OnPopupListClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        float density = parent.getResources().getDisplayMetrics().density;
        text.setLayoutParams(new RecyclerView.LayoutParams((int) (50 * density), (int) (40 * density)));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ChatPopupMenuType type = items.get(position);
        holder.text.setText(type.getString());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.hiddenPopupWindow();
                if (listener != null) {
                    listener.onPopupListItemClick(contextView, contextPosition, v, type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
