package com.branoro.filepicker.model;

/** The files picked to send: a JSON array of their paths. */
public class FileEvent {
    private final String json;

    public FileEvent(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
