/*
 * Mutable record of one participant: a mix of strings, ints, booleans and a double, each behind a
 * plain getter and setter with no validation. Several is_-named values are stored as strings,
 * while has_media, is_external and is_streaming_conference are real booleans, so tests on the
 * string ones compare text. Unset strings read null, and unset numbers and booleans read 0 or
 * false. toString lists every field, quoting only the strings.
 */
package com.selbemex.entities;

public class Participant {

    /**
     * api_url, uri and local_alias are plain strings; nothing here checks their format.
     */
    private String api_url;
    private String call_direction;
    private String current_stick;
    private String display_name;
    private String encryption;
    /**
     * fecc_supported and presentation_supported are strings, so any text can be stored in them.
     */
    private String fecc_supported;
    /**
     * has_media is one of three primitive booleans, so an unset value reads false.
     */
    private boolean has_media;
    private String is_audio_only_call;
    private boolean is_external;
    /**
     * is_muted, like is_presenting, is_video_call and is_vmuted, is stored as a string, and any
     * text is accepted.
     */
    private String is_muted;
    private String is_presenting;
    private boolean is_streaming_conference;
    private String is_video_call;
    private String is_vmuted;
    private String local_alias;
    /**
     * novideo_count, sender_ssrc, spotlight and v_muted are ints that default to 0 and cover the
     * range of a Java int.
     */
    private int novideo_count;
    private String overlay_text;
    private String presentation_supported;
    private String protocol;
    private String role;
    private String rx_presentation_policy;
    /**
     * sender_ssrc is an int here, while the ssrc fields of Roster and LayoutBean.PresentationBean
     * are long; a value above 2147483647 cannot be passed to setSender_ssrc without narrowing.
     */
    private int sender_ssrc;
    /**
     * service_type, protocol, role and vendor are free strings, checked against no fixed set here.
     */
    private String service_type;
    /**
     * spotlight is an int rather than a boolean, so it is not limited to 0 and 1.
     */
    private int spotlight;
    /**
     * start_time is a double, so fractional values survive a set followed by a get.
     */
    private double start_time;
    private String uri;
    private String uuid;
    /**
     * v_muted is an int kept apart from the string is_vmuted; nothing here keeps the two in step.
     */
    private int v_muted;
    private String vendor;
    private String is_speaking;

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getCall_direction() {
        return call_direction;
    }

    public void setCall_direction(String call_direction) {
        this.call_direction = call_direction;
    }

    public String getCurrent_stick() {
        return current_stick;
    }

