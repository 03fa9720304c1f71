/*
 * Part record with two descriptions, an item code, a unit cost held as text, a quantity and an
 * expired flag.
 */
package com.welsazo.advancedengineering.models;

public class Worksheet_Part {
    public Integer id;
    public String part_No;
    public String description;
    public String description2;
    public String item_Code;
    public String unit_Cost;
    public Integer quantity;
    public Boolean expired;
}
