/*
 * Shows chat messages from a remote search in a RecyclerView, with one header row at position 0
 * followed by one row per message. The header text is built from tipsFormat, the total hit count
 * and the keyword. File messages show a file-type icon, the file name, the formatted size and a
 * line built from the message's FName. Other messages show the FId avatar, the FName and a short
 * text. Names and texts are cut to 30 characters with the keyword colored inside them, and setData
 * replaces the list, total and keyword in one step before redrawing.
 */
package com.branoro.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.utils.FileUtil;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteChatRecordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {

    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;
    private List<IMMessage> mMsgList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private String mKeyword = "";
    @StringRes
    private int tipsFormat = R.string.chat_record_search_label;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_HEADER ? new SearchResultHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_adapter_search_result_header, parent, false)) :
                new ChatRecordSearchHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The header shows the total passed to setData, which can be larger than the number of
        // rows shown.
        if (viewHolder instanceof SearchResultHolder) {
            ((SearchResultHolder) viewHolder)
                    .label
                    .setText(viewHolder.itemView.getContext().getString(tipsFormat, mTotal, mKeyword));
        } else {
            // Position 0 is the header, so the row at position i reads message i - 1.
            final IMMessage message = mMsgList.get(i - 1);
            ChatRecordSearchHolder vh = (ChatRecordSearchHolder) viewHolder;
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                final String fName = message.getElementFile().fName;
                FileUtil.setIcon(fName, vh.image);
                // Only the first 30 characters of the file name are shown; for a 45-character name
                // the keyword is colored only within characters 0 to 29.
                vh.name.setText(
                        StringUtil.setKeywordColor(
                                vh.itemView.getContext(),
                                fName.substring(0, Math.min(30, fName.length())),
                                mKeyword,
                                R.color.chat_record_tab_indicator));
                vh.content.setText(
                        FileUtil
                                .formatFileSize(message.getElementFile().fSize)
                );
                // The size and the FName line are joined with a space into a single line of text.
                vh.content.append(" ");
                vh.content.append(vh.itemView.getContext().getString(R.string.chat_record_form_format, message.getFName()));
            } else {
                vh.name.setText(
                        StringUtil.setKeywordColor(
                                vh.itemView.getContext(),
                                message.getFName().substring(0, Math.min(30, message.getFName().length())),
                                mKeyword,
                                R.color.chat_record_tab_indicator));
                GlideUtil.createContactHead(vh.image, message.getFId());
                vh.content.setText(
                        StringUtil.setKeywordColor(
                                vh.itemView.getContext(),
                                message.getShortText().substring(0, Math.min(30, message.getShortText().length())),
                                mKeyword,
                                R.color.chat_record_tab_indicator));
            }

            // Both kinds of message show their timestamp formatted as a date.
            vh.remark.setText(
                    TimeUtil.formatDate(message.getTimestamp())
            );
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(message);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Three messages give 4 items, while an empty list gives 0, which hides the header too.
        return mMsgList.size() == 0 ? 0 : mMsgList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Total hit count supplied by the caller, kept apart from the size of mMsgList.
     */
    private long mTotal;

    public void setData(long total, String keywords, List<IMMessage> data) {
        this.mTotal = total;
        this.mKeyword = keywords;
        // Keeps the caller's list itself rather than a copy, so a later clear empties that same
        // list.
        this.mMsgList = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        // Counts messages only, without the header.
        return mMsgList.size();
    }

    @Override
    public void clear() {
        // mTotal and mKeyword keep their values; only the rows are removed, and the header
        // disappears with them.
        mMsgList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessage msg);
    }

    public void setTipsFormat(@StringRes int tipsFormat) {
        this.tipsFormat = tipsFormat;
    }
}
