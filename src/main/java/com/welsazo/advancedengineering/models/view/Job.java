/*
 * Job row for display: location address and notes, company, job number, RAMS and location
 * inspection ids, colour, a completion flag, and when and by whom RAMS was marked not needed.
 */
package com.welsazo.advancedengineering.models.view;

public class Job {
    public String address1;
    public String postcode;
    public String notes;
    public Integer location_Id;
    public String job_No;
    public String company_Name;
    public Integer company_Id;
    public String location_Name;
    public String current_Rams_Id;
    public String location_Inspection_Id;
    public Integer colour_Id;
    public Boolean completed_Worksheet;
    public Boolean rams_Not_Needed;
    public String rams_Not_Needed_When;
    public String rams_Not_Needed_By;
}
