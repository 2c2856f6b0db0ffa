package com.branoro.model;

/**
 * A folder of the phone's gallery: its name, how many pictures it has, and its newest picture.
 */
public class GalleryTypeInfo {

    private String bucketDisplayName;
    private int count;
    private String imageId;
    private String data;

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
