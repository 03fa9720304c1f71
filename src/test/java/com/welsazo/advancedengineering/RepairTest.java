/*
 * Robolectric tests drive the repair screen for the SN-004 row through its two pages, check each
 * refusal message, open the terms screen, and then read what was stored and posted. The helpers
 * fill page one and most of page two, so each test adds only the input it is probing. Saved
 * progress lives in the "Repair" shared preferences under the equipment id "e-4", and a finished
 * repair lives in repair_Inspections and repair_Inspection_Images. Those rows stay until
 * DatabaseService.UpdateNow is set and a sync posts them, after which the table is empty. The list
 * screen and the fake server come from InspectionTestBase.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.repair.RepairInspectionActivity;
import com.welsazo.advancedengineering.repair.RepairTermsActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;



/** The MEWP repair through its two steps, with its terms screen, a photo and the sync. */
public class RepairTest extends InspectionTestBase {

    /** Repair on the MEWP (SN-004, category 4). */
    private RepairInspectionActivity openRepair() throws Exception {
        // The cast holds only if pressing btnRepair on that row lands on the repair screen, so any
        // other route fails the test with a ClassCastException.
        return (RepairInspectionActivity) inspect("SN-004", R.id.btnRepair);
    }

    /**
     * Sets the text directly, with no key events, and throws ClassCastException if the id is not
     * an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every page-one answer; the refusal test blanks txtMaterials afterwards to show that
     * Next checks that field.
     */
    private static void fillStep1(RepairInspectionActivity repair) {
        type(repair, R.id.txtOrderNum, "PO-77");
        type(repair, R.id.txtDescriptionWork, "Replaced platform gate");
        ((RadioButton) repair.findViewById(R.id.rbYes)).setChecked(true);
        type(repair, R.id.txtParts, "Gate hinge");
        type(repair, R.id.txtMaterials, "Bolts");
        type(repair, R.id.txtNotes, "Area cordoned off");
    }

    /** Step 2 filled in but for the terms tick and the customer's signature. */
    private static void fillStep2(RepairInspectionActivity repair) {
        type(repair, R.id.txtCustomer, "Carol Client");
        // The button opens a date picker, and pickDate answers it; the stored value is
        // "2026/12/11", so month 12 arrives as December.
        repair.findViewById(R.id.btnCustomerSignatureDateSet).performClick();
        TestApp.pickDate(2026, 12, 11);
        type(repair, R.id.txtEngineer, "Alan Engineer");
        sign(repair.findViewById(R.id.canvasEngineerSignature));
        // The engineer's date is typed as text, unlike the customer's date, which comes from a
        // picker.
        type(repair, R.id.txtEngineerSignatureDate, "11/12/2026");
        // The total asserted later, 3.5, is 2 site hours plus 1.5 travel hours, so mileage 40 and
        // call-out 1 do not enter it.
        type(repair, R.id.txtSiteHours, "2");
        type(repair, R.id.txtTravelHours, "1.5");
        type(repair, R.id.txtMileage, "40");
        type(repair, R.id.txtCallOut, "1");
        // Picking 10 December 2026 is stored with the time at midnight, as "2026/12/10 00:00:00".
        repair.findViewById(R.id.btnInspectedDate).performClick();
        TestApp.pickDate(2026, 12, 10);
    }

