/*
 * A reusable fault text for MEP maintenance questions, with an id and a nullable expired flag.
 */
package com.welsazo.advancedengineering.models;

public class MEP_Maintenance_Question_Common_Fault {
    public Integer id;
    public String fault;
    public Boolean expired;
}
