/*
 * Thirteen check boxes of the second training step are mirrored to and from flags in
 * Shared.Data.Training. onCreateView inflates the layout, binds the boxes, then restores any flags
 * already stored, and SaveData writes every box's state back. IsValid accepts any combination of
 * ticks.
 */
package com.welsazo.advancedengineering.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentTrainingInspectionStep2 extends ValidatedFragment {
    View rootView;

    /**
     * One box per stored flag. Each box pairs with the Shared.Data.Training field of the same
     * suffix in SaveData and populateSavedData.
     */
    CheckBox chkRAMS,chkSOP,chkPTW,chkAP,chkMAP,chkHVP,chkLWP,chkHWP,chkWHP,chkMEWP,chkPPE,chkSIP,chkTAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_training_inspection_step2, container, false);
        // Must come before populateSavedData, which calls setChecked on every box field.
        setupControls();
        populateSavedData();
        return rootView;
    }

    //Finds the controls within the view
    private void setupControls()
    {
        chkRAMS = (CheckBox) rootView.findViewById(R.id.chkRAMS);
        chkSOP = (CheckBox) rootView.findViewById(R.id.chkSOP);
        chkPTW = (CheckBox) rootView.findViewById(R.id.chkPTW);
        chkAP = (CheckBox) rootView.findViewById(R.id.chkAP);
        chkMAP = (CheckBox) rootView.findViewById(R.id.chkMAP);
        chkHVP = (CheckBox) rootView.findViewById(R.id.chkHVP);
        chkLWP = (CheckBox) rootView.findViewById(R.id.chkLWP);
        chkHWP = (CheckBox) rootView.findViewById(R.id.chkHWP);
        chkWHP = (CheckBox) rootView.findViewById(R.id.chkWHP);
        chkMEWP = (CheckBox) rootView.findViewById(R.id.chkMEWP);
        chkPPE = (CheckBox) rootView.findViewById(R.id.chkPPE);
        chkSIP = (CheckBox) rootView.findViewById(R.id.chkSIP);
        chkTAG = (CheckBox) rootView.findViewById(R.id.chkTAG);
    }

    //Save the Data to the Shared Data object
    public boolean SaveData()
    {
        Shared.Data.Training.RAMS = chkRAMS.isChecked();
        Shared.Data.Training.SOP = chkSOP.isChecked();
        Shared.Data.Training.PTW = chkPTW.isChecked();
        Shared.Data.Training.AP = chkAP.isChecked();
        Shared.Data.Training.MAP = chkMAP.isChecked();
        Shared.Data.Training.HVP = chkHVP.isChecked();
        Shared.Data.Training.LWP = chkLWP.isChecked();
        Shared.Data.Training.HWP = chkHWP.isChecked();
        Shared.Data.Training.WHP = chkWHP.isChecked();
        Shared.Data.Training.MEWP = chkMEWP.isChecked();
        Shared.Data.Training.PPE = chkPPE.isChecked();
        Shared.Data.Training.SIP = chkSIP.isChecked();
        Shared.Data.Training.TAG = chkTAG.isChecked();
        return true;
    }

    //Populates the controls with any data already in the Shared Data object
    private void populateSavedData()
    {
        if(Shared.Data.Training.RAMS != null)
            chkRAMS.setChecked(Shared.Data.Training.RAMS);

        if(Shared.Data.Training.SOP != null)
            chkSOP.setChecked(Shared.Data.Training.SOP);

        if(Shared.Data.Training.PTW != null)
            chkPTW.setChecked(Shared.Data.Training.PTW);

        if(Shared.Data.Training.AP != null)
            chkAP.setChecked(Shared.Data.Training.AP);

        if(Shared.Data.Training.MAP != null)
            chkMAP.setChecked(Shared.Data.Training.MAP);

        if(Shared.Data.Training.HVP != null)
            chkHVP.setChecked(Shared.Data.Training.HVP);

        if(Shared.Data.Training.LWP != null)
            chkLWP.setChecked(Shared.Data.Training.LWP);

        if(Shared.Data.Training.HWP != null)
            chkHWP.setChecked(Shared.Data.Training.HWP);

        if(Shared.Data.Training.WHP != null)
            chkWHP.setChecked(Shared.Data.Training.WHP);

        if(Shared.Data.Training.MEWP != null)
            chkMEWP.setChecked(Shared.Data.Training.MEWP);

        if(Shared.Data.Training.PPE != null)
            chkPPE.setChecked(Shared.Data.Training.PPE);

        if(Shared.Data.Training.SIP != null)
            chkSIP.setChecked(Shared.Data.Training.SIP);

        if(Shared.Data.Training.TAG != null)
            chkTAG.setChecked(Shared.Data.Training.TAG);
    }

    //Validates the form
    //Valid = true, Invalid = false;
    public boolean IsValid()
    {

        return true;
    }
}
