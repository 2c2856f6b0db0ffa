/*
 * Shows a conversation's image messages in a staggered grid, grouped under full-width month
 * headers. Each cell loads its image through Glide and has an optional checkbox. handleData lets
 * the parent build the header and image rows and also collects the plain messages for getMessages.
 * canSelect, selectAll and the position-keyed checkList decide what each checkbox shows, and a
 * cell tap either toggles the checkbox or reports the message to the item listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.branoro.adapter.holder.ChatRecordImageHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.glide.GlideApp;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.model.IMMessage;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录图片适配器
 *
 */
public class ChatRecordImageAdapter extends ChatRecordStickyAdapter {
    private boolean selectAll;
    //选中列表
    private SparseBooleanArray checkList = new SparseBooleanArray();
    /**
     * Holds every loaded image message in load order, without header rows.
     */
    private ArrayList<IMMessage> messages;
    //是否可以选中，外部控制
    private boolean canSelect;

    private Context mContext;

    public ChatRecordImageAdapter(Context mContext) {
        messages = new ArrayList<>();
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 matches the header value from getItemViewType; any other type is an image
        // cell.
        return viewType == 1
                ? new ChatRecordStickyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_sticky_header, parent, false))
                : new ChatRecordImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Wrapper item = itemList.get(position);
        // Headers are set to full span so a month title takes the whole grid row instead of one
        // column.
        if (holder instanceof ChatRecordStickyHolder) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            ((ChatRecordStickyHolder) holder).title.setText(item.obj.toString());
        } else {
            final IMMessage msg = (IMMessage) item.obj;
            final ChatRecordImageHolder viewHolder = (ChatRecordImageHolder) holder;

            // The message itself is the Glide model. The placeholder shows while loading and the
            // error drawable on failure, and IMMessageListener is given the image view.
            GlideApp.with(viewHolder.itemView.getContext()).asBitmap()
                    .load(msg)
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                    .error(R.drawable.chat_image_download_failed)
                    .listener(new IMMessageListener<Bitmap>(viewHolder.image))
                    .into(viewHolder.image);


            // INVISIBLE keeps the checkbox's space, so cells keep their layout when selection is
            // turned off.
            viewHolder.checkbox.setVisibility(canSelect ? View.VISIBLE : View.INVISIBLE);
            // The listener is removed first so that the setChecked during binding is not taken as
            // a user change.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            viewHolder.checkbox.setChecked(selectAll || checkList.get(viewHolder.getLayoutPosition()));
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking a cell ends select-all; every other image cell stays checked.
                    if (selectAll && !isChecked) {
                        selectAll = false;
                        // Example: header, image A, image B with select-all on. Unchecking A marks
                        // 1 and 2 as true and header 0 as false, then the next line sets 1 to
                        // false.
                        for (int i = 0; i < itemList.size(); i++) {
                            checkList.put(i, !itemList.get(i).isHeader);
                        }
                    }
                    checkList.put(viewHolder.getLayoutPosition(), isChecked);
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While selecting, a tap toggles the checkbox and so runs its checked
                    // listener; otherwise the message goes to the item listener if one is set.
                    if (canSelect) {
                        viewHolder.checkbox.toggle();
                    } else if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(msg);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isHeader ? 1 : 0;
    }

    @Override
    public void setData(List<IMMessage> msgList) {
        messages = new ArrayList<>();
        super.setData(msgList);
    }

    @Override
    public void handleData(List<IMMessage> msgList) {
        // messages collects every batch in order and has no header rows, unlike itemList;
        // setData starts it anew.
        super.handleData(msgList);
        // The rows in itemList come from the parent's handleData, which runs before the messages
        // are collected here.
        messages.addAll(msgList);
    }

    /**
     * Turning selection off always clears the checks. Rows rebind only when the value changes, so
     * they can show or hide their checkboxes.
     */
    public void setCanSelect(boolean canSelect) {
        if (!canSelect) {
            checkList.clear();
        }
        if (this.canSelect != canSelect) {
            this.canSelect = canSelect;
            notifyDataSetChanged();
        }
    }

    /**
     * Nothing happens when the value is unchanged; turning it off also drops the single checks.
     */
    public void setSelectAll(boolean selectAll) {
        if (this.selectAll != selectAll) {
            this.selectAll = selectAll;
            if (!selectAll) {
                checkList.clear();
            }
            notifyDataSetChanged();
        }
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * Returns the live checkList keyed by layout position, not a count.
     */
    public SparseBooleanArray getSelectSize() {
        return checkList;
    }

    public void clearCheckList() {
        checkList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<IMMessage> getMessages() {
        return messages;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessage message);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Rebinds the first image cell whose message task id matches, which reloads its image; header
     * rows are never matched. A null taskId matches a message whose task id is also null.
     */
    public void notifyItem(String taskId) {
        for (int i = 0; i < itemList.size(); i++) {
            Wrapper item = itemList.get(i);
            if (!item.isHeader && TextUtils.equals(taskId, ((IMMessage) item.obj).getTaskId())) {
                notifyItemChanged(i);
                break;
            }
        }
    }
}
