package com.application.xeropan.android;

import android.app.Application;
import android.content.res.Configuration;
import android.os.PowerManager;

import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.UserDTO;

import net.openid.appauth.AppAuthConfiguration;

import org.androidannotations.annotations.EApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import retrofit.RestAdapter;

/**
 * The application: the signed-in user and session, the app's languages and the current island,
 * kept in Settings so they survive restarts, and the backend's addresses.
 */
@EApplication
public class XeropanApplication extends Application {

    /**
     * The system property that names the backend's base URL. All backend addresses follow it.
     */
    public static final String WEB_ENDPOINT_PROPERTY = "xeropan.api";

    /**
     * The backend's base URL, without a trailing slash because the request paths start with one.
     */
    public static final String WEB_ENDPOINT_ADDRESS = withoutTrailingSlash(System.getProperty(WEB_ENDPOINT_PROPERTY, "http://127.0.0.1:8089"));
    public static final String IDP_ADDRESS = WEB_ENDPOINT_ADDRESS + "/idp";
    /**
     * AppAuth's setup for the identity provider. AppAuth itself connects to https addresses only;
     * the identity provider's address follows the backend's setting, which may be plain http on
     * this machine, so that address is allowed too.
     */
    public static final AppAuthConfiguration IDP_CONFIGURATION = new AppAuthConfiguration.Builder()
            .setConnectionBuilder(uri -> {
                if (!"https".equals(uri.getScheme()) && !uri.toString().startsWith(IDP_ADDRESS + "/")) {
                    throw new IllegalArgumentException("only https connections are permitted");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(10000);
                connection.setInstanceFollowRedirects(false);
                return connection;
            })
            .build();
    public static final String CLASSROOM_CHAT_API_ADDRESS = WEB_ENDPOINT_ADDRESS + "/chat";
    public static final String CLASSROOM_CHAT_SOCKET_ADDRESS = WEB_ENDPOINT_ADDRESS.replaceFirst("^http", "ws") + "/chat/socket";
    /** The Nexus partner's chat, served under its prefix of the backend's address. */
    public static final String NEXUS_CHAT_API_ADDRESS = WEB_ENDPOINT_ADDRESS + "/nexus/chat";
    public static final String NEXUS_CHAT_SOCKET_ADDRESS = WEB_ENDPOINT_ADDRESS.replaceFirst("^http", "ws") + "/nexus/chat/socket";

    public enum Env {
        DEVELOPMENT, PRODUCTION
    }

    public static final Env env = Env.DEVELOPMENT;

    private static final String PLATFORM = "android";
    private static final int FIRST_ISLAND = 1;
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IT",
            "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"));

    private static boolean activityVisible;

    private Settings settings;
    private UserDTO user;
    private Student student;
    private boolean restarting;
    private boolean userInLanguageCollision;
    private boolean accountSwitchInProgress;
    private boolean errorMessageIsShowing;

    private static String withoutTrailingSlash(String address) {
        return address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new Settings(this);
    }

    public Settings getSettings() {
        if (settings == null) {
            settings = new Settings(this);
        }
        return settings;
    }

    // region visibility

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Adds the seconds spent in a screen to the total time in the app.
     */
    public void saveTimeInApp(long seconds) {
        getSettings().setTimeInApp(getSettings().getTimeInApp() + seconds);
    }

    // endregion

    // region user and session

    /**
     * The signed-in user, or null. It cannot be named getUser: Context.getUser() returns the
     * Android UserHandle.
     */
    public UserDTO getSignedInUser() {
        if (user == null) {
            user = getSettings().getUser();
        }
        return user;
    }

    /**
     * A user that carries its access token signs the app in with it: an account switch sets only
     * the new user before the app restarts.
     */
    public void setUser(UserDTO user) {
        this.user = user;
        getSettings().setUser(user);
        if (user != null && user.getAccessToken() != null) {
            setAccessToken(user.getAccessToken());
        }
    }

    /**
     * Signs the user out locally: the user and the access token are forgotten.
     */
    public void clearUser() {
        setUser(null);
        setAccessToken(null);
    }

    public String getAccessToken() {
        return getSettings().getAccessToken();
    }

    public void setAccessToken(String accessToken) {
        getSettings().setAccessToken(accessToken);
    }

    /**
     * The user's classroom student profile, or null.
     */
    public Student getStudent() {
        if (student == null) {
            student = getSettings().getStudent();
        }
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
        getSettings().setStudent(student);
    }

    public void clearStudent() {
        setStudent(null);
    }

    public String getAndroidId() {
        return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public void setAccountSwitchInProgress(boolean accountSwitchInProgress) {
        this.accountSwitchInProgress = accountSwitchInProgress;
    }

    public void setErrorMessageIsShowing(boolean errorMessageIsShowing) {
        this.errorMessageIsShowing = errorMessageIsShowing;
    }

    // endregion

    // region languages and island

    /**
     * The app's language code: the chosen one, else the system's.
     */
    public String getAppLocale() {
        String chosen = getSettings().getLanguage();
        return chosen != null ? chosen : Locale.getDefault().getLanguage();
    }

    public String getCurrentLocale() {
        return getAppLocale();
    }

    /**
     * Keeps the language and applies it to the application's resources. Screens pick it up when
     * they are created again.
     */
    @SuppressWarnings("deprecation")
    public void changeLocale(String languageCode) {
        if (languageCode == null) {
            return;
        }
        getSettings().setLanguage(languageCode);
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        configuration.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * The code of the language whose content is learned, or "" before one is chosen.
     */
    public String getContentLanguage() {
        return getSettings().getContentLanguage();
    }

    public void setContentLanguage(String languageCode) {
        getSettings().setContentLanguage(languageCode);
    }

    public String getLearnedLanguageCode() {
        return getContentLanguage();
    }

    public void setUserInLanguageCollision(boolean userInLanguageCollision) {
        this.userInLanguageCollision = userInLanguageCollision;
    }

    /**
     * The island last visited, else the user's own island, else the first.
     */
    public int getCurrentIsland() {
        int lastVisitedIsland = getSettings().getLastVisitedIsland();
        if (lastVisitedIsland > 0) {
            return lastVisitedIsland;
        }
        return getSignedInUser() != null ? getSignedInUser().getCurrentIsland() : FIRST_ISLAND;
    }

    /**
     * -1 forgets the island, so the user's own island is current again.
     */
    public void setLastVisitedIsland(int island) {
        getSettings().setLastVisitedIsland(island);
    }

    // endregion

    // region what the backend is told

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public boolean isPowerSafeMode() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * Logging is on only with the user's consent.
     */
    public void setLoggingEnabled(boolean loggingEnabled) {
        getSettings().setLoggingEnabled(loggingEnabled);
    }

    public RestAdapter.LogLevel getLogLevel() {
        return getSettings().isLoggingEnabled() ? RestAdapter.LogLevel.BASIC : RestAdapter.LogLevel.NONE;
    }

    /**
     * Whether the device is set to a country of the European Union, where consent is asked
     * before anything is logged.
     */
    public boolean isEuCountry() {
        return EU_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    // endregion
}
