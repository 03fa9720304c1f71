package com.welsazo.advancedengineering.helpers;

import com.welsazo.advancedengineering.models.dto.EquipmentFileDto;

public interface OnEquipFileClickListener {
    void itemClick(EquipmentFileDto fileDto);
}
