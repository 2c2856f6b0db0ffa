package com.branoro.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;

import java.util.ArrayList;
import java.util.List;

/** The participants of a meeting in a row: picture and name of each uid. */
public class AttendPersonAdapter extends RecyclerView.Adapter<AttendPersonAdapter.ViewHolder> {
    private final List<String> uids = new ArrayList<>();

    public void setData(List<String> data) {
        uids.clear();
        if (data != null) {
            uids.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attend_person, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String uid = uids.get(position);
        CommonApplication.getApp().loadProfilePicture(holder.head, uid, null);
        holder.name.setText(CommonApplication.getApp().getNickName(uid));
    }

    @Override
    public int getItemCount() {
        return uids.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            head = (ImageView) view.findViewById(R.id.item_person_head);
            name = (TextView) view.findViewById(R.id.item_person_name);
        }
    }
}
