/*
 * One answered crane maintenance question as stored on an inspection: its position, number and
 * text, four integer result fields, remarks and its own image list.
 */
package com.welsazo.advancedengineering.models;

import java.util.ArrayList;

public class Crane_Maintenance_Inspection_Question {
    public Integer id;
    public Integer crane_Maintenance_Inspection_Id;
    public Integer position;
    public Integer number;
    public String question;
    public Integer LT;
    public Integer CT;
    public Integer H;
    public Integer general;
    public String remarks;
    /**
     * Starts empty rather than null, so images can be added without a check.
     */
    public ArrayList<Crane_Maintenance_Inspection_Question_Image> Crane_Maintenance_Inspection_Question_Images = new ArrayList<>();
}
