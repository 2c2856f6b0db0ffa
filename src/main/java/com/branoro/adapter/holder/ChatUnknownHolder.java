/*
 * Chat cell that shows a fixed unknown-type string in its message_emoji text view, set once at
 * construction.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatUnknownHolder extends ChatCellHolder {

	public ChatUnknownHolder(View rootView) {
		super(rootView);
		TextView tv = (TextView) rootView.findViewById(com.branoro.wrap.R.id.message_emoji);
		tv.setText(R.string.mc_chat_unknown_type);
	}
	

}
