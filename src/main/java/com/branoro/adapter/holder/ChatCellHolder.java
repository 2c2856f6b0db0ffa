package com.branoro.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.activity.MessageReadStateActivity;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.wrap.R;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

/**
 * Base holder for chat message rows. Any of these views may be missing from a layout, so each show
 * method checks for null first.
 */
public class ChatCellHolder extends AnimateViewHolder  {
    public ImageView head_image;
    public TextView date_time;
    public TextView message_read_state;
    public ImageView message_state;
    public ProgressBar message_progress;
    public TextView nick_name;

    public ChatCellHolder(View itemView) {
        super(itemView);
        head_image = (ImageView) itemView.findViewById(R.id.head_image);
        date_time= (TextView) itemView.findViewById(R.id.date_time);
        message_read_state = (TextView) itemView.findViewById(com.solrorix.dc.R.id.message_read_state);
        message_state = (ImageView) itemView.findViewById(com.solrorix.dc.R.id.message_state);
        message_progress= (ProgressBar) itemView.findViewById(com.solrorix.dc.R.id.message_progress);
        nick_name = (TextView) itemView.findViewById(com.solrorix.dc.R.id.nick_name);
    }

    /**
     * A null or empty name hides the label with GONE. Otherwise the label is shown with that text.
     */
    public void showNickName(String name){
        if(nick_name != null){
            if(!TextUtils.isEmpty(name) ){
                nick_name.setVisibility(View.VISIBLE);
                nick_name.setText(name);
            }else{
                nick_name.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This and the next two toggles use GONE rather than INVISIBLE, so hidden views take no layout
     * space.
     */
    public void showProgressBar(boolean show){
        if(message_progress != null){
            if(show){
                message_progress.setVisibility(View.VISIBLE);
            }else{
                message_progress.setVisibility(View.GONE);
            }
        }

    }

    public void showReadState(boolean show){
        if(message_read_state != null){
            if(show){
                message_read_state.setVisibility(View.VISIBLE);
            }else{
                message_read_state.setVisibility(View.GONE);
            }
        }
    }

    public void showState(boolean show){
        if(message_state != null){
            if(show){
                message_state.setVisibility(View.VISIBLE);
            }else{
                message_state.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新消息内容 已读未读的显示状态
     */
    public static void refreshReadStatus(final IMMessage imMessage, TextView messageReadState) {
        // Cells without a read-state view pass null and are skipped.
        if (messageReadState == null) {
            return;
        }
        // Messages from PC never show a read state.
        if (imMessage.isPcMessage()){
            messageReadState.setVisibility(View.GONE);
            return;
        }
        // Delivery states 1 and 2 hide the label, whatever the at-ids hold.
        if (imMessage.getMsgDeliveryState() == 2
                || imMessage.getMsgDeliveryState() == 1) {
            messageReadState.setVisibility(View.GONE);
        } else {
            // A group bulletin shows its read state only to the sender.
            if(imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN
                    && !imMessage.isSender()){
                messageReadState.setVisibility(View.GONE);
                return;
            }

            // Read counts apply only to messages with at-ids. Both an empty string and "[]" count
            // as none.
            if (TextUtils.isEmpty(imMessage.getAtIds()) || "[]".equals(imMessage.getAtIds())) {
                messageReadState.setVisibility(View.GONE);
            } else {
                // Both counts are comma-separated entry counts. For example, readIds "a,b" and
                // atIds "a,b,c" give 2, 3 and 1 unread. If readIds lists more entries than atIds,
                // unReadNum goes negative.
                int readNum = 0;
                if(!TextUtils.isEmpty(imMessage.getReadIds())){
                    readNum = imMessage.getReadIds().split(",").length;
                }
                int atNum = imMessage.getAtIds().split(",").length;
                int unReadNum = atNum - readNum;

                setReadStateText(messageReadState, unReadNum, imMessage.getMid(), atNum);

                messageReadState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With one at-id, this only sets read or unread text and adds no click listener. With more
     * at-ids, it shows a count, and tapping opens MessageReadStateActivity for msgId.
     */
    private static void setReadStateText(TextView messageReadState, int unreadCount,
                                         final String msgId, int atNum) {
        final Context context = messageReadState.getContext();
        if (atNum == 1) {
            // Zero or a negative count both show the read text here.
            if(unreadCount >0){
                messageReadState.setText(context.getString(com.solrorix.dc.R.string.msg_unread));
            }else{
                messageReadState.setText(context.getString(com.solrorix.dc.R.string.has_read));
            }
        } else {
            if(unreadCount > 0){
                // unread_count is formatted with the integer count, so 2 of 5 unread formats the
                // number 2.
                messageReadState.setText(String.format(context.getString(com.solrorix.dc.R.string.unread_count),unreadCount));
            }else if(unreadCount == 0){
                messageReadState.setText(context.getString(com.solrorix.dc.R.string.all_read));
            }else{
                messageReadState.setText(context.getString(com.solrorix.dc.R.string.error_read));
            }
            messageReadState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MessageReadStateActivity.class);
                    intent.putExtra("msgId", msgId);
                    // The context comes from the view and may not be an Activity. Starting an
                    // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * These two overrides only delegate to the library defaults.
     */
    @Override
    public void preAnimateAddImpl() {
        super.preAnimateAddImpl();
    }

    @Override
    public void preAnimateRemoveImpl() {
        super.preAnimateRemoveImpl();
    }

    /**
     * Left empty, so no add or remove animation runs for chat cells.
     */
    @Override
    public void animateAddImpl(ViewPropertyAnimatorListener listener) {

    }

    @Override
    public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {

    }
}
