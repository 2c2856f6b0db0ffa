package com.branoro.widget.sessionshortcut;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The entries of the message list's "+" menu, each an icon and its name.
 */
public class SessionShortcutAdapter extends RecyclerView.Adapter<SessionShortcutAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(SessionShortcutType type);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final List<SessionShortcutType> items;
    private OnItemClickListener listener;

    public SessionShortcutAdapter(List<SessionShortcutType> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        text.setPadding(padding, padding, padding * 2, padding);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setCompoundDrawablePadding(padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SessionShortcutType type = items.get(position);
        holder.text.setText(type.getText());
        holder.text.setCompoundDrawablesWithIntrinsicBounds(type.getIcon(), 0, 0, 0);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
