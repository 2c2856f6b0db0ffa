package com.branoro.model.pb;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * The departments of the org directory pack (organization/orgs): proto3 message {@code Dept}, its
 * fields numbered as in stubs/standin/proto/org_dept.proto (1-6 strings, 7 empCount int32,
 * 8 timestamp int64), read length-delimited.
 */
public final class PbOrganizationDept {

    private PbOrganizationDept() {
    }

    public static final class Dept {
        private String departmentNumber = "";
        private String code = "";
        private String name = "";
        private String nameEn = "";
        private String parentId = "";
        private String parentName = "";
        private int empCount;
        private long timestamp;

        private Dept() {
        }

        /** The next message of the stream (a varint length, then the message), or null at its end. */
        public static Dept parseDelimitedFrom(InputStream in) throws IOException {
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

        public static Dept parseFrom(byte[] bytes) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(bytes);
            Dept message = new Dept();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                switch (tag) {
                    case (1 << 3) | 2:
                        message.departmentNumber = input.readStringRequireUtf8();
                        break;
                    case (2 << 3) | 2:
                        message.code = input.readStringRequireUtf8();
                        break;
                    case (3 << 3) | 2:
                        message.name = input.readStringRequireUtf8();
                        break;
                    case (4 << 3) | 2:
                        message.nameEn = input.readStringRequireUtf8();
                        break;
                    case (5 << 3) | 2:
                        message.parentId = input.readStringRequireUtf8();
                        break;
                    case (6 << 3) | 2:
                        message.parentName = input.readStringRequireUtf8();
                        break;
                    case (7 << 3):
                        message.empCount = input.readInt32();
                        break;
                    case (8 << 3):
                        message.timestamp = input.readInt64();
                        break;
                    default:
                        input.skipField(tag);
                        break;
                }
            }
        }

        public String getDepartmentNumber() {
            return departmentNumber;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getParentId() {
            return parentId;
        }

        public String getParentName() {
            return parentName;
        }

        public int getEmpCount() {
            return empCount;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
