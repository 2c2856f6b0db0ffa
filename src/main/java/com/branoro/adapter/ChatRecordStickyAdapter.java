package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.branoro.commonui.util.TimeUtil;
import com.branoro.im.sdk.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat history tabs' lists (images, files, links): the messages grouped by month, each month
 * opened by a header row. Every row is a Wrapper: a header holds its title, the others their
 * message.
 */
public abstract class ChatRecordStickyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<Wrapper> itemList = new ArrayList<>();
    /** The month of the last header added, so a following page in the same month opens none. */
    protected String lastHeader;
    protected int headerCount;
    protected int sectionFirstPosition;

    /** Shows these messages alone. */
    public void setData(List<IMMessage> msgList) {
        itemList.clear();
        lastHeader = null;
        headerCount = 0;
        sectionFirstPosition = 0;
        handleData(msgList);
    }

    /** Adds a further page of messages. */
    public void addData(List<IMMessage> msgList) {
        handleData(msgList);
    }

    /** Groups the messages into rows, a header before each new month, and refreshes the list. */
    public void handleData(List<IMMessage> msgList) {
        for (int i = 0; i < msgList.size(); i++) {
            IMMessage msg = msgList.get(i);
            String header = TimeUtil.formatDateToYM(msg.getTimestamp());
            if (!TextUtils.equals(lastHeader, header)) {
                sectionFirstPosition = itemList.size();
                lastHeader = header;
                headerCount += 1;
                itemList.add(new Wrapper(sectionFirstPosition, true, header));
            }
            itemList.add(new Wrapper(sectionFirstPosition, false, msg));
        }
        notifyDataSetChanged();
    }

    public List<Wrapper> getItemList() {
        return itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /** 1 for a month's header, 0 for a message. */
    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isHeader ? 1 : 0;
    }

    /** A row: a month's header (obj its title) or a message (obj the IMMessage). */
    public static class Wrapper {
        public int sectionFirstPosition;
        public boolean isHeader;
        public Object obj;

        public Wrapper(int sectionFirstPosition, boolean isHeader, Object obj) {
            this.sectionFirstPosition = sectionFirstPosition;
            this.isHeader = isHeader;
            this.obj = obj;
        }
    }
}
