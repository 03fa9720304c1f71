/*
 * An answered training question saved against an inspection, with group, position, number, title,
 * integer response and comments.
 */
package com.welsazo.advancedengineering.models;

public class Training_Inspection_Question {
    public Integer id;
    public Integer training_Inspection_Id;
    public Integer group;
    public Integer position;
    public Integer number;
    public String title;
    public Integer response;
    public String comments;
    public String question;
}
