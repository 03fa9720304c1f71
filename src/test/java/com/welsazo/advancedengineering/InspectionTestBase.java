package com.welsazo.advancedengineering;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import officeserver.OfficeServer;

/** What the inspection tests share: the stand-in, a logged-in engineer on job j-1's equipment list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = CameraDevice.class)
public abstract class InspectionTestBase {

    protected OfficeServer server;
    protected SelectEquipmentActivity list;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        TestApp.authorise();
        list = TestApp.openJob(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The inspection that a row's button opens through the equipment details' Inspect. */
    protected Activity inspect(String serial, int button) throws Exception {
        TestApp.equipmentRow(list, serial).findViewById(button).performClick();
        EquipmentDetailsActivity details = (EquipmentDetailsActivity) TestApp.follow(list);
        details.findViewById(R.id.btnInspect).performClick();
        return TestApp.follow(details);
    }
}
