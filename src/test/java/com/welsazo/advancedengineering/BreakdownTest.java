/*
 * Tests the two-step breakdown repair form for equipment SN-005. inspect, list and server come
 * from InspectionTestBase. Helpers reach each pager step's view through the fragment manager, fill
 * fields, pick from searchable list dialogs and add catalogue or new parts. Each test drives the
 * steps with Next, then checks the toasts, the breakdown tables, the "Breakdown" saved-progress
 * preferences keyed by equipment id "e-5", and after a sync the JSON the server received.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.field;
import static com.welsazo.advancedengineering.TestApp.page;
import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.breakdown.BreakdownInspectionActivity;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.helpers.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** A breakdown on the Overhead Crane (SN-005): the fault, parts, a photo, saved progress and the sync. */
public class BreakdownTest extends InspectionTestBase {

    /**
     * The cast holds because the repair button on SN-005's row opens the breakdown form.
     */
    private BreakdownInspectionActivity openBreakdown() throws Exception {
        return (BreakdownInspectionActivity) inspect("SN-005", R.id.btnRepair);
    }

    /**
     * Index 0 is the fault step and index 1 the parts step, in the order the fragment manager
     * holds the pager's fragments.
     */
    private static View step(Activity pager, int index) {
        return ((FragmentActivity) pager).getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static void text(View step, int id, String value) {
        ((EditText) step.findViewById(id)).setText(value);
    }

    /** Opens a searchable list with its button, searches it and taps the first row found. */
    private static void choose(View button, String search) {
        button.performClick();
        // The list opens as the latest dialog. Submitting the query filters it, and then row 0,
        // the first match, is tapped.
        Dialog popup = TestApp.latestDialog();
        ((SearchView) popup.findViewById(R.id.txtSearch)).setQuery(search, true);
        TestApp.tap((RecyclerView) popup.findViewById(R.id.lvItems), 0);
    }

    private static void addPart(View parts, String search, String quantity) {
        choose(parts.findViewById(R.id.btnPart), search);
        text(parts, R.id.txtQuantity, quantity);
        parts.findViewById(R.id.btnAddPart).performClick();
        // Idling lets the parts list adapter take the new part before any row is read.
        TestApp.idle();
    }

    private static void addNewPart(View parts) {
        text(parts, R.id.txtNewItemCode, "NP-1");
        text(parts, R.id.txtNewPartNo, "X-9");
        text(parts, R.id.txtNewPartDescription, "Hook latch");
        text(parts, R.id.txtNewPartQuantity, "1");
        parts.findViewById(R.id.btnAddNewPart).performClick();
        TestApp.idle();
    }

    private static View partRow(View parts, int position) {
        // Idling first lets the RecyclerView lay out, because findViewByPosition returns null for
        // a row that has not been laid out.
        TestApp.idle();
        return ((RecyclerView) parts.findViewById(R.id.lv_Parts)).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aBreakdownWithPartsAndAPhotoIsStoredMarkedDoneAndPosted() throws Exception {
        BreakdownInspectionActivity opened = openBreakdown();
        View fault = step(opened, 0);
        text(fault, R.id.txtSiteConditions, "Wet floor");
        // Searching "brake" leaves "Brake slipping" as the first row, which is then shown in
        // txtCommonFault.
        choose(fault.findViewById(R.id.btnCommonFault), "brake");
        assertEquals("Brake slipping", ((TextView) fault.findViewById(R.id.txtCommonFault)).getText().toString());
        fault.findViewById(R.id.btnCommonFault).performClick();
        // Reopening the fault list shows two rows. The dialog is then dismissed without a choice,
        // so the chosen fault stands.
        assertEquals(2, ((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems)).getAdapter().getItemCount());
        TestApp.latestDialog().dismiss();
        // After this press, the stored description_Of_Fault checked below is "Brake slipping", the
        // chosen common fault.
        fault.findViewById(R.id.btnUse).performClick();
        text(fault, R.id.txtRepairsComments, "Brake pads renewed");
        ((CheckBox) fault.findViewById(R.id.chkRepairRequired)).setChecked(true);
        TestApp.press(opened, R.id.btnNext);
        assertEquals(1, page(opened));
        // Turning the tablet rebuilds the activity. It must come back on page 1, and the later
        // views are taken from the new instance.
        BreakdownInspectionActivity breakdown = (BreakdownInspectionActivity) TestApp.rotate(opened);
        assertEquals(1, page(breakdown));

        View parts = step(breakdown, 1);
        parts.findViewById(R.id.btnInspectedDate).performClick();
        // The month is passed 1-based, so 12 here is stored as "2026/12/10 00:00:00".
        TestApp.pickDate(2026, 12, 10);
        text(parts, R.id.txtTimeOnSite, "2 hours");
        addPart(parts, "Sling", "2");
        addNewPart(parts);
        // Adding the same new part a second time is refused with a toast, so only one row reaches
        // breakdown_New_Inspection_Part.
        addNewPart(parts);
        assertEquals("This part number already exists.", ShadowToast.getTextOfLatestToast());
        // Row 0 holds the catalogue part found by "Sling", whose part number is W-200.
        assertEquals("W-200", ((TextView) partRow(parts, 0).findViewById(R.id.txtPartNo)).getText().toString());
        // Switching to portrait before the photo makes the CameraDevice shadow return an upright
        // 1200 by 1600 frame.
        RuntimeEnvironment.setQualifiers("+port");
        TestApp.takePhoto(breakdown, parts.findViewById(R.id.btnPictures), "Brake drum");
        TestApp.press(breakdown, R.id.btnNext);
        // The save completes after work the test has to wait for, so it polls for finishing
        // instead of asserting at once.
        TestApp.waitFor(() -> breakdown.isFinishing());

        assertEquals("Successfully saved Crane Repair.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(breakdown).getNextStartedActivity().getComponent().getClassName());
        // One row joined with "|": the picked date at midnight, the typed texts, the checked
        // repair box as 1, and the time on site.
        assertEquals("2026/12/10 00:00:00|Wet floor|Brake slipping|Brake pads renewed|1|2 hours",
                field("SELECT inspected_At || '|' || site_Conditions || '|' || description_Of_Fault || '|' || repairs_Comments || '|' || repair_Required || '|' || time_On_Site FROM breakdown_Inspections"));
        assertEquals(1, count("SELECT COUNT(*) FROM breakdown_Inspection_Part"));
        // The Sling catalogue part is stored by its worksheet part id 2, with the quantity 2 that
        // was typed.
        assertEquals(1, count("SELECT COUNT(*) FROM breakdown_Inspection_Part WHERE worksheet_Part_Id = 2 AND quantity = 2"));
        assertEquals("NP-1|X-9|Hook latch|1", field("SELECT item_Code || '|' || part_No || '|' || description || '|' || quantity FROM breakdown_New_Inspection_Part"));
        assertEquals(1, count("SELECT COUNT(*) FROM breakdown_New_Inspection_Part"));
        assertEquals(1, count("SELECT COUNT(*) FROM breakdown_Inspection_Images"));
        Bitmap upright = Utility.Base64ToImage(field("SELECT image FROM breakdown_Inspection_Images"));
        // The stored photo is 768 by 1024, which is the 1200 by 1600 portrait frame scaled by
        // 0.64, still taller than it is wide.
        assertEquals("768x1024", upright.getWidth() + "x" + upright.getHeight());
        // A completed save removes the saved progress kept under the equipment id.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Breakdown", Context.MODE_PRIVATE).contains("e-5"));

        // Resuming makes the list reload, so the repair button reflects the stored breakdown by
        // being disabled and tinted.
        list.onResume();
        ImageView button = TestApp.equipmentRow(list, "SN-005").findViewById(R.id.btnRepair);
        assertFalse(button.isEnabled());
        assertNotNull(button.getColorFilter());

        // Setting UpdateNow makes the sync post at once, and awaitSync blocks until it has run.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("breakdowninspection").get(0);
        assertEquals("e-5", posted.get("equipment_Id").getAsString());
        assertEquals("Wet floor", posted.get("site_Conditions").getAsString());
        assertEquals(2, posted.getAsJsonArray("Breakdown_Inspection_Parts").get(0).getAsJsonObject().get("worksheet_Part_Id").getAsInt());
        assertEquals("X-9", posted.getAsJsonArray("New_Breakdown_Parts").get(0).getAsJsonObject().get("part_No").getAsString());
        assertEquals(1, posted.getAsJsonArray("Breakdown_Inspection_Images").size());
        // After a successful post, the local breakdown rows are deleted.
        assertEquals(0, count("SELECT COUNT(*) FROM breakdown_Inspections"));
    }

    @Test
    public void emptySiteConditionsTimeOnSiteOrPartQuantityAreRefused() throws Exception {
        BreakdownInspectionActivity breakdown = openBreakdown();
        TestApp.press(breakdown, R.id.btnNext);
        // With no site conditions, Next stays on page 0 and names the missing field.
        assertEquals(0, page(breakdown));
        assertEquals("Please enter the site conditions", ShadowToast.getTextOfLatestToast());
        text(step(breakdown, 0), R.id.txtSiteConditions, "Dry");
        TestApp.press(breakdown, R.id.btnNext);
        assertEquals(1, page(breakdown));

        View parts = step(breakdown, 1);
        // An empty quantity refuses the part, so the parts list stays empty.
        addPart(parts, "Shackle", "");
        assertEquals("Please enter the quantity of parts", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) parts.findViewById(R.id.lv_Parts)).getAdapter().getItemCount());

        // Time on site is still empty, so the final Next is refused, the activity stays open and
        // nothing is stored.
        TestApp.press(breakdown, R.id.btnNext);
        assertEquals("Please enter the time spent on site.", ShadowToast.getTextOfLatestToast());
        assertFalse(breakdown.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM breakdown_Inspections"));
    }

    @Test
    public void savedProgressKeepsThePartsAndThePhoto() throws Exception {
        BreakdownInspectionActivity breakdown = openBreakdown();
        text(step(breakdown, 0), R.id.txtSiteConditions, "Outdoor yard");
        TestApp.press(breakdown, R.id.btnNext);
        View parts = step(breakdown, 1);
        addPart(parts, "Shackle", "3");
        addPart(parts, "Sling", "1");
        // Row 1, the Sling just added, is removed, which leaves the Shackle and the new part.
        partRow(parts, 1).findViewById(R.id.btnRemove).performClick();
        addNewPart(parts);
        text(parts, R.id.txtTimeOnSite, "1 hour");
        TestApp.takePhoto(breakdown, parts.findViewById(R.id.btnPictures), "Hoist");
        // Save progress writes the form to the "Breakdown" preferences under the key "e-5".
        TestApp.press(breakdown, R.id.btnSaveProgress);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Breakdown", Context.MODE_PRIVATE).contains("e-5"));
        breakdown.finish();
        TestApp.idle();

        // Reopening the same equipment loads that progress back into both steps.
        BreakdownInspectionActivity again = openBreakdown();
        assertEquals("Outdoor yard", ((EditText) step(again, 0).findViewById(R.id.txtSiteConditions)).getText().toString());
        View reopened = step(again, 1);
        // Two parts remain: the Shackle, W-100 with quantity 3, and the new part X-9; the photo
        // and time on site return too.
        assertEquals(2, ((RecyclerView) reopened.findViewById(R.id.lv_Parts)).getAdapter().getItemCount());
        assertEquals("W-100", ((TextView) partRow(reopened, 0).findViewById(R.id.txtPartNo)).getText().toString());
        assertEquals("3", ((TextView) partRow(reopened, 0).findViewById(R.id.txtQuantity)).getText().toString());
        assertEquals("X-9", ((TextView) partRow(reopened, 1).findViewById(R.id.txtPartNo)).getText().toString());
        assertNotNull(((ImageView) reopened.findViewById(R.id.img1)).getDrawable());
        assertEquals("1 hour", ((EditText) reopened.findViewById(R.id.txtTimeOnSite)).getText().toString());
    }
}
