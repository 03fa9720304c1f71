/*
 * Links one equipment id to a location inspection, with separate nullable flags for repair,
 * maintenance, training and overall completion.
 */
package com.welsazo.advancedengineering.models;

public class Location_Inspection_Equip {
    public String id;
    public String location_Inspection_Id;
    public String equipment_Id;
    public Boolean repair_Completed;
    public Boolean maintenance_Completed;
    public Boolean completed;
    public Boolean training_Completed;
}
