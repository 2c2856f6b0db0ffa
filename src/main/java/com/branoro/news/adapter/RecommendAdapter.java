package com.branoro.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NewsListResult;

/** The rows of the recommended news tab: cover picture, title, summary and publish time. */
public class RecommendAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity> {
    private final LayoutInflater inflater;

    public RecommendAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);
        }
        NewsListResult.NewsData.NewsEntity entity = getItem(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_news_cover);
        cover.setVisibility(TextUtils.isEmpty(entity.getFdCoverPath()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(entity.getFdCoverPath())) {
            CommonApplication.getApp().loadUrlImage(cover, entity.getFdCoverPath(), 0);
        }
        ((TextView) convertView.findViewById(R.id.item_news_title)).setText(entity.getFdTitle());
        ((TextView) convertView.findViewById(R.id.item_news_summary)).setText(entity.getFdSummary());
        ((TextView) convertView.findViewById(R.id.item_news_time)).setText(entity.getFdContentPublicTime());
        return convertView;
    }
}
