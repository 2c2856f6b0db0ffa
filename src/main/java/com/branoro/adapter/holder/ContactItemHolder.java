/*
 * Row holder for the contact list. It caches the avatar, title, subtitle and the chat, call and
 * action views of one item, so binding code can set them without repeated lookups.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ContactItemHolder extends RecyclerView.ViewHolder {
    /**
     * Layout resource this holder expects. It is static and not final, so any code can reassign
     * it.
     */
    public static int res_layout = R.layout.view_contact_list_item;

    public ImageView   head_image;
    public TextView    contact_title;
    public TextView    contact_subtitle;
    public View        contact_chat;
    public View        contact_tel;
    public View        contact_action;
    public View        container;

    public ContactItemHolder(View rootView) {
        super(rootView);
        // The head_image and container ids come from different packages than the other ids in this
        // constructor.
        head_image = (ImageView) rootView.findViewById(com.branoro.wrap.R.id.head_image);
        contact_title=  (TextView) rootView.findViewById(R.id.contact_title);
        contact_subtitle=  (TextView) rootView.findViewById(R.id.contact_subtitle);
        contact_chat= rootView.findViewById(R.id.contact_chat);
        contact_tel= rootView.findViewById(R.id.contact_tel);
        contact_action= rootView.findViewById(R.id.contact_action);
        container  = rootView.findViewById(com.branoro.R.id.container);
    }
}
