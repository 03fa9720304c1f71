package com.welsazo.advancedengineering.models;

/**
 * A location with contact number, address lines and postcode, tied to a company through
 * company_Id.
 */
public class Location {
    /**
     * The primitive id and expired default to 0 and false, while the boxed company_Id may be null.
     */
    public int id;
    public String name;
    public String contact_No;
    public String address_1;
    public String address_2;
    public String address_3;
    public String address_4;
    public String postcode;
    public boolean expired;
    public Integer company_Id;
}
