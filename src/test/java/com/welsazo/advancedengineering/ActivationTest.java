/*
 * Drives a fresh install through the licence gate under Robolectric. A device id is put in secure
 * settings, LoginActivity must hand over to ActivationActivity and finish, and the activation
 * popup's view is kept for the tests. Each test types four code blocks into that popup and presses
 * Activate, then checks the toast and that MySQLHelper.DB_Settings still reports the device
 * unauthorised.
 */
package com.welsazo.advancedengineering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The licence check: a new install starts at activation, and a wrong code leaves it unauthorised. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private View popup;

    @Before
    public void launchOnNewInstall() {
        // ANDROID_ID must be set before any activity is built, because the activation popup
        // derives the device code shown in txtCode from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        Robolectric.buildActivity(ActivationActivity.class, next).setup();
        // The popup appears only after the main looper runs its posted work, so the looper is
        // idled before the latest popup is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup = window.getContentView();
    }

    private void enter(String b1, String b2, String b3, String b4) {
        ((TextView) popup.findViewById(R.id.block1)).setText(b1);
        ((TextView) popup.findViewById(R.id.block2)).setText(b2);
        ((TextView) popup.findViewById(R.id.block3)).setText(b3);
        ((TextView) popup.findViewById(R.id.block4)).setText(b4);
        // Activate runs its check from the click, and idling afterwards lets any toast or stored
        // result settle before the assertions.
        popup.findViewById(R.id.btnActivate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDeviceCodeAndRefusesAWrongCode() {
        // The sixteen-character id is upper-cased and split into four groups of four joined by " -
        // ", so "0123456789abcdef" becomes "0123 - 4567 - 89AB - CDEF".
        assertEquals("0123 - 4567 - 89AB - CDEF", ((TextView) popup.findViewById(R.id.txtCode)).getText().toString());

        enter("ABCD", "EF01", "2345", "6789");

        assertEquals("Error validating", ShadowToast.getTextOfLatestToast());
        assertFalse(MySQLHelper.DB_Settings.IsAuthorised());
    }

    @Test
    public void aCodeThatIsNotFullDoesNothing() {
        // The last block has only three characters, so the code is 15 long and no validation toast
        // is raised at all.
        enter("ABCD", "EF01", "2345", "678");

        assertNull(ShadowToast.getLatestToast());
        assertFalse(MySQLHelper.DB_Settings.IsAuthorised());
    }
}
