package com.branoro.schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.ShareUserListActivity;
import com.branoro.schedule.model.User;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of a calendar share. In my shares (type 0) a row's cancel button, or a swipe, asks to
 * stop sharing with that person.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    public interface OnDeleteListener {
        void onDelete(int position, User user);
    }

    public interface OnItemClickListener {
        void onItemClick(User user);
    }

    /** A swipe on a row of my shares asks to cancel that share. */
    public static class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.adapter.requestDelete(holder.getAdapterPosition());
        }
    }

    private final Context context;
    private final int type;
    private final List<User> users = new ArrayList<>();
    private OnDeleteListener onDeleteListener;
    private OnItemClickListener onItemClickListener;

    public UserAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setUserList(List<User> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The share of a row was cancelled: the row goes. */
    public void doDelete(int position) {
        if (position >= 0 && position < users.size()) {
            users.remove(position);
            notifyItemRemoved(position);
        }
    }

    void requestDelete(int position) {
        if (position >= 0 && position < users.size() && onDeleteListener != null) {
            onDeleteListener.onDelete(position, users.get(position));
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_share_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User user = users.get(position);
        CommonApplication.getApp().loadProfilePicture(holder.head, user.getUserId(), null);
        holder.name.setText(user.getCn());
        holder.delete.setVisibility(type == ShareUserListActivity.TYPE_MY_SHARE ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDelete(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final UserAdapter adapter;
        final ImageView head;
        final TextView name;
        final TextView delete;

        ViewHolder(UserAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            head = (ImageView) view.findViewById(R.id.item_share_head);
            name = (TextView) view.findViewById(R.id.item_share_name);
            delete = (TextView) view.findViewById(R.id.item_share_delete);
        }
    }
}
