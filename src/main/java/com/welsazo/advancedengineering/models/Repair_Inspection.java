/*
 * A repair job report for one piece of equipment. It holds call-out and order details, engineer
 * and customer sign-offs with dates, hours and mileage kept as Strings, work, materials and parts
 * text, return-to-service and terms flags, and its images.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Repair_Inspection {
    public Integer id;
    public String inspected_At;
    public String tablet_User_Id;
    public String location_Inspection_Id;
    public String equipment_Id;
    /**
     * Gson uses the key RAMS_Id for this field.
     */
    @SerializedName("RAMS_Id")
    public String rams_Id;
    public String call_Out;
    public String engineer_Name;
    public String engineer_Signature;
    public String engineer_Signature_Date;
    public String order_Num;
    public String site_Hours;
    public String mileage;
    public String total_Hours;
    public String travel_Hours;
    public String description_Work;
    public String materials;
    public String parts;
    public String notes;
    public Boolean return_To_Service;
    public Boolean terms_Accepted;
    public String customer_Name;
    public String customer_Signature;
    public String customer_Signature_Date;
        /**
         * The image list has no initialiser and is null until assigned, so create it before
         * adding.
         */
        public ArrayList<Repair_Inspection_Image> Repair_Inspection_Images;
}
