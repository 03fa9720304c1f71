/*
 * Collects the first worksheet step: order number, work description, a yes/no return-to-service
 * choice and safety notes. populateSavedData refills the controls from Shared.Data.Worksheet after
 * the layout is inflated. SaveData copies them back, and IsValid requires every one of the four
 * answers.
 */
package com.welsazo.advancedengineering.worksheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentWorksheetStep1 extends ValidatedFragment
{

	// controls
	View rootView;

	EditText txtOrderNum;

	EditText txtDescriptionWork;

	RadioGroup rbGroup;

	RadioButton rbYes;

	RadioButton rbNo;

	EditText txtNotes;

	EditText txtParts;

	EditText txtMaterials;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_worksheet_step1, container, false);

		setupControls();
		setupEvents();
		populateSavedData();

		return rootView;
	}

	private void setupControls()
	{

		txtOrderNum = (EditText) rootView.findViewById(R.id.txtOrderNum);
		txtDescriptionWork = (EditText) rootView.findViewById(R.id.txtDescriptionWork);
		rbGroup = (RadioGroup) rootView.findViewById(R.id.rbGroup);
		rbYes = (RadioButton) rootView.findViewById(R.id.rbYes);
		rbNo = (RadioButton) rootView.findViewById(R.id.rbNo);

		txtParts = (EditText) rootView.findViewById(R.id.txtParts);
		txtMaterials = (EditText) rootView.findViewById(R.id.txtMaterials);

		txtNotes = (EditText) rootView.findViewById(R.id.txtNotes);
	}

	private void setupEvents()
	{

		//keep the yes / no buttons mutually exclusive
		rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking one button unchecks the other. That call runs the other button's
				// listener, but since it is now unchecked it does nothing, so the two listeners
				// cannot loop.
				if (rbYes.isChecked() == true)
				{
					rbNo.setChecked(false);
				}
			}
		});

		rbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (rbNo.isChecked() == true)
				{
					rbYes.setChecked(false);
				}
			}
		});
	}

	private void populateSavedData()
	{

		// Only values already saved overwrite the inflated layout, so a fresh worksheet keeps the
		// layout's empty fields.
		if (Shared.Data.Worksheet.order_Num != null)
		{
			txtOrderNum.setText(Shared.Data.Worksheet.order_Num);
		}

		if (Shared.Data.Worksheet.description_Work != null)
		{
			txtDescriptionWork.setText(Shared.Data.Worksheet.description_Work);
		}

		// return_To_Service is a Boolean where null means never answered, which leaves both
		// buttons unchecked. The null check has to come first because comparing with true unboxes
		// the value.
		if (Shared.Data.Worksheet.return_To_Service != null)
		{
			if (Shared.Data.Worksheet.return_To_Service == true)
			{
				rbYes.setChecked(true);
			}
			else
			{
				rbNo.setChecked(true);
			}
		}

		if (Shared.Data.Worksheet.notes != null)
		{
			txtNotes.setText(Shared.Data.Worksheet.notes);
		}
	}

	@Override
	public boolean SaveData()
	{

		Shared.Data.Worksheet.order_Num = txtOrderNum.getText().toString();
		Shared.Data.Worksheet.description_Work = txtDescriptionWork.getText().toString();
		// With neither button checked this stores false, not null, so a later populateSavedData
		// would show No as checked.
		Shared.Data.Worksheet.return_To_Service = rbYes.isChecked();
		Shared.Data.Worksheet.notes = txtNotes.getText().toString();

		return true;
	}

	@Override
	public boolean IsValid()
	{

		// check order number
		if (txtOrderNum.getText().toString().isEmpty())
		{
			Toast.makeText(getActivity().getApplicationContext(), "Please enter an order number", Toast.LENGTH_SHORT).show();
			return false;
		}

		// check description
		if (txtDescriptionWork.getText().toString().isEmpty())
		{
			Toast.makeText(getActivity().getApplicationContext(), "Please enter the description / work / repair", Toast.LENGTH_SHORT).show();
			return false;
		}

		// check return to service
		if (!rbYes.isChecked() && !rbNo.isChecked())
		{
			Toast.makeText(getActivity().getApplicationContext(), "Please select whether this asset can be returned to service", Toast.LENGTH_SHORT).show();
			return false;
		}

		// check notes
		if (txtNotes.getText().toString().isEmpty())
		{
			Toast.makeText(getActivity().getApplicationContext(), "Please enter some safety notes", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}
