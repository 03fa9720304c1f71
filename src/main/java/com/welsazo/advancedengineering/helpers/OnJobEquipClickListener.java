package com.welsazo.advancedengineering.helpers;

import com.welsazo.advancedengineering.models.view.JobEquip;

public interface OnJobEquipClickListener {
    void itemClick(JobEquip selectedEquip, int action);
}
