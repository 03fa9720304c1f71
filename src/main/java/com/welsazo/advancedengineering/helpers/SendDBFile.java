package com.welsazo.advancedengineering.helpers;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.welsazo.advancedengineering.Shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends the app's SQLite database file to the office server. */
public class SendDBFile {

    public static final String DATABASE_NAME = "AdvancedEngineering";

    /** Sends the file off the UI thread; with showResult the user is told how it went. */
    public static void sendFile(final Context context, final boolean showResult, final Activity activity) {
        final File file = context.getDatabasePath(DATABASE_NAME);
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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Shared.URL + "utility/senddatabase").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            OutputStream out = connection.getOutputStream();
            FileInputStream in = new FileInputStream(file);
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            in.close();
            out.close();
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
