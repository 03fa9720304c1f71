/*
 * Mutable record of a completed worksheet: order, hours, mileage, work text, customer and engineer
 * signatures with dates, and three child lists. Hours and mileage are held as strings, not
 * numbers.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Worksheet {
    public Integer id;
    public String order_Num;
    public String completed_At;
    public String tablet_User_Id;
    public String notes;
    public String call_Out;
    public String travel_Hours;
    public String site_Hours;
    public String total_Hours;
    public String mileage;
    public String description_Work;
    public String parts;
    public String materials;
    public Boolean return_To_Service;
    public String customer_Name;
    public String customer_Signature;
    public String customer_Signature_Date;
    public String engineer_Name;
    public String engineer_Signature;
    public String engineer_Signature_Date;
    public Boolean terms_Accepted;
    public String location_Inspection_Id;

    /**
     * Gson reads and writes this field under the JSON key RAMS_Id instead of the field name.
     */
    @SerializedName("RAMS_Id")
    public String rams_Id;

    /**
     * All three child lists start empty rather than null, so items can be added straight away.
     */
    public ArrayList<Worksheet_Inspection_Part> Worksheet_Inspection_Parts = new ArrayList<>();
    public ArrayList<Worksheet_New_Inspection_Part> New_Worksheet_Parts = new ArrayList<>();
    public ArrayList<Worksheet_Image> Worksheet_Images = new ArrayList<>();
}
