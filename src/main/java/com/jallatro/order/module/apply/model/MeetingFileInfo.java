/*
 * Carries attachment lists grouped by reference: each ResultListinfo pairs a refId and refType
 * with FileListinfo entries that repeat those ids beside the file name, size and several URL
 * forms.
 */
package com.jallatro.order.module.apply.model;

import java.util.List;

public class MeetingFileInfo {

    public List<ResultListinfo> resultList;

    public static class ResultListinfo{
        public String refId;
        public String refType;
        public List<FileListinfo> fileList;


        public static class FileListinfo {
            public String organId;
            public String groupOrganId;
            public String fileId;
            public String refType;
            public String refId;
            public String fileName;
            public String reqFileUrl;
            public String fileUrl;
            public String narrowFileUrl;
            public String createBy;
            public long fileSize;
        }
    }
}
