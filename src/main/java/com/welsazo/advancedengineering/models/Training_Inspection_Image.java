/*
 * One image attached to a training inspection via training_Inspection_Id.
 */
package com.welsazo.advancedengineering.models;

public class Training_Inspection_Image {
    public Integer id;
    public Integer training_Inspection_Id;
    public String image;
    public String image_Taken_At;
}
