/*
 * Collects the second page of the inspection as sixteen checkboxes, each mirrored by a Boolean
 * field of Shared.Data.MEP_Maintenance. onCreateView inflates the layout, binds every box, and
 * ticks the ones whose stored value is true; SaveData writes every box's state back into the
 * record. IsValid accepts any combination of ticks and never reports a problem. As in the first
 * step, both overrides use the bound boxes and rely on onCreateView having run.
 */
package com.welsazo.advancedengineering.mepmaintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentMEPInspectionStep2 extends ValidatedFragment {
    /**
     * Held so setupControls can find the boxes inside the inflated layout.
     */
    View rootView;

    /**
     * One box per safety item; each name matches the record field it is saved to and restored
     * from, so a new box needs its own field, lookup, restore and save lines.
     */
    CheckBox chkRAMS;
    CheckBox chkSOP;
    CheckBox chkPTW;
    CheckBox chkAP;
    CheckBox chkMAP;
    CheckBox chkHVP;
    CheckBox chkLWP;
    CheckBox chkPIP;
    CheckBox chkPRG;
    CheckBox chkPCS;
    CheckBox chkHWP;
    CheckBox chkWHP;
    CheckBox chkMEWP;
    CheckBox chkPPE;
    CheckBox chkSIP;
    CheckBox chkTAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching; the fragment host adds the returned view, while container
        // supplies layout parameters.
        rootView = inflater
                .inflate(R.layout.fragment_mep_maintenance_inspection_step2,
                        container, false);

        // Boxes must be bound before populateSavedData sets their state.
        setupControls();
        populateSavedData();

        return rootView;
    }

    /**
     * Binds each box by id; an id absent from the layout leaves that field null, and SaveData
     * would then fail on it.
     */
    private void setupControls(){
        chkRAMS = (CheckBox) rootView.findViewById(R.id.chkRAMS);
        chkSOP = (CheckBox) rootView.findViewById(R.id.chkSOP);
        chkPTW = (CheckBox) rootView.findViewById(R.id.chkPTW);
        chkAP = (CheckBox) rootView.findViewById(R.id.chkAP);
        chkMAP = (CheckBox) rootView.findViewById(R.id.chkMAP);
        chkHVP = (CheckBox) rootView.findViewById(R.id.chkHVP);
        chkLWP = (CheckBox) rootView.findViewById(R.id.chkLWP);
        chkPIP = (CheckBox) rootView.findViewById(R.id.chkPIP);
        chkPRG = (CheckBox) rootView.findViewById(R.id.chkPRG);
        chkPCS = (CheckBox) rootView.findViewById(R.id.chkPCS);
        chkHWP = (CheckBox) rootView.findViewById(R.id.chkHWP);
        chkWHP = (CheckBox) rootView.findViewById(R.id.chkWHP);
        chkMEWP = (CheckBox) rootView.findViewById(R.id.chkMEWP);
        chkPPE = (CheckBox) rootView.findViewById(R.id.chkPPE);
        chkSIP = (CheckBox) rootView.findViewById(R.id.chkSIP);
        chkTAG = (CheckBox) rootView.findViewById(R.id.chkTAG);
    }

    /**
     * The null check comes first because each record field is a Boolean, and testing a null one
     * directly would throw NullPointerException on unboxing. Only true values act: false or null
     * leaves a box in the state the freshly inflated layout gives it, and nothing here ever
     * unchecks a box.
     */
    private void populateSavedData() {

        if(Shared.Data.MEP_Maintenance.RAMS != null) {
            if (Shared.Data.MEP_Maintenance.RAMS)
                chkRAMS.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.SOP != null) {
            if (Shared.Data.MEP_Maintenance.SOP)
                chkSOP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.PTW != null) {
            if (Shared.Data.MEP_Maintenance.PTW)
                chkPTW.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.AP != null) {
            if (Shared.Data.MEP_Maintenance.AP)
                chkAP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.MAP != null) {
            if (Shared.Data.MEP_Maintenance.MAP)
                chkMAP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.HVP != null) {
            if (Shared.Data.MEP_Maintenance.HVP)
                chkHVP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.LWP != null) {
            if (Shared.Data.MEP_Maintenance.LWP)
                chkLWP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.PIP != null) {
            if (Shared.Data.MEP_Maintenance.PIP)
                chkPIP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.PRG != null) {
            if (Shared.Data.MEP_Maintenance.PRG)
                chkPRG.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.PCS != null) {
            if (Shared.Data.MEP_Maintenance.PCS)
                chkPCS.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.HWP != null) {
            if (Shared.Data.MEP_Maintenance.HWP)
                chkHWP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.WHP != null) {
            if (Shared.Data.MEP_Maintenance.WHP)
                chkWHP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.MEWP != null) {
            if (Shared.Data.MEP_Maintenance.MEWP)
                chkMEWP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.PPE != null) {
            if (Shared.Data.MEP_Maintenance.PPE)
                chkPPE.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.SIP != null) {
            if (Shared.Data.MEP_Maintenance.SIP)
                chkSIP.setChecked(true);
        }
        if(Shared.Data.MEP_Maintenance.TAG != null) {
            if (Shared.Data.MEP_Maintenance.TAG)
                chkTAG.setChecked(true);
        }

    }

    /**
     * Stores each box's isChecked() result, boxed into the record's Boolean field, so after this
     * call none of the sixteen values is null and an unticked box is saved as false rather than
     * left unset. Always returns true.
     */
    @Override
    public boolean SaveData() {

        // Save input values.
        Shared.Data.MEP_Maintenance.RAMS = chkRAMS.isChecked();
        Shared.Data.MEP_Maintenance.SOP = chkSOP.isChecked();
        Shared.Data.MEP_Maintenance.PTW = chkPTW.isChecked();
        Shared.Data.MEP_Maintenance.AP = chkAP.isChecked();
        Shared.Data.MEP_Maintenance.MAP = chkMAP.isChecked();
        Shared.Data.MEP_Maintenance.HVP = chkHVP.isChecked();
        Shared.Data.MEP_Maintenance.LWP = chkLWP.isChecked();
        Shared.Data.MEP_Maintenance.PIP = chkPIP.isChecked();
        Shared.Data.MEP_Maintenance.PRG = chkPRG.isChecked();
        Shared.Data.MEP_Maintenance.PCS = chkPCS.isChecked();
        Shared.Data.MEP_Maintenance.HWP = chkHWP.isChecked();
        Shared.Data.MEP_Maintenance.WHP = chkWHP.isChecked();
        Shared.Data.MEP_Maintenance.MEWP = chkMEWP.isChecked();
        Shared.Data.MEP_Maintenance.PPE = chkPPE.isChecked();
        Shared.Data.MEP_Maintenance.SIP = chkSIP.isChecked();
        Shared.Data.MEP_Maintenance.TAG = chkTAG.isChecked();

        return true;
    }

    /**
     * No rule applies to this page: it returns true even when no box is ticked, and shows no
     * toast.
     */
    @Override
    public boolean IsValid() {
        return true;
    }
}
