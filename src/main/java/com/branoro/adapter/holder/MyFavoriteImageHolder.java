/*
 * Favorites row for image items; it adds the my_fav_img view to the base holder's fields.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.solrorix.dc.R;

public class MyFavoriteImageHolder extends MyFavoriteHolder {
    public ImageView img;
    public MyFavoriteImageHolder(View itemView) {
        super(itemView);
        img=(ImageView)itemView.findViewById(R.id.my_fav_img);
    }
}
