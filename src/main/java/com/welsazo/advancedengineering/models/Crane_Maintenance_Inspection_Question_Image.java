/*
 * A described image attached to one answered crane maintenance question, linked by
 * crane_Maintenance_Inspection_Question_Id.
 */
package com.welsazo.advancedengineering.models;

public class Crane_Maintenance_Inspection_Question_Image {
    public Integer id;
    public Integer crane_Maintenance_Inspection_Question_Id;
    public String description;
    public String image;
    public String image_Taken_At;
}
