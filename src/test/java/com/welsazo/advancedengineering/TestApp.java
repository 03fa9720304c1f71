package com.welsazo.advancedengineering;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.welsazo.advancedengineering.db.service.DatabaseService;

import org.robolectric.RuntimeEnvironment;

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

    public static int count(String sql, String... args) {
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
