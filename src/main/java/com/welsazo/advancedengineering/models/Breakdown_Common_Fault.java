/*
 * Holds one common fault entry as an id, its fault text and a nullable expired flag.
 */
package com.welsazo.advancedengineering.models;

public class Breakdown_Common_Fault {
    public Integer id;
    public String fault;
    public Boolean expired;
}
