package com.welsazo.advancedengineering.helpers;

public interface OnMEPMaintenanceQuestionClickListener {
    void cameraClicked(int position);
    void removeImage1(int position);
    void removeImage2(int position);
    void removeImage3(int position);
}
