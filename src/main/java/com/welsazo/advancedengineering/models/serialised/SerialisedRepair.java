/*
 * Repair payload with notes, work description, order number, parts and materials as free text, and
 * a return-to-service flag.
 */
package com.welsazo.advancedengineering.models.serialised;

public class SerialisedRepair {
    public String notes;
    public String description_Work;
    public String order_Num;
    public String parts;
    public String materials;
    public Boolean return_To_Service;
}
