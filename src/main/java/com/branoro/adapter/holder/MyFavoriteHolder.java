/*
 * Base holder for favorites rows. It caches the shared checkbox, image, user name, date and bottom
 * wrapper. It also tells the group divider decoration where the row sits in its group and how far
 * to indent the divider.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

public class MyFavoriteHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider{
    public LinearLayout bottomWrapper;
    public CheckBox checkbox;
    public ImageView myFavImage;
    public TextView  myFavDate;
    public TextView  myFavUserName;
    /**
     * Starts as BEGIN and is public, so binding code can change it per row; getType returns it as
     * set.
     */
    public GroupDividerItemDecoration.Type mType = GroupDividerItemDecoration.Type.BEGIN;

    public MyFavoriteHolder(View itemView) {
        super(itemView);
        bottomWrapper=(LinearLayout)itemView.findViewById(R.id.bottom_wrapper);
        checkbox=(CheckBox)itemView.findViewById(com.branoro.R.id.checkbox);
        myFavImage=(ImageView)itemView.findViewById(R.id.my_fav_image);
        myFavUserName=(TextView) itemView.findViewById(R.id.my_fav_username);
        myFavDate=(TextView) itemView.findViewById(R.id.my_fav_date);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return mType;
    }

    @Override
    public int getPadding() {
        // Converts 67 dp to pixels for the current screen density on every call.
        return ScreenUtil.dip2px(itemView.getContext(),67);
    }
}
