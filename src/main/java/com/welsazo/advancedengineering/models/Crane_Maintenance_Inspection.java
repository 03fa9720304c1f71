/*
 * A crane maintenance inspection record: inspector, equipment, location inspection, safety result
 * and customer sign-off, with child lists of answered questions and images.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Crane_Maintenance_Inspection {
    public Integer id;
    public String inspected_At;
    public String tablet_User_Id;
    public String location_Inspection_Id;
    public String equipment_Id;
    public String hhis;
    public Boolean safe_For_Use;
    public String customer_Name;
    /**
     * Gson serializes this field under the key RAMS_Id.
     */
    @SerializedName("RAMS_Id")
    public String rams_Id;
    public String customer_Signature;
    public String customer_Signature_Date;
    /**
     * Both child lists start empty, so answers and images can be appended straight away.
     */
    public ArrayList<Crane_Maintenance_Inspection_Question> Crane_Maintenance_Inspection_Questions = new ArrayList<>();
    public ArrayList<Crane_Maintenance_Inspection_Image> Crane_Maintenance_Inspection_Images = new ArrayList<>();
}
