/*
 * Pairs an id with the purpose text that inspections reference by purpose_Of_Examination_Id.
 */
package com.welsazo.advancedengineering.models;

public class Purpose_Of_Examination {
    public Integer id;
    public String purpose;
}
