/*
 * Tests of the shop and of the popups that lead into it. Each test gets a phone, either a newly
 * onboarded user from TestBackend or a signed-in partner account, and may first rewrite that
 * user's record on the backend with changeUser. It then taps through the app and asserts on the
 * text dump that screen() returns, and sometimes also on the app's signed-in user or the backend's
 * /profile answer. All tests share one backend for the run, so what one test writes to a fixed
 * account can still be there in a later test. visitIslandUntil repeats visits to Learn until an
 * expected popup appears.
 */
package com.application.xeropan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.android.XeropanApplication_;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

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

    /**
     * ensureRunning starts a server only while the address property is unset, so every test class
     * in the same JVM reuses the first one.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.ensureRunning();
    }

    @Test
    public void theShopTabListsTheStoreProductsAndABuyThatIsNotPaidLeavesTheUserFree() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        phone.tap("Shop");
        String screen = phone.screen();
        // Titles are matched with their view id and widget class, but prices anywhere in the dump,
        // so a price is not tied to its own row. Each assertion passes the dump as its message, so
        // a failure prints the whole screen.
        assertTrue(screen, screen.contains("buttonTitle AppCompatTextView \"12 months\"") && screen.contains("\"€59.99\""));
        assertTrue(screen, screen.contains("buttonTitle AppCompatTextView \"6 months\"") && screen.contains("\"€39.99\""));

        phone.tap("buttonOne");
        screen = phone.screen();
        assertTrue(screen, screen.contains("uxDialogRoot") && screen.contains("\"Your free week is still waiting")
                && screen.contains("\"Maybe later\""));
        phone.tap("Maybe later");
        assertFalse(phone.screen(), phone.screen().contains("uxDialogRoot"));
        // The unpaid buy must leave the user free on both sides: in the app's signed-in user and
        // in the backend's payment.pro_status.
        assertFalse(XeropanApplication_.getInstance().getSignedInUser().isPro());
        JsonObject payment = TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user").getAsJsonObject("state").getAsJsonObject("payment");
        assertFalse(payment.get("pro_status").getAsBoolean());
    }

    @Test
    public void aCancelledPurchaseGetsTheRunningSaleWhosePopupLeadsToTheShop() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // Repeats the first test's taps, which end in a purchase that is not paid; the test name
        // says this earns the user the running sale.
        for (String target : new String[] {"Shop", "buttonOne", "Maybe later"}) {
            phone.tap(target);
        }
        String screen = visitIslandUntil(phone, "saleTitle");
        assertTrue(screen, screen.contains("saleTitle AppCompatTextView \"Spring sale: Pro for half the price\""));
        JsonObject promotion = TestBackend.get("/profile?scopes=user", XeropanApplication_.getInstance().getAccessToken())
                .getAsJsonObject("user").getAsJsonObject("state").getAsJsonObject("promotion");
        // The backend must have attached sale info and a positive end time for the sale.
        assertTrue(promotion.toString(), promotion.has("sale_info") && promotion.get("sales_end_date").getAsLong() > 0);

        phone.tap("See the offer");
        screen = phone.screen();
        assertFalse(screen, screen.contains("saleTitle"));
        assertTrue(screen, screen.contains("shopContainer FrameLayout") && screen.contains("\"12 months\""));
    }

    /** Each visit to the island shows the next intro page, or else the next notification. */
    private static String visitIslandUntil(Phone phone, String shown) {
        // At most 8 visits. If the text has not appeared by then, the loop stops and the caller's
        // assertion fails on the last screen. If the text is already shown, no tap happens at all.
        for (int visit = 0; visit < 8 && !phone.screen().contains(shown); visit++) {
            // An open intro pager is closed with closeIcon before the next tap on Learn.
            if (phone.screen().contains("introPager")) {
                phone.tap("closeIcon");
            }
            phone.tap("Learn");
        }
        return phone.screen();
    }

    @Test
    public void aProPopupGetsTheExtraOfferWhosePopupShowsItAndLeadsToTheShop() throws Exception {
        Phone phone = LibraryTest.partnerPhone();
        // The offer is made once a user: an earlier test of this run may have had it made to this account.
        TestBackend.changeUser(XeropanApplication_.getInstance().getAccessToken(), user -> user.remove("sales"));
        // Opens the Possessives lesson's offers from the Library and closes them. This is the look
        // at a Pro lesson that the offerMessage checked below refers to.
        for (String target : new String[] {"Library", "Possessives", "See all offers", "closeButton"}) {
            phone.tap(target);
        }
        String screen = visitIslandUntil(phone, "offerTitle");
        assertTrue(screen, screen.contains("offerTitle AppCompatTextView \"Extra offer: Pro for a year at 60% off\"")
                && screen.contains("offerMessage AppCompatTextView \"You looked at a Pro lesson"));
        phone.tap("See the offer");
        screen = phone.screen();
        assertTrue(screen, !screen.contains("offerTitle") && screen.contains("shopContainer FrameLayout"));
    }

    @Test
    public void aProUserWhoseRenewalFailedGetsTheGracePeriodPopupThatLeadsToTheStoresSubscriptions() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // A failure one day ago, with pro still true: the app must keep the user Pro (checked at
        // the end) and show the payment-failed popup.
        TestBackend.changeUser(XeropanApplication_.getInstance().getAccessToken(), user -> {
            user.addProperty("pro", true);
            user.addProperty("payment_failed_at", LocalDateTime.now().minusDays(1).format(DATE_TIME));
        });
        String screen = visitIslandUntil(phone, "\"Your payment failed\"");
        assertTrue(screen, screen.contains("\"The store could not renew your subscription."));
        phone.tap("Update payment");
        // Update payment opens a browser activity. After going back, the dump must record the VIEW
        // intent for the store's subscriptions page.
        assertTrue(phone.screen(), phone.screen().startsWith("activity: browser "));
        phone.back();
        assertTrue(phone.screen(), phone.screen().contains(
                "handed on to the browser: android.intent.action.VIEW https://play.google.com/store/account/subscriptions"));
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().isPro());
    }

    @Test
    public void aUserWhoseCancelledProHasEndedIsFreeAndGetsTheReSubscriptionPopupThatLeadsToTheShop() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // A cancelled subscription whose pro_until passed an hour ago, so the app must treat the
        // user as free even though pro is still true.
        TestBackend.changeUser(XeropanApplication_.getInstance().getAccessToken(), user -> {
            user.addProperty("pro", true);
            user.addProperty("subscription_status", "canceled");
            user.addProperty("pro_until", LocalDateTime.now().minusHours(1).format(DATE_TIME));
        });
        String screen = visitIslandUntil(phone, "\"Come back to Pro\"");
        // €59.99 over 12 months is €4.999 a month, which rounds to the €5.00 asserted here.
        assertTrue(screen, screen.contains("\"Your Pro has ended. Get it back for €5.00 a month (12-month plan).\""));
        assertFalse(XeropanApplication_.getInstance().getSignedInUser().isPro());
        phone.tap("Resubscribe for €5.00");
        screen = phone.screen();
        assertTrue(screen, !screen.contains("\"Come back to Pro\"") && screen.contains("shopContainer FrameLayout"));
    }

    /**
     * Format of the date strings written into the backend's user record; it is static, so the
     * tests above can use it before this line.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Test
    public void aUserWhomTheBackendHoldsProSeesTheAlreadyProPanelInsteadOfTheProducts() throws Exception {
        Phone phone = TestBackend.onboardedPhone();
        // Only pro is set, with no subscription or renewal fields; that alone must swap the
        // product list for the already-Pro panel.
        TestBackend.changeUser(XeropanApplication_.getInstance().getAccessToken(), user -> user.addProperty("pro", true));
        phone.tap("Shop");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("alreadyProUserView AlreadyProUserView_") && screen.contains("\"You are already Pro\""));
        assertFalse(screen, screen.contains("buttonOne") || screen.contains("productsView"));
        assertTrue(XeropanApplication_.getInstance().getSignedInUser().isPro());
    }

    @Test
    public void theSeededProUserHasNoEmptyBannerAndSeesThePlanAndTheRenewalDateInTheSettingsAndTheShop() throws Exception {
        // A phone with no data folder, as onboardedPhone() uses, but signed in through the partner
        // instead of going through onboarding.
        Phone phone = new Phone(null);
        phone.launch();
        phone.tap("Sign in with DKT");
        // A seeded partner account; its credentials are fixed, so its backend record is the same
        // in every test that uses it.
        TestBackend.signInAtThePartner(phone, "nora.kelly", "nora2024");
        phone.tap("closeIcon");
        phone.tap("Library");
        assertFalse(phone.screen(), phone.screen().contains("proBanner"));

        phone.tap("Profile");
        phone.tap("Settings");
        phone.tap("renewalLabel");
        String screen = phone.screen();
        // A signed-in user must see neither login button in the settings.
        assertFalse(screen, screen.contains("uxDktLoginButton") || screen.contains("uxGoogleLoginButton"));
        // (?s) lets .* span lines. The plan line must be followed directly by the renewal line,
        // and \d{4} accepts any year, so only the 03-01 renewal day is fixed.
        assertTrue(screen, screen.matches("(?s).*subscriptionPlanLabel AppCompatTextView \"[^\"]*Xeropan Pro \\(12 months\\)\"\n"
                + " *renewalLabel AppCompatTextView \"[^\"]*\\d{4}-03-01\".*"));
        phone.back();
        phone.tap("Shop");
        screen = phone.screen();
        // In Java source, "\\n" is a backslash followed by n, so the dump shows line breaks inside
        // a text as those two characters.
        assertTrue(screen, screen.contains("Write to dkt@example.com.\\nStatus: Pro\\n"));
        // Here "\\\\n" becomes the regex \\n, which matches that same backslash and n between the
        // plan and the renewal date.
        assertTrue(screen, screen.matches("(?s).*alreadyProUserText AppCompatTextView \"[^\"]*Xeropan Pro \\(12 months\\)\\\\n[^\"]*\\d{4}-03-01\".*"));
    }
}
