/*
 * Assigns one tablet user to a location inspection, with a nullable expired flag.
 */
package com.welsazo.advancedengineering.models;

public class Location_Inspection_User {
    public String id;
    public String location_Inspection_Id;
    public String tablet_User_Id;
    public Boolean expired;
}
