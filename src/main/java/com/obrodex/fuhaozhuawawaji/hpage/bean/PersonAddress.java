/*
 * Holds one address both as display text (fullAddress and the three name fields) and as numeric
 * region ids. It has only getters, so callers can read it but never change it.
 */
package com.obrodex.fuhaozhuawawaji.hpage.bean;

/** One delivery address, as memberAddress/getAddress and getDefaultAddress return it. */
public class PersonAddress {
    private int id;
    private String consigneeName;
    /**
     * The phone number is kept as text, so leading zeros or a plus sign survive.
     */
    private String contactNO;
    private String fullAddress;
    private String address;
    /**
     * province, city and district hold numeric region ids, and their display names are the
     * matching *Name fields.
     */
    private int province;
    private int city;
    private int district;
    private String provinceName;
    private String cityName;
    private String districtName;

    public int getId() {
        return id;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getContactNO() {
        return contactNO;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getAddress() {
        return address;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public int getDistrict() {
        return district;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
