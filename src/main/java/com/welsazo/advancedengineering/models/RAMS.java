/*
 * Holds a RAMS record for a location inspection with job and customer details, a customer
 * signature and its answered questions. asQuestions rebuilds the answers of one RAMS type as new
 * RAMS_Question objects in question group order. It sets their selection flags and copies each
 * answer's risk images.
 */
package com.welsazo.advancedengineering.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RAMS {
    public String id;
    public String location_Inspection_Id;
    public String job_Description;
    public String customer_Name;
    public String site_Contact;
    public String client_Contact;
    public String estimated_Duration;
    public String additional_Notes;
    public String other_Requirements;
    public String customer_Signature;
    public String customer_Signature_Date;
    public String client_Order_Num;
    public String tablet_User_Id;
    public String created_At;
    @SerializedName("ramS_Answered_Questions")
    public ArrayList<RAMS_Answered_Question> rams_Answered_Questions = new ArrayList<>();

    public RAMS(){
    }

    public ArrayList<RAMS_Question> asQuestions(Integer ramsType){
        ArrayList<RAMS_Question> questions = new ArrayList<>();
        // Sorts the stored list in place by question_Group ascending, so the new order remains
        // after the call. The sort is stable: groups 2, 1, 2 become 1, 2, 2, with the two group-2
        // answers in their earlier order.
        Collections.sort(rams_Answered_Questions, new Comparator<RAMS_Answered_Question>() {
            @Override
            public int compare(RAMS_Answered_Question a1, RAMS_Answered_Question a2) {
                return Integer.compare(a1.question_Group, a2.question_Group);
            }
        });

        for(int x = 0; x < rams_Answered_Questions.size(); x++){
            RAMS_Answered_Question q = rams_Answered_Questions.get(x);
            // Only answers of the requested RAMS type are turned into questions, so an empty
            // result means none matched.
            if (q.rams_Type == ramsType) {

                RAMS_Question question = new RAMS_Question();
                // The question id comes from rams_Question_Id, not the answer's own String id.
                question.id = q.rams_Question_Id;
                question.position = q.position;
                question.question_Type = q.question_Type;
                question.question = q.question;
                question.response = q.response;
                question.response2 = q.response2;
                question.comments = q.comments;
                question.further_Action = q.further_Action;
                question.question_Group = q.question_Group;
                question.title = q.title;
                question.rams_Type = q.rams_Type;

                // Type-3 questions keep both flags false. Otherwise response 1 sets selected, and
                // response2 1 sets selected2 only for RAMS type 2; for example, type 2 with
                // response 0 and response2 1 gives selected false and selected2 true.
                if (question.question_Type != 3) {
                    if (question.response == 1) {
                        question.selected = true;
                    }

                    if (question.rams_Type == 2 && question.response2 == 1) {
                        question.selected2 = true;
                    }
                }

                for (int y = 0; y < q.rams_Risk_Images.size(); y++) {
                    RAMS_Risk_Image ramsQuestionImage = q.rams_Risk_Images.get(y);
                    // Copies only description, image and time into a new object, so its id and
                    // rams_Answered_Question_Id stay null.
                    RAMS_Risk_Image image = new RAMS_Risk_Image();
                    image.description = ramsQuestionImage.description;
                    image.image = ramsQuestionImage.image;
                    image.image_Taken_At = ramsQuestionImage.image_Taken_At;
                    question.Risk_Images.add(image);
                }
                questions.add(question);
            }
        }

        return questions;
    }
}
