package com.application.xeropan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.google.gson.JsonObject;

import device.Device;
import device.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shop and its popups on the phone's stand-in, against the backend's and the store's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void theShopTabListsTheStoreProductsAndABuyThatIsNotPaidLeavesTheUserFree() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Shop");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("buttonTitle AppCompatTextView \"12 months\"") && screen.contains("\"€59.99\""));
        assertTrue(screen, screen.contains("buttonTitle AppCompatTextView \"6 months\"") && screen.contains("\"€39.99\""));

        phone.tap("buttonOne");
        screen = phone.screen();
        assertTrue(screen, screen.contains("uxDialogRoot") && screen.contains("\"Your free week is still waiting")
                && screen.contains("\"Maybe later\""));
        phone.tap("Maybe later");
        assertFalse(phone.screen(), phone.screen().contains("uxDialogRoot"));
        assertFalse(XeropanApplication_.getInstance().getUser_2().isPro());
        JsonObject payment = TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user").getAsJsonObject("state").getAsJsonObject("payment");
        assertFalse(payment.get("pro_status").getAsBoolean());
    }

    @Test
    public void aCancelledPurchaseGetsTheRunningSaleWhosePopupLeadsToTheShop() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        for (String target : new String[] {"Shop", "buttonOne", "Maybe later"}) {
            phone.tap(target);
        }
        // Each visit to the island shows the next intro page, or else the next notification.
        for (int visit = 0; visit < 5 && !phone.screen().contains("saleTitle"); visit++) {
            if (phone.screen().contains("introPager")) {
                phone.tap("closeIcon");
            }
            phone.tap("Learn");
        }
        String screen = phone.screen();
        assertTrue(screen, screen.contains("saleTitle AppCompatTextView \"Spring sale: Pro for half the price\""));
        JsonObject promotion = TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user").getAsJsonObject("state").getAsJsonObject("promotion");
        assertTrue(promotion.toString(), promotion.has("sale_info") && promotion.get("sales_end_date").getAsLong() > 0);

        phone.tap("See the offer");
        screen = phone.screen();
        assertFalse(screen, screen.contains("saleTitle"));
        assertTrue(screen, screen.contains("shopContainer FrameLayout") && screen.contains("\"12 months\""));
    }
}
