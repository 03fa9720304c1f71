/*
 * One photo for a breakdown inspection, linked back by breakdown_Inspection_Id, with its image
 * string and capture time.
 */
package com.welsazo.advancedengineering.models;

public class Breakdown_Inspection_Image {
    public Integer id;
    public Integer breakdown_Inspection_Id;
    public String image;
    public String image_Taken_At;
}
