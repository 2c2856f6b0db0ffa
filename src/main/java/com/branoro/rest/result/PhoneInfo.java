package com.branoro.rest.result;

/**
 * Where a phone number is from (phonearea/getPhoneInfoByNumbers).
 */
public class PhoneInfo {

    private String number;
    private String province;
    private String city;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
