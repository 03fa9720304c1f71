/*
 * Training report payload: two groups of questions, images, yes/no checks named by acronyms, site
 * and contact details, four names with signatures, voltage readings held as strings, and current
 * and next training periods.
 */
package com.welsazo.advancedengineering.models.serialised;

import com.welsazo.advancedengineering.models.Training_Inspection_Image;
import com.welsazo.advancedengineering.models.Training_Question;

import java.util.ArrayList;

public class SerialisedTraining {

    public ArrayList<Training_Inspection_Image> images = new ArrayList<>();
    /**
     * Both question groups start null; only images is initialised, to an empty list.
     */
    public ArrayList<Training_Question> Group1Questions;
    public ArrayList<Training_Question> Group2Questions;

    /**
     * These Boolean wrappers can be null, true or false. Unboxing a null one into a boolean throws
     * NullPointerException.
     */
    public Boolean ptw;
    public Boolean sip;
    public Boolean sop;
    public Boolean whp;
    public Boolean mewp;
    public Boolean lwp;
    public Boolean hwp;
    public Boolean hvp;
    public Boolean ap;
    public Boolean tag;
    public Boolean map;
    public Boolean ppe;
    public Boolean rams;

    public String description;
    public String location;
    public String order_Num;
    public Boolean return_To_Service;
    public String site_Induction;
    public String site_First_Aid;
    public String emergency_Contact;
    public String barriers;
    public String additional_Comments;

    public String customer_Signature;
    public String operator_Signature;
    public String engineer_Signature;
    public String manager_Signature;

    public String customer_Name;
    public String operator_Name;
    public String engineer_Name;
    public String manager_Name;
    public String contact_Num;

    public String machine_Hours;
    public String hz_Voltage;
    public String pn_Voltage;
    public String kg_Voltage;
    public String voltage;

    public String customer_Signature_Date;

    /**
     * Both periods are Integer wrappers, so they are null until set.
     */
    public Integer training_Period;
    public Integer next_Training_Period;
}
