/*
 * Holds one page of room devices. paginator gives the total count, page length and page number,
 * and result lists each device's id, instance name, code and equipment name. Both nested types are
 * Serializable, like the outer class.
 */
package com.jallatro.order.module.device.model;

import java.io.Serializable;
import java.util.List;

public class RoomDeviceInfo implements Serializable {
    public Paginatorinfo paginator;
    public List<Resultinfo> result;

    public static class Paginatorinfo implements Serializable {
        public int totalCount;
        public int pageLength;
        public int pageNo;
    }

    public static class Resultinfo implements Serializable {
        public int equipmentInstId;
        public String equipmentInstName;
        public String equipmentInstCode;
        public String equipmentName;
    }
}
