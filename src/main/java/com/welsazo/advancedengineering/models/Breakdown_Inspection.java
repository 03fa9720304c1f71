/*
 * Carries one breakdown inspection record. It holds who inspected and when, the equipment and
 * location inspection it belongs to, the fault, site and repair text, and three child lists:
 * images, existing parts used, and newly entered parts.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Breakdown_Inspection {
    public Integer id;
    public String inspected_At;
    public String tablet_User_Id;
    public String location_Inspection_Id;
    public String equipment_Id;
    /**
     * Gson reads and writes this field under the JSON key RAMS_Id, not the Java field name.
     */
    @SerializedName("RAMS_Id")
    public String rams_Id;
    public String time_On_Site;
    public Boolean repair_Required;
    public String description_Of_Fault;
    public String site_Conditions;
    public String repairs_Comments;
    /**
     * The three child lists start empty, so callers can add entries without a null check.
     */
    public ArrayList<Breakdown_Inspection_Image> Breakdown_Inspection_Images = new ArrayList<>();
    public ArrayList<Breakdown_Inspection_Part> Breakdown_Inspection_Parts = new ArrayList<>();
    public ArrayList<Breakdown_New_Inspection_Part> New_Breakdown_Parts = new ArrayList<>();
    public Boolean missing;
}
