package com.branoro.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.PersonResult;

/** The participant list: picture, name and position. */
public class PersonAdapter extends McBaseAdapter<PersonResult> {
    private final LayoutInflater inflater;

    public PersonAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_person, parent, false);
        }
        PersonResult person = getItem(position);
        CommonApplication.getApp().loadProfilePicture((ImageView) convertView.findViewById(R.id.item_person_head), person.getIcon(), null);
        ((TextView) convertView.findViewById(R.id.item_person_name)).setText(person.getName());
        ((TextView) convertView.findViewById(R.id.item_person_position)).setText(person.getPositionName());
        return convertView;
    }
}
