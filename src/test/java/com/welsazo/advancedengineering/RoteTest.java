/*
 * Robolectric tests drive the ROTE examination for the SN-002 item, which is reached through the
 * colour list and the details screen, across its three pages. They cover the page checks, photos
 * kept as files under Shared.ImagesURLCurrent, and saved progress in the "ROTE" preferences under
 * "e-2". Finished examinations go to the inspections and inspection_Images tables until
 * DatabaseService.UpdateNow and a sync post them to "inspection" and empty the table. finishStep3
 * closes every complete run by filling page three, dating it and pressing Next.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.field;
import static com.welsazo.advancedengineering.TestApp.page;
import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.rote.RoteInspectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


/** The ROTE examination through its three steps, with photos, saved progress and the sync. */
public class RoteTest extends InspectionTestBase {

    /** ROTE on the Lifting Equipment item (category 2, every 12 months), colour Green. */
    private RoteInspectionActivity openRote() throws Exception {
        // Tapping colour position 1 is stored later as colour_Id "2".
        TestApp.equipmentRow(list, "SN-002").findViewById(R.id.btnRote).performClick();
        SelectColourActivity colours = (SelectColourActivity) TestApp.follow(list);
        TestApp.tap((RecyclerView) colours.findViewById(R.id.lv_Colours), 1);
        EquipmentDetailsActivity details = (EquipmentDetailsActivity) TestApp.follow(colours);
        details.findViewById(R.id.btnInspect).performClick();
        return (RoteInspectionActivity) TestApp.follow(details);
    }

    private static void check(Activity screen, int id) {
        ((RadioButton) screen.findViewById(id)).setChecked(true);
    }

    /**
     * Fills page three, dates it 10 December 2026 and presses Next, which saves and finishes the
     * screen, so callers read the database only after the wait.
     */
    private static void finishStep3(RoteInspectionActivity rote, boolean safe) throws Exception {
        ((EditText) rote.findViewById(R.id.txtIdentification)).setText("Tag 42");
        ((EditText) rote.findViewById(R.id.txtParticulars)).setText("Chain block 2t");
        // A false value is stored as safe_For_Use "0", and a true value is posted as true.
        check(rote, safe ? R.id.rbSafeYes : R.id.rbSafeNo);
        rote.findViewById(R.id.btnInspectedDate).performClick();
        TestApp.pickDate(2026, 12, 10);
        TestApp.press(rote, R.id.btnNext);
        TestApp.waitFor(() -> rote.isFinishing());
    }

