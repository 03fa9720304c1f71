package com.welsazo.advancedengineering.helpers;

public interface OnRAMSRiskClickListener {
    void rowClicked(int position);
    void cameraClicked(int position);
    void removeImage1(int position);
    void removeImage2(int position);
    void removeImage3(int position);
}
