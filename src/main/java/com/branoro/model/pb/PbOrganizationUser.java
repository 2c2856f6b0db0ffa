package com.branoro.model.pb;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * The users of the org directory pack (organization/emps): proto3 message {@code User}, its fields
 * numbered as in stubs/standin/proto/org_user.proto (all strings), read length-delimited.
 */
public final class PbOrganizationUser {

    private PbOrganizationUser() {
    }

    public static final class User {
        private String uid = "";
        private String cn = "";
        private String en = "";
        private String departmentnumber = "";
        private String departmentname = "";
        private String departmentnameEn = "";
        private String codeDept = "";
        private String companyname = "";
        private String companynumber = "";
        private String employeenumber = "";
        private String empstatus = "";
        private String gender = "";
        private String mail = "";
        private String mobile = "";
        private String telephonenumber = "";
        private String position = "";
        private String positionname = "";
        private String positionnameEn = "";
        private String positiontype = "";
        private String positionIdx = "";
        private String rank = "";
        private String photo = "";
        private String py = "";
        private String signature = "";
        private String manager = "";
        private String appkey = "";
        private String displayId = "";
        private String extras = "";
        private String contactExtras = "";
        private String modifytimestamp = "";

        private User() {
        }

        /** The next message of the stream (a varint length, then the message), or null at its end. */
        public static User parseDelimitedFrom(InputStream in) throws IOException {
            int first = in.read();
            if (first == -1) {
                return null;
            }
            int length = CodedInputStream.readRawVarint32(first, in);
            byte[] bytes = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(bytes, read, length - read);
                if (n == -1) {
                    throw new IOException("truncated message");
                }
                read += n;
            }
            return parseFrom(bytes);
        }

        public static User parseFrom(byte[] bytes) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(bytes);
            User message = new User();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                if ((tag & 7) != 2) {
                    input.skipField(tag);
                    continue;
                }
                switch (tag >>> 3) {
                    case 1:
                        message.uid = input.readStringRequireUtf8();
                        break;
                    case 2:
                        message.cn = input.readStringRequireUtf8();
                        break;
                    case 3:
                        message.en = input.readStringRequireUtf8();
                        break;
                    case 4:
                        message.departmentnumber = input.readStringRequireUtf8();
                        break;
                    case 5:
                        message.departmentname = input.readStringRequireUtf8();
                        break;
                    case 6:
                        message.departmentnameEn = input.readStringRequireUtf8();
                        break;
                    case 7:
                        message.codeDept = input.readStringRequireUtf8();
                        break;
                    case 8:
                        message.companyname = input.readStringRequireUtf8();
                        break;
                    case 9:
                        message.companynumber = input.readStringRequireUtf8();
                        break;
                    case 10:
                        message.employeenumber = input.readStringRequireUtf8();
                        break;
                    case 11:
                        message.empstatus = input.readStringRequireUtf8();
                        break;
                    case 12:
                        message.gender = input.readStringRequireUtf8();
                        break;
                    case 13:
                        message.mail = input.readStringRequireUtf8();
                        break;
                    case 14:
                        message.mobile = input.readStringRequireUtf8();
                        break;
                    case 15:
                        message.telephonenumber = input.readStringRequireUtf8();
                        break;
                    case 16:
                        message.position = input.readStringRequireUtf8();
                        break;
                    case 17:
                        message.positionname = input.readStringRequireUtf8();
                        break;
                    case 18:
                        message.positionnameEn = input.readStringRequireUtf8();
                        break;
                    case 19:
                        message.positiontype = input.readStringRequireUtf8();
                        break;
                    case 20:
                        message.positionIdx = input.readStringRequireUtf8();
                        break;
                    case 21:
                        message.rank = input.readStringRequireUtf8();
                        break;
                    case 22:
                        message.photo = input.readStringRequireUtf8();
                        break;
                    case 23:
                        message.py = input.readStringRequireUtf8();
                        break;
                    case 24:
                        message.signature = input.readStringRequireUtf8();
                        break;
                    case 25:
                        message.manager = input.readStringRequireUtf8();
                        break;
                    case 26:
                        message.appkey = input.readStringRequireUtf8();
                        break;
                    case 27:
                        message.displayId = input.readStringRequireUtf8();
                        break;
                    case 28:
                        message.extras = input.readStringRequireUtf8();
                        break;
                    case 29:
                        message.contactExtras = input.readStringRequireUtf8();
                        break;
                    case 30:
                        message.modifytimestamp = input.readStringRequireUtf8();
                        break;
                    default:
                        input.skipField(tag);
                        break;
                }
            }
        }

        public String getUid() {
            return uid;
        }

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }

        public String getDepartmentnumber() {
            return departmentnumber;
        }

        public String getDepartmentname() {
            return departmentname;
        }

        public String getDepartmentnameEn() {
            return departmentnameEn;
        }

        public String getCodeDept() {
            return codeDept;
        }

        public String getCompanyname() {
            return companyname;
        }

        public String getCompanynumber() {
            return companynumber;
        }

        public String getEmployeenumber() {
            return employeenumber;
        }

        public String getEmpstatus() {
            return empstatus;
        }

        public String getGender() {
            return gender;
        }

        public String getMail() {
            return mail;
        }

        public String getMobile() {
            return mobile;
        }

        public String getTelephonenumber() {
            return telephonenumber;
        }

        public String getPosition() {
            return position;
        }

        public String getPositionname() {
            return positionname;
        }

        public String getPositionnameEn() {
            return positionnameEn;
        }

        public String getPositiontype() {
            return positiontype;
        }

        public String getPositionIdx() {
            return positionIdx;
        }

        public String getRank() {
            return rank;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPy() {
            return py;
        }

        public String getSignature() {
            return signature;
        }

        public String getManager() {
            return manager;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getDisplayId() {
            return displayId;
        }

        public String getExtras() {
            return extras;
        }

        public String getContactExtras() {
            return contactExtras;
        }

        public String getModifytimestamp() {
            return modifytimestamp;
        }
    }
}
