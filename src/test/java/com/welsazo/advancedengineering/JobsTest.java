/*
 * Drives login, the job list and its search, the add-job form and the two menu uploads against an
 * office server, then checks the on-screen results, the local SQLite tables and what the server
 * received. Every test starts its own server and authorises in start, and stops the server in
 * stop, so recorded posts and uploaded files belong to one test only. Most tests begin from
 * TestApp.login, which hands back the job list. The sync and send-database tests wait for
 * background work before asserting.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.management.JobManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import officeserver.OfficeServer;

/** Log in, the job list and its search, adding a job and sending the database. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Receives the app's posts, read back with records(table), and the uploaded database, read
     * back with database().
     */
    private OfficeServer server;

    @Before
    public void start() throws Exception {
        // A new server for each test, so the counts of posted records below come only from that
        // test's own actions.
        server = TestApp.startServer();
        TestApp.authorise();
    }

    @After
    public void stop() {
        // Runs after every test, pass or fail; the next test's start creates its own server.
        server.stop();
    }

    @Test
    public void aGoodPinOpensTheUsersJobs() throws Exception {
        SelectJobActivity jobs = TestApp.login();

        // The title ends with the logged-in user's name, and the shared selection holds that
        // user's id.
        assertTrue(jobs.getTitle().toString().endsWith("Alan Engineer"));
        assertEquals("u-1", Shared.Data.selectedUser.id);
    }

    @Test
    public void aWrongPinOrNoUserIsRefused() throws Exception {
        // Built directly rather than through TestApp.login, so no user is selected and no PIN has
        // been entered yet.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits before picking position 1 of the user spinner, which needs that row to exist.
        TestApp.awaitSync();

        login.findViewById(R.id.btnLogin).performClick();
        // A press with nothing selected fails on the user check before any PIN is looked at.
        assertEquals("Please select a user", ShadowToast.getTextOfLatestToast());

        ((Spinner) login.findViewById(R.id.cmbUsers)).setSelection(1);
        ((EditText) login.findViewById(R.id.txtPin)).setText("4321");
        // Position 1 is an existing user, but the PIN does not match it.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());

        // Neither refusal starts another screen or closes the login.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void theJobListSearchesAndATapOpensTheJob() throws Exception {
        SelectJobActivity jobs = TestApp.login();
        RecyclerView list = jobs.findViewById(R.id.lv_Jobs);
        // Lets the adapter load before the rows are counted and read.
        TestApp.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("JOB-100", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.txtJobNo)).getText().toString());

        SearchView search = jobs.findViewById(R.id.txtSearch);
        // The query filters the adapter at once: text matching nothing gives 0 rows, and a word
        // from the job's company brings the one job back.
        search.setQuery("no such job", false);
        assertEquals(0, list.getAdapter().getItemCount());
        search.setQuery("Acme", false);
        assertEquals(1, list.getAdapter().getItemCount());

        // A tap below the rows opens nothing; a tap on the row opens it once
        TestApp.tapAt(list, list.getWidth() / 2f, list.getHeight() - 2);
        // A tap in the empty space under the single row must start nothing.
        assertNull(shadowOf(jobs).getNextStartedActivity());
        TestApp.tap(list, 0);
        Intent opened = shadowOf(jobs).getNextStartedActivity();
        assertEquals(SelectEquipmentActivity.class.getName(), opened.getComponent().getClassName());
        // A second getNextStartedActivity returns null, which proves the tap on the row started
        // exactly one screen.
        assertNull(shadowOf(jobs).getNextStartedActivity());
        // The tap also stores the job as the shared selection that later screens read.
        assertEquals("j-1", Shared.Data.selectedJob.location_Inspection_Id);
    }

    @Test
    public void anAddedJobIsListedAndPostedOnTheNextSync() throws Exception {
        SelectJobActivity jobs = TestApp.login();
        shadowOf(jobs).clickMenuItem(R.id.action_add);
        JobManagementActivity add = (JobManagementActivity) TestApp.follow(jobs);

        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select a company", ShadowToast.getTextOfLatestToast());

        // A location picked for another company is dropped when the company changes.
        add.findViewById(R.id.btnCompany).performClick();
        // Picks the second company so that one of its locations can be chosen next.
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 1);
        add.findViewById(R.id.btnLocation).performClick();
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 0);
        assertEquals("Harbour Quay", ((TextView) add.findViewById(R.id.txtLocation)).getText().toString());
        // Switching back to the first company must clear that location; the following save proves
        // it with the location message.
        add.findViewById(R.id.btnCompany).performClick();
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 0);
        assertEquals("Acme Lifting Ltd", ((TextView) add.findViewById(R.id.txtCompany)).getText().toString());
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select a location", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.btnLocation).performClick();
        TestApp.tap((RecyclerView) TestApp.latestDialog().findViewById(R.id.lvItems), 1);
        assertEquals("Acme Main Works", ((TextView) add.findViewById(R.id.txtLocation)).getText().toString());
        add.findViewById(R.id.btnScheduledDate).performClick();
        // The picked day shows as dd/MM/yyyy on screen, while the posted record below carries
        // yyyy/MM/dd.
        TestApp.pickDate(2027, 1, 15);
        assertEquals("15/01/2027", ((TextView) add.findViewById(R.id.txtScheduledDate)).getText().toString());
        ((EditText) add.findViewById(R.id.txtJobNo)).setText("JOB-300");
        ((EditText) add.findViewById(R.id.txtNotes)).setText("Added on site");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Successfully created job", ShadowToast.getTextOfLatestToast());
        // Creating the job also adds six equipment rows for it, each flagged toBeSynced.
        assertEquals(6, count("SELECT COUNT(*) FROM location_Inspection_Equip e JOIN location_Inspections j ON e.location_Inspection_Id = j.id WHERE j.job_No = 'JOB-300' AND e.toBeSynced = 1"));

        add.finish();
        // Finishing the form does not reload the list, so the test calls onResume itself; the new
        // job makes the count 2.
        jobs.onResume();
        RecyclerView list = jobs.findViewById(R.id.lv_Jobs);
        assertEquals(2, list.getAdapter().getItemCount());

        shadowOf(jobs).clickMenuItem(R.id.action_sync);
        // The assertions below depend on this sync having posted the queued rows.
        TestApp.awaitSync();

        JsonObject posted = null;
        // Finds the new job among all the posted jobs by its job number.
        for (JsonObject job : server.records("location_inspection")) {
            if (job.get("job_No").getAsString().equals("JOB-300")) posted = job;
        }
        assertNotNull(posted);
        assertEquals("2027/01/15", posted.get("scheduled_Date").getAsString());
        assertEquals(12, server.records("location_inspection_equip").size());
        assertEquals(2, server.records("location_inspection_user").size());
        // A completed sync clears the toBeSynced flag on every job.
        assertEquals(0, count("SELECT COUNT(*) FROM location_Inspections WHERE toBeSynced = 1"));
    }

    @Test
    public void theDatabaseIsSentToTheOfficeByteForByte() throws Exception {
        SelectJobActivity jobs = TestApp.login();

        shadowOf(jobs).clickMenuItem(R.id.action_send_database);
        // Polls for up to 20 seconds because the upload finishes in the background; on timeout
        // database() stays null and the byte comparison fails.
        long end = System.currentTimeMillis() + 20000;
        while (server.database() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Runs the queued main-thread work so that the completion toast has been shown.
        TestApp.idle();

        // The local database file named AdvancedEngineering must equal the received bytes exactly.
        byte[] file = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("AdvancedEngineering").toPath());
        assertArrayEquals(file, server.database());
        assertEquals("Database sent", ShadowToast.getTextOfLatestToast());
    }
}
