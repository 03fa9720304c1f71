/*
 * A manufacturer name with an id; Equipment refers to one through manufacturer_Id.
 */
package com.welsazo.advancedengineering.models;

public class Manufacturer {
    public Integer id;
    public String name;
    public Boolean expired;
}
