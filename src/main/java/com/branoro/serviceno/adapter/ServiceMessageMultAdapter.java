/*
 * Backs a list that shows one multi-part service message as a header row, middle rows and a footer
 * row. getItemViewType picks the row kind from the position alone. getView inflates the matching
 * layout once per new view and caches its image and title views in a ViewHolder tag. It then fills
 * them from the ServiceMessageInfo at that position, loading the large image for the header and
 * the small image for every other row through Glide.
 */
package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMessageInfo;

/**
 * Rows are ServiceMessageInfo items held by McBaseAdapter; the row kind depends only on the
 * position, never on the item's content.
 */
public class ServiceMessageMultAdapter extends McBaseAdapter<ServiceMessageInfo> {
    public static final int LAYOUT_TYPE_HEAD = 0;// 头部
    public static final int LAYOUT_TYPE_ITEM = 1;// 图文消息除头部和底部之外的条目
    public static final int LAYOUT_TYPE_FOOTER = 2;// 底部

    /**
     * Half the display width in pixels, computed once in the constructor; for example, a
     * 1080-pixel-wide display gives 540.
     */
    int imageHeight;

    public ServiceMessageMultAdapter(Context context){
    	 
        imageHeight = ScreenUtil.getDisplayWidth(context)/2;
    }
    
    @Override
    public int getViewTypeCount() {
        // ListView needs every value returned by getItemViewType to lie between 0 and this count
        // minus one, which the three constants 0, 1 and 2 satisfy.
        return 3;  //0-2
    }

    /**
     * 头部item返回0 尾部index 返回 2  其余为1
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return LAYOUT_TYPE_HEAD;

        // The header check runs first, so a one-item list shows only the header layout, and a
        // two-item list has a header and a footer with no middle rows.
        if ((getCount()-1) == position) return LAYOUT_TYPE_FOOTER;

        return LAYOUT_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int layoutType = getItemViewType(position);

        com.branoro.serviceno.adapter.ServiceMessageMultAdapter.ViewHolder holder;

        // ListView hands back only views of the same view type, so a reused view's tag is always a
        // holder built for this row's layout.
        if (convertView == null){
            holder = new com.branoro.serviceno.adapter.ServiceMessageMultAdapter.ViewHolder();
            switch (layoutType) {
                case LAYOUT_TYPE_HEAD:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_title_item, null);
                    break;
                case LAYOUT_TYPE_ITEM:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_list_item, null);
                    break;
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_footer_item, null);
                    break;
            }
            // The same two ids are looked up in all three layouts, and the title is dereferenced
            // below, so each layout must define mult_title_tv.
            holder.mult_face_iv = (ImageView) convertView.findViewById(R.id.mult_face_iv);
            holder.mult_title_tv = (TextView) convertView.findViewById(R.id.mult_title_tv);

            convertView.setTag(holder);
        } else{
            holder = (com.branoro.serviceno.adapter.ServiceMessageMultAdapter.ViewHolder) convertView.getTag();
        }

        ServiceMessageInfo richText = getItem(position);

        // A null item returns the view unchanged, so a recycled row keeps the image and title it
        // showed before.
        if (richText == null) return convertView;

        // The footer falls into the default branch with the middle rows, so it also loads the
        // small image.
        switch (layoutType) {
            case LAYOUT_TYPE_HEAD:
                // 头部使用大图
                Glide.with(CommonApplication.getAppContext()).load(richText.getImgurlB())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_picture)).into(holder.mult_face_iv);
                break;
            default:
                // 其余条目使用小图
                Glide.with(CommonApplication.getAppContext()).load(richText.getImgurlS())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_picture)).into(holder.mult_face_iv);
                break;
        }



        holder.mult_title_tv.setText(richText.getTitle());

        return convertView;
    }



    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder{
        ImageView mult_face_iv;
        TextView mult_title_tv;
    }

}
