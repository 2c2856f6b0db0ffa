/*
 * Shows the discovery menu as a RecyclerView list. Each row has an icon loaded from the item's
 * download URL, a localized name, a task-count badge, and a flag marking where a new menu group
 * begins. Tapping a row passes the item's href content to open, which either handles it as a JSON
 * widget descriptor or loads it as a plain web page. setData swaps the whole list and refreshes
 * every row.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.FoundHolder;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.LocaleHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.result.FindMenuList;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FoundAdapter extends BaseAdapter<FoundHolder> {

    /**
     * Replaced by the constructor's list; getItemCount treats a null list as empty.
     */
    List<FindMenuList> data=new ArrayList<>();

    public FoundAdapter(List<FindMenuList> data) {
        this.data=data;
    }

    @Override
    public FoundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_found_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final FoundHolder holder, int position) {
        final FindMenuList item=data.get(position);
        boolean isStart;
        // A row starts a group when it is first or its group differs from the row above, and
        // TextUtils.equals also treats two null groups as equal. E.g. groups X, X, Y mark rows 0
        // and 2 as starts.
        if(position==0){
            isStart=true;
        }else{
            FindMenuList listPre=data.get(position-1);
            if(TextUtils.equals(listPre.getFindMenuGroup(),item.getFindMenuGroup())){
                isStart=false;
            }else{
                isStart=true;
            }
        }
        holder.setStart(isStart);
        GlideApp.with(holder.iv_found.getContext()).load(URL.getDownloadUrl(item.getIcon())).placeholder(com.branoro.wrap.R.drawable.appicon).into(holder.iv_found);
        String language = LocaleHelper.getLanguage(holder.itemView.getContext());
        // Only a simplified Chinese language uses the Chinese name; every other language gets the
        // English name.
        if (TextUtils.equals(language, Locale.SIMPLIFIED_CHINESE.getLanguage())){
            holder.tv_found.setText(item.getFindMenuName());
        }else {
            holder.tv_found.setText(item.getFindMenuNameEn());
        }
        //处理任务完成提醒
        if(item.getTastCount()>0){
            holder.tv_count.setVisibility(View.VISIBLE);
            // The badge shows only for positive counts and is capped, e.g. 7 shows "7" and 120
            // shows "99+".
            holder.tv_count.setText(item.getTastCount()>99?"99+":item.getTastCount()+"");
        }else {
            holder.tv_count.setVisibility(View.GONE);
        }
        holder.found_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(v,item.getHrefContent(),item.getFindMenuName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data==null?0:data.size();
    }

    private void open(View view,String url,String title){
        // Href content holding the widget key is parsed as JSON; anything else opens as an
        // ordinary web page with the title.
        if (url.contains("mc_widget_identifier")) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                String identifier = jsonObject.optString("mc_widget_identifier");
                // The news identifier opens the native news module instead of a web page.
                if (TextUtils.equals(identifier, "com.branoro.news")) {
                    ModuleUIHelper.openNews(view.getContext());
                } else {
                    String params = jsonObject.optString("extras");
                    if (!TextUtils.isEmpty(params)) {
                        // Non-empty extras are stored on the shared PluginBean instance before the
                        // widget page starts.
                        PluginBean.getInstance(ConnectApplication.getInstance()).setExtrasStr(params);
                    }
                    WebHelper.intent(view.getContext())
                            .from(From.MAIN)
                            .identifier(identifier)
                            .updateCheck(true)
                            .start();
                }
            } catch (Exception e) {
                // If the content cannot be parsed as JSON, the raw string opens as a URL from the
                // main entry, still with updateCheck.
                WebHelper.intent(view.getContext())
                        .from(From.MAIN)
                        .title(title)
                        .url(url)
                        .updateCheck(true)
                        .start();
            }
        } else {
            WebHelper.intent(view.getContext())
                    .from(From.WEB)
                    .title(title)
                    .url(url)
                    .start();
        }

    }


    public void setData(List<FindMenuList> findMenuList) {
        this.data=findMenuList;
        notifyDataSetChanged();
    }
}
