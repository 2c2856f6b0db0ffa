/*
 * Favorites row for text items. It adds content and source text views plus an image found by
 * my_fav_img, the same id the image row uses.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class MyFavoriteTxtHolder extends MyFavoriteHolder {
    public TextView myFavContent;
    public TextView myFavFrom;
    public ImageView myFavImg;
    public MyFavoriteTxtHolder(View itemView) {
        super(itemView);
        myFavContent=(TextView)itemView.findViewById(R.id.my_fav_content);
        myFavFrom=(TextView)itemView.findViewById(R.id.my_fav_from);
        myFavImg=(ImageView)itemView.findViewById(R.id.my_fav_img);
    }
}
