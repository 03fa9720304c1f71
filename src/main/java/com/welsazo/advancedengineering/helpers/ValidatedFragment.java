package com.welsazo.advancedengineering.helpers;

import androidx.fragment.app.Fragment;

/**
 * A step of an inspection pager. The activity calls IsValid, SaveData and HandleNext in that
 * order on Next, Init on the step it moves to, HandlePrevious on Previous and Finish at the end.
 */
public class ValidatedFragment extends Fragment {

    public boolean IsValid() {
        return true;
    }

    public boolean SaveData() {
        return true;
    }

    public boolean HandleNext() {
        return true;
    }

    public boolean HandlePrevious() {
        return true;
    }

    public void Init() {
    }

    public boolean Finish() {
        return true;
    }
}
