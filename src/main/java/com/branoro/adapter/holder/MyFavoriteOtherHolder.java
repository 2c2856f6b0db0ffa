/*
 * Favorites row for other item kinds. It adds a title, a subtitle and a top icon to the base
 * holder's shared views, looked up once in the constructor.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class MyFavoriteOtherHolder extends MyFavoriteHolder {

    public TextView myFavTitle;
    public TextView myFavSubtitle;
    public ImageView myFavTopIcon;

    public MyFavoriteOtherHolder(View itemView) {
        super(itemView);
        myFavSubtitle=(TextView)itemView.findViewById(R.id.my_fav_subtitle);
        myFavTitle=(TextView)itemView.findViewById(R.id.my_fav_title);
        myFavTopIcon=(ImageView)itemView.findViewById(R.id.my_fav_top_icon);
    }
}
