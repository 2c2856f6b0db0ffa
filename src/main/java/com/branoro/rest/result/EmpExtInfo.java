package com.branoro.rest.result;

/**
 * A colleague's extra information (emp/getExtInfoV2): head picture and signature.
 */
public class EmpExtInfo {

    private String uid;
    private String headPhoto;
    private String sign;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
