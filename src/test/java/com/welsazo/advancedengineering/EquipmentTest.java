/*
 * Tests a job's equipment list screen and the screens it opens. Each test gets a fresh office
 * server and an authorised device, and the server is stopped afterwards. TestApp.openJob opens the
 * list, follow builds the activity a screen started, and equipmentRow finds a row by serial.
 * Checks read the list title's count, row buttons, toasts, the local tables and what the server
 * received on sync. Screens are resumed by hand so they reload after a change made on another
 * screen.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.management.EquipmentManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import officeserver.OfficeServer;

/** A job's equipment: the list and its filters, the RAMS prompt, details, missing, add and edit, colour, files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class EquipmentTest {

    /**
     * A new server for each test, started before and stopped after it.
     */
    private OfficeServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        TestApp.authorise();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads the text of a TextView on any activity by its id.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theListFiltersAndTheRamsPromptsNoIsStored() throws Exception {
        SelectEquipmentActivity screen = TestApp.openJob(false);

        // With openJob(false), the RAMS prompt is showing when the list opens.
        Dialog prompt = TestApp.latestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnNo).performClick();
        TestApp.idle();
        // No is stored on job j-1 as RAMS not needed, together with who declined it, and flagged
        // for sync.
        assertEquals(1, count("SELECT COUNT(*) FROM location_Inspections WHERE id = 'j-1' AND rams_Not_Needed = 1 AND rams_Not_Needed_By = 'Alan Engineer' AND toBeSynced = 1"));
        // The title carries the row count, six for this job.
        assertEquals("Equipment List (6)", text(screen, R.id.txtTitle));

        ((EditText) screen.findViewById(R.id.txtSerial)).setText("SN-003");
        // The serial filter applies only when Search is pressed, and SN-003 leaves one row; the
        // serial is then cleared so the category filter works alone.
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Equipment List (1)", text(screen, R.id.txtTitle));
        ((EditText) screen.findViewById(R.id.txtSerial)).setText("");

        screen.findViewById(R.id.btnCategory).performClick();
        // Row 4 of the category list is MEWP.
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 4);
        assertEquals("MEWP", text(screen, R.id.txtCategory));
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Equipment List (1)", text(screen, R.id.txtTitle));

        // MEWP (category 4) offers maintenance, repair and training but no ROTE
        View row = TestApp.equipmentRow(screen, "SN-004");
        assertEquals(View.GONE, row.findViewById(R.id.btnRote).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnMaintenance).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnRepair).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnTraining).getVisibility());

        screen.findViewById(R.id.btnCategory).performClick();
        ((AlertDialog) TestApp.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("", text(screen, R.id.txtCategory));
        assertEquals("Equipment List (6)", text(screen, R.id.txtTitle));
    }

    @Test
    public void theColourPickedForARoteIsStoredOnTheJob() throws Exception {
        SelectEquipmentActivity screen = TestApp.openJob(true);
        TestApp.equipmentRow(screen, "SN-002").findViewById(R.id.btnRote).performClick();
        // follow returns the activity the list started, here the colour picker.
        SelectColourActivity colours = (SelectColourActivity) TestApp.follow(screen);

        TestApp.tap((RecyclerView) colours.findViewById(R.id.lv_Colours), 1);

        // The second colour row has id 2. The pick is set on the selected job in memory and on its
        // row, flagged for sync, before the details screen opens.
        assertEquals(Integer.valueOf(2), Shared.Data.selectedJob.colour_Id);
        assertEquals(1, count("SELECT COUNT(*) FROM location_Inspections WHERE id = 'j-1' AND colour_Id = 2 AND toBeSynced = 1"));
        EquipmentDetailsActivity details = (EquipmentDetailsActivity) TestApp.follow(colours);
        assertEquals("SN-002", text(details, R.id.txtSerialNum));
    }

    @Test
    public void aMissingRoteIsSavedMarkedDoneAndPosted() throws Exception {
        SelectEquipmentActivity screen = TestApp.openJob(true);
        TestApp.equipmentRow(screen, "SN-002").findViewById(R.id.btnRote).performClick();
        SelectColourActivity colours = (SelectColourActivity) TestApp.follow(screen);
        TestApp.tap((RecyclerView) colours.findViewById(R.id.lv_Colours), 0);
        EquipmentDetailsActivity details = (EquipmentDetailsActivity) TestApp.follow(colours);

        // Missing stores an inspection for e-2 with missing set, and no ROTE form is filled.
        details.findViewById(R.id.btnMissing).performClick();
        assertEquals("Successfully saved inspection as missing.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT COUNT(*) FROM inspections WHERE equipment_Id = 'e-2' AND missing = 1"));

        // Resuming reloads the list, so the ROTE button for SN-002 is disabled and tinted.
        screen.onResume();
        ImageView rote = TestApp.equipmentRow(screen, "SN-002").findViewById(R.id.btnRote);
        assertFalse(rote.isEnabled());
        assertNotNull(rote.getColorFilter());

        DatabaseService.UpdateNow = true;
        // After the sync the inspection is posted with missing true, and the local inspections
        // table is emptied.
        TestApp.awaitSync();
        JsonObject posted = server.records("inspection").get(0);
        assertEquals("e-2", posted.get("equipment_Id").getAsString());
        assertTrue(posted.get("missing").getAsBoolean());
        assertEquals(0, count("SELECT COUNT(*) FROM inspections"));
    }

    @Test
    public void equipmentIsAddedAndEditedAndADuplicateSerialIsRefused() throws Exception {
        SelectEquipmentActivity screen = TestApp.openJob(true);
        screen.findViewById(R.id.btnAddEquipment).performClick();
        EquipmentManagementActivity add = (EquipmentManagementActivity) TestApp.follow(screen);

        // A save with no description is refused before the other fields are checked.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.txtDescription)).setText("Chain sling");
        ((EditText) add.findViewById(R.id.txtSerialNum)).setText("SN-001");
        ((EditText) add.findViewById(R.id.txtSWL)).setText("1000 kg");
        add.findViewById(R.id.btnManufacturer).performClick();
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 1);
        ((CheckBox) add.findViewById(R.id.chkUnknown)).setChecked(true);
        add.findViewById(R.id.btnCategory).performClick();
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 1);
        assertEquals("Lifting Accessories", text(add, R.id.txtCategory));

        add.findViewById(R.id.btnSave).performClick();
        // SN-001 already exists, so the same serial is refused.
        assertEquals("Serial number already exists", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.txtSerialNum)).setText("SN-100");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Successfully saved equipment", ShadowToast.getTextOfLatestToast());
        screen.onResume();
        // The new item makes seven rows; it is stored on location 1 and flagged for sync.
        assertEquals("Equipment List (7)", text(screen, R.id.txtTitle));
        assertEquals(1, count("SELECT COUNT(*) FROM equipment WHERE serial_Num = 'SN-100' AND location_Id = 1 AND toBeSynced = 1"));

        TestApp.equipmentRow(screen, "SN-100").findViewById(R.id.btnRote).performClick();
        SelectColourActivity colours = (SelectColourActivity) TestApp.follow(screen);
        TestApp.tap((RecyclerView) colours.findViewById(R.id.lv_Colours), 0);
        EquipmentDetailsActivity details = (EquipmentDetailsActivity) TestApp.follow(colours);
        // The details menu's edit item opens the editor, filled from the stored item.
        shadowOf(details).clickMenuItem(R.id.action_edit_equipment);
        EquipmentManagementActivity edit = (EquipmentManagementActivity) TestApp.follow(details);
        assertEquals("Chain sling", text(edit, R.id.txtDescription));
        ((EditText) edit.findViewById(R.id.txtDescription)).setText("Chain sling, 4 leg");
        edit.findViewById(R.id.btnSave).performClick();
        // Saving an edit finishes the editor.
        assertTrue(edit.isFinishing());

        // Details reload on resume to show the edited description.
        details.onResume();
        assertEquals("Chain sling, 4 leg", text(details, R.id.txtDescription));

        // An item from the office holds its date as stored; the picker opens on it.
        TestApp.equipmentRow(screen, "SN-005").findViewById(R.id.btnMaintenance).performClick();
        EquipmentDetailsActivity office = (EquipmentDetailsActivity) TestApp.follow(screen);
        shadowOf(office).clickMenuItem(R.id.action_edit_equipment);
        edit = (EquipmentManagementActivity) TestApp.follow(office);
        edit.findViewById(R.id.btnManufDate).performClick();
        DatePicker picker = ((DatePickerDialog) TestApp.latestDialog()).getDatePicker();
        // DatePicker months are 0-based, so 1 is added: the stored date opens the picker at 1
        // January 2020.
        assertEquals("2020/1/1", picker.getYear() + "/" + (picker.getMonth() + 1) + "/" + picker.getDayOfMonth());
        // The picked 14 March 2018 is stored and shown as "14/03/2018".
        TestApp.pickDate(2018, 3, 14);
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        office.onResume();
        assertEquals("14/03/2018", text(office, R.id.txtDateOfManufacturer));
        assertEquals(1, count("SELECT COUNT(*) FROM equipment WHERE serial_Num = 'SN-005' AND date_Of_Manufacturer = '14/03/2018'"));

        // Marked Unknown, the date is no longer kept.
        shadowOf(office).clickMenuItem(R.id.action_edit_equipment);
        edit = (EquipmentManagementActivity) TestApp.follow(office);
        ((CheckBox) edit.findViewById(R.id.chkUnknown)).setChecked(true);
        edit.findViewById(R.id.btnSave).performClick();
        office.onResume();
        assertEquals("", text(office, R.id.txtDateOfManufacturer));
    }

    @Test
    public void theSeededManualArrivesInTheViewersFile() throws Exception {
        SelectEquipmentActivity screen = TestApp.openJob(true);
        TestApp.equipmentRow(screen, "SN-001").findViewById(R.id.btnFiles).performClick();
        EquipmentFilesActivity files = (EquipmentFilesActivity) TestApp.follow(screen);

        RecyclerView list = files.findViewById(R.id.lv_Files);
        // The file list fills in the background, so the test polls every 50 ms for up to 20
        // seconds, idling the main looper each time.
        long end = System.currentTimeMillis() + 20000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            TestApp.idle();
        }
        // If the list never filled, row is null and the next line throws.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Manual SN-001.pdf", ((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
        row.findViewById(R.id.btnFiles).performClick();
        // Tapping the file opens the viewer, which is then rotated and so rebuilt.
        TestApp.rotate(TestApp.follow(files));

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/CoreRFID/AdvancedEngineering/Manuals");
        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        // Exactly one file is written to the Manuals folder, and it is byte for byte the same as
        // stubs/officeserver/manual.pdf.
        assertArrayEquals(Files.readAllBytes(new File("stubs/officeserver/manual.pdf").toPath()), Files.readAllBytes(written[0].toPath()));
    }
}
