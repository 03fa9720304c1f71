/*
 * Walks the four-page MEP maintenance form for equipment SN-004 on job j-1, opened through the
 * details screen's Inspect button, and checks the mep_Maintenance tables, the saved-progress
 * preferences and the JSON the server receives. The helpers move through the pages in order:
 * fillSite fills page 0, toQuestions also ticks page 1's checkboxes and fails question 0 on page
 * 2, and answer ticks a radio button in a question row. Step 4's controls are looked up through
 * that step's own fragment view, because the question rows use the same ids. Saved progress is
 * kept in the MEPMaintenance preferences under the equipment id e-4, and a final save removes it.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.field;
import static com.welsazo.advancedengineering.TestApp.page;
import static com.welsazo.advancedengineering.TestApp.sign;
import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.mepmaintenance.FragmentMEPInspectionStep4;
import com.welsazo.advancedengineering.mepmaintenance.MEPMaintenanceInspectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;



/** The MEP maintenance inspection of the MEWP (SN-004) through its four steps, saved progress and the sync. */
public class MepTest extends InspectionTestBase {

    /**
     * Every text field on page 0; fillSite sets each one to 12 and can leave one out so that its
     * check can be tested.
     */
    private static final int[] SITE_FIELDS = {R.id.txtVoltage, R.id.txtHZVoltage, R.id.txtKGVoltage, R.id.txtPNVoltage,
            R.id.txtDescriptionWork, R.id.txtEngineerName, R.id.txtContactNum, R.id.txtEmergencyContact, R.id.txtSiteFirstAid,
            R.id.txtLocation, R.id.txtOrderNum, R.id.txtSiteInduction, R.id.txtBarriers, R.id.txtMachineHours};

    private MEPMaintenanceInspectionActivity openMep() throws Exception {
        // The maintenance button of the SN-004 row leads to the details screen, and its Inspect
        // button opens this form.
        return (MEPMaintenanceInspectionActivity) inspect("SN-004", R.id.btnMaintenance);
    }

