package com.branoro.rest.result;

/**
 * An uploaded file (emp/uploadPhoto): its url.
 */
public class AttachmentInfo {

    private String attachment;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
