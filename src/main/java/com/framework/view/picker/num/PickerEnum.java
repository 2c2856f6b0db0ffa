package com.framework.view.picker.num;

/**
 * Which parts of a date and time a CustomNumPickerDialog asks for.
 */
public enum PickerEnum {
    YYYY(true, false, false, false, false),
    MM(false, true, false, false, false),
    DD(false, false, true, false, false),
    HH(false, false, false, true, false),
    YYYYMM(true, true, false, false, false),
    YYYYMMDD(true, true, true, false, false),
    YYYYMMDDHH(true, true, true, true, false),
    YYYYMMDDHHMM(true, true, true, true, true),
    MMDD(false, true, true, false, false),
    MMDDHH(false, true, true, true, false),
    MMDDHHMM(false, true, true, true, true),
    DDHH(false, false, true, true, false),
    DDHHMM(false, false, true, true, true),
    HHMM(false, false, false, true, true),
    mm(false, false, false, false, true);

    final boolean year;
    final boolean month;
    final boolean day;
    final boolean hour;
    final boolean minute;

    PickerEnum(boolean year, boolean month, boolean day, boolean hour, boolean minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }
}