    /** Step 4's view: rows of step 3 reuse its ids (rbYes, img1...). */
    private static View step4(MEPMaintenanceInspectionActivity mep) {
        // A lookup on the activity would find the first matching id, which could belong to a
        // question row.
        for (Fragment fragment : mep.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMEPInspectionStep4) return fragment.getView();
        }
        throw new AssertionError("no step 4");
    }

    private static View row(Activity screen, int position) {
        RecyclerView questions = screen.findViewById(R.id.lv_Questions);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers ask only for rows that are on screen.
        return questions.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void answer(Activity screen, int position, int button, String comments) {
        ((RadioButton) row(screen, position).findViewById(button)).setChecked(true);
        // Passing null leaves the comment box untouched, for answers that need no text.
        if (comments != null) ((EditText) row(screen, position).findViewById(R.id.txtComments)).setText(comments);
    }

    private static void fillSite(Activity screen, int skip) {
        for (int id : SITE_FIELDS) {
            // Resource ids are never 0, so fillSite(screen, 0) fills every field.
            if (id != skip) ((EditText) screen.findViewById(id)).setText("12");
        }
    }

    /** Steps 1 and 2 filled, step 3 with the first question failed: the pager is on step 3. */
    private static void toQuestions(MEPMaintenanceInspectionActivity mep, String comments) {
        fillSite(mep, 0);
        // Reaches page 1, whose two checkboxes are ticked before moving on to the questions.
        TestApp.press(mep, R.id.btnNext);
        ((CheckBox) mep.findViewById(R.id.chkRAMS)).setChecked(true);
        ((CheckBox) mep.findViewById(R.id.chkSIP)).setChecked(true);
        TestApp.press(mep, R.id.btnNext);
        // Position 0 is question 1, failed with the given comment.
        answer(mep, 0, R.id.rbNo, comments);
    }

    @Test
    public void aFullInspectionIsStoredMarkedDoneAndPosted() throws Exception {
        MEPMaintenanceInspectionActivity opened = openMep();
        fillSite(opened, 0);
        TestApp.press(opened, R.id.btnNext);
        // Rotation recreates the activity, and the pager must stay on page 1; the test then goes
        // back and walks the whole path in the new instance.
        MEPMaintenanceInspectionActivity mep = (MEPMaintenanceInspectionActivity) TestApp.rotate(opened);
        assertEquals(1, page(mep));
        TestApp.press(mep, R.id.btnPrevious);
        toQuestions(mep, "Worn pads");
        AutoCompleteTextView comments = row(mep, 1).findViewById(R.id.txtComments);
        // Question 1's comment box offers two suggestions, and the first is the text that is typed
        // next.
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("Hydraulic leak", comments.getAdapter().getItem(0));
        answer(mep, 1, R.id.rbNo, "Hydraulic leak");
        // Switches to portrait before the photo; the stored question image is checked at the end
        // as 576 wide by 768 high.
        RuntimeEnvironment.setQualifiers("+port");
        TestApp.questionPhoto(mep, row(mep, 1));
        assertEquals(View.VISIBLE, row(mep, 1).findViewById(R.id.layoutImg1).getVisibility());
        ((EditText) row(mep, 1).findViewById(R.id.txtImg1)).setText("Leak at ram");
        // Fills Yes on each row that is still unanswered, so row 2 becomes Yes and rows 0 and 1
        // keep their No.
        mep.findViewById(R.id.btnPassRemaining).performClick();
        TestApp.idle();
        assertTrue(((RadioButton) row(mep, 2).findViewById(R.id.rbYes)).isChecked());
        TestApp.press(mep, R.id.btnNext);
        // Page index 3 is step 4.
        assertEquals(3, page(mep));

        View step4 = step4(mep);
        ((RadioButton) step4.findViewById(R.id.rbYes)).setChecked(true);
        sign(step4.findViewById(R.id.canvasEngineerSignature));
        ((EditText) step4.findViewById(R.id.txtOperatorName)).setText("Olive Operator");
        sign(step4.findViewById(R.id.canvasOperatorSignature));
        ((EditText) step4.findViewById(R.id.txtManagerName)).setText("Mona Manager");
        sign(step4.findViewById(R.id.canvasManagerSignature));
        ((EditText) step4.findViewById(R.id.txtAdditionalComments)).setText("Serviced");
        step4.findViewById(R.id.btnInspectedDate).performClick();
        TestApp.pickDate(2026, 11, 5);
        TestApp.takePhoto(mep, step4.findViewById(R.id.btnPictures), "Platform");
        assertNotNull(((ImageView) step4.findViewById(R.id.img1)).getDrawable());
        // Saves progress first, then Next on the last page does the final save, which must also
        // remove that saved progress.
        TestApp.press(mep, R.id.btnSaveProgress);
        TestApp.press(mep, R.id.btnNext);
        TestApp.waitFor(() -> mep.isFinishing());

        assertEquals("Successfully saved MEP Maintenance.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(mep).getNextStartedActivity().getComponent().getClassName());
        assertFalse(mep.getSharedPreferences("MEPMaintenance", Context.MODE_PRIVATE).contains("e-4"));
        // One inspection row holds page 0's values (voltage and machine hours 12), RAMS and SIP
        // ticked with SOP not ticked, and step 4's answers, all waiting for sync.
        assertEquals(1, count("SELECT COUNT(*) FROM mep_Maintenance_Inspections WHERE equipment_Id = 'e-4' AND location_Inspection_Id = 'j-1'"
                + " AND inspected_At = '2026/11/05 00:00:00' AND voltage = '12' AND machine_Hours = '12' AND rams = 1 AND sip = 1 AND sop = 0"
                + " AND return_To_Service = 1 AND operator_Name = 'Olive Operator' AND manager_Name = 'Mona Manager' AND additional_Comments = 'Serviced' AND toBeSynced = 1"));
        // Answers are listed in question order as response:comments; 0 is No and 1 is Yes, so two
        // failed questions carry their comments and the passed one has none.
        assertEquals("0:Worn pads,0:Hydraulic leak,1:", field("SELECT group_concat(response || ':' || ifnull(comments, '')) FROM"
                + " (SELECT * FROM mep_Maintenance_Inspection_Questions ORDER BY position)"));
        assertEquals("Leak at ram", field("SELECT description FROM mep_Maintenance_Inspection_Question_Images"));
        // The image is stored as base64; decoding it and reading its size shows the portrait shape
        // was kept.
        Bitmap upright = Utility.Base64ToImage(field("SELECT image FROM mep_Maintenance_Inspection_Question_Images"));
        assertEquals("576x768", upright.getWidth() + "x" + upright.getHeight());
        assertEquals(1, count("SELECT COUNT(*) FROM mep_Maintenance_Inspection_Images"));

        list.onResume();
        ImageView button = TestApp.equipmentRow(list, "SN-004").findViewById(R.id.btnMaintenance);
        // Once the inspection is done, the row's maintenance button is disabled and tinted after
        // the list reloads.
        assertFalse(button.isEnabled());
        assertNotNull(button.getColorFilter());

        // The test sets UpdateNow before it waits on the sync that posts the inspection.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("mepmaintenanceinspection").get(0);
        assertEquals("e-4", posted.get("equipment_Id").getAsString());
        assertTrue(posted.get("sip").getAsBoolean());
        JsonArray questions = posted.getAsJsonArray("MEP_Maintenance_Inspection_Questions");
        // The posted inspection nests its three questions; the question photo sits under question
        // index 1, and the step 4 photo sits under the inspection.
        assertEquals(3, questions.size());
        assertEquals(1, questions.get(1).getAsJsonObject().getAsJsonArray("MEP_Maintenance_Inspection_Question_Images").size());
        assertEquals(1, posted.getAsJsonArray("MEP_Maintenance_Inspection_Images").size());
        // After the post, the local inspection and question rows are removed.
        assertEquals(0, count("SELECT COUNT(*) FROM mep_Maintenance_Inspections"));
        assertEquals(0, count("SELECT COUNT(*) FROM mep_Maintenance_Inspection_Questions"));
    }

    @Test
    public void aMissingFieldAnUnansweredQuestionOrSignatureIsRefused() throws Exception {
        MEPMaintenanceInspectionActivity mep = openMep();
        fillSite(mep, R.id.txtMachineHours);
        TestApp.press(mep, R.id.btnNext);
        // With machine hours left empty, Next stays on page 0.
        assertEquals(0, page(mep));
        assertEquals("Please enter the machine hours", ShadowToast.getTextOfLatestToast());

        ((EditText) mep.findViewById(R.id.txtMachineHours)).setText("900");
        TestApp.press(mep, R.id.btnNext);
        // Two presses reach the questions without ticking RAMS or SIP, so page 1 does not require
        // them.
        TestApp.press(mep, R.id.btnNext);
        answer(mep, 0, R.id.rbYes, null);
        TestApp.press(mep, R.id.btnNext);
        assertEquals(2, page(mep));
        // Messages count from 1, so the unanswered row at position 1 is reported as question 2.
        assertEquals("Please select a response for question 2", ShadowToast.getTextOfLatestToast());

        // Fills N/A on the unanswered rows so that step 4 opens.
        mep.findViewById(R.id.btnNARemaining).performClick();
        TestApp.press(mep, R.id.btnNext);
        View step4 = step4(mep);
        ((RadioButton) step4.findViewById(R.id.rbNo)).setChecked(true);
        // A return-to-service answer alone is not enough: without the engineer's signature the
        // save is refused and no inspection row is written.
        TestApp.press(mep, R.id.btnNext);
        assertEquals("Please record an engineer signature", ShadowToast.getTextOfLatestToast());
        assertFalse(mep.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM mep_Maintenance_Inspections"));
    }

    @Test
    public void aCommentStaysWithItsQuestionWhenALongListIsScrolled() throws Exception {
        for (int i = 10; i < 30; i++) {
            // Adds 20 questions, with i in the first two columns for i from 10 to 29, so that the
            // list outgrows the screen and its row views get recycled.
            Shared.db.getWritableDatabase().execSQL("INSERT INTO mep_Maintenance_Questions VALUES (?, ?, 'Checks', 'Guard rails fitted', 0)", new Object[] {i, i});
        }
        MEPMaintenanceInspectionActivity mep = openMep();
        toQuestions(mep, "Worn pads");
        ((EditText) row(mep, 1).findViewById(R.id.txtComments)).setText("Greased");
        RecyclerView questions = mep.findViewById(R.id.lv_Questions);
        // Scrolling to row 22 takes rows 0 and 1 off screen, and Pass Remaining then runs while
        // they are not bound.
        TestApp.scrollTo(questions, 22);
        mep.findViewById(R.id.btnPassRemaining).performClick();
        TestApp.scrollTo(questions, 10);
        // Scrolling back rebinds rows 0 and 1, which must show their own comments rather than
        // those left in recycled views.
        TestApp.scrollTo(questions, 0);
        TestApp.press(mep, R.id.btnSaveProgress);
        mep.finish();
        // Idles after finish so that the screen is gone before the form is opened again.
        TestApp.idle();

        // Reopening the same equipment loads its saved progress.
        MEPMaintenanceInspectionActivity again = openMep();
        assertEquals("Worn pads", ((EditText) row(again, 0).findViewById(R.id.txtComments)).getText().toString());
        assertEquals("Greased", ((EditText) row(again, 1).findViewById(R.id.txtComments)).getText().toString());
    }

    @Test
    public void savedProgressComesBackWithItsSignatures() throws Exception {
        MEPMaintenanceInspectionActivity mep = openMep();
        toQuestions(mep, "Worn pads");
        mep.findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(mep, R.id.btnNext);
        View step4 = step4(mep);
        ((RadioButton) step4.findViewById(R.id.rbYes)).setChecked(true);
        sign(step4.findViewById(R.id.canvasEngineerSignature));
        ((EditText) step4.findViewById(R.id.txtOperatorName)).setText("Olive Operator");
        TestApp.press(mep, R.id.btnSaveProgress);
        // Progress is stored under the equipment id e-4.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MEPMaintenance", Context.MODE_PRIVATE).contains("e-4"));
        mep.finish();
        TestApp.idle();

        MEPMaintenanceInspectionActivity again = openMep();
        // The value comes from fillSite, restored on page 0.
        assertEquals("12", ((EditText) again.findViewById(R.id.txtVoltage)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkSIP)).isChecked());
        // SOP was never ticked, so it must come back unticked.
        assertFalse(((CheckBox) again.findViewById(R.id.chkSOP)).isChecked());
        assertTrue(((RadioButton) row(again, 0).findViewById(R.id.rbNo)).isChecked());
        assertEquals("Worn pads", ((EditText) row(again, 0).findViewById(R.id.txtComments)).getText().toString());
        assertTrue(((RadioButton) row(again, 2).findViewById(R.id.rbYes)).isChecked());
        View restored = step4(again);
        assertTrue(((RadioButton) restored.findViewById(R.id.rbYes)).isChecked());
        assertFalse(((SignaturePad) restored.findViewById(R.id.canvasEngineerSignature)).isEmpty());
        // Only the engineer pad was signed, so the restored manager pad is empty.
        assertTrue(((SignaturePad) restored.findViewById(R.id.canvasManagerSignature)).isEmpty());
        assertEquals("Olive Operator", ((EditText) restored.findViewById(R.id.txtOperatorName)).getText().toString());
    }
}
