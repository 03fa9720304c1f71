/*
 * A part entered directly on a breakdown inspection, described by its own item code, part number
 * and text instead of a part id.
 */
package com.welsazo.advancedengineering.models;

public class Breakdown_New_Inspection_Part {
    public Integer id;
    public Integer breakdown_Inspection_Id;
    public String item_Code;
    public String part_No;
    public String description;
    public Integer quantity;
}
