/*
 * Drives the job's closing worksheet, opened from the equipment list's Complete Worksheet button,
 * through three pager steps: job details, parts, and a sign-off with hours, terms, signatures and
 * a photo. Helpers type into fields and add catalogue parts through the search dialog or new parts
 * by hand. They also fill step 3 apart from the terms answer and the engineer signature, so each
 * test can vary those. The tests check the stored worksheet and parts, that the job closes and
 * leaves the job list, what the sync posts, the refusals, the terms viewer, and that progress
 * saved under job id j-1 comes back on reopening.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.field;
import static com.welsazo.advancedengineering.TestApp.page;
import static com.welsazo.advancedengineering.TestApp.sign;
import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.worksheet.WorksheetActivity;
import com.welsazo.advancedengineering.worksheet.WorksheetTermsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;



/** The job's closing worksheet through its three steps, with parts, a photo, saved progress and the sync. */
public class WorksheetTest extends InspectionTestBase {

    private WorksheetActivity openWorksheet() throws Exception {
        // The button on the equipment list held in list starts the worksheet, and follow builds it
        // from the intent that was started.
        list.findViewById(R.id.btnCompleteWorksheet).performClick();
        return (WorksheetActivity) TestApp.follow(list);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void fillStep1(WorksheetActivity sheet) {
        type(sheet, R.id.txtOrderNum, "PO-88");
        type(sheet, R.id.txtDescriptionWork, "Examined site equipment");
        ((RadioButton) sheet.findViewById(R.id.rbYes)).setChecked(true);
        type(sheet, R.id.txtNotes, "Hard hats on site");
    }

    /** Picks a catalogue part found by the search box and adds it with a quantity. */
    private static void addPart(WorksheetActivity sheet, String search, String quantity) {
        sheet.findViewById(R.id.btnPart).performClick();
        // The first row left after the query is submitted is tapped, so the search text must
        // single out the wanted part.
        Dialog parts = TestApp.latestDialog();
        ((SearchView) parts.findViewById(R.id.txtSearch)).setQuery(search, true);
        TestApp.tap((RecyclerView) parts.findViewById(R.id.lvItems), 0);
        // The quantity box belongs to the sheet, not to the dialog, and is read when Add part is
        // pressed.
        type(sheet, R.id.txtQuantity, quantity);
        sheet.findViewById(R.id.btnAddPart).performClick();
        TestApp.idle();
    }

    private static void addNewPart(WorksheetActivity sheet, String partNo, String description) {
        // Every new part goes in with item code NEW and quantity 3, which is why the stored new
        // part has quantity 3.
        type(sheet, R.id.txtNewItemCode, "NEW");
        type(sheet, R.id.txtNewPartNo, partNo);
        type(sheet, R.id.txtNewPartDescription, description);
        type(sheet, R.id.txtNewPartQuantity, "3");
        sheet.findViewById(R.id.btnAddNewPart).performClick();
    }

    private static RecyclerView partRows(Activity sheet) {
        // Idling first lets the adapter changes from adding or removing parts be laid out before
        // rows are looked up by position.
        TestApp.idle();
        return sheet.findViewById(R.id.lv_Parts);
    }

    /** Step 3 but for the terms answer and the engineer's signature. */
    private static void fillStep3(WorksheetActivity sheet) {
        type(sheet, R.id.txtCustomer, "Carol Client");
        sign(sheet.findViewById(R.id.canvasCustomerSignature));
        sheet.findViewById(R.id.btnCustomerSignatureDateSet).performClick();
        // The customer signature date (day 11), the engineer signature date (day 12) and the
        // inspected date (day 10) all fall in month 12, so the stored values can be told apart by
        // their day.
        TestApp.pickDate(2026, 12, 11);
        sheet.findViewById(R.id.btnEngineerSignatureDateSet).performClick();
        TestApp.pickDate(2026, 12, 12);
        // 6 site hours plus 2 travel hours give the 8.0 total the tests expect; the mileage of 80
        // is not counted in it.
        type(sheet, R.id.txtSiteHours, "6");
        type(sheet, R.id.txtTravelHours, "2");
        type(sheet, R.id.txtMileage, "80");
        type(sheet, R.id.txtCallOut, "0");
        sheet.findViewById(R.id.btnInspectedDate).performClick();
        TestApp.pickDate(2026, 12, 10);
    }

    @Test
    public void aFullWorksheetIsStoredClosesTheJobAndIsPosted() throws Exception {
        WorksheetActivity opened = openWorksheet();
        fillStep1(opened);
        TestApp.press(opened, R.id.btnSaveProgress);
        // Save progress on step 1 already writes the Worksheet preferences entry keyed by the job
        // id.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Worksheet", Context.MODE_PRIVATE).contains("j-1"));
        TestApp.press(opened, R.id.btnNext);
        assertEquals(1, page(opened));
        // rotate recreates the activity, and the pager must come back on page 1, the parts step.
        WorksheetActivity sheet = (WorksheetActivity) TestApp.rotate(opened);
        assertEquals(1, page(sheet));

        addPart(sheet, "Sling", "2");
        addNewPart(sheet, "X-9", "Gate spring");
        // w-200 clashes with the catalogue part in the first row, and x-9 clashes with X-9. The
        // count of 4 below shows both were refused, so the part-number check ignores case. Only
        // the second refusal's toast is read, since it is the latest one.
        addNewPart(sheet, "w-200", "Clashes with the first row");
        addNewPart(sheet, "x-9", "Clashes with the second row");
        assertEquals("This part number already exists.", ShadowToast.getTextOfLatestToast());
        addNewPart(sheet, "Y-1", "Taken off again");
        addPart(sheet, "W-100", "1");
        // The rows are now the Sling part, X-9, Y-1 and W-100; removing position 2 drops Y-1 and
        // moves W-100 into its place.
        assertEquals(4, partRows(sheet).getAdapter().getItemCount());
        partRows(sheet).getLayoutManager().findViewByPosition(2).findViewById(R.id.btnRemove).performClick();
        assertEquals("W-100", ((TextView) partRows(sheet).getLayoutManager().findViewByPosition(2).findViewById(R.id.txtPartNo)).getText().toString());
        TestApp.press(sheet, R.id.btnNext);
        assertEquals(2, page(sheet));

        assertEquals("Alan Engineer", text(sheet, R.id.txtEngineer));
        ((RadioButton) sheet.findViewById(R.id.rbTermsYes)).setChecked(true);
        fillStep3(sheet);
        // A lone "." in travel hours must not break the total, which reads 8.0 once "2" is typed
        // again.
        type(sheet, R.id.txtTravelHours, ".");
        type(sheet, R.id.txtTravelHours, "2");
        sign(sheet.findViewById(R.id.canvasEngineerSignature));
        assertEquals("8.0", text(sheet, R.id.txtTotalHours));
        TestApp.takePhoto(sheet, sheet.findViewById(R.id.btnPictures), "Site");
        TestApp.press(sheet, R.id.btnNext);
        // waitFor polls until the activity finishes, idling the main looper, for up to 30 seconds.
        TestApp.waitFor(() -> sheet.isFinishing());

        assertEquals("Successfully saved worksheet.", ShadowToast.getTextOfLatestToast());
        // The inspected date becomes completed_At with a midnight time, while the engineer
        // signature date keeps only the date.
        assertEquals("2026/12/10 00:00:00", field("SELECT completed_At FROM worksheets"));
        assertEquals("2026/12/12", field("SELECT engineer_Signature_Date FROM worksheets"));
        assertEquals("PO-88", field("SELECT order_Num FROM worksheets"));
        // Each catalogue part kept is written as worksheet_Part_Id x quantity: part 2 twice and
        // part 1 once. The removed Y-1 and the refused clashes leave X-9 as the only new part.
        assertEquals("2: 2x2 1x1", field("SELECT count(*) || ': ' || group_concat(worksheet_Part_Id || 'x' || quantity, ' ') FROM worksheet_Inspection_Part"));
        assertEquals("1: X-9 Gate spring 3", field("SELECT count(*) || ': ' || group_concat(part_No || ' ' || description || ' ' || quantity) FROM worksheet_New_Inspection_Part"));
        assertTrue(field("SELECT image_Taken_At FROM worksheet_Images").matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(1, count("SELECT COUNT(*) FROM location_Inspections WHERE id = 'j-1' AND completed = 1 AND completed_Worksheet = 1 AND toBeSynced = 1"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Worksheet", Context.MODE_PRIVATE).contains("j-1"));

        SelectJobActivity jobs = (SelectJobActivity) TestApp.follow(sheet);
        // The closed job no longer appears in the job list.
        assertEquals(0, ((RecyclerView) jobs.findViewById(R.id.lv_Jobs)).getAdapter().getItemCount());

        // After the sync the server holds the worksheet with its parts, its new part and its
        // image, and the job with completed and completed_Worksheet set; the tablet's worksheet
        // row is deleted.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("worksheet").get(0);
        assertEquals("j-1", posted.get("location_Inspection_Id").getAsString());
        assertEquals(2, posted.getAsJsonArray("Worksheet_Inspection_Parts").size());
        assertEquals("Gate spring", posted.getAsJsonArray("New_Worksheet_Parts").get(0).getAsJsonObject().get("description").getAsString());
        assertEquals(1, posted.getAsJsonArray("Worksheet_Images").size());
        JsonObject job = server.records("location_inspection").get(0);
        assertTrue(job.get("completed").getAsBoolean());
        assertTrue(job.get("completed_Worksheet").getAsBoolean());
        assertEquals(0, count("SELECT COUNT(*) FROM worksheets"));
        // The closed job came back from the office: its RAMS went, risk photos and all
        assertEquals(0, count("SELECT COUNT(*) FROM rams WHERE location_Inspection_Id = 'j-1'"));
        assertEquals(0, count("SELECT COUNT(*) FROM rams_Risk_Images"));
    }

    @Test
    public void aMissingSignatureOrTermsAnswerIsRefused() throws Exception {
        WorksheetActivity sheet = openWorksheet();
        fillStep1(sheet);
        TestApp.press(sheet, R.id.btnNext);
        TestApp.press(sheet, R.id.btnNext);
        fillStep3(sheet);
        // With the terms left unanswered, Next is refused with the terms toast.
        TestApp.press(sheet, R.id.btnNext);
        assertEquals("Please confirm you have read the terms and conditions", ShadowToast.getTextOfLatestToast());

        ((RadioButton) sheet.findViewById(R.id.rbTermsNo)).setChecked(true);
        // Answering No is refused with the same toast, so only Yes passes.
        TestApp.press(sheet, R.id.btnNext);
        assertEquals("Please confirm you have read the terms and conditions", ShadowToast.getTextOfLatestToast());

        ((RadioButton) sheet.findViewById(R.id.rbTermsYes)).setChecked(true);
        // With the terms set to Yes, the missing engineer signature is the one thing still
        // blocking. Nothing is stored and the sheet stays open.
        TestApp.press(sheet, R.id.btnNext);
        assertEquals("Please record an engineer signature", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM worksheets"));
    }

    @Test
    public void theTermsScreenShowsTheTermsAndClosesOnCloseOrBack() throws Exception {
        WorksheetActivity sheet = openWorksheet();
        sheet.findViewById(R.id.btnViewTerms).performClick();
        WorksheetTermsActivity terms = (WorksheetTermsActivity) TestApp.follow(sheet);
        // The viewer must copy the terms document from the assets into its cache before rendering
        // it. After that, the Close menu item and Back must each finish the screen.
        TestApp.assertViewerReadsTheTerms(terms);
        shadowOf(terms).clickMenuItem(R.id.action_close);
        assertTrue(terms.isFinishing());

        sheet.findViewById(R.id.btnViewTerms).performClick();
        WorksheetTermsActivity again = (WorksheetTermsActivity) TestApp.follow(sheet);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void savedProgressComesBackWhenTheWorksheetIsReopened() throws Exception {
        WorksheetActivity sheet = openWorksheet();
        fillStep1(sheet);
        TestApp.press(sheet, R.id.btnNext);
        addPart(sheet, "W-100", "4");
        TestApp.press(sheet, R.id.btnNext);
        ((RadioButton) sheet.findViewById(R.id.rbTermsYes)).setChecked(true);
        fillStep3(sheet);
        // Everything but the engineer signature is filled before saving. The sheet is then closed,
        // so openWorksheet starts a new one that has to restore it.
        TestApp.press(sheet, R.id.btnSaveProgress);
        sheet.finish();
        TestApp.idle();

        WorksheetActivity again = openWorksheet();
        assertEquals("PO-88", text(again, R.id.txtOrderNum));
        assertTrue(((RadioButton) again.findViewById(R.id.rbYes)).isChecked());
        assertEquals("Hard hats on site", text(again, R.id.txtNotes));
        assertEquals("W-100", ((TextView) partRows(again).getLayoutManager().findViewByPosition(0).findViewById(R.id.txtPartNo)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rbTermsYes)).isChecked());
        assertEquals("Carol Client", text(again, R.id.txtCustomer));
        // The customer date picked as day 11 of month 12 is shown in day/month/year order, and the
        // total hours come back as 8.0.
        assertEquals("11/12/2026", text(again, R.id.txtCustomerSignatureDate));
        assertEquals("8.0", text(again, R.id.txtTotalHours));
        assertFalse(((SignaturePad) again.findViewById(R.id.canvasCustomerSignature)).isEmpty());
        // The engineer pad was never signed, so it must come back empty.
        assertTrue(((SignaturePad) again.findViewById(R.id.canvasEngineerSignature)).isEmpty());
    }
}
