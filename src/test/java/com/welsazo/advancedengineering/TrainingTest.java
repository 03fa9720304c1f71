/*
 * Drives the training checklist for the equipment with serial SN-004 through its six pager steps,
 * opened from the equipment list held in list. Helpers fill steps 1 to 4, answer question rows and
 * open and close the information popups. Several steps reuse view ids, so each step's views are
 * reached through its own fragment. The tests check what a finished training writes and posts and
 * how the equipment row changes, which missing answers or signatures stop Next, and that saved
 * progress brings back answers and signatures after the screen is closed and reopened.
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

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.training.FragmentTrainingInspectionStep3;
import com.welsazo.advancedengineering.training.FragmentTrainingInspectionStep4;
import com.welsazo.advancedengineering.training.FragmentTrainingInspectionStep5;
import com.welsazo.advancedengineering.training.FragmentTrainingInspectionStep6;
import com.welsazo.advancedengineering.training.TrainingInspectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** The training of the MEWP (SN-004) through its six steps, saved progress and the sync. */
public class TrainingTest extends InspectionTestBase {

    /**
     * Opens the training through the SN-004 row's training button.
     */
    private TrainingInspectionActivity openTraining() throws Exception {
        return (TrainingInspectionActivity) inspect("SN-004", R.id.btnTraining);
    }

