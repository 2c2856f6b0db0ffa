package com.branoro.filepicker.model;

/** A file found by category: its path (data), name, size in bytes and last change time. */
public class FileInfo {
    private String data;
    private String name;
    private long size;
    private long modified;

    public FileInfo(String data, String name, long size, long modified) {
        this.data = data;
        this.name = name;
        this.size = size;
        this.modified = modified;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }
}
