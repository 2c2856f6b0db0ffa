package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;

public class ChatTaskmngHolder extends ChatCellHolder {
	public ImageView icon;
	public TextView title;
	public TextView subtitle;
	public View teammng_layout;

	public ChatTaskmngHolder(View rootView) {
		super(rootView);
		icon = (ImageView) rootView.findViewById(R.id.icon);
		title = (TextView) rootView.findViewById(R.id.title);
		// These ids resolve from com.solrorix.dc.R while icon and title use com.branoro.R; an id
		// missing from the layout leaves its field null.
		subtitle = (TextView) rootView.findViewById(com.solrorix.dc.R.id.subtitle);
		teammng_layout = rootView.findViewById(com.solrorix.dc.R.id.teammng_layout);
	}

}
