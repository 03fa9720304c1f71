/*
 * A response text tied to a position, with its own id.
 */
package com.welsazo.advancedengineering.models;

public class Crane_Maintenance_Question_Response {
    public Integer id;
    public Integer position;
    public String response;
}
