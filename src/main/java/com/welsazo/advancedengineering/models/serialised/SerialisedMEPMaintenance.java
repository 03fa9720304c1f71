/*
 * MEP maintenance payload: job and site details, voltage readings held as strings, a set of yes/no
 * checks named by acronyms, three signatures, a return-to-service flag, images and questions.
 */
package com.welsazo.advancedengineering.models.serialised;

import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;

import java.util.ArrayList;

public class SerialisedMEPMaintenance {
    public String order_Num;
    public String description_Work;
    public String location;
    public String manager_Name;
    public String engineer_Name;
    public String contact_Num;
    public String operator_Name;
    public String machine_Hours;
    public String hz_Voltage;
    public String pn_Voltage;
    public String kg_Voltage;
    public String voltage;
    public String site_Induction;
    public String site_First_Aid;
    public String emergency_Contact;
    public String barriers;
    public String additional_Comments;

    /**
     * Each of these Boolean wrappers can be null as well as true or false. Unboxing an unset one
     * into a boolean throws NullPointerException.
     */
    public Boolean MAP;
    public Boolean AP;
    public Boolean WHP;
    public Boolean RAMS;
    public Boolean SOP;
    public Boolean SIP;
    public Boolean PTW;
    public Boolean PIP;
    public Boolean PPE;
    public Boolean LWP;
    public Boolean HWP;
    public Boolean HVP;
    public Boolean TAG;
    public Boolean PRG;
    public Boolean MEWP;
    public Boolean PCS;

    public String manager_Signature;
    public String engineer_Signature;
    public String operator_Signature;
    public Boolean return_To_Service;

    /**
     * images starts as an empty list, while Questions stays null until it is assigned.
     */
    public ArrayList<MEP_Maintenance_Inspection_Image> images = new ArrayList<>();
    public ArrayList<MEP_Maintenance_Question> Questions;
}
