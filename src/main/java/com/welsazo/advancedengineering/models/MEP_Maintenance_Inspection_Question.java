/*
 * One answered MEP maintenance question saved on an inspection, with its position, title, text,
 * integer response, comments, and an image list that starts empty.
 */
package com.welsazo.advancedengineering.models;

import java.util.ArrayList;

public class MEP_Maintenance_Inspection_Question {
    public Integer id;
    public Integer mep_Maintenance_Inspection_Id;
    public Integer position;
    public String title;
    public Integer response;
    public String comments;
    public String question;
    public ArrayList<MEP_Maintenance_Inspection_Question_Image> MEP_Maintenance_Inspection_Question_Images = new ArrayList<>();
}
