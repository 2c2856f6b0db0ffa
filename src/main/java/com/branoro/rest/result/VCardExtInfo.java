package com.branoro.rest.result;

/**
 * Which details of a colleague the user may see (emp/checkUserDetailAccess): per field 1 or -1 shown, 0 hidden; the phone's area and the CV.
 */
public class VCardExtInfo {

    private String accessUid;
    private FieldAccess fieldAccess;
    private PhoneInfo phoneArea;
    private String vitaeUrl;
    private int vitaeAccess;

    public String getAccessUid() {
        return accessUid;
    }

    public void setAccessUid(String accessUid) {
        this.accessUid = accessUid;
    }

    public FieldAccess getFieldAccess() {
        return fieldAccess;
    }

    public void setFieldAccess(FieldAccess fieldAccess) {
        this.fieldAccess = fieldAccess;
    }

    public PhoneInfo getPhoneArea() {
        return phoneArea;
    }

    public void setPhoneArea(PhoneInfo phoneArea) {
        this.phoneArea = phoneArea;
    }

    public String getVitaeUrl() {
        return vitaeUrl;
    }

    public void setVitaeUrl(String vitaeUrl) {
        this.vitaeUrl = vitaeUrl;
    }

    public int getVitaeAccess() {
        return vitaeAccess;
    }

    public void setVitaeAccess(int vitaeAccess) {
        this.vitaeAccess = vitaeAccess;
    }

    /** Per field: 1 or -1 shown, 0 hidden. */
    public static class FieldAccess {
        private int FD_Mobile = -1;
        private int FD_Telephone = -1;
        private int FD_Email = -1;
        private int FD_Account = -1;

        public int getFD_Mobile() {
            return FD_Mobile;
        }

        public int getFD_Telephone() {
            return FD_Telephone;
        }

        public int getFD_Email() {
            return FD_Email;
        }

        public int getFD_Account() {
            return FD_Account;
        }
    }
}
