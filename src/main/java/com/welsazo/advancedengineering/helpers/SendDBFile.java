package com.welsazo.advancedengineering.helpers;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.welsazo.advancedengineering.Shared;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/** Sends the app's SQLite database file to the office server. */
public class SendDBFile {

    /** Sends the file off the UI thread; with showResult the user is told how it went. */
    public static void sendFile(final Context context, final boolean showResult, final Activity activity) {
        final File file = context.getDatabasePath(Shared.db.getDatabaseName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = send(file);
                if (showResult) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, sent ? "Database sent" : "Error sending database", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private static boolean send(File file) {
        try {
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            in.close();
            return JSONHttpClient.PostBytes(Shared.URL + "utility/senddatabase", bytes, "application/octet-stream") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
