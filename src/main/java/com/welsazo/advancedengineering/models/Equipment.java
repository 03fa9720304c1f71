/*
 * A piece of equipment with its descriptive details, its manufacturer and category given both by
 * name and by id, and its location.
 */
package com.welsazo.advancedengineering.models;

import java.io.Serializable;

/**
 * Serializable; every field is a String, boxed Integer or primitive boolean, and the two booleans
 * default to false rather than null.
 */
public class Equipment implements Serializable {
    public String id;
    public String description;
    public String swl;
    public String other_Details;
    public String asset_Num;
    public String date_Of_Manufacturer;
    public String manufacturer_Name;
    public Integer manufacturer_Id;
    public String category_Name;
    public Integer category_Id;
    public String serial_Num;
    public String hhis;
    public Integer location_Id;
    public boolean expired;
    public boolean has_Admin_Manual;
}
