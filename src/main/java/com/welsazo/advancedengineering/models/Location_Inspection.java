/*
 * A scheduled job at a location, tracking its dates, notes, approval, completion and deletion
 * flags, and its current RAMS link.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

public class Location_Inspection {
    public String id;
    public String job_No;
    public String created;
    public String notes;
    public Integer location_Id;
    public Integer purpose_Of_Examination_Id;
    public Integer colour_Id;
    public String scheduled_Date;
    public String completed_At;
    public Boolean approved;
    public Boolean completed_Worksheet;
    public Boolean deleted;
    public Boolean completed;
    /**
     * Gson maps this field and the three below to keys whose spelling differs from the Java names,
     * such as current_RAMS_Id and ramS_Not_Needed, so renaming the fields leaves the JSON keys
     * unchanged.
     */
    @SerializedName("current_RAMS_Id")
    public String current_Rams_Id;
    @SerializedName("ramS_Not_Needed")
    public Boolean rams_Not_Needed;
    @SerializedName("ramS_Not_Needed_By")
    public String rams_Not_Needed_By;
    @SerializedName("ramS_Not_Needed_When")
    public String rams_Not_Needed_When;
}
