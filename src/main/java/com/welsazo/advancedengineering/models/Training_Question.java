/*
 * A training question being answered; response starts at -1 rather than null, and its fields are
 * Strings and boxed Integers and Booleans, all serializable.
 */
package com.welsazo.advancedengineering.models;

import java.io.Serializable;

public class Training_Question implements Serializable {
    public Integer id;
    public Integer group;
    public Integer position;
    public Integer number;
    public String title;
    public Integer response = -1;
    public String comments;
    public String question;
    public Boolean expired;
}
