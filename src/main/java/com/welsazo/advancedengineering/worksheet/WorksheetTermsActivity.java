package com.welsazo.advancedengineering.worksheet;

import com.welsazo.advancedengineering.repair.RepairTermsActivity;

/** The worksheet's terms screen: the same terms document as the repair's. */
public class WorksheetTermsActivity extends RepairTermsActivity {
}
