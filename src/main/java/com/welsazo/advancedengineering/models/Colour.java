/*
 * A named colour entry with an id and nullable expired flag; inspections refer to one by
 * colour_Id.
 */
package com.welsazo.advancedengineering.models;

public class Colour {
    public Integer id;
    public String colour_Name;
    public Boolean expired;
}
