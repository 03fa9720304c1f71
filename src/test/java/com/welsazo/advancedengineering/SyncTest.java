/*
 * Tests the two-way sync between the tablet database and the office server, which DatabaseService
 * runs in the background. Before each test a new server is started, the device is marked as
 * activated and the login screen is opened; on an empty database that screen asks for a sync, and
 * the setup waits for it to end. The first test checks what that sync downloaded and that a repeat
 * sync changes nothing. The second queues records made on the tablet, sets
 * DatabaseService.UpdateNow to start a sync, and checks what the server received and what the
 * tablet kept.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.models.Equipment;
import com.welsazo.advancedengineering.models.Inspection;
import com.welsazo.advancedengineering.models.Inspection_Image;
import com.welsazo.advancedengineering.models.Location_Inspection;
import com.welsazo.advancedengineering.models.Location_Inspection_Equip;
import com.welsazo.advancedengineering.models.Location_Inspection_User;
import com.welsazo.advancedengineering.models.RAMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import officeserver.OfficeServer;

/** The sync with the office server, both ways, as the login screen and the Sync menu start it. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Pairs of a tablet table name and the row count the first sync must leave in it. The counts
     * are strings that are parsed when compared, and the table name is also the assertion message,
     * so a failure names its table.
     */
    private static final String[][] FETCHED = {
            {"users", "2"}, {"companies", "2"}, {"locations", "3"}, {"categories", "6"}, {"manufacturers", "2"},
            {"colours", "3"}, {"purpose_Of_Examination", "3"}, {"equipment", "7"}, {"location_Inspections", "1"},
            {"location_Inspection_Users", "1"}, {"location_Inspection_Equip", "6"},
            {"mep_Maintenance_Question_Common_Faults", "2"}, {"mep_Maintenance_Questions", "3"},
            {"training_Questions", "4"}, {"crane_Maintenance_Questions", "5"},
            {"crane_Maintenance_Question_Categories", "3"}, {"crane_Maintenance_Question_Responses", "5"},
            {"breakdown_Parts", "2"}, {"breakdown_Common_Faults", "2"}, {"rams_Questions", "6"}, {"worksheet_Parts", "2"}};

    private OfficeServer server;
    private LoginActivity login;

    /**
     * The order matters: the server must be running with Shared.URL pointed at it, and authorise
     * must create Shared.db, before LoginActivity is built, because building it is what starts the
     * first sync.
     */
    @Before
    public void firstSync() throws Exception {
        server = TestApp.startServer();
        TestApp.authorise();
        // A new install has no users, so the login screen asks for a sync
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // awaitSync polls UpdateNow and IsUpdating for up to a minute while idling the main
        // looper, so UI work posted by the sync, such as the login list refresh, has run before
        // the tests look.
        TestApp.awaitSync();
    }

    /**
     * firstSync starts a server for every test, so each one is stopped here, even when the test
     * fails.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the last recorded update time of six synced tables, keyed by table name; comparing two
     * of these maps shows whether a sync moved any of them.
     */
    private Map<String, String> updateTimes() {
        Map<String, String> times = new LinkedHashMap<>();
        for (String table : new String[]{"Users", "Companies", "Equipment", "Location_Inspection", "RAMS_Questions", "Worksheet_Parts"}) {
            times.put(table, MySQLHelper.DB_Update_Times.getLastUpdateTime(table));
        }
        return times;
    }

    @Test
    public void firstSyncFillsTheTabletAndASecondFetchesNothingNew() throws Exception {
        for (String[] table : FETCHED) {
            assertEquals(table[0], Integer.parseInt(table[1]), count("SELECT COUNT(*) FROM " + table[0]));
        }
        // The login list was refreshed: the placeholder and the one user who has not left
        assertEquals(2, ((Spinner) login.findViewById(R.id.cmbUsers)).getAdapter().getCount());

        Map<String, String> times = updateTimes();
        for (String time : times.values()) {
            // A time still equal to the initial marker would mean the first sync never recorded an
            // update for that table.
            assertNotEquals("1940-01-01 00:00:00", time);
        }

        // Setting UpdateNow asks the background service for another sync; awaitSync first sleeps
        // briefly so the request is taken up before it polls.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();

        // Unchanged times and the same equipment count show that the second fetch found nothing
        // newer on the server.
        assertEquals(times, updateTimes());
        assertEquals(7, count("SELECT COUNT(*) FROM equipment"));
    }

    /**
     * Builds a safe, not-missing inspection of the given equipment on job j-1 by user u-1, with
     * one image, so the test can see whether the image is posted with its inspection or stays with
     * it.
     */
    private static Inspection rote(String equipmentId) {
        Inspection inspection = new Inspection();
        inspection.equipment_Id = equipmentId;
        inspection.location_Inspection_Id = "j-1";
        inspection.tablet_User_Id = "u-1";
        inspection.inspected_At = "2026/12/18 10:00:00";
        inspection.next_Inspection_Date = "2027/06/18 10:00:00";
        inspection.safe_For_Use = true;
        inspection.missing = false;
        inspection.inspection_Images = new ArrayList<>();
        Inspection_Image image = new Inspection_Image();
        image.image = "aW1hZ2U=";
        image.image_Taken_At = "2026/12/18 10:00:00";
        inspection.inspection_Images.add(image);
        return inspection;
    }

    @Test
    public void localRecordsArePostedAndMarkedSyncedOrKeptWhenRefused() throws Exception {
        SQLiteDatabase db = Shared.db.getWritableDatabase();

        Location_Inspection job = new Location_Inspection();
        job.id = "j-2";
        job.location_Id = 2;
        job.job_No = "JOB-200";
        job.completed = false;
        job.deleted = false;
        job.approved = false;
        job.completed_Worksheet = false;
        job.rams_Not_Needed = false;
        // Each record is added with true as the last argument, and after the sync no toBeSynced =
        // 1 row may remain in these tables. The job goes in first because the user, the equipment
        // link and the RAMS below all refer to j-2.
        MySQLHelper.DB_Location_Inspection.add(db, job, true);

        Equipment equipment = new Equipment();
        equipment.id = "e-new";
        equipment.serial_Num = "SN-NEW";
        equipment.description = "New sling";
        equipment.category_Id = 1;
        equipment.manufacturer_Id = 1;
        equipment.location_Id = 2;
        MySQLHelper.DB_Equipment.add(db, equipment, true);

        Location_Inspection_User user = new Location_Inspection_User();
        user.id = "ju-2";
        user.location_Inspection_Id = "j-2";
        user.tablet_User_Id = "u-1";
        user.expired = false;
        MySQLHelper.DB_Location_Inspection_Users.add(db, user, true);

        Location_Inspection_Equip link = new Location_Inspection_Equip();
        link.id = "je-new";
        link.location_Inspection_Id = "j-2";
        link.equipment_Id = "e-new";
        link.completed = false;
        link.maintenance_Completed = false;
        link.repair_Completed = false;
        link.training_Completed = false;
        MySQLHelper.DB_Location_Inspection_Equip.add(db, link, true);

        RAMS rams = new RAMS();
        rams.id = "r-1";
        rams.location_Inspection_Id = "j-2";
        rams.tablet_User_Id = "u-1";
        rams.job_Description = "Replace sling";
        MySQLHelper.DB_RAMS.add(db, rams, true);

        // e-1 is equipment the server knows, so only this inspection should be accepted.
        MySQLHelper.DB_Inspections.add(db, rote("e-1"), true);
        // The server knows no such equipment and refuses this one
        MySQLHelper.DB_Inspections.add(db, rote("e-unknown"), true);

        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();

        // The server names each kind in lower case and in the singular, while the tablet tables
        // checked below use their own names, so the two lists differ.
        assertTrue(held("location_inspection", "j-2"));
        assertTrue(held("equipment", "e-new"));
        assertTrue(held("location_inspection_user", "ju-2"));
        assertTrue(held("location_inspection_equip", "je-new"));
        assertTrue(held("rams", "r-1"));
        for (String table : new String[]{"location_Inspections", "equipment", "location_Inspection_Users", "location_Inspection_Equip", "rams"}) {
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " WHERE toBeSynced = 1"));
        }

        // records("inspection") holds only what the server accepted: one entry, for e-1, carrying
        // its single image.
        List<JsonObject> inspections = server.records("inspection");
        assertEquals(1, inspections.size());
        assertEquals("e-1", inspections.get(0).get("equipment_Id").getAsString());
        assertEquals(1, inspections.get(0).getAsJsonArray("inspection_Images").size());

        // The posted one is gone from the tablet, the refused one stays with its image
        assertEquals(1, count("SELECT COUNT(*) FROM inspections"));
        assertEquals(1, count("SELECT COUNT(*) FROM inspections WHERE equipment_Id = 'e-unknown'"));
        assertEquals(1, count("SELECT COUNT(*) FROM inspection_Images"));
    }

    /**
     * Searches every stored record of one kind, in turn, for one whose id matches.
     */
    private boolean held(String kind, String id) {
        for (JsonObject record : server.records(kind)) {
            if (record.get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
