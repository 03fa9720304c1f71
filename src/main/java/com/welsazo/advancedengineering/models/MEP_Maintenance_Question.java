/*
 * An MEP maintenance question being filled in, carrying its response, comments and up to three
 * images added through addImage.
 */
package com.welsazo.advancedengineering.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class MEP_Maintenance_Question implements Serializable {
    public Integer id;
    public Integer position;
    public String title;
    public String question;
    /**
     * Starts at -1 instead of null, so a new question already holds a number before any response
     * is chosen.
     */
    public Integer response = -1;
    public String comments;
    public Boolean expired;
    public ArrayList<MEP_Maintenance_Inspection_Question_Image> Question_Images = new ArrayList<>();

    /**
     * Removes by index; later images shift down one place, and an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeImage(int position){
        Question_Images.remove(position);
    }

    public void addImage(String file){
        // Skips the add once three images are present, so a list filled only through here is
        // capped at three.
        if (Question_Images.size() != 3) {
            MEP_Maintenance_Inspection_Question_Image image = new MEP_Maintenance_Inspection_Question_Image();
            image.image = file;
            // The timestamp uses the local clock in year/month/day form with 24-hour time and
            // seconds.
            image.image_Taken_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
            Question_Images.add(image);
        }
    }
}
