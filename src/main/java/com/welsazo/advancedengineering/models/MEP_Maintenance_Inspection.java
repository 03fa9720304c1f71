/*
 * An MEP maintenance inspection record. It holds the job and equipment it belongs to, names and
 * signatures of the operator, manager and engineer, and site and electrical readings kept as
 * Strings. It also carries a block of nullable Boolean checks and child lists of images and
 * answered questions.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MEP_Maintenance_Inspection {
    public Integer id;
    public String inspected_At;
    public String tablet_User_Id;
    public String location_Inspection_Id;
    public String equipment_Id;
    /**
     * Gson reads and writes this field under the key RAMS_Id.
     */
    @SerializedName("RAMS_Id")
    public String rams_Id;
    public String operator_Name;
    public String operator_Signature;
    public String manager_Name;
    public String manager_Signature;
    public String engineer_Name;
    public String engineer_Signature;
    public String order_Num;
    public String location;
    public String machine_Hours;
    public String voltage;
    public Boolean return_To_Service;
    public String additional_Comments;
    public Integer purpose_Of_Examination_Id;
    public String site_Induction;
    public String site_First_Aid;
    public String description_Work;
    public String kg_Voltage;
    public String pn_Voltage;
    public String hz_Voltage;
    public String barriers;
    public String emergency_Contact;
    public String contact_Num;
    public String last_Inspection_Date;
    /**
     * Each check from here down is a nullable Boolean, so an unanswered check stays null and is
     * distinct from false.
     */
    public Boolean ppe;
    public Boolean ptw;
    public Boolean rams;
    public Boolean sip;
    public Boolean mewp;
    public Boolean map;
    public Boolean pip;
    public Boolean hwp;
    public Boolean ap;
    public Boolean prg;
    public Boolean sop;
    public Boolean lwp;
    public Boolean pcs;
    public Boolean tag;
    public Boolean hvp;
    public Boolean whp;

    /**
     * The image list has no initialiser and is null until assigned, whereas the question list
     * below starts empty and can be appended to at once.
     */
    public ArrayList<MEP_Maintenance_Inspection_Image> MEP_Maintenance_Inspection_Images;
    public ArrayList<MEP_Maintenance_Inspection_Question> MEP_Maintenance_Inspection_Questions = new ArrayList<>();
}
