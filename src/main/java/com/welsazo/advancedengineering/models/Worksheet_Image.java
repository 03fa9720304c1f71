/*
 * Image record linked to a worksheet by worksheet_Id, with its capture time held as text.
 */
package com.welsazo.advancedengineering.models;

public class Worksheet_Image {
    public Integer id;
    public Integer worksheet_Id;
    public String image;
    public String image_Taken_At;
}
