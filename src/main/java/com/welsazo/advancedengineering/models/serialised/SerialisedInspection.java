/*
 * Inspection outcome: conformity and installation flags, a defect code, repair text and date,
 * danger flags, colour and purpose ids, and examination-type flags.
 */
package com.welsazo.advancedengineering.models.serialised;

public class SerialisedInspection {
    public Boolean in_Accordance;
    public Boolean installed_Correctly;
    public String defect_Code;
    public String repair;
    public Integer colour_Id;
    public Boolean immediate_To_Persons;
    public Boolean become_Danger_To_Persons;
    public String danger_To_Persons;
    public String repair_Date;
    public Boolean first_Examination;
    public Integer purpose_Id;
    public Boolean after_Occurrence;
}
