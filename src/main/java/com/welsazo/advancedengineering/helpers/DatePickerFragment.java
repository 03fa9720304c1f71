package com.welsazo.advancedengineering.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

/**
 * A date picker dialog that opens on the "date" argument (dd/MM/yyyy), or on today without one,
 * and hands the picked date, with a zero-based month, to the listener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;

    public void SetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTime date = DateTime.now();
        Bundle args = getArguments();
        if (args != null && args.getString("date") != null && !args.getString("date").isEmpty()) {
            date = Utility.parseDateTime(args.getString("date"));
        }
        return new DatePickerDialog(getActivity(), listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }
}
