package com.branoro.model;

import java.io.Serializable;

/**
 * A contact of the phone's address book: its number and its name for sorting. Equal when the
 * numbers are.
 */
public class ContactSortModel implements Serializable {

    private String number;
    private transient SortModel sortModel;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactSortModel && number != null && number.equals(((ContactSortModel) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
