/*
 * Worksheet submission payload: call-out, hours and mileage as strings, work and materials text,
 * terms and return-to-service flags, signatures with their dates, and lists of stored parts, new
 * parts and images.
 */
package com.welsazo.advancedengineering.models.serialised;

import com.welsazo.advancedengineering.models.Worksheet_Image;
import com.welsazo.advancedengineering.models.Worksheet_New_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.util.ArrayList;

public class SerialisedWorksheet {
    public String call_Out;
    public String travel_Hours;
    public String site_Hours;
    public String total_Hours;
    public String mileage;
    public String description_Work;
    public String parts;
    public String materials;
    public Boolean return_To_Service;
    public String order_Num;
    public String notes;
    public Boolean terms_Accepted;
    public String customer_Signature_Date;
    public String engineer_Signature_Date;
    /**
     * PartList and NewPartList start null; only images begins as an empty list.
     */
    public ArrayList<Worksheet_Part> PartList;
    public ArrayList<Worksheet_New_Inspection_Part> NewPartList;
    public ArrayList<Worksheet_Image> images = new ArrayList<>();

    public String customer_Name;
    public String customer_Signature;
    public String engineer_Name;
    public String engineer_Signature;
}
