/*
 * A named setting and its value, both held as Strings, with an id.
 */
package com.welsazo.advancedengineering.models;

public class Setting {
    public Integer Id;
    public String Setting;
    public String Value;
}
