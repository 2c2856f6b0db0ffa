/*
 * Mutable record of a conference's state: strings plus six boolean flags, each read and written
 * through a plain getter and setter with no checks. Until set, flags read false and strings read
 * null, and toString prints every field.
 */
package com.selbemex.entities;

public class ConferenceStatus {
    private String sipkey;
    /**
     * The flags are primitives, so an unset flag cannot be told apart from one explicitly set to
     * false.
     */
    private boolean started;
    private boolean guests_muted;
    private boolean locked;
    private boolean record_status;
    private boolean live_status;
    private boolean whiteboard;
    private String uuid;
    private String wb_role;
    private String wb_url;

    public String getSipkey() {
        return sipkey;
    }

    public void setSipkey(String sipkey) {
        this.sipkey = sipkey;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Accessor names keep the fields' underscores, giving forms such as isGuests_muted and
     * setRecord_status.
     */
    public boolean isGuests_muted() {
        return guests_muted;
    }

    public void setGuests_muted(boolean guests_muted) {
        this.guests_muted = guests_muted;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isRecord_status() {
        return record_status;
    }

    public void setRecord_status(boolean record_status) {
        this.record_status = record_status;
    }

    public boolean isLive_status() {
        return live_status;
    }

    public void setLive_status(boolean live_status) {
        this.live_status = live_status;
    }

    public boolean isWhiteboard() {
        return whiteboard;
    }

    public void setWhiteboard(boolean whiteboard) {
        this.whiteboard = whiteboard;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * No check ties wb_role or wb_url to the whiteboard flag, so any combination can be stored.
     */
    public String getWb_role() {
        return wb_role;
    }

    public void setWb_role(String wb_role) {
        this.wb_role = wb_role;
    }

    public String getWb_url() {
        return wb_url;
    }

    public void setWb_url(String wb_url) {
        this.wb_url = wb_url;
    }

    /**
     * String fields are wrapped in single quotes, so a null one prints as 'null', the same as the
     * literal text null; booleans print unquoted.
     */
    @Override
    public String toString() {
        return "ConferenceStatus{" +
                "sipkey='" + sipkey + '\'' +
                ", started=" + started +
                ", guests_muted=" + guests_muted +
                ", locked=" + locked +
                ", record_status=" + record_status +
                ", live_status=" + live_status +
                ", whiteboard=" + whiteboard +
                ", uuid='" + uuid + '\'' +
                ", wb_role='" + wb_role + '\'' +
                ", wb_url='" + wb_url + '\'' +
                '}';
    }
}