    /** A step's own view: steps 3 and 5 share ids, and their rows share rbYes with step 6. */
    private static View step(TrainingInspectionActivity training, Class<? extends Fragment> type) {
        // The first attached fragment of the requested class wins. A step whose fragment has not
        // been created yet fails with an AssertionError instead of returning null.
        for (Fragment fragment : training.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(View step, int position) {
        RecyclerView questions = step.findViewById(R.id.lv_Questions);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which throws
        // here, so callers only reach rows that are on screen.
        return questions.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void answer(View step, int position, int button, String comments) {
        ((RadioButton) row(step, position).findViewById(button)).setChecked(true);
        // A null comments argument leaves the row's comments box untouched.
        if (comments != null) ((EditText) row(step, position).findViewById(R.id.txtComments)).setText(comments);
    }

    /** The step's information popup opens and only its Close button shuts it. */
    private static void readPopup(View step) {
        step.findViewById(R.id.btnShowText).performClick();
        // latestDialog idles the looper first, so the popup opened by the click is the dialog
        // returned.
        Dialog popup = TestApp.latestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btnClose).performClick();
        TestApp.idle();
        assertFalse(popup.isShowing());
    }

    /** Steps 1 to 3 with SIP ticked and the first group-1 question failed; the customer on step 4. */
    private static View toCustomer(TrainingInspectionActivity training) {
        ((EditText) training.findViewById(R.id.txtDescription)).setText("Operator course");
        TestApp.press(training, R.id.btnNext);
        ((CheckBox) training.findViewById(R.id.chkRAMS)).setChecked(true);
        ((CheckBox) training.findViewById(R.id.chkSIP)).setChecked(true);
        // Page 1 ticks RAMS and SIP but not SOP, and the stored row records this as rams = 1, sip
        // = 1 and sop = 0.
        TestApp.press(training, R.id.btnNext);
        View step3 = step(training, FragmentTrainingInspectionStep3.class);
        // Failing only the first group-1 question and then pressing Pass remaining stores response
        // 0 with its comment for question 1 and response 1 for question 2.
        answer(step3, 0, R.id.rbNo, "Needed prompting");
        step3.findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(training, R.id.btnNext);
        View step4 = step(training, FragmentTrainingInspectionStep4.class);
        ((EditText) step4.findViewById(R.id.txtCustomer)).setText("Cara Client");
        step4.findViewById(R.id.btnCustomerSignatureDateSet).performClick();
        // pickDate takes a month counted from 1 and hands month - 1 to the picker; the stored
        // customer_Signature_Date keeps month 11 and day 04, in year/month/day order.
        TestApp.pickDate(2026, 11, 4);
        ((RadioButton) step4.findViewById(R.id.rb3Day)).setChecked(true);
        // The customer pad is left unsigned so each caller can choose whether to sign it. The
        // 3-day choice is stored as training_Period = 1.
        return step4;
    }

    @Test
    public void aFullTrainingIsStoredWithSipMarkedDoneAndPosted() throws Exception {
        TrainingInspectionActivity opened = openTraining();
        View step4 = toCustomer(opened);
        readPopup(step4);
        sign(step4.findViewById(R.id.canvasCustomerSignature));
        TestApp.press(opened, R.id.btnNext);
        step(opened, FragmentTrainingInspectionStep5.class).findViewById(R.id.btnNARemaining).performClick();
        TestApp.press(opened, R.id.btnNext);
        // Pages count from 0, so page 5 is step 6. rotate recreates the activity, and the restored
        // pager must still show that page.
        assertEquals(5, page(opened));
        TrainingInspectionActivity training = (TrainingInspectionActivity) TestApp.rotate(opened);
        assertEquals(5, page(training));

        View step6 = step(training, FragmentTrainingInspectionStep6.class);
        readPopup(step6);
        ((RadioButton) step6.findViewById(R.id.rbYes)).setChecked(true);
        sign(step6.findViewById(R.id.canvasEngineerSignature));
        ((EditText) step6.findViewById(R.id.txtOperatorName)).setText("Olive Operator");
        sign(step6.findViewById(R.id.canvasOperatorSignature));
        ((EditText) step6.findViewById(R.id.txtManagerName)).setText("Mona Manager");
        sign(step6.findViewById(R.id.canvasManagerSignature));
        ((RadioButton) step6.findViewById(R.id.rb12Months)).setChecked(true);
        step6.findViewById(R.id.btnInspectedDate).performClick();
        TestApp.pickDate(2026, 11, 5);
        TestApp.takePhoto(training, step6.findViewById(R.id.btnPictures), "Class photo");
        assertNotNull(((ImageView) step6.findViewById(R.id.img1)).getDrawable());
        // Progress is saved before the final Next, so finishing must also remove the saved entry
        // that the Training preferences keep under the equipment id e-4.
        TestApp.press(training, R.id.btnSaveProgress);
        TestApp.press(training, R.id.btnNext);
        // waitFor polls until the activity finishes, idling the main looper between checks, for up
        // to 30 seconds.
        TestApp.waitFor(() -> training.isFinishing());

        assertEquals("Successfully saved training.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(training).getNextStartedActivity().getComponent().getClassName());
        assertFalse(training.getSharedPreferences("Training", Context.MODE_PRIVATE).contains("e-4"));
        assertEquals(1, count("SELECT COUNT(*) FROM training_Inspections WHERE equipment_Id = 'e-4' AND location_Inspection_Id = 'j-1'"
                + " AND sip = 1 AND rams = 1 AND sop = 0 AND description = 'Operator course' AND customer_Name = 'Cara Client'"
                + " AND customer_Signature_Date = '2026/11/04' AND training_Period = 1 AND return_To_Service = 1"
                + " AND inspected_At = '2026/11/05 00:00:00' AND next_Inspection_Date = '2027/11/05 00:00:00' AND toBeSynced = 1"));
        // Each question is written as group:response:comments in id order. Group 1 holds the
        // failed question (0) and the passed one (1). Group 2 holds two questions set to 2 by N/A
        // remaining on step 5.
        assertEquals("1:0:Needed prompting,1:1:null,2:2:null,2:2:null", field("SELECT group_concat(group_Num || ':' || response || ':' || ifnull(comments, 'null'))"
                + " FROM (SELECT * FROM training_Inspection_Questions ORDER BY id)"));
        assertEquals(1, count("SELECT COUNT(*) FROM training_Inspection_Images"));

        // Resumes the equipment list as after returning from the training; the SN-004 training
        // button must then be disabled and tinted.
        list.onResume();
        ImageView button = TestApp.equipmentRow(list, "SN-004").findViewById(R.id.btnTraining);
        assertFalse(button.isEnabled());
        assertNotNull(button.getColorFilter());

        // After the sync the server holds the training with its four questions and one image, and
        // the tablet's training row is deleted.
        DatabaseService.UpdateNow = true;
        TestApp.awaitSync();
        JsonObject posted = server.records("traininginspection").get(0);
        assertEquals("e-4", posted.get("equipment_Id").getAsString());
        assertTrue(posted.get("sip").getAsBoolean());
        assertEquals("2027/11/05 00:00:00", posted.get("next_Inspection_Date").getAsString());
        assertEquals(4, posted.getAsJsonArray("Training_Inspection_Questions").size());
        assertEquals(1, posted.getAsJsonArray("Training_Inspection_Images").size());
        assertEquals(0, count("SELECT COUNT(*) FROM training_Inspections"));
    }

    @Test
    public void anUnansweredQuestionInEitherGroupOrNoCustomerSignatureIsRefused() throws Exception {
        // Each refusal keeps the pager on its page and shows a toast naming the problem; question
        // numbers in the toasts count from 1.
        TrainingInspectionActivity training = openTraining();
        TestApp.press(training, R.id.btnNext);
        TestApp.press(training, R.id.btnNext);
        View step3 = step(training, FragmentTrainingInspectionStep3.class);
        // Only question 1 of group 1 is answered, so Next stops on page 2 and names question 2.
        answer(step3, 0, R.id.rbYes, null);
        TestApp.press(training, R.id.btnNext);
        assertEquals(2, page(training));
        assertEquals("Please select a response for question 2", ShadowToast.getTextOfLatestToast());

        // N/A remaining fills each unanswered row, which lets step 3 pass.
        step3.findViewById(R.id.btnNARemaining).performClick();
        TestApp.press(training, R.id.btnNext);
        View step4 = step(training, FragmentTrainingInspectionStep4.class);
        ((EditText) step4.findViewById(R.id.txtCustomer)).setText("Cara Client");
        step4.findViewById(R.id.btnCustomerSignatureDateSet).performClick();
        TestApp.pickDate(2026, 11, 4);
        ((RadioButton) step4.findViewById(R.id.rb1Day)).setChecked(true);
        // The customer signature was never drawn, so Next stops on page 3.
        TestApp.press(training, R.id.btnNext);
        assertEquals(3, page(training));
        assertEquals("Please record a signature for the customer", ShadowToast.getTextOfLatestToast());

        sign(step4.findViewById(R.id.canvasCustomerSignature));
        TestApp.press(training, R.id.btnNext);
        // The first Next reaches step 5 on page 4. The second is refused there because no group-2
        // question has an answer, and the toast numbers questions from 1 again for that group.
        TestApp.press(training, R.id.btnNext);
        assertEquals(4, page(training));
        assertEquals("Please select a response for question 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedQuestionKeepsItsAnswerWhenALongListIsScrolled() throws Exception {
        // Adds twenty more group-1 questions, ids 10 to 29, so step 3's list is long enough that
        // scrolling to position 21 moves row 0 out of view.
        for (int i = 10; i < 30; i++) {
            Shared.db.getWritableDatabase().execSQL("INSERT INTO training_Questions VALUES (?, ?, ?, 'Group 1', 'Walk-round explained', 1, 0)", new Object[] {i, i, i});
        }
        TrainingInspectionActivity training = openTraining();
        TestApp.press(training, R.id.btnNext);
        TestApp.press(training, R.id.btnNext);
        View step3 = step(training, FragmentTrainingInspectionStep3.class);
        step3.findViewById(R.id.btnPassRemaining).performClick();
        // settle lets the row animations started by Pass remaining end before row 0 is changed.
        TestApp.settle();
        answer(step3, 0, R.id.rbNo, "Needed prompting");
        // Once row 0 is out of view its view can be reused for another question, so the answer
        // must come back from saved progress and not from the view.
        TestApp.scrollTo(step3.findViewById(R.id.lv_Questions), 21);
        TestApp.press(training, R.id.btnSaveProgress);
        training.finish();
        // finish and idle close the training with its progress saved; openTraining then builds a
        // new activity that has to read that progress back.
        TestApp.idle();

        View again = step(openTraining(), FragmentTrainingInspectionStep3.class);
        assertTrue(((RadioButton) row(again, 0).findViewById(R.id.rbNo)).isChecked());
        assertEquals("Needed prompting", ((EditText) row(again, 0).findViewById(R.id.txtComments)).getText().toString());
    }

    @Test
    public void savedProgressComesBackAndAnUnsignedPadStaysUnsigned() throws Exception {
        TrainingInspectionActivity training = openTraining();
        sign(toCustomer(training).findViewById(R.id.canvasCustomerSignature));
        TestApp.press(training, R.id.btnNext);
        // Here step 5 uses Pass remaining, so group 2's second row (position 1) comes back
        // answered Yes.
        step(training, FragmentTrainingInspectionStep5.class).findViewById(R.id.btnPassRemaining).performClick();
        TestApp.press(training, R.id.btnNext);
        View step6 = step(training, FragmentTrainingInspectionStep6.class);
        ((RadioButton) step6.findViewById(R.id.rbYes)).setChecked(true);
        sign(step6.findViewById(R.id.canvasEngineerSignature));
        ((RadioButton) step6.findViewById(R.id.rb6Months)).setChecked(true);
        // Only the engineer pad on step 6 is signed before saving; the operator and manager pads
        // stay blank.
        TestApp.press(training, R.id.btnSaveProgress);
        training.finish();
        TestApp.idle();

        TrainingInspectionActivity again = openTraining();
        assertEquals("Operator course", ((EditText) again.findViewById(R.id.txtDescription)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkSIP)).isChecked());
        View step3 = step(again, FragmentTrainingInspectionStep3.class);
        assertTrue(((RadioButton) row(step3, 0).findViewById(R.id.rbNo)).isChecked());
        assertEquals("Needed prompting", ((EditText) row(step3, 0).findViewById(R.id.txtComments)).getText().toString());
        View step4 = step(again, FragmentTrainingInspectionStep4.class);
        assertEquals("Cara Client", ((EditText) step4.findViewById(R.id.txtCustomer)).getText().toString());
        // The date picked as day 4 of month 11 is shown in day/month/year order, though it is
        // stored in year/month/day order.
        assertEquals("04/11/2026", ((EditText) step4.findViewById(R.id.txtCustomerSignatureDate)).getText().toString());
        assertTrue(((RadioButton) step4.findViewById(R.id.rb3Day)).isChecked());
        assertFalse(((SignaturePad) step4.findViewById(R.id.canvasCustomerSignature)).isEmpty());
        View restored = step(again, FragmentTrainingInspectionStep6.class);
        assertTrue(((RadioButton) row(step(again, FragmentTrainingInspectionStep5.class), 1).findViewById(R.id.rbYes)).isChecked());
        assertTrue(((RadioButton) restored.findViewById(R.id.rbYes)).isChecked());
        assertTrue(((RadioButton) restored.findViewById(R.id.rb6Months)).isChecked());
        assertFalse(((SignaturePad) restored.findViewById(R.id.canvasEngineerSignature)).isEmpty());
        // A pad that was never signed must come back empty, while a signed pad comes back with its
        // strokes.
        assertTrue(((SignaturePad) restored.findViewById(R.id.canvasOperatorSignature)).isEmpty());
    }
}
