/*
 * Collects the first page of an MEP maintenance inspection in fourteen text fields: the voltage,
 * HZ, KG and P/N values, the work description, engineer and site contacts, location, order number,
 * site induction, barriers and machine hours. onCreateView inflates the layout, binds each
 * EditText, then copies any non-null value already held in Shared.Data.MEP_Maintenance back into
 * its field, so reopening the page shows what was saved before. IsValid reports the first empty
 * field with a toast, and SaveData writes every field's text back into the same shared record.
 * Both overrides read the bound EditTexts, so they need onCreateView to have run first.
 */
package com.welsazo.advancedengineering.mepmaintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentMEPInspectionStep1 extends ValidatedFragment {
    /**
     * Kept after inflation so setupControls can look up the child views; it is only set in
     * onCreateView.
     */
    View rootView;

    /**
     * Each EditText below pairs with a like-named field of Shared.Data.MEP_Maintenance, so a new
     * input needs its own field, id lookup, restore line, save line and validity check added
     * together.
     */
    EditText txtVoltage;
    EditText txtHZVoltage;
    EditText txtKGVoltage;
    EditText txtPNVoltage;
    EditText txtDescriptionWork;
    EditText txtEngineerName;
    EditText txtContactNum;
    EditText txtEmergencyContact;
    EditText txtSiteFirstAid;
    EditText txtLocation;
    EditText txtOrderNum;
    EditText txtSiteInduction;
    EditText txtBarriers;
    EditText txtMachineHours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view itself; container
        // is still passed so the layout's root gets its layout parameters.
        rootView = inflater
                .inflate(R.layout.fragment_mep_maintenance_inspection_step1,
                        container, false);

        // Binding must come before populateSavedData, which writes into these fields and would hit
        // null references otherwise.
        setupControls();
        populateSavedData();

        return rootView;
    }

    /**
     * Looks each EditText up by id in rootView; an id absent from the layout leaves that field
     * null, and it then fails on first use.
     */
    private void setupControls(){
        txtVoltage = (EditText) rootView.findViewById(R.id.txtVoltage);
        txtHZVoltage = (EditText) rootView.findViewById(R.id.txtHZVoltage);
        txtKGVoltage = (EditText) rootView.findViewById(R.id.txtKGVoltage);
        txtPNVoltage = (EditText) rootView.findViewById(R.id.txtPNVoltage);
        txtDescriptionWork = (EditText) rootView.findViewById(R.id.txtDescriptionWork);
        txtEngineerName = (EditText) rootView.findViewById(R.id.txtEngineerName);
        txtContactNum = (EditText) rootView.findViewById(R.id.txtContactNum);
        txtEmergencyContact = (EditText) rootView.findViewById(R.id.txtEmergencyContact);
        txtSiteFirstAid = (EditText) rootView.findViewById(R.id.txtSiteFirstAid);
        txtLocation = (EditText) rootView.findViewById(R.id.txtLocation);
        txtOrderNum = (EditText) rootView.findViewById(R.id.txtOrderNum);
        txtSiteInduction = (EditText) rootView.findViewById(R.id.txtSiteInduction);
        txtBarriers = (EditText) rootView.findViewById(R.id.txtBarriers);
        txtMachineHours = (EditText) rootView.findViewById(R.id.txtMachineHours);
    }

    /**
     * A null value means the field has never been saved, so the widget keeps whatever the layout
     * gives it. After any SaveData call every value is non-null, possibly an empty string, so
     * every widget is overwritten and blanks come back empty.
     */
    private void populateSavedData() {
        if (Shared.Data.MEP_Maintenance.voltage != null)
            txtVoltage.setText(Shared.Data.MEP_Maintenance.voltage);
        if (Shared.Data.MEP_Maintenance.hz_Voltage != null)
            txtHZVoltage.setText(Shared.Data.MEP_Maintenance.hz_Voltage);
        if (Shared.Data.MEP_Maintenance.kg_Voltage != null)
            txtKGVoltage.setText(Shared.Data.MEP_Maintenance.kg_Voltage);
        if (Shared.Data.MEP_Maintenance.pn_Voltage != null)
            txtPNVoltage.setText(Shared.Data.MEP_Maintenance.pn_Voltage);
        if (Shared.Data.MEP_Maintenance.description_Work != null)
            txtDescriptionWork.setText(Shared.Data.MEP_Maintenance.description_Work);
        if (Shared.Data.MEP_Maintenance.engineer_Name != null)
            txtEngineerName.setText(Shared.Data.MEP_Maintenance.engineer_Name);
        if (Shared.Data.MEP_Maintenance.contact_Num != null)
            txtContactNum.setText(Shared.Data.MEP_Maintenance.contact_Num);
        if (Shared.Data.MEP_Maintenance.emergency_Contact != null)
            txtEmergencyContact.setText(Shared.Data.MEP_Maintenance.emergency_Contact);
        if (Shared.Data.MEP_Maintenance.site_First_Aid != null)
            txtSiteFirstAid.setText(Shared.Data.MEP_Maintenance.site_First_Aid);
        if (Shared.Data.MEP_Maintenance.location != null)
            txtLocation.setText(Shared.Data.MEP_Maintenance.location);
        if (Shared.Data.MEP_Maintenance.order_Num != null)
            txtOrderNum.setText(Shared.Data.MEP_Maintenance.order_Num);
        if (Shared.Data.MEP_Maintenance.site_Induction != null)
            txtSiteInduction.setText(Shared.Data.MEP_Maintenance.site_Induction);
        if (Shared.Data.MEP_Maintenance.barriers != null)
            txtBarriers.setText(Shared.Data.MEP_Maintenance.barriers);
        if (Shared.Data.MEP_Maintenance.machine_Hours != null)
            txtMachineHours.setText(Shared.Data.MEP_Maintenance.machine_Hours);

    }

    /**
     * Copies the current text of all fourteen fields into the shared record, empty strings
     * included, and returns true in every case; it does no checking of its own, so content is only
     * checked when IsValid is called. After this runs none of these record fields is null, which
     * is what lets populateSavedData restore them all.
     */
    @Override
    public boolean SaveData() {

        // Save input values.
        Shared.Data.MEP_Maintenance.voltage = txtVoltage.getText().toString();
        Shared.Data.MEP_Maintenance.hz_Voltage = txtHZVoltage.getText().toString();
        Shared.Data.MEP_Maintenance.kg_Voltage = txtKGVoltage.getText().toString();
        Shared.Data.MEP_Maintenance.pn_Voltage = txtPNVoltage.getText().toString();
        Shared.Data.MEP_Maintenance.description_Work = txtDescriptionWork.getText().toString();
        Shared.Data.MEP_Maintenance.engineer_Name = txtEngineerName.getText().toString();
        Shared.Data.MEP_Maintenance.contact_Num = txtContactNum.getText().toString();
        Shared.Data.MEP_Maintenance.emergency_Contact = txtEmergencyContact.getText().toString();
        Shared.Data.MEP_Maintenance.site_First_Aid = txtSiteFirstAid.getText().toString();
        Shared.Data.MEP_Maintenance.location = txtLocation.getText().toString();
        Shared.Data.MEP_Maintenance.order_Num = txtOrderNum.getText().toString();
        Shared.Data.MEP_Maintenance.site_Induction = txtSiteInduction.getText().toString();
        Shared.Data.MEP_Maintenance.barriers = txtBarriers.getText().toString();
        Shared.Data.MEP_Maintenance.machine_Hours = txtMachineHours.getText().toString();

        return true;
    }

    /**
     * Checks the fields one at a time in screen order, voltage first and machine hours last, and
     * stops at the first empty one: it shows a short toast naming that field and returns false.
     * For example, with voltage filled but HZ blank, it shows "Please enter a HZ value" and never
     * looks at KG or anything after. Only a zero-length string counts as empty, so a field holding
     * just spaces passes. Returns true only when all fourteen are non-empty.
     */
    @Override
    public boolean IsValid() {
        // The nested ifs mirror the else branches below: the innermost else belongs to machine
        // hours and the outermost to voltage, so adding a field means inserting both an if and its
        // matching else at the same depth.
        if(!txtVoltage.getText().toString().isEmpty()) {

            if (!txtHZVoltage.getText().toString().isEmpty()) {

                if (!txtKGVoltage.getText().toString().isEmpty()) {

                    if (!txtPNVoltage.getText().toString().isEmpty()) {

                        if (!txtDescriptionWork.getText().toString().isEmpty()) {

                            if (!txtEngineerName.getText().toString().isEmpty()) {

                                if (!txtContactNum.getText().toString().isEmpty()) {

                                    if (!txtEmergencyContact.getText().toString().isEmpty()) {

                                        if (!txtSiteFirstAid.getText().toString().isEmpty()) {

                                            if (!txtLocation.getText().toString().isEmpty()) {

                                                if (!txtOrderNum.getText().toString().isEmpty()) {

                                                    if (!txtSiteInduction.getText().toString().isEmpty()) {

                                                        if (!txtBarriers.getText().toString().isEmpty()) {

                                                            if (!txtMachineHours.getText().toString().isEmpty()) {
                                                                return true;
                                                            } else {
                                                                // The toast uses the application context from
                                                                // getActivity(), so this needs the fragment to be
                                                                // attached to an activity.
                                                                Toast.makeText(getActivity().getApplicationContext(), "Please enter the machine hours", Toast.LENGTH_SHORT).show();
                                                                return false;
                                                            }
                                                        } else {
                                                            Toast.makeText(getActivity().getApplicationContext(), "Please enter the barriers", Toast.LENGTH_SHORT).show();
                                                            return false;
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity().getApplicationContext(), "Please enter the site induction", Toast.LENGTH_SHORT).show();
                                                        return false;
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the order number", Toast.LENGTH_SHORT).show();
                                                    return false;
                                                }
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), "Please enter the location", Toast.LENGTH_SHORT).show();
                                                return false;
                                            }
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), "Please enter the site first aider", Toast.LENGTH_SHORT).show();
                                            return false;
                                        }
                                    } else {
                                        Toast.makeText(getActivity().getApplicationContext(), "Please enter the emergency contact", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the contact number", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Please enter the engineer name", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Please enter the description / work / repair", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter a P/N", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a KG value", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a HZ value", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // Outermost else: voltage is checked first, so an entirely blank page reports only
            // this message.
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a Voltage value", Toast.LENGTH_SHORT).show();
            return false;
        }

    }
}
