/*
 * Links a quantity of a worksheet part, by worksheet_Part_Id, to one breakdown inspection.
 */
package com.welsazo.advancedengineering.models;

public class Breakdown_Inspection_Part {
    public Integer id;
    public Integer breakdown_Inspection_Id;
    public Integer worksheet_Part_Id;
    public Integer quantity;
}
