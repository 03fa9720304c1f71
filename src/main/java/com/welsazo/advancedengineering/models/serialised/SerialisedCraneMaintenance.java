/*
 * Crane maintenance payload that groups mechanical, electrical and brakes questions with images,
 * customer sign-off and a safe-for-use flag.
 */
package com.welsazo.advancedengineering.models.serialised;

import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;

import java.util.ArrayList;

public class SerialisedCraneMaintenance {
    /**
     * Unlike images, the three question lists are not initialised and stay null until they are
     * assigned.
     */
    public ArrayList<Crane_Maintenance_Question> MechanicalQuestions;
    public ArrayList<Crane_Maintenance_Question> ElectricalQuestions;
    public ArrayList<Crane_Maintenance_Question> BrakesQuestions;

    public ArrayList<Crane_Maintenance_Inspection_Image> images = new ArrayList<>();
    public String customer_Name;
    public String customer_Signature;
    public String customer_Signature_Date;
    public Boolean safe_For_Use;
    public String hhis;
}
