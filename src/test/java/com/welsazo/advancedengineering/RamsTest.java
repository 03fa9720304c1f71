/*
 * Tests the RAMS of job j-1: a new one started from the Yes of the prompt on the equipment list,
 * an amendment started from the list's menu, and the checks each page makes before Next moves on.
 * Pages are found by fragment index (0 job details, 1 risks, 2 method, 3 customer sign-off), and
 * the rows on pages 1 and 2 are read through row, which idles first. A completed save writes a
 * rams row with its rams_Answered_Questions and points the job's current_Rams_Id at it. The tests
 * then read those tables and the records the server receives after a sync.
 */
package com.welsazo.advancedengineering;

import static com.welsazo.advancedengineering.TestApp.field;
import static com.welsazo.advancedengineering.TestApp.page;
import static com.welsazo.advancedengineering.TestApp.sign;
import static com.welsazo.advancedengineering.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.rams.RAMSActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import officeserver.OfficeServer;

/** The RAMS of a job: created from the prompt with a risk photo, amended from the menu, its step rules, and the sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class RamsTest {

    /**
     * Records what the sync posts, read back through records(table).
     */
    private OfficeServer server;
    /**
     * The equipment list; createRams replaces it with the screen shown after a save.
     */
    private SelectEquipmentActivity list;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        TestApp.authorise();
        // The false argument leaves the list with the RAMS prompt open, which openNew answers.
        list = TestApp.openJob(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The prompt's Yes: a new RAMS. */
    private RAMSActivity openNew() throws Exception {
        // The dialog is looked up fresh each time, so it has to be the most recent one shown.
        TestApp.latestDialog().findViewById(R.id.btnYes).performClick();
        TestApp.idle();
        return (RAMSActivity) TestApp.follow(list);
    }

    private static View step(RAMSActivity rams, int page) {
        // Takes the fragment order as the page order, so index 3 is the last page.
        return rams.getSupportFragmentManager().getFragments().get(page).getView();
    }

    /** A row of the question list of a step (1 risks: 4, 10, 31, 32; 2 method: 70, 71). */
    private static View row(RAMSActivity rams, int page, int position) {
        // Idles first so that pending adapter updates have bound their rows; otherwise the view
        // holder lookup can return null.
        TestApp.idle();
        return ((RecyclerView) step(rams, page).findViewById(R.id.lv_Questions)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(View in, int id, String text) {
        ((EditText) in.findViewById(id)).setText(text);
    }

    private static String text(View in, int id) {
        return ((EditText) in.findViewById(id)).getText().toString();
    }

    private static boolean checked(View in, int id) {
        return ((CompoundButton) in.findViewById(id)).isChecked();
    }

    private static void click(View in, int id) {
        in.findViewById(id).performClick();
        // Idles after each click so that the row redraw it triggers has happened before the next
        // lookup.
        TestApp.idle();
    }

    private static void riskAssessmentStep1(RAMSActivity rams, String order) {
        View step = step(rams, 0);
        // The order number differs between tests so that saved rams rows can be told apart.
        type(step, R.id.txtClientOrderNum, order);
        type(step, R.id.txtClientContact, "Jo Client");
        type(step, R.id.txtSiteContact, "Sam Site");
        type(step, R.id.txtJobDescription, "Examine the lifting gear");
        type(step, R.id.txtEstimatedDuration, "2 days");
        TestApp.press(rams, R.id.btnNext);
    }

    /** Customer, date and notes of the last step; signed when asked. */
    private static void methodStatementStep2(RAMSActivity rams, boolean signed) {
        // Index 3 is the last page, which holds the customer sign-off.
        View step = step(rams, 3);
        type(step, R.id.txtCustomer, "Pat Customer");
        if (signed) {
            // The unsigned path lets a test check that a missing signature is refused.
            sign(step.findViewById(R.id.customerSig));
        }
        click(step, R.id.btnCustomerSignatureDateSet);
        // The picked day is stored as yyyy/MM/dd and shown as dd/MM/yyyy, as the assertions below
        // show.
        TestApp.pickDate(2026, 12, 18);
        type(step, R.id.txtOtherRequirements, "Permit to work");
        type(step, R.id.txtAdditionalNotes, "Gate code at reception");
    }

    /** The camera app: it answers ACTION_IMAGE_CAPTURE, writes a JPEG at EXTRA_OUTPUT and returns OK. */
    private static void takeRiskPhoto(RAMSActivity rams, View risk) throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        ShadowPackageManager packages = shadowOf(rams.getPackageManager());
        // Registers an activity for ACTION_IMAGE_CAPTURE with the default category, so the capture
        // intent resolves in the package manager.
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);

        click(risk, R.id.btnCamera);
        Intent request = shadowOf(rams).getNextStartedActivityForResult().intent;
        // The app sends a file Uri in EXTRA_OUTPUT, and the test writes a 1600x1200 JPEG to that
        // path itself.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap frame = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns OK with an empty Intent, so the picture can only come from the file written
        // above.
        shadowOf(rams).receiveResult(request, Activity.RESULT_OK, new Intent());
        TestApp.idle();
    }

    /** A whole RAMS with 4 ticked for 3 operators, risk 10 with controls, Yes to 31 and 32, method 70 and Other; returns its id. */
    private String createRams() throws Exception {
        RAMSActivity rams = openNew();
        riskAssessmentStep1(rams, "PO-42");
        // Risk 4 is the operator count; ticking it shows a comment box, which takes the number of
        // operators.
        click(row(rams, 1, 0), R.id.chkSelected);
        type(row(rams, 1, 0), R.id.txtComments, "3");
        click(row(rams, 1, 1), R.id.chkSelected);
        type(row(rams, 1, 1), R.id.txtControls, "Harness and lanyard");
        // Rows 2 and 3 are questions 31 and 32.
        click(row(rams, 1, 2), R.id.rbYes);
        click(row(rams, 1, 3), R.id.rbYes);
        TestApp.press(rams, R.id.btnNext);
        // Method 70 is ticked, while method 71 (Other) only gets text.
        click(row(rams, 2, 0), R.id.chkSelected);
        type(row(rams, 2, 1), R.id.txtComments, "Tandem lift");
        TestApp.press(rams, R.id.btnNext);
        methodStatementStep2(rams, true);
        TestApp.press(rams, R.id.btnNext);
        TestApp.waitFor(() -> rams.isFinishing());
        // The save returns to the equipment list, and list is replaced so that its menu can be
        // used for amending.
        list = (SelectEquipmentActivity) TestApp.follow(rams);
        // The save sets the job's current RAMS id, and that id is returned.
        return Shared.Data.selectedJob.current_Rams_Id;
    }

    @Test
    public void aNewRamsWithARiskPhotoAndSignatureIsStoredMadeCurrentAndPosted() throws Exception {
        // The login's sync brought the office's RAMS of this job by another engineer, with its answer and photo
        assertEquals(1, count("SELECT COUNT(*) FROM rams_Answered_Questions q JOIN rams_Risk_Images i ON i.rams_Answered_Question_Id = q.id"
                + " WHERE q.rams_Id = 'r-server' AND q.comments = 'Harness worn' AND i.description = 'Roof edge'"));

        RAMSActivity opened = openNew();
        riskAssessmentStep1(opened, "PO-42");
        // Rotation on page 1 must keep the pager there, and the test goes on in the recreated
        // activity.
        RAMSActivity rams = (RAMSActivity) TestApp.rotate(opened);
        assertEquals(1, page(rams));
        click(row(rams, 1, 0), R.id.chkSelected);
        // Ticking risk 4 shows its comment box.
        assertEquals(View.VISIBLE, row(rams, 1, 0).findViewById(R.id.layoutComments).getVisibility());
        type(row(rams, 1, 0), R.id.txtComments, "2");
        click(row(rams, 1, 1), R.id.chkSelected);
        type(row(rams, 1, 1), R.id.txtControls, "Harness and lanyard");
        type(row(rams, 1, 1), R.id.txtAction, "Check the anchor");
        takeRiskPhoto(rams, row(rams, 1, 1));
        View risk = row(rams, 1, 1);
        assertEquals(View.VISIBLE, risk.findViewById(R.id.layoutImg1).getVisibility());
        assertNotNull(((ImageView) risk.findViewById(R.id.img1)).getDrawable());
        click(row(rams, 1, 2), R.id.rbYes);
        click(row(rams, 1, 3), R.id.rbYes);
        TestApp.press(rams, R.id.btnNext);
        assertEquals(1, page(rams));
        // A photo without a description blocks Next, and the message names the risk.
        assertEquals("Please enter the description for the image taken for the risk Working at height", ShadowToast.getTextOfLatestToast());
        type(row(rams, 1, 1), R.id.txtImg1, "Anchor point");
        TestApp.press(rams, R.id.btnNext);
        assertEquals(2, page(rams));

        click(row(rams, 2, 0), R.id.chkSelected);
        type(row(rams, 2, 1), R.id.txtComments, "Tandem lift");
        TestApp.press(rams, R.id.btnNext);
        methodStatementStep2(rams, true);
        TestApp.press(rams, R.id.btnNext);
        TestApp.waitFor(() -> rams.isFinishing());
        assertEquals("Successfully saved RAMS", ShadowToast.getTextOfLatestToast());

        // Saving flags the job toBeSynced and points it at the new RAMS.
        String id = field("SELECT current_Rams_Id FROM location_Inspections WHERE id = 'j-1' AND toBeSynced = 1");
        assertEquals(id, Shared.Data.selectedJob.current_Rams_Id);
        // One concatenated string checks the logged-in user id u-1, the page 0 and last-page
        // fields, and the date stored as yyyy/MM/dd.
        assertEquals("u-1 PO-42 Jo Client Sam Site 2 days Pat Customer 2026/12/18 Permit to work", field("SELECT tablet_User_Id || ' ' || client_Order_Num"
                + " || ' ' || client_Contact || ' ' || site_Contact || ' ' || estimated_Duration || ' ' || customer_Name || ' ' || customer_Signature_Date"
                + " || ' ' || other_Requirements FROM rams WHERE id = ? AND location_Inspection_Id = 'j-1' AND toBeSynced = 1", id));
        // Six answers: four risk rows and two method rows.
        assertEquals(6, count("SELECT COUNT(*) FROM rams_Answered_Questions WHERE rams_Id = ?", id));
        assertEquals("2", field("SELECT comments FROM rams_Answered_Questions WHERE rams_Id = ? AND rams_Question_Id = 4", id));
        assertEquals("Harness and lanyard|Check the anchor|Anchor point", field("SELECT comments || '|' || further_Action || '|' || description"
                + " FROM rams_Answered_Questions q JOIN rams_Risk_Images i ON i.rams_Answered_Question_Id = q.id WHERE q.rams_Id = ?", id));
        // ?1 binds the same id in both places; ticked 70 stores 1, and 71 with text but no tick
        // stores 0.
        assertEquals("1 0 Tandem lift", field("SELECT (SELECT response FROM rams_Answered_Questions WHERE rams_Id = ?1 AND rams_Question_Id = 70)"
                + " || ' ' || response || ' ' || comments FROM rams_Answered_Questions WHERE rams_Id = ?1 AND rams_Question_Id = 71", id));

        // Back on the equipment list the prompt does not come again
        int dialogs = ShadowDialog.getShownDialogs().size();
        TestApp.follow(rams);
        // An unchanged count of shown dialogs proves the list did not prompt again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The test sets UpdateNow before waiting on the sync that posts the RAMS.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = null;
        // Several RAMS of the job can be posted, including the one already on the server, so the
        // new one is found by id.
        for (JsonObject record : server.records("rams")) {
            if (record.get("id").getAsString().equals(id)) {
                posted = record;
            }
        }
        // The key is spelled ramS_Answered_Questions in the posted JSON.
        assertEquals(6, posted.getAsJsonArray("ramS_Answered_Questions").size());
        assertFalse(posted.get("customer_Signature").getAsString().isEmpty());
        // The posted job carries the new id as its current RAMS.
        assertEquals(id, server.records("location_inspection").get(0).get("current_RAMS_Id").getAsString());
        assertEquals(0, count("SELECT COUNT(*) FROM rams WHERE toBeSynced = 1"));
    }

    @Test
    public void eachRiskKeepsItsOwnControlsWhenPhotosRedrawTheRows() throws Exception {
        // Adds risk 11, which row 2 then shows, so that rows 1 and 2 are both risks with their own
        // Controls field.
        Shared.db.getWritableDatabase().execSQL("INSERT INTO rams_Questions VALUES ('11', 3, 'Risks', 'Lifting over people', 1, 2, 2, 0)");
        RAMSActivity rams = openNew();
        riskAssessmentStep1(rams, "PO-9");
        click(row(rams, 1, 1), R.id.chkSelected);
        type(row(rams, 1, 1), R.id.txtControls, "Harness and lanyard");
        click(row(rams, 1, 2), R.id.chkSelected);
        type(row(rams, 1, 2), R.id.txtControls, "Exclusion zone");
        // Photos on risks 1, 2 and 1 again each redraw the rows; settle runs before each so that
        // the row fetched is the current view.
        for (int risk : new int[] {1, 2, 1}) {
            TestApp.settle();
            takeRiskPhoto(rams, row(rams, 1, risk));
        }
        assertEquals("Harness and lanyard", text(row(rams, 1, 1), R.id.txtControls));
        // Two photos on risk 1 make its second image slot visible.
        assertEquals(View.VISIBLE, row(rams, 1, 1).findViewById(R.id.layoutImg2).getVisibility());
        assertEquals("Exclusion zone", text(row(rams, 1, 2), R.id.txtControls));
    }

    @Test
    public void amendingBringsBackTheAnswersAndStoresAChangeInANewCurrentRams() throws Exception {
        String first = createRams();

        // Amending opens the current RAMS with its answers filled in.
        shadowOf(list).clickMenuItem(R.id.action_amend_rams);
        RAMSActivity rams = (RAMSActivity) TestApp.follow(list);
        assertEquals("PO-42", text(step(rams, 0), R.id.txtClientOrderNum));
        assertEquals("2 days", text(step(rams, 0), R.id.txtEstimatedDuration));
        assertTrue(checked(row(rams, 1, 0), R.id.chkSelected));
        assertEquals(View.VISIBLE, row(rams, 1, 0).findViewById(R.id.layoutComments).getVisibility());
        assertEquals("3", text(row(rams, 1, 0), R.id.txtComments));
        assertTrue(checked(row(rams, 1, 1), R.id.chkSelected));
        assertEquals("Harness and lanyard", text(row(rams, 1, 1), R.id.txtControls));
        assertTrue(checked(row(rams, 1, 2), R.id.rbYes));
        assertTrue(checked(row(rams, 1, 3), R.id.rbYes));
        assertTrue(checked(row(rams, 2, 0), R.id.chkSelected));
        assertEquals("Tandem lift", text(row(rams, 2, 1), R.id.txtComments));
        assertEquals("Pat Customer", text(step(rams, 3), R.id.txtCustomer));
        // The stored yyyy/MM/dd date is shown as dd/MM/yyyy.
        assertEquals("18/12/2026", text(step(rams, 3), R.id.txtCustomerSignatureDate));
        // The customer signature is restored, so the amended save needs no new signature.
        assertFalse(((SignaturePad) step(rams, 3).findViewById(R.id.customerSig)).isEmpty());

        type(step(rams, 0), R.id.txtClientOrderNum, "PO-43");
        // Changes one job field and one risk comment, then presses Next through the remaining
        // pages to save.
        TestApp.press(rams, R.id.btnNext);
        type(row(rams, 1, 0), R.id.txtComments, "4");
        TestApp.press(rams, R.id.btnNext);
        TestApp.press(rams, R.id.btnNext);
        TestApp.press(rams, R.id.btnNext);
        TestApp.waitFor(() -> rams.isFinishing());

        // The amended save makes a new RAMS the current one instead of overwriting the first.
        String second = field("SELECT current_Rams_Id FROM location_Inspections WHERE id = 'j-1'");
        assertNotEquals(first, second);
        // Both RAMS rows are kept and both wait for sync.
        assertEquals(2, count("SELECT COUNT(*) FROM rams WHERE location_Inspection_Id = 'j-1' AND tablet_User_Id = 'u-1' AND toBeSynced = 1"));
        assertEquals("PO-43", field("SELECT client_Order_Num FROM rams WHERE id = ?", second));
        assertEquals("4", field("SELECT comments FROM rams_Answered_Questions WHERE rams_Id = ? AND rams_Question_Id = 4", second));
        assertEquals("1", field("SELECT response FROM rams_Answered_Questions WHERE rams_Id = ? AND rams_Question_Id = 70", second));
        // The first RAMS keeps its old operator count of 3.
        assertEquals("3", field("SELECT comments FROM rams_Answered_Questions WHERE rams_Id = ? AND rams_Question_Id = 4", first));
    }

    @Test
    public void noToControlsLocksTheOthersAsNAWhileNoOperatorCountOrNoSignatureIsRefused() throws Exception {
        RAMSActivity rams = openNew();
        riskAssessmentStep1(rams, "PO-7");
        click(row(rams, 1, 0), R.id.chkSelected);
        TestApp.press(rams, R.id.btnNext);
        assertEquals(1, page(rams));
        // A ticked operator row with no number blocks Next.
        assertEquals("Please enter the number of operators required for Personnel- Operators needed", ShadowToast.getTextOfLatestToast());
        type(row(rams, 1, 0), R.id.txtComments, "2");
        click(row(rams, 1, 1), R.id.chkSelected);
        TestApp.press(rams, R.id.btnNext);
        // A ticked risk needs controls, and unticking it on the next line drops that need.
        assertEquals("Please enter the controls required for the risk Working at height", ShadowToast.getTextOfLatestToast());
        click(row(rams, 1, 1), R.id.chkSelected);

        // No to 31 sets 32 to N/A and locks it; Yes frees it again, unanswered
        click(row(rams, 1, 2), R.id.rbNo);
        assertTrue(checked(row(rams, 1, 3), R.id.rbNA));
        assertFalse(row(rams, 1, 3).findViewById(R.id.rbYes).isEnabled());
        click(row(rams, 1, 2), R.id.rbYes);
        assertTrue(row(rams, 1, 3).findViewById(R.id.rbYes).isEnabled());
        assertFalse(checked(row(rams, 1, 3), R.id.rbNA));
        // After Yes, question 32 is unanswered, which Next refuses.
        TestApp.press(rams, R.id.btnNext);
        assertEquals("Please select a response for Controls - Barriers in place?", ShadowToast.getTextOfLatestToast());
        click(row(rams, 1, 2), R.id.rbNo);
        TestApp.press(rams, R.id.btnNext);
        assertEquals(2, page(rams));

        TestApp.press(rams, R.id.btnNext);
        // Even with no method ticked, Other still needs its statement before the last page opens.
        assertEquals("Please enter the required method statement for Other", ShadowToast.getTextOfLatestToast());
        type(row(rams, 2, 1), R.id.txtComments, "Tandem lift");
        TestApp.press(rams, R.id.btnNext);
        methodStatementStep2(rams, false);
        TestApp.press(rams, R.id.btnNext);
        // Without a customer signature the save is refused, and no rams row exists for u-1.
        assertEquals("Please record a customer signature", ShadowToast.getTextOfLatestToast());
        assertFalse(rams.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM rams WHERE tablet_User_Id = 'u-1'"));

        sign(step(rams, 3).findViewById(R.id.customerSig));
        TestApp.press(rams, R.id.btnNext);
        TestApp.waitFor(() -> rams.isFinishing());
        // A No to 31 stores 0, and the locked N/A on 32 stores 2.
        assertEquals("0 2", field("SELECT (SELECT response FROM rams_Answered_Questions WHERE rams_Question_Id = 31) || ' ' || response"
                + " FROM rams_Answered_Questions WHERE rams_Question_Id = 32"));
    }
}
