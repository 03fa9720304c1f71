/*
 * Pairs an equipment id and a file name with the file's content held in base64String.
 */
package com.welsazo.advancedengineering.models.dto;

public class EquipmentFileDto {
    public String equipment_Id;
    public String file_Name;
    public String base64String;
}
