/*
 * Plain holder for the owner name, phone number and house details a car search returns.
 */
package com.jallatro.basicservices.module.car.model;

public class SearchCarInfo {

    public String userName;
    public String telNo;
    public String houseInfo;
}
