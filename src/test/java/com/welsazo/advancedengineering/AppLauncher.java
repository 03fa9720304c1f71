/*
 * Runs the app's first screen on the host with no device. It starts the office server through
 * TestApp and sets a device id, then builds LoginActivity. If login started another activity and
 * finished, that activity is built from the same intent. The visible view tree of the screen and
 * of any popup still showing is printed as texts or hints, and both are drawn into one bitmap that
 * is saved as a PNG.
 */
package com.welsazo.advancedengineering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import officeserver.OfficeServer;

/**
 * The README's start command: the host starts the app's launcher as a tablet would, follows the
 * screen it opens with the office-server stand-in on this machine, prints what that first screen shows and writes a PNG of it under target/screens.
 * Not a test: the pom leaves it out of the test run; -Dtest=AppLauncher names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        OfficeServer server = TestApp.startServer();
        System.out.println("Office server stand-in: " + server.url());

        // The tablet's own id, which the activation screen shows as the device code
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("device.id", "5e1f0a2b3c4d6e7f"));

        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only a hand-over is followed, meaning login started something and finished; if login
        // stays open, login itself is the screen that is shown.
        if (next != null && screen.isFinishing()) {
            // The class is loaded by the name in the intent's component and checked to be an
            // Activity, so whichever screen login chose is built with the intent it sent.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // Idling after setup lets posted work, such as showing a popup, run before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The latest popup of the whole application is taken; it can be null or already dismissed,
        // hence the two checks wherever it is used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        if (popup != null && popup.isShowing()) {
            System.out.println("Popup:");
            printTexts(popup.getContentView());
        }

        File png = new File("target/screens/first-screen.png");
        png.getParentFile().mkdirs();
        screenshot(screen, popup, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, so the printout lists
        // only what can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint: an empty field with a hint prints the hint in brackets, and an
            // empty field without one prints nothing.
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        // Children are walked depth-first in child order, so lines come out in view-tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity screen, PopupWindow popup, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, for example 1024 by 768 under the mdpi
        // landscape qualifiers, where one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so that areas the views leave transparent do not stay transparent
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            int[] at = new int[2];
            // A popup lives in its own window, so its content is drawn separately and shifted to
            // its on-screen position over the activity.
            content.getLocationOnScreen(at);
            // Saving and restoring the canvas keeps the translation from affecting any later
            // drawing.
            canvas.save();
            canvas.translate(at[0], at[1]);
            content.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
