/*
 * Holds a group bulletin cell's date, text, sender and read-state labels. The four ids are drawn
 * from three different R classes, and each lookup uses the class named on its own line.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.branoro.wrap.R;

public class ChatGroupBulletinHolder extends ChatCellHolder {

    public TextView text;
    public TextView from;
    public TextView message_read_state;
    public TextView date_time;
    public ChatGroupBulletinHolder(View itemView) {
        super(itemView);
        date_time = (TextView) itemView.findViewById(R.id.date_time);
        text = (TextView) itemView.findViewById(com.branoro.R.id.text);
        from=(TextView) itemView.findViewById(com.solrorix.dc.R.id.from);
        message_read_state =(TextView) itemView.findViewById(com.solrorix.dc.R.id.message_read_state);
    }


}
