package com.welsazo.advancedengineering.helpers;

public interface OnCraneMaintenanceQuestionClickListener {
    void cameraClicked(int position);
    void removeImage1(int position);
    void removeImage2(int position);
    void removeImage3(int position);
}