    @Test
    public void aFullRepairWithAPhotoIsStoredMarkedDoneAndPosted() throws Exception {
        RepairInspectionActivity opened = openRepair();
        fillStep1(opened);
        // Saving progress writes the "e-4" key, which a successful save removes again.
        TestApp.press(opened, R.id.btnSaveProgress);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Repair", Context.MODE_PRIVATE).contains("e-4"));
        TestApp.press(opened, R.id.btnNext);
        assertEquals(1, page(opened));
        // Rotation recreates the activity while it must stay on page 1; from here on only the new
        // instance is used.
        RepairInspectionActivity repair = (RepairInspectionActivity) TestApp.rotate(opened);
        assertEquals(1, page(repair));

        ((CheckBox) repair.findViewById(R.id.chkTermsAccepted)).setChecked(true);
        sign(repair.findViewById(R.id.canvasCustomerSignature));
        fillStep2(repair);
        assertEquals("3.5", ((EditText) repair.findViewById(R.id.txtTotalHours)).getText().toString());
        // Both timestamps bracket the photo, and comparing them as strings works because this
        // fixed-width, most-significant-first format sorts in time order.
        String before = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        TestApp.takePhoto(repair, repair.findViewById(R.id.btnPictures), "Gate");
        String after = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        TestApp.press(repair, R.id.btnNext);
        // Next on the last page saves and closes the screen, so the database is read only once the
        // activity is finishing.
        TestApp.waitFor(() -> repair.isFinishing());

        assertEquals("Successfully saved repair.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(repair).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2026/12/10 00:00:00", field("SELECT inspected_At FROM repair_Inspections"));
        assertEquals("2026/12/11", field("SELECT customer_Signature_Date FROM repair_Inspections"));
        assertEquals("PO-77", field("SELECT order_Num FROM repair_Inspections"));
        assertEquals("1", field("SELECT terms_Accepted FROM repair_Inspections"));
        assertEquals("3.5", field("SELECT total_Hours FROM repair_Inspections"));
        assertEquals(1, count("SELECT COUNT(*) FROM repair_Inspection_Images"));
        String taken = field("SELECT image_Taken_At FROM repair_Inspection_Images");
        assertTrue(taken, taken.compareTo(before) >= 0 && taken.compareTo(after) <= 0);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Repair", Context.MODE_PRIVATE).contains("e-4"));

        // onResume reloads the list, after which the finished item's repair button is disabled and
        // tinted.
        list.onResume();
        ImageView button = TestApp.equipmentRow(list, "SN-004").findViewById(R.id.btnRepair);
        assertFalse(button.isEnabled());
        assertNotNull(button.getColorFilter());

        // Setting UpdateNow lets the sync post the stored repair; each image travels nested with
        // the same image_Taken_At, and the local row is gone afterwards.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("repairinspection").get(0);
        assertEquals("e-4", posted.get("equipment_Id").getAsString());
        assertEquals("Replaced platform gate", posted.get("description_Work").getAsString());
        assertEquals(taken, posted.getAsJsonArray("Repair_Inspection_Images").get(0).getAsJsonObject().get("image_Taken_At").getAsString());
        assertEquals(0, count("SELECT COUNT(*) FROM repair_Inspections"));
    }

    @Test
    public void missingAnswersTermsOrSignatureAreRefused() throws Exception {
        RepairInspectionActivity repair = openRepair();
        fillStep1(repair);
        // A blank materials field keeps the screen on page 0 and names the missing answer.
        type(repair, R.id.txtMaterials, "");
        TestApp.press(repair, R.id.btnNext);
        assertEquals(0, page(repair));
        assertEquals("Please enter the parts / materials used", ShadowToast.getTextOfLatestToast());

        type(repair, R.id.txtMaterials, "Bolts");
        TestApp.press(repair, R.id.btnNext);
        // The signature is present but the terms box is unticked, so Next refuses with the terms
        // message.
        fillStep2(repair);
        sign(repair.findViewById(R.id.canvasCustomerSignature));
        TestApp.press(repair, R.id.btnNext);
        assertEquals("Please confirm you have read the terms and conditions", ShadowToast.getTextOfLatestToast());

        ((CheckBox) repair.findViewById(R.id.chkTermsAccepted)).setChecked(true);
        // Clearing the customer canvas after ticking the terms produces the signature refusal, and
        // no row is stored.
        repair.findViewById(R.id.btnClearCustomer).performClick();
        TestApp.press(repair, R.id.btnNext);
        assertEquals("Please record a customer signature", ShadowToast.getTextOfLatestToast());
        assertFalse(repair.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM repair_Inspections"));
    }

    @Test
    public void theTermsScreenShowsTheTermsAndClosesOnCloseOrBack() throws Exception {
        RepairInspectionActivity repair = openRepair();
        fillStep1(repair);
        TestApp.press(repair, R.id.btnNext);
        // View terms starts the terms screen, which finishes on the close menu item and again,
        // when reopened from the same repair, on back.
        repair.findViewById(R.id.btnViewTerms).performClick();
        RepairTermsActivity terms = (RepairTermsActivity) TestApp.follow(repair);
        TestApp.assertViewerReadsTheTerms(terms);
        shadowOf(terms).clickMenuItem(R.id.action_close);
        assertTrue(terms.isFinishing());

        repair.findViewById(R.id.btnViewTerms).performClick();
        RepairTermsActivity again = (RepairTermsActivity) TestApp.follow(repair);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
