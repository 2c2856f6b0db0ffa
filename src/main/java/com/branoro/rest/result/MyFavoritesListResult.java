package com.branoro.rest.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites (my/favorite/list): each a copy of a message (content, the JSON of a
 * MyFavoriteInfo) with who sent it (mip), where from and when it was kept.
 */
public class MyFavoritesListResult {

    private List<FavEntity> list;
    private int total;

    public List<FavEntity> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class FavEntity implements Parcelable {
        private String id;
        private String mip;
        private String favoriteType;
        private String favoriteTime;
        private String sourceName;
        private String content;
        private transient MyFavoriteInfo contentInfo;

        public FavEntity() {
        }

        protected FavEntity(Parcel in) {
            id = in.readString();
            mip = in.readString();
            favoriteType = in.readString();
            favoriteTime = in.readString();
            sourceName = in.readString();
            content = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getMip() {
            return mip;
        }

        public String getFavoriteType() {
            return favoriteType;
        }

        public String getFavoriteTime() {
            return favoriteTime;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getContent() {
            return content;
        }

        /** The kept message, read from content. */
        public MyFavoriteInfo getContentInfo() {
            if (contentInfo == null) {
                contentInfo = content == null ? new MyFavoriteInfo() : new Gson().fromJson(content, MyFavoriteInfo.class);
            }
            return contentInfo;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(mip);
            dest.writeString(favoriteType);
            dest.writeString(favoriteTime);
            dest.writeString(sourceName);
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FavEntity> CREATOR = new Creator<FavEntity>() {
            @Override
            public FavEntity createFromParcel(Parcel in) {
                return new FavEntity(in);
            }

            @Override
            public FavEntity[] newArray(int size) {
                return new FavEntity[size];
            }
        };
    }
}
