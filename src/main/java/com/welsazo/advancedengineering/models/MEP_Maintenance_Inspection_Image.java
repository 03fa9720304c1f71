/*
 * One image attached to an MEP maintenance inspection through mep_Maintenance_Inspection_Id.
 */
package com.welsazo.advancedengineering.models;

public class MEP_Maintenance_Inspection_Image {
    public Integer id;
    public Integer mep_Maintenance_Inspection_Id;
    public String image;
    public String image_Taken_At;
}
