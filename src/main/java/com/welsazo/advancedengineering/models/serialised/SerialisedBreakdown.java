/*
 * Breakdown report payload with a repair flag, repair comments, time on site, site conditions and
 * a fault description. It also carries lists of images, stored parts and new parts.
 */
package com.welsazo.advancedengineering.models.serialised;

import com.welsazo.advancedengineering.models.Breakdown_Inspection_Image;
import com.welsazo.advancedengineering.models.Breakdown_New_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.util.ArrayList;

public class SerialisedBreakdown {
    public Boolean repair_Required;
    public String repairs_Comments;
    public String time_On_Site;
    public String site_Conditions;
    public String description_Of_Fault;
    /**
     * images, parts and new_Parts all start as empty lists rather than null.
     */
    public ArrayList<Breakdown_Inspection_Image> images = new ArrayList<>();

    public ArrayList<Worksheet_Part> parts = new ArrayList<>();
    public ArrayList<Breakdown_New_Inspection_Part> new_Parts = new ArrayList<>();
}
