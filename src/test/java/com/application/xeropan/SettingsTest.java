package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.Phone;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The settings screen, opened as the profile page opens it, on one phone over two starts. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    private static File folder;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
        folder = Files.createTempDirectory("phone").toFile();
    }

    static void openSettings(Phone phone) {
        SettingsActivity_.intent(phone.current()).startForResult(SettingsActivity.CLASSROOM_JOIN_RESULT_CODE);
        phone.settle();
    }

    @Test
    public void a_aToggleTurnedOffAndTheLegalPagesFromTheBackend() throws Exception {
        Phone phone = TestBackend.onboardedPhone(folder);
        openSettings(phone);
        assertTrue(phone.screen(), phone.screen().contains("Lesson sounds\"\n                    switchButton SwitchButton [checked]"));
        phone.tap("Lesson sounds");
        assertFalse(phone.screen().contains("Lesson sounds\"\n                    switchButton SwitchButton [checked]"));

        phone.tap("Terms and conditions");
        assertEquals(SimpleWebViewActivity_.class, phone.current().getClass());
        assertTrue(phone.screen(), phone.screen().contains("\"Terms and conditions\\nThese terms govern your use"));
        phone.tap("backButton");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        phone.save();
    }

    @Test
    public void b_theToggleIsStillOffAtTheNextStart() throws Exception {
        Phone phone = new Phone(folder);
        phone.launch();
        openSettings(phone);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Lesson sounds\"\n                    switchButton SwitchButton\n"));
    }
}
