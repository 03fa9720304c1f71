/*
 * A catalogue part with codes, two description lines and an expired flag; unit_Cost is held as a
 * String, not a number.
 */
package com.welsazo.advancedengineering.models;

public class Breakdown_Part {
    public Integer id;
    public String item_Code;
    public String part_No;
    public String description;
    public String description2;
    public String unit_Cost;
    public Boolean expired;
}
