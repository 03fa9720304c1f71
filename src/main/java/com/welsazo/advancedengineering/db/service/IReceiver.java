package com.welsazo.advancedengineering.db.service;

/** The screen in front while a sync runs: it shows and hides the update popup and refreshes after. */
public interface IReceiver {
    void showPopup();
    void hidePopup();
    void UpdateUI();
}
