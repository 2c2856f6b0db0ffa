package com.branoro.serviceno.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The subscribed service numbers under their initial letter. A row's delete button (shown by a
 * long press, hidden again by closeSwipe) asks to unsubscribe; a tap opens the number.
 */
public class ServiceGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    public interface ServiceAction {
        void onDel(ServiceInfo info);

        void onClick(ServiceInfo info);
    }

    private final List<ServiceInfo> all = new ArrayList<>();
    private final List<ServiceInfo> datas = new ArrayList<>();
    private ServiceAction action;
    private String filter = "";
    private int swiped = -1;

    public void setAction(ServiceAction action) {
        this.action = action;
    }

    public void setData(Collection<ServiceInfo> data) {
        all.clear();
        if (data != null) {
            all.addAll(data);
        }
        filter(filter);
    }

    /** Shows the numbers whose title or letters contain the key. */
    public void filter(String key) {
        filter = key == null ? "" : key.trim();
        datas.clear();
        for (ServiceInfo info : all) {
            if (filter.isEmpty() || (info.getTitle() != null && info.getTitle().toLowerCase().contains(filter.toLowerCase()))
                    || (info.getLetter() != null && info.getLetter().contains(filter.toUpperCase()))) {
                datas.add(info);
            }
        }
        swiped = -1;
        notifyDataSetChanged();
    }

    public List<ServiceInfo> getDatas() {
        return datas;
    }

    public void removeData(int position) {
        if (position >= 0 && position < datas.size()) {
            all.remove(datas.remove(position));
        }
    }

    /** Hides a shown delete button. */
    public void closeSwipe() {
        if (swiped >= 0) {
            swiped = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ServiceInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return datas.get(position).getSid();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_group_item, parent, false);
        }
        final ServiceInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.service_title_tv)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.service_summary_tv)).setText(info.getSummary());
        ImageView icon = (ImageView) convertView.findViewById(R.id.service_icon_iv);
        if (!TextUtils.isEmpty(info.getIcon())) {
            Glide.with(parent.getContext().getApplicationContext()).load(info.getIcon()).into(icon);
        } else {
            Glide.with(parent.getContext().getApplicationContext()).load((String) null).into(icon);
        }
        View delete = convertView.findViewById(R.id.service_delete_tv);
        delete.setVisibility(position == swiped ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onDel(info);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swiped >= 0) {
                    closeSwipe();
                } else if (action != null) {
                    action.onClick(info);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                swiped = position;
                notifyDataSetChanged();
                return true;
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_group_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_tv)).setText(StringUtil.getLetter(getItem(position).getLetter()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String letter = StringUtil.getLetter(getItem(position).getLetter());
        return letter == null || letter.isEmpty() ? 0 : letter.charAt(0);
    }
}
