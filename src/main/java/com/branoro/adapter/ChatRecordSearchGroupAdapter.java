/*
 * Shows chat-history search hits as one RecyclerView section: a header row labelled as chat
 * records, then one row per matching conversation. Every content binding maps adapter position p
 * to list index p - 1 because the header takes row 0. The section has zero rows while the list is
 * empty. setData replaces the keyword and list, addData appends a page, and clear empties it for
 * the MergeAdapter.Call contract. Row clicks pass the bound message to the registered
 * OnItemClickListener.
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
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.IMMessageWithGroup;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordSearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_CONTENT = 0;

    private Context mContext;
    private List<IMMessageWithGroup> mMsgList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts empty and is replaced on each setData call; it is the text coloured inside row
     * content.
     */
    private String mKeyword = "";
    private SidManager mSidManager;

    public ChatRecordSearchGroupAdapter(Context context, SidManager sidManager) {
        mContext = context;
        mSidManager = sidManager;
        mMsgList = new ArrayList<>();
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
            ((SearchResultHolder) holder).label.setText(mContext.getString(R.string.chat_record));
        } else {
            // Row 0 is the header, so adapter position 3 reads mMsgList.get(2).
            final IMMessageWithGroup message = mMsgList.get(position - 1);
            final ChatRecordSearchHolder vh = (ChatRecordSearchHolder) holder;

            // Messages with either of these two scene values are titled with the my_pc string
            // instead of the group name.
            if (TextUtils.equals(message.getScene(),"p2p_pc") || TextUtils.equals(message.getScene(),"p2p_mobile")){
                vh.name.setText(R.string.my_pc);
            }else{
                vh.name.setText(message.getGroupName());
            }
            // Several hits in one conversation collapse into a count label: 4 hits for "lunch"
            // format chat_record_search_label with 4 and "lunch", with the keyword coloured.
            if (message.getCount() > 1) {
                // 有多条聊天记录
                vh.content.setText(StringUtil.setKeywordColor(mContext, mContext.getString(R.string.chat_record_search_label, message.getCount(), mKeyword), mKeyword, R.color.chat_record_tab_indicator));
            } else {
                // 1条聊天记录
                if(mSidManager.getType(message.getSId())== SidType.GROUPCHAT){
                    vh.content.setText(message.getFName());
                    vh.content.append(":");
                    // Text is cut to at most 30 characters before colouring, so a 50-character
                    // text keeps characters 0 to 29 and a 12-character one is kept whole; group
                    // chats prefix it with the sender name and a colon.
                    vh.content.append(StringUtil.setKeywordColor(mContext, message.getShortText().substring(0,Math.min(30,message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));
                }else{
                    vh.content.setText(StringUtil.setKeywordColor(mContext, message.getShortText().substring(0,Math.min(30,message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));
                }

            }
             /*通过SID的类型判断头像的逻辑*/
            switch (mSidManager.getType(message.getSId())){
                case CONTACT:
                    if (message.isPcMessage()){
                        vh.image.setImageResource(R.drawable.ic_my_computer);
                    }else{
                        // The avatar shows the other party: the recipient when this user sent the
                        // message, otherwise the sender.
                        String contactId = message.isSender()?message.getToId():message.getFId();
                        GlideUtil.createContactHead(vh.image,contactId);
                    }
                    break;
                case GROUPCHAT:
                    // Group rows take the avatar from the message's head info; other SID types set
                    // no image, so the recycled view keeps its old one.
                    GlideUtil.createContactHead(vh.image,message.getHeadinfo());
                    break;
                default:
                      break;
            }
            // A new listener per bind captures this row's message, and the listener field is read
            // at click time, so a listener set after binding still receives clicks.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(message);
                    }
                }
            });

            // The last row sits at position size, e.g. 5 hits occupy positions 1 to 5, and only it
            // gets the FULL divider; the rest get BEGIN.
            if (position == mMsgList.size()) {
                vh.dividerType = GroupDividerItemDecoration.Type.FULL;
            } else {
                vh.dividerType = GroupDividerItemDecoration.Type.BEGIN;
            }
        }
    }

    @Override
    public int getItemCount() {
        // 3 messages give 4 rows (header plus hits), and no messages give 0 rows, so the header
        // never shows alone.
        return mMsgList.size() == 0 ? 0 : mMsgList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Keeps the passed list itself, so later addData and clear calls change the caller's list too.
     */
    public void setData(String keyword, List<IMMessageWithGroup> messages) {
        mKeyword = keyword;
        mMsgList = messages;
        notifyDataSetChanged();
    }


    /**
     * Null or empty pages are ignored. With 5 existing hits and 3 new ones, row 5 is refreshed and
     * rows 6 to 8 are inserted.
     */
    public void addData(List<IMMessageWithGroup> messages) {
        if (messages != null && !messages.isEmpty()) {
            int index = mMsgList.size();
            mMsgList.addAll(messages);
            // Row 0 is the header, which an empty list did not show.
            if (index == 0) {
                notifyDataSetChanged();
            } else {
                // The row that was last (at index, after the header) loses its closing divider.
                notifyItemChanged(index);
                notifyItemRangeInserted(index + 1, messages.size());
            }
        }
    }

    @Override
    public void clear() {
        mMsgList.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return mMsgList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessageWithGroup conversation);
    }

}
