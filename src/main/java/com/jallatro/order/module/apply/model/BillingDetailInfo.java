/*
 * Holds one billing approval record as two groups of public fields: busObj carries the approval's
 * ids, status codes and their formatted text, and childPage carries a titled page of detail
 * sections made of tables and key-value pairs. Every nested class implements Serializable, so the
 * whole tree can go through Java serialization as long as each stored list and object can too.
 */
package com.jallatro.order.module.apply.model;

import java.io.Serializable;
import java.util.List;

public class BillingDetailInfo implements Serializable {

    public ChildPageBean childPage;
    public BusObjBean busObj;

    public static class BusObjBean implements Serializable{
        public int apprId;
        public int apprType;
        public String serviceOrderId;
        public String apprTitle;
        public String templateCode;
        public int apprStatus;
        public int createUserId;
        public long createTime;
        public int isQuick;
        public int busType;
        public int busRefId;
        public int status;
        public int busClass;
        public String note;
        public int organId;
        /**
         * Declared as Object, so serializing the parent succeeds only if the value stored here is
         * itself serializable at runtime.
         */
        public Object processTimes;
        public long approvedTime;
        public String organName;
        public String createUserName;
        public String createTimeFmt;
        public String apprStatusFmt;
        public String apprTypeFmt;
        public String approvedTimeFmt;
        public String busTypeFmt;
    }

    public static class ChildPageBean implements Serializable{
        public String topTitle;
        public List<String> totals;
        public List<DetailsBean> details;

        /**
         * One section of the page: a subtitle, a table (heads, bodys, foots) and a list of
         * key-value contents.
         */
        public static class DetailsBean implements Serializable{

            public String subTitle;
            public List<String> heads;
            public List<String> foots;
            /**
             * Each inner list is one table row of cell strings.
             */
            public List<List<String>> bodys;
            public List<ContentsBean> contents;

            public static class ContentsBean implements Serializable{

                public String ctKey;
                public String ctValue;
            }
        }
    }
}
