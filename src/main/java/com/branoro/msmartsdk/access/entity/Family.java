/*
 * Holds a household record as plain strings: identifiers, name, description, address, coordinate
 * and creation time. It is Serializable and has no logic beyond accessors, so whatever format a
 * caller puts into a field is exactly what comes back out. IS_DEFAULT_HOME and IS_NOT_DEFAULT_HOME
 * give the "1"/"0" string encoding for the default-home flag.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

public class Family implements Serializable {

    public static final String IS_DEFAULT_HOME = "1";
    public static final String IS_NOT_DEFAULT_HOME = "0";

    private String familyID;
    private String familyNumber;
    private String familyName;
    private String familyDescription;
    private String familyAddress;
    private String familyCoordinate;    //坐标
    private String familyCreateTime;

    public Family() {
    }

    /**
     * Sets only the ID; every other field stays null until its setter is called.
     */
    public Family(String familyID) {
        this.familyID = familyID;
    }

    /**
     * Assigns all seven fields in parameter order with no checks, so nulls and empty strings are
     * stored as given.
     */
    public Family(String familyID, String familyNumber, String familyName, String familyDescription, String familyAddress, String familyCoordinate, String familyCreateTime) {
        this.familyID = familyID;
        this.familyNumber = familyNumber;
        this.familyName = familyName;
        this.familyDescription = familyDescription;
        this.familyAddress = familyAddress;
        this.familyCoordinate = familyCoordinate;
        this.familyCreateTime = familyCreateTime;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public String getFamilyCoordinate() {
        return familyCoordinate;
    }

    public void setFamilyCoordinate(String familyCoordinate) {
        this.familyCoordinate = familyCoordinate;
    }

    public String getFamilyCreateTime() {
        return familyCreateTime;
    }

    public void setFamilyCreateTime(String familyCreateTime) {
        this.familyCreateTime = familyCreateTime;
    }

    public String getFamilyDescription() {
        return familyDescription;
    }

    public void setFamilyDescription(String familyDescription) {
        this.familyDescription = familyDescription;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyNumber() {
        return familyNumber;
    }

    public void setFamilyNumber(String familyNumber) {
        this.familyNumber = familyNumber;
    }

    @Override
    public String toString() {
        // Prints the address first, then the other fields in declaration order; a null field
        // appears as null inside the quotes.
        return "Family{" +
                "familyAddress='" + familyAddress + '\'' +
                ", familyID='" + familyID + '\'' +
                ", familyNumber='" + familyNumber + '\'' +
                ", familyName='" + familyName + '\'' +
                ", familyDescription='" + familyDescription + '\'' +
                ", familyCoordinate='" + familyCoordinate + '\'' +
                ", familyCreateTime='" + familyCreateTime + '\'' +
                '}';
    }
}
