/*
 * Holds the title, summary and container of a card-style chat cell.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.branoro.R;

public class ChatCocoHolder extends ChatCellHolder {
    @BindView(R.id.title)
    public TextView title;
    @BindView(com.solrorix.dc.R.id.summary)
    public TextView summary;
    @BindView(com.solrorix.dc.R.id.coco_layout)
    public View coco_layout;
    public ChatCocoHolder(View itemView) {
        super(itemView);
        // Explicit lookups use the same ids as the @BindView annotations, so these fields hold the
        // views whether or not a ButterKnife bind also runs.
        title= (TextView) itemView.findViewById(R.id.title);
        summary = (TextView) itemView.findViewById(com.solrorix.dc.R.id.summary);
        coco_layout = itemView.findViewById(com.solrorix.dc.R.id.coco_layout);
    }

}
