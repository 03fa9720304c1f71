/*
 * Plain user record with id, name parts, pin and expired flag; getFullname space-joins the names,
 * leaving out a null lastname.
 */
package com.welsazo.advancedengineering.models;

public class User {
    public String id;
    public String firstname;
    public String lastname;
    public String pin;
    public Boolean expired;

    public String getFullname(){
        if(lastname == null){
            return(firstname);
        }else{
            return(firstname + " " + lastname);
        }
    }
}
