/*
 * An editable RAMS question with two responses, selection and disabled flags, and up to three risk
 * images added through addImage.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class RAMS_Question {
    public Integer id;
    public Integer position;
    public Integer question_Type;
    public String question;
    /**
     * Both responses start at -1 rather than null, and the three flags below start false.
     */
    public Integer response = -1;
    public Integer response2 = -1;
    public String comments;
    public String further_Action;
    public Integer question_Group;
    public String title;
    /**
     * Gson maps this field to the key ramS_Type.
     */
    @SerializedName("ramS_Type")
    public Integer rams_Type;
    public Boolean expired;
    public Boolean selected = false;
    public Boolean selected2 = false;
    public Boolean disabled = false;
    public ArrayList<RAMS_Risk_Image> Risk_Images = new ArrayList<>();

    /**
     * Removes by index and shifts later images down; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public void removeImage(int position){
        Risk_Images.remove(position);
    }

    public void addImage(String file){
        // Ignores the call when three images are already present, so a list filled only through
        // here is capped at three.
        if (Risk_Images.size() != 3) {
            RAMS_Risk_Image image = new RAMS_Risk_Image();
            image.image = file;
            // The time comes from the local clock as year/month/day with 24-hour time and seconds.
            image.image_Taken_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
            Risk_Images.add(image);
        }
    }
}
