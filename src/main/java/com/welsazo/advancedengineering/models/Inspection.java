/*
 * An inspection record for one piece of equipment. It holds examination answers as nullable
 * Booleans, free-text details, dates kept as Strings, a defect code, colour, purpose of
 * examination and a list of images.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Inspection {
    public Integer id;
    public String inspected_At;
    public String tablet_User_Id;
    public Boolean after_Occurrence;
    public String identification;
    public String particulars;
    public Boolean installed_Correctly;
    public Boolean become_Danger_To_Persons;
    public String danger_To_Persons;
    public Boolean missing;
    public Boolean immediate_To_Persons;
    public String repair;
    public String repair_Date;
    public String next_Inspection_Date;
    public String defect_Code;
    /**
     * Has no initialiser, so it is null until a list is assigned.
     */
    public ArrayList<Inspection_Image> inspection_Images;
    public Boolean in_Accordance;
    public Boolean first_Examination;
    /**
     * A primitive int, so it reads 0 when unset and can never be null, while
     * purpose_Of_Examination_Id can.
     */
    public int colour_Id;
    public String equipment_Id;
    public String location_Inspection_Id;
    /**
     * Gson uses the key RAMS_Id for this field.
     */
    @SerializedName("RAMS_Id")
    public String rams_Id;
    public Boolean safe_For_Use;
    public Integer purpose_Of_Examination_Id;
}
