/*
 * A category with a name, an integer inspection interval and a nullable expired flag.
 */
package com.welsazo.advancedengineering.models;

public class Category {
    public Integer id;
    public String name;
    public Integer inspection_Interval;
    public Boolean expired;
}