    @Test
    public void aSafeItemIsExaminedWithTwoPhotosMarkedDoneAndPosted() throws Exception {
        RoteInspectionActivity opened = openRote();
        // Page 0 needs both the in-accordance and the after-occurrence answers; leaving out the
        // first is refused in the missing-answer test.
        check(opened, R.id.rbInAccordanceYes);
        check(opened, R.id.rbAfterOccurrenceNo);
        TestApp.press(opened, R.id.btnNext);
        assertEquals(1, page(opened));
        RoteInspectionActivity rote = (RoteInspectionActivity) TestApp.rotate(opened);
        assertEquals(1, page(rote));
        // Page 1 passes with the danger field left empty, and the later assertion shows it is then
        // stored as "NONE".
        TestApp.press(rote, R.id.btnNext);
        assertEquals(2, page(rote));

        // Each photo is saved as a file named after its caption; the first fills txtPic1 and img1,
        // and the second fills img2.
        TestApp.takePhoto(rote, rote.findViewById(R.id.btnPictures), "Front view");
        TestApp.takePhoto(rote, rote.findViewById(R.id.btnPictures), "Data plate");
        assertEquals("Front view.jpg", ((TextView) rote.findViewById(R.id.txtPic1)).getText().toString());
        assertTrue(new File(Shared.ImagesURLCurrent, "Front view.jpg").exists());
        assertNotNull(((ImageView) rote.findViewById(R.id.img2)).getDrawable());
        // Tapping a thumbnail opens a dialog; pressing its negative button leaves both photos in
        // place, as the count of 2 below shows.
        rote.findViewById(R.id.img1).performClick();
        ((AlertDialog) TestApp.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishStep3(rote, true);

        assertEquals("Successfully saved inspection.", ShadowToast.getTextOfLatestToast());
        assertEquals("2026/12/10 00:00:00", field("SELECT inspected_At FROM inspections"));
        // A 12-month interval moves the next date from 2026/12/10 to 2027/12/10.
        assertEquals("2027/12/10 00:00:00", field("SELECT next_Inspection_Date FROM inspections"));
        assertEquals("3", field("SELECT purpose_Of_Examination_Id FROM inspections"));
        assertEquals("2", field("SELECT colour_Id FROM inspections"));
        assertEquals("NONE", field("SELECT danger_To_Persons FROM inspections"));
        assertEquals("Tag 42", field("SELECT identification FROM inspections"));
        // Each underscore in LIKE matches exactly one character, so this counts images whose
        // timestamp has the yyyy/MM/dd HH:mm:ss shape.
        assertEquals(2, count("SELECT COUNT(*) FROM inspection_Images WHERE image_Taken_At LIKE '____/__/__ __:__:__'"));

        list.onResume();
        ImageView button = TestApp.equipmentRow(list, "SN-002").findViewById(R.id.btnRote);
        assertFalse(button.isEnabled());
        assertNotNull(button.getColorFilter());

        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("inspection").get(0);
        assertEquals("e-2", posted.get("equipment_Id").getAsString());
        assertTrue(posted.get("safe_For_Use").getAsBoolean());
        assertEquals(2, posted.getAsJsonArray("inspection_Images").size());
        assertEquals(0, count("SELECT COUNT(*) FROM inspections"));
    }

    @Test
    public void anUnsafeItemWithDefectAStoresItsNextDateInTheAppsFormat() throws Exception {
        RoteInspectionActivity rote = openRote();
        check(rote, R.id.rbInAccordanceYes);
        check(rote, R.id.rbAfterOccurrenceNo);
        TestApp.press(rote, R.id.btnNext);

        ((EditText) rote.findViewById(R.id.txtDangerToPersons)).setText("Hook latch broken");
        assertTrue(rote.findViewById(R.id.rbImmediateYes).isEnabled());
        ((Spinner) rote.findViewById(R.id.cmbDefectCodes)).setSelection(1);
        check(rote, R.id.rbImmediateYes);
        TestApp.press(rote, R.id.btnNext);
        assertEquals(2, page(rote));
        finishStep3(rote, false);

        assertEquals("A", field("SELECT defect_Code FROM inspections"));
        assertEquals("0", field("SELECT safe_For_Use FROM inspections"));
        assertTrue(field("SELECT next_Inspection_Date FROM inspections").matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void nextWithAnAnswerMissingStaysAndSaysWhich() throws Exception {
        RoteInspectionActivity rote = openRote();
        check(rote, R.id.rbAfterOccurrenceNo);
        TestApp.press(rote, R.id.btnNext);

        assertEquals(0, page(rote));
        assertEquals("Please select a response for in accordance before continuing", ShadowToast.getTextOfLatestToast());

        check(rote, R.id.rbInAccordanceYes);
        TestApp.press(rote, R.id.btnNext);
        ((EditText) rote.findViewById(R.id.txtDangerToPersons)).setText("Worn rope");
        // Danger text without a defect code keeps the screen on page 1.
        TestApp.press(rote, R.id.btnNext);
        assertEquals(1, page(rote));
        assertEquals("Please select a defect code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedProgressComesBackWhenTheRoteIsReopened() throws Exception {
        RoteInspectionActivity rote = openRote();
        check(rote, R.id.rbExamYes);
        check(rote, R.id.rbInstalledYes);
        check(rote, R.id.rbInAccordanceNo);
        check(rote, R.id.rbAfterOccurrenceYes);
        TestApp.press(rote, R.id.btnSaveProgress);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ROTE", Context.MODE_PRIVATE).contains("e-2"));
        // The activity is finished and the main looper drained before the item is reopened.
        rote.finish();
        TestApp.idle();

        RoteInspectionActivity again = openRote();
        assertTrue(((RadioButton) again.findViewById(R.id.rbExamYes)).isChecked());
        // Restoring the answers also brings back panelInstall as visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.panelInstall).getVisibility());
        assertTrue(((RadioButton) again.findViewById(R.id.rbInstalledYes)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbInAccordanceNo)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbAfterOccurrenceYes)).isChecked());
    }
}