    public void setCurrent_stick(String current_stick) {
        this.current_stick = current_stick;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getFecc_supported() {
        return fecc_supported;
    }

    public void setFecc_supported(String fecc_supported) {
        this.fecc_supported = fecc_supported;
    }

    /**
     * Boolean getters add the is prefix to the field name, which yields isHas_media, isIs_external
     * and isIs_streaming_conference.
     */
    public boolean isHas_media() {
        return has_media;
    }

    public void setHas_media(boolean has_media) {
        this.has_media = has_media;
    }

    /**
     * Returns the stored text or null; nothing here converts it to a boolean.
     */
    public String getIs_audio_only_call() {
        return is_audio_only_call;
    }

    public void setIs_audio_only_call(String is_audio_only_call) {
        this.is_audio_only_call = is_audio_only_call;
    }

    public boolean isIs_external() {
        return is_external;
    }

    public void setIs_external(boolean is_external) {
        this.is_external = is_external;
    }

    public String getIs_muted() {
        return is_muted;
    }

    public void setIs_muted(String is_muted) {
        this.is_muted = is_muted;
    }

    public String getIs_speaking() {
        return is_speaking;
    }

    public void setIs_speaking(String is_speaking) {
        this.is_speaking = is_speaking;
    }

    public String getIs_presenting() {
        return is_presenting;
    }

    public void setIs_presenting(String is_presenting) {
        this.is_presenting = is_presenting;
    }

    public boolean isIs_streaming_conference() {
        return is_streaming_conference;
    }

    public void setIs_streaming_conference(boolean is_streaming_conference) {
        this.is_streaming_conference = is_streaming_conference;
    }

    public String getIs_video_call() {
        return is_video_call;
    }

    public void setIs_video_call(String is_video_call) {
        this.is_video_call = is_video_call;
    }

    public String getIs_vmuted() {
        return is_vmuted;
    }

    public void setIs_vmuted(String is_vmuted) {
        this.is_vmuted = is_vmuted;
    }

    public String getLocal_alias() {
        return local_alias;
    }

    public void setLocal_alias(String local_alias) {
        this.local_alias = local_alias;
    }

    public int getNovideo_count() {
        return novideo_count;
    }

    public void setNovideo_count(int novideo_count) {
        this.novideo_count = novideo_count;
    }

    public String getOverlay_text() {
        return overlay_text;
    }

    public void setOverlay_text(String overlay_text) {
        this.overlay_text = overlay_text;
    }

    public String getPresentation_supported() {
        return presentation_supported;
    }

    public void setPresentation_supported(String presentation_supported) {
        this.presentation_supported = presentation_supported;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRx_presentation_policy() {
        return rx_presentation_policy;
    }

    public void setRx_presentation_policy(String rx_presentation_policy) {
        this.rx_presentation_policy = rx_presentation_policy;
    }

    /**
     * Returns a primitive int, never null; an unset value reads 0.
     */
    public int getSender_ssrc() {
        return sender_ssrc;
    }

    public void setSender_ssrc(int sender_ssrc) {
        this.sender_ssrc = sender_ssrc;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public int getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(int spotlight) {
        this.spotlight = spotlight;
    }

    /**
     * Returns 0.0 when start_time was never set.
     */
    public double getStart_time() {
        return start_time;
    }

    public void setStart_time(double start_time) {
        this.start_time = start_time;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Returned as stored; nothing here checks its format or that it is non-null.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getV_muted() {
        return v_muted;
    }

    /**
     * Stores the int unchanged, so negative or large values are kept as given.
     */
    public void setV_muted(int v_muted) {
        this.v_muted = v_muted;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Strings are wrapped in single quotes, and a null one prints as 'null'; ints, booleans and
     * the double print bare, for example start_time=0.0 when unset.
     */
    @Override
    public String toString() {
        return "Participant{" +
                "api_url='" + api_url + '\'' +
                ", call_direction='" + call_direction + '\'' +
                ", current_stick='" + current_stick + '\'' +
                ", display_name='" + display_name + '\'' +
                ", encryption='" + encryption + '\'' +
                ", fecc_supported='" + fecc_supported + '\'' +
                ", has_media=" + has_media +
                ", is_audio_only_call='" + is_audio_only_call + '\'' +
                ", is_external=" + is_external +
                ", is_muted='" + is_muted + '\'' +
                ", is_presenting='" + is_presenting + '\'' +
                ", is_streaming_conference=" + is_streaming_conference +
                ", is_video_call='" + is_video_call + '\'' +
                ", is_vmuted='" + is_vmuted + '\'' +
                ", is_speaking='" + is_speaking + '\'' +
                ", local_alias='" + local_alias + '\'' +
                ", novideo_count=" + novideo_count +
                ", overlay_text='" + overlay_text + '\'' +
                ", presentation_supported='" + presentation_supported + '\'' +
                ", protocol='" + protocol + '\'' +
                ", role='" + role + '\'' +
                ", rx_presentation_policy='" + rx_presentation_policy + '\'' +
                ", sender_ssrc=" + sender_ssrc +
                ", service_type='" + service_type + '\'' +
                ", spotlight=" + spotlight +
                ", start_time=" + start_time +
                ", uri='" + uri + '\'' +
                ", uuid='" + uuid + '\'' +
                ", v_muted=" + v_muted +
                ", vendor='" + vendor + '\'' +
                '}';
    }
}
