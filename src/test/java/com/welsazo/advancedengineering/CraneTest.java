/*
 * Tests the crane maintenance form for SN-005. The form has three question steps, each a
 * RecyclerView of rows with response spinners and remarks, followed by a sign-off step. Helpers
 * find a step's view through the fragment manager and a question row by position, idling first so
 * that rows are laid out. Tests answer the questions and press Next, then check the validation
 * toasts, the crane maintenance tables, the equipment's HHIS, the "CraneMaintenance" preferences
 * under "e-5" and the JSON posted on sync.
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
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.cranemaintenance.CraneMaintenanceInspectionActivity;
import com.welsazo.advancedengineering.db.service.DatabaseService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Crane maintenance on the Overhead Crane (SN-005): the three question steps, the sign-off, saved progress and the sync. */
public class CraneTest extends InspectionTestBase {

    /**
     * The cast holds because the maintenance button on SN-005's row opens this form.
     */
    private CraneMaintenanceInspectionActivity openMaintenance() throws Exception {
        return (CraneMaintenanceInspectionActivity) inspect("SN-005", R.id.btnMaintenance);
    }

    /** The view of a step of the pager, from 0. */
    private static View step(Activity pager, int index) {
        return ((FragmentActivity) pager).getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Idling first lets the list lay out; a row that is not laid out, for example one scrolled
     * away, gives null.
     */
    private static View question(View step, int position) {
        TestApp.idle();
        return ((RecyclerView) step.findViewById(R.id.lv_Questions)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * The spinner id picks the response column within the row, such as cmbLT or cmbGeneral.
     */
    private static Spinner response(View step, int position, int spinner) {
        return question(step, position).findViewById(spinner);
    }

    private static void answer(View step, int position, int spinner, int response) {
        response(step, position, spinner).setSelection(response);
        // Idling lets the selection reach the form's stored answer before anything else reads it.
        TestApp.idle();
    }

    @Test
    public void aFullMaintenanceIsStoredMarkedDoneAndPostedWithTheHhis() throws Exception {
        CraneMaintenanceInspectionActivity crane = openMaintenance();
        View mechanical = step(crane, 0);
        // Pass remaining fills every unanswered response with Pass; answers chosen afterwards
        // overwrite single cells.
        mechanical.findViewById(R.id.btnPassRemaining).performClick();
        assertEquals("Pass", response(mechanical, 1, R.id.cmbGeneral).getSelectedItem());
        // Position 4 is "Replace" and is stored as 4, as the LT column check below shows.
        answer(mechanical, 0, R.id.cmbLT, 4);
        assertEquals("Replace", response(mechanical, 0, R.id.cmbLT).getSelectedItem());
        ((EditText) question(mechanical, 0).findViewById(R.id.txtRemarks)).setText("Rope worn at the drum");
        answer(mechanical, 1, R.id.cmbGeneral, 4);
        ((EditText) question(mechanical, 1).findViewById(R.id.txtRemarks)).setText("Hook latch worn");
        // questionPhoto attaches a photo to the question row, and that row's txtImg1 then holds
        // the photo's description.
        TestApp.questionPhoto(crane, question(mechanical, 0));
        ((EditText) question(mechanical, 0).findViewById(R.id.txtImg1)).setText("Drum end");
        TestApp.questionPhoto(crane, question(mechanical, 1));
        ((EditText) question(mechanical, 1).findViewById(R.id.txtImg1)).setText("Latch");
        TestApp.press(crane, R.id.btnNext);
        assertEquals(1, page(crane));

        // N/A remaining sets the unanswered responses of step 2 to N/A, which is stored as 5 in
        // the H column.
        step(crane, 1).findViewById(R.id.btnNARemaining).performClick();
        assertEquals("N/A", response(step(crane, 1), 0, R.id.cmbH).getSelectedItem());
        TestApp.press(crane, R.id.btnNext);
        step(crane, 2).findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(crane, R.id.btnNext);
        // After the third question step, page 3 is the sign-off.
        assertEquals(3, page(crane));

        View signOff = step(crane, 3);
        ((EditText) signOff.findViewById(R.id.txtCustomer)).setText("Jane Client");
        sign(signOff.findViewById(R.id.customerSig));
        signOff.findViewById(R.id.btnCustomerSignatureDateSet).performClick();
        // The customer signature date is stored as a date only, "2026/12/10", unlike inspected_At.
        TestApp.pickDate(2026, 12, 10);
        ((EditText) signOff.findViewById(R.id.txtHHIS)).setText("1520");
        ((RadioButton) signOff.findViewById(R.id.rbYes)).setChecked(true);
        signOff.findViewById(R.id.btnInspectedDate).performClick();
        TestApp.pickDate(2026, 12, 9);
        TestApp.takePhoto(crane, signOff.findViewById(R.id.btnPictures), "Crab");
        // Tapping the photo opens a dialog. Its negative button closes it and the image stays,
        // since one image row is counted below.
        signOff.findViewById(R.id.img1).performClick();
        ((AlertDialog) TestApp.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.press(crane, R.id.btnNext);
        // The save completes after background work, so the test waits for the activity to finish.
        TestApp.waitFor(() -> crane.isFinishing());

        assertEquals("Successfully saved Crane Maintenance.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(crane).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2026/12/09 00:00:00", field("SELECT inspected_At FROM crane_Maintenance_Inspections"));
        assertEquals("2026/12/10", field("SELECT customer_Signature_Date FROM crane_Maintenance_Inspections"));
        assertEquals("Jane Client|1520|1", field("SELECT customer_Name || '|' || hhis || '|' || safe_For_Use FROM crane_Maintenance_Inspections"));
        // Five question rows are stored across the three question steps.
        assertEquals(5, count("SELECT COUNT(*) FROM crane_Maintenance_Inspection_Questions"));
        // Question 1 has LT Replace as 4, general Pass from pass remaining as 1, and its remark.
        assertEquals("4|1|Rope worn at the drum", field("SELECT LT || '|' || general || '|' || remarks FROM crane_Maintenance_Inspection_Questions WHERE number = 1"));
        assertEquals("4|Hook latch worn", field("SELECT general || '|' || remarks FROM crane_Maintenance_Inspection_Questions WHERE number = 2"));
        assertEquals("5", field("SELECT H FROM crane_Maintenance_Inspection_Questions WHERE number = 3"));
        // Each question photo's description is stored with it, in the order the photos were taken.
        assertEquals("Drum end,Latch", field("SELECT group_concat(description) FROM crane_Maintenance_Inspection_Question_Images"));
        // LIKE uses one underscore per character, so this checks the timestamp has the shape
        // yyyy/MM/dd HH:mm:ss.
        assertEquals(1, count("SELECT COUNT(*) FROM crane_Maintenance_Inspection_Images WHERE image_Taken_At LIKE '____/__/__ __:__:__'"));
        // The HHIS typed on the sign-off is written onto the equipment row and flagged for sync.
        assertEquals("1520|1", field("SELECT hhis || '|' || toBeSynced FROM equipment WHERE id = 'e-5'"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("CraneMaintenance", Context.MODE_PRIVATE).contains("e-5"));

        // Resuming reloads the list, so the maintenance button is disabled and tinted.
        list.onResume();
        ImageView button = TestApp.equipmentRow(list, "SN-005").findViewById(R.id.btnMaintenance);
        assertFalse(button.isEnabled());
        assertNotNull(button.getColorFilter());

        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("cranemaintenanceinspection").get(0);
        assertEquals("e-5", posted.get("equipment_Id").getAsString());
        JsonArray questions = posted.getAsJsonArray("Crane_Maintenance_Inspection_Questions");
        assertEquals(5, questions.size());
        // The first posted question carries its one photo nested under it.
        assertEquals(1, questions.get(0).getAsJsonObject().getAsJsonArray("Crane_Maintenance_Inspection_Question_Images").size());
        assertEquals(1, posted.getAsJsonArray("Crane_Maintenance_Inspection_Images").size());
        // The equipment update is posted as its own record, carrying the new HHIS.
        assertTrue(server.records("equipment").stream().anyMatch(e -> e.get("id").getAsString().equals("e-5") && e.get("hhis").getAsString().equals("1520")));
        // Once posted, the local maintenance rows are deleted.
        assertEquals(0, count("SELECT COUNT(*) FROM crane_Maintenance_Inspections"));
    }

    @Test
    public void nextIsRefusedForAnUnansweredQuestionAndAFailureWithoutRemarks() throws Exception {
        CraneMaintenanceInspectionActivity crane = openMaintenance();
        View mechanical = step(crane, 0);
        TestApp.press(crane, R.id.btnNext);
        // With nothing answered, Next names the first question.
        assertEquals("Please answer question 1", ShadowToast.getTextOfLatestToast());

        mechanical.findViewById(R.id.btnPassRemaining).performClick();
        // Position 3 in the general column is a defect that needs a remark, so Next stays on page
        // 0 and the message names the question's number and text.
        answer(mechanical, 1, R.id.cmbGeneral, 3);
        TestApp.press(crane, R.id.btnNext);
        assertEquals(0, page(crane));
        assertEquals("Please leave a remark for the defect selected in question 2 - Hook and block", ShadowToast.getTextOfLatestToast());

        ((EditText) question(mechanical, 1).findViewById(R.id.txtRemarks)).setText("Latch refitted");
        TestApp.press(crane, R.id.btnNext);
        assertEquals(1, page(crane));

        // Turned on step 2, the tablet keeps the step and step 1's answers, and the buttons work.
        crane = (CraneMaintenanceInspectionActivity) TestApp.rotate(crane);
        // The rebuilt activity must still be on page 1. Previous then Next landing back on page 1
        // means step 1's answers still pass validation.
        assertEquals(1, page(crane));
        TestApp.press(crane, R.id.btnPrevious);
        TestApp.press(crane, R.id.btnNext);
        assertEquals(1, page(crane));
    }

    @Test
    public void remarksStayWithTheirQuestionsWhenALongListIsScrolled() throws Exception {
        // Twenty more questions, numbered 10 to 29, make the list long enough that rows are
        // recycled as it scrolls; each of the three placeholders takes i.
        for (int i = 10; i < 30; i++) {
            Shared.db.getWritableDatabase().execSQL("INSERT INTO crane_Maintenance_Questions VALUES (?, ?, ?, 'Guard', 0, 0, 0, 0, 1, 0)", new Object[] {i, i, i});
        }
        CraneMaintenanceInspectionActivity crane = openMaintenance();
        View mechanical = step(crane, 0);
        answer(mechanical, 0, R.id.cmbLT, 4);
        ((EditText) question(mechanical, 0).findViewById(R.id.txtRemarks)).setText("Rope worn at the drum");
        answer(mechanical, 1, R.id.cmbGeneral, 4);
        ((EditText) question(mechanical, 1).findViewById(R.id.txtRemarks)).setText("Hook latch worn");
        RecyclerView questions = mechanical.findViewById(R.id.lv_Questions);
        // Scrolling to 21 pushes rows 0 and 1 out of view before pass remaining fills the rest.
        TestApp.scrollTo(questions, 21);
        mechanical.findViewById(R.id.btnPassRemaining).performClick();
        TestApp.scrollTo(questions, 10);
        TestApp.scrollTo(questions, 0);
        // Next passes only if the Replace answers on rows 0 and 1 kept their remarks through
        // recycling; otherwise the remark toast stops it on page 0.
        TestApp.press(crane, R.id.btnNext);
        assertEquals(1, page(crane));
    }

    @Test
    public void savedProgressComesBackWhenTheMaintenanceIsReopened() throws Exception {
        CraneMaintenanceInspectionActivity crane = openMaintenance();
        View mechanical = step(crane, 0);
        // Position 2 is "Adjusted".
        answer(mechanical, 0, R.id.cmbCT, 2);
        ((EditText) question(mechanical, 0).findViewById(R.id.txtRemarks)).setText("Brake adjusted");
        mechanical.findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(crane, R.id.btnNext);
        step(crane, 1).findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(crane, R.id.btnNext);
        step(crane, 2).findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(crane, R.id.btnNext);
        View signOff = step(crane, 3);
        ((EditText) signOff.findViewById(R.id.txtCustomer)).setText("Jane Client");
        ((EditText) signOff.findViewById(R.id.txtHHIS)).setText("1520");
        ((RadioButton) signOff.findViewById(R.id.rbYes)).setChecked(true);
        // Save progress writes the form to the "CraneMaintenance" preferences under "e-5".
        TestApp.press(crane, R.id.btnSaveProgress);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("CraneMaintenance", Context.MODE_PRIVATE).contains("e-5"));
        crane.finish();
        TestApp.idle();

        CraneMaintenanceInspectionActivity reopened = openMaintenance();
        View again = step(reopened, 0);
        // The reopened form restores the Adjusted answer, the Pass filled by pass remaining and
        // the remark.
        assertEquals("Adjusted", response(again, 0, R.id.cmbCT).getSelectedItem());
        assertEquals("Pass", response(again, 0, R.id.cmbLT).getSelectedItem());
        assertEquals("Brake adjusted", ((EditText) question(again, 0).findViewById(R.id.txtRemarks)).getText().toString());

        // The customer pad was left unsigned, so it is still unsigned at the end.
        for (int i = 0; i < 4; i++) TestApp.press(reopened, R.id.btnNext);
        // Four Next presses go from page 0 to 1 to 2 to 3, and the fourth is refused on the
        // sign-off because the customer pad is blank.
        assertEquals(3, page(reopened));
        assertEquals("Please record a customer signature", ShadowToast.getTextOfLatestToast());
    }
}
