/*
 * Worksheet line whose part is given inline by number, description and item code, not by a part
 * id.
 */
package com.welsazo.advancedengineering.models;

public class Worksheet_New_Inspection_Part {
    public Integer id;
    public String part_No;
    public String description;
    public Integer quantity;
    public Integer worksheet_Id;
    public String item_Code;
}
