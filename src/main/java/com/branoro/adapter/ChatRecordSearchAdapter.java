/*
 * Shows message search results below one summary header row that gives the total and the keyword.
 * Each result row shows the chat name, an avatar picked by the conversation type, and a text
 * snippet with the keyword highlighted. setData replaces the results and addData appends a further
 * page, both keeping the one-row header offset.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.IMMessageWithGroup;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录搜索适配器
 *
 */
public class ChatRecordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    /**
     * The header is position 0; every other position is a result.
     */
    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;

    private Context mContext;
    private List<IMMessageWithGroup> mMsgList;
    private String mKeyword = "";
    /**
     * The total match count shown in the header. setData sets it, and it can differ from the
     * number of loaded rows.
     */
    private long mTotal;

    private SidManager sidManager;

    public ChatRecordSearchAdapter(Context mContext) {
        this.mContext = mContext;
        mMsgList = new ArrayList<>();
        sidManager = MIMClient.getManager(SidManager.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_HEADER
                ? new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false))
                : new ChatRecordSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).label.setText(holder.itemView.getContext().getString(R.string.chat_record_search_label, mTotal, mKeyword));
        } else {
            // Each result row sits one below its list index, because position 0 is the header.
            final IMMessageWithGroup message = mMsgList.get(position - 1);
            final ChatRecordSearchHolder vh = (ChatRecordSearchHolder) holder;

            // Both of these scenes are the user's own computer chat, which gets the fixed label
            // instead of a chat name.
            if (TextUtils.equals(message.getScene(), "p2p_pc") || TextUtils.equals(message.getScene(), "p2p_mobile")) {
                //如果是我的电脑，则设置我的电脑文字
                vh.name.setText(R.string.my_pc);
            } else {
                //如果不是，则设置群组名称或者联系人名称
                vh.name.setText(message.getGroupName());
            }

            // The conversation type from the SDK's sid manager picks the avatar and the snippet;
            // types other than contact and group chat leave both untouched.
            switch (sidManager.getType(message.getSId())) {
                case CONTACT:
                    //如果是我的电脑，则设置我的电脑头像
                    //我的电脑的头像资源为ic_my_computer
                    if (message.isPcMessage()) {
                        vh.image.setImageResource(R.drawable.ic_my_computer);
                    } else {
                        // The avatar shows the other party: the recipient when the user sent the
                        // message, otherwise the sender.
                        String s = message.isSender() ? message.getToId() : message.getFId();
                        GlideUtil.createContactHead(vh.image, s);

                    }
                    // Only the first 30 characters are shown and highlighted: a 45-character text
                    // keeps characters 0 to 29, and a 12-character text is kept whole.
                    vh.content.setText(StringUtil.setKeywordColor(vh.itemView.getContext(), message.getShortText().substring(0, Math.min(30, message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));
                    break;
                case GROUPCHAT:
                    // Group results show the group avatar and put the sender name and a colon
                    // before the snippet.
                    GlideUtil.createContactHead(vh.image, message.getHeadinfo());
                    vh.content.setText(message.getFName());
                    vh.content.append(":");
                    vh.content.append(StringUtil.setKeywordColor(vh.itemView.getContext(), message.getShortText().substring(0, Math.min(30, message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));

                    break;
                default:
                    break;
            }


            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(message);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the header. Otherwise the header adds one row, so
        // 20 results make 21 rows.
        return mMsgList.size() == 0 ? 0 : mMsgList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * The given list is kept as is, not copied, so addData later appends into the caller's list.
     */
    public void setData(long total, String keyword, List<IMMessageWithGroup> messages) {
        mTotal = total;
        mKeyword = keyword;
        mMsgList = messages;
        notifyDataSetChanged();
    }

    public void addData(List<IMMessageWithGroup> messages) {
        // When the list was empty the header row appears as well, so everything is redrawn.
        // Otherwise new rows start after the header and the old rows: with 20 loaded and 10 added,
        // rows are inserted at positions 21 to 30.
        int index = mMsgList.size();
        mMsgList.addAll(messages);
        //第0项为头部，消息的位置需偏移1
        if (index == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(index + 1, messages.size());
        }
    }

    /**
     * Counts results only, which is one less than getItemCount whenever any are loaded.
     */
    public int getCount() {
        return mMsgList.size();
    }

    /**
     * Clearing the list also hides the header, since getItemCount then returns 0; mTotal and
     * mKeyword stay unchanged.
     */
    @Override
    public void clear() {
        mMsgList.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessageWithGroup message);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
