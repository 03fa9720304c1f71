/*
 * Links a worksheet, by worksheet_Id, to a part by worksheet_Part_Id, with a quantity.
 */
package com.welsazo.advancedengineering.models;

public class Worksheet_Inspection_Part {
    public Integer id;
    public Integer worksheet_Part_Id;
    public Integer quantity;
    public Integer worksheet_Id;
}
