/*
 * Names a group of crane maintenance questions, which point here through
 * crane_Maintenance_Question_Category_Id.
 */
package com.welsazo.advancedengineering.models;

public class Crane_Maintenance_Question_Category {
    public Integer id;
    public String name;
    public Boolean expired;
}
