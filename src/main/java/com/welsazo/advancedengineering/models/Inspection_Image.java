/*
 * One image for an Inspection, linked by inspection_Id, with its capture time as a String.
 */
package com.welsazo.advancedengineering.models;

public class Inspection_Image {
    public Integer id;
    public Integer inspection_Id;
    public String image;
    public String image_Taken_At;
}
