package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.GreetInfo;

/** The preset greetings of the create screen's sheet: the kind and the text of each. */
public class GreetListAdapter extends MdBaseAdapter<GreetInfo> {
    private final LayoutInflater inflater;

    public GreetListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_lm_greet_item, parent, false);
        }
        GreetInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.lm_greet_type)).setText(info.getType());
        ((TextView) convertView.findViewById(R.id.lm_greet_name)).setText(info.getName());
        return convertView;
    }
}
