/*
 * Equipment row for a job with ids, category, manufacturer, swl, description, serial number,
 * inspection interval and a manual flag.
 */
package com.welsazo.advancedengineering.models.view;

public class JobEquip {
    public String location_Inspection_Equip_Id;
    public String equipment_Id;
    public Integer category_Id;
    public String category_Name;
    public Integer manufacturer_Id;
    public String manufacturer_Name;
    public String swl;
    public String description;
    public String serial_Num;
    public Integer inspection_Interval;
    public Boolean has_Admin_Manual;
    public String hhis;

    /**
     * Maintenance, repair and training completion each have their own flag beside a separate
     * completed flag, and all four are nullable wrappers.
     */
    public Boolean maintenance_Completed;
    public Boolean repair_Completed;
    public Boolean training_Completed;
    public Boolean completed;

}
