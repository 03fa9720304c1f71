/*
 * One stored answer to a RAMS question, with two integer responses, comments, further action,
 * group, title and type, plus its risk images; RAMS.asQuestions converts these back into
 * RAMS_Question objects.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RAMS_Answered_Question {
    public String id;
    public String rams_Id;
    /**
     * Gson uses the key ramS_Question_Id for this field.
     */
    @SerializedName("ramS_Question_Id")
    public Integer rams_Question_Id;
    public Integer position;
    public Integer question_Type;
    public String question;
    public Integer response;
    public Integer response2;
    public String comments;
    public String further_Action;
    public Integer question_Group;
    public String title;
    public Integer rams_Type;
    /**
     * Gson maps this list to ramS_Risk_Images; it starts empty so asQuestions can loop over it
     * directly.
     */
    @SerializedName("ramS_Risk_Images")
    public ArrayList<RAMS_Risk_Image> rams_Risk_Images = new ArrayList<>();
}
