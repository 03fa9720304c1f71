/*
 * A crane maintenance question being answered, with editable result fields, stored default_
 * values, and up to three images added through addImage.
 */
package com.welsazo.advancedengineering.models;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Crane_Maintenance_Question {
    public Integer id;
    public Integer position;
    public Integer number;
    public String question;
    /**
     * These four start at 0 rather than null; the default_ fields below stay null until set.
     */
    public Integer LT = 0;
    public Integer CT = 0;
    public Integer H = 0;
    public Integer general = 0;
    public String remarks;
    public Integer default_LT;
    public Integer default_CT;
    public Integer default_H;
    public Integer default_General;
    public Boolean expired;
    public Integer crane_Maintenance_Question_Category_Id;
    public ArrayList<Crane_Maintenance_Inspection_Question_Image> Question_Images = new ArrayList<>();

    /**
     * Removes by index, shifting later images down one place; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeImage(int position){
        Question_Images.remove(position);
    }

    public void addImage(String file){
        // Adds nothing once three images are held, so a list filled only through here tops out at
        // three and further calls are ignored.
        if (Question_Images.size() != 3) {
            Crane_Maintenance_Inspection_Question_Image image = new Crane_Maintenance_Inspection_Question_Image();
            image.image = file;
            // Stamps the current local time as year/month/day with 24-hour time and seconds.
            image.image_Taken_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
            Question_Images.add(image);
        }
    }
}
