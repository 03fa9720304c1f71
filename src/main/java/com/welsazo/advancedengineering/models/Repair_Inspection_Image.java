/*
 * One image for a repair inspection, linked by repair_Inspection_Id.
 */
package com.welsazo.advancedengineering.models;

public class Repair_Inspection_Image {
    public Integer id;
    public Integer repair_Inspection_Id;
    public String image;
    public String image_Taken_At;
}
