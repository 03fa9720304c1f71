package com.welsazo.advancedengineering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.CustomViewPager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.db.service.DatabaseService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import officeserver.OfficeServer;

/** What the tests share: the office-server stand-in, a device behind activation, and waiting on a sync. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the stand-in and points the app at it. */
    public static OfficeServer startServer() throws Exception {
        OfficeServer server = OfficeServer.start();
        Shared.URL = server.url();
        return server;
    }

    /** A device that was activated before: the tests store Authorised=1 themselves. */
    public static void authorise() {
        Shared.db = new MySQLHelper(RuntimeEnvironment.getApplication());
        MySQLHelper.DB_Settings.SetAuthorised("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the sync that DatabaseService runs in the background, letting the UI thread work. */
    public static void awaitSync() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        Thread.sleep(300);
        while ((DatabaseService.UpdateNow || DatabaseService.IsUpdating) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("sync did not finish", !DatabaseService.UpdateNow && !DatabaseService.IsUpdating);
        idle();
    }

    public static String field(String sql, String... args) {
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** The step a pager activity shows. */
    public static int page(Activity pager) {
        return ((CustomViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** A stroke across a signature pad, as a finger would draw it. */
    public static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 30 * i, 20 + 15 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 170, 95, 0));
        idle();
    }

    public static int count(String sql, String... args) {
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /** Logs in as the seeded engineer from a new install behind activation, and returns the job list. */
    public static SelectJobActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitSync();
        ((Spinner) login.findViewById(R.id.cmbUsers)).setSelection(1);
        ((EditText) login.findViewById(R.id.txtPin)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        return (SelectJobActivity) follow(login);
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** A finger tap at a point of the list, in its own coordinates. */
    public static void tapAt(RecyclerView list, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger tap on a row of the list. */
    public static void tap(RecyclerView list, int position) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        tapAt(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    public static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a date in the date picker that is showing; month from 1. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Logs in and opens the seeded job; with ramsNotNeeded the RAMS prompt is answered No. */
    public static SelectEquipmentActivity openJob(boolean ramsNotNeeded) throws Exception {
        SelectJobActivity jobs = login();
        tap((RecyclerView) jobs.findViewById(R.id.lv_Jobs), 0);
        SelectEquipmentActivity equipment = (SelectEquipmentActivity) follow(jobs);
        if (ramsNotNeeded) {
            latestDialog().findViewById(R.id.btnNo).performClick();
            idle();
        }
        return equipment;
    }

    /** The row of the equipment list that shows the given serial number, scrolled into view. */
    public static View equipmentRow(SelectEquipmentActivity screen, String serial) {
        RecyclerView list = screen.findViewById(R.id.lv_Equipment);
        idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((com.welsazo.advancedengineering.adapters.lists.JobEquipAdapter) list.getAdapter()).equip.get(i).serial_Num.equals(serial)) {
                list.scrollToPosition(i);
                idle();
                return list.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError("no row for " + serial);
    }

    /** Turns the tablet: the system recreates the screen and its fragment manager restores the pages it had. */
    public static Activity rotate(Activity screen) {
        screen.recreate();
        idle();
        return ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(screen), "controller")).get();
    }

    /** Lets a second pass on the main thread, so that row animations end as they would on a tablet. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls the question list to a row as a finger would, and lets it settle. */
    public static void scrollTo(RecyclerView questions, int position) {
        questions.scrollToPosition(position);
        settle();
    }

    /** Presses a button of the pager (btnNext, btnPrevious or btnSaveProgress). */
    public static void press(Activity pager, int button) {
        pager.findViewById(button).performClick();
        idle();
    }

    /** Waits for work that the app does in the background, letting the UI thread run. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Names a photo in the picture-name prompt, takes it with CameraActivity and hands the result back. */
    public static void takePhoto(Activity pager, View btnPictures, String name) {
        btnPictures.performClick();
        AlertDialog prompt = (AlertDialog) latestDialog();
        ((EditText) prompt.findViewById(R.id.txtPictureName)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        capture(pager);
    }

    /** Takes a photo for a question with its camera button, once earlier row animations have ended as they would on a tablet. */
    public static void questionPhoto(Activity pager, View row) {
        settle();
        row.findViewById(R.id.btnCamera).performClick();
        idle();
        capture(pager);
    }

    /** CameraActivity takes the picture that the screen asked for and hands the result back to it. */
    private static void capture(Activity pager) {
        Intent request = shadowOf(pager).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        camera.findViewById(R.id.btnCapture).performClick();
        idle();
        shadowOf(pager).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    /** The viewer copies the terms document it is given out of the assets before its renderer opens it. */
    public static void assertViewerReadsTheTerms(Activity terms) throws Exception {
        byte[] document = Files.readAllBytes(new File("src/main/assets/terms.pdf").toPath());
        File read = new File(terms.getCacheDir(), "terms.pdf-pdfview.pdf");
        waitFor(() -> read.length() == document.length);
        assertArrayEquals(document, Files.readAllBytes(read.toPath()));
    }
}
