/*
 * A described risk image for one answered RAMS question; its link id is a String, matching
 * RAMS_Answered_Question's String id.
 */
package com.welsazo.advancedengineering.models;

public class RAMS_Risk_Image {
    public Integer id;
    public String rams_Answered_Question_Id;
    public String description;
    public String image;
    public String image_Taken_At;
}
