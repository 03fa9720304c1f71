/*
 * One image attached to a crane maintenance inspection, tied to it by
 * crane_Maintenance_Inspection_Id.
 */
package com.welsazo.advancedengineering.models;

public class Crane_Maintenance_Inspection_Image {
    public Integer id;
    public Integer crane_Maintenance_Inspection_Id;
    public String image;
    public String image_Taken_At;
}
