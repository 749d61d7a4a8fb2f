/*
 * Stand-in for the phone (a device that can't be had here): runs the app's Activities under
 * Robolectric as a phone would, with a back stack, and acts on its screen as a user would (tap,
 * type, back), prints what the screen shows and saves it as a PNG. Its gallery and camera answer
 * the app's intents with a picture, and a permission that the app declares is allowed when asked.
 * A web view in the app shows the text of its page. Intents that the app hands to other apps
 * (mail, share…) go to the phone's app for them and are listed on the screen. The backend can be
 * stopped and started again, as a phone loses and finds its network. Like the system, it
 * delivers push messages to the app, opens the notification the app posted last, opens links and
 * starts the app's Activities that other apps start by an action. It keeps the app's data folder between starts
 * in a folder of the user's choice. When the app ends its own process, the phone keeps the app's
 * data and, if the app started an Activity just before, starts that Activity in a fresh process at
 * the next start. Used by Device and by the tests.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.robolectric.shadows.ShadowPackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public final class Phone {
    /** Phone time that passes after each action, in steps of STEP_MILLIS. */
    private static final int SETTLE_MILLIS = 5000;
    private static final int STEP_MILLIS = 50;
    /** In the phone's folder: the Activity to start in the app's next process. */
    private static final String NEXT_START = "next-start";
    /** Steps with no HTTP call under way before a command counts as done. */
    private static final int QUIET_STEPS = 10;
    /** The phone's web browser (Browser), as other apps see it. */
    private static final String BROWSER_PACKAGE = "org.example.browser";

    private final File folder;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> startedForResult = new ArrayList<>();
    private final List<String> handedOn = new ArrayList<>();
    private final WebPages webPages = new WebPages();
    /** Starts the app made that the phone has yet to follow, first made first. */
    private final java.util.ArrayDeque<ShadowActivity.IntentForResult> pending = new java.util.ArrayDeque<>();
    private Application application;
    /** The app ended its own process: nothing of it runs any more. */
    private boolean ended;
    private static final ComponentName GALLERY = new ComponentName("com.android.gallery3d",
            "com.android.gallery3d.app.GalleryActivity");
    private static final ComponentName CAMERA = new ComponentName("com.android.camera2",
            "com.android.camera.CaptureActivity");
    /** Play services' Google sign-in, which answers as cancelled: Google sign-in can't be had. */
    private static final String GOOGLE_SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final ComponentName GOOGLE_SIGN_IN = new ComponentName("com.google.android.gms",
            "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
    private final Set<ShadowActivity.PermissionsRequest> answeredPermissions =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private int pictures;
    /** The browser page on top of the app, or null. */
    private Browser browser;
    /** The app's top Activity is already stopped (the browser was on top). */
    private boolean appInBackground;

    /** folder: where the app's data is kept between starts, or null for a fresh phone. */
    public Phone(File folder) throws IOException {
        this.folder = folder;
        ProcessGuard.install(packageName());
        startFreshProcess();
        if (folder != null && new File(folder, "app-data").isDirectory()) {
            // Before the Application exists (lazy application), so that it starts on its data.
            Path dataDir = RuntimeEnvironment.getTempDirectory()
                    .createIfNotExists(packageName() + "-dataDir");
            copyTree(new File(folder, "app-data").toPath(), dataDir);
        }
    }

    /**
     * A start is a new process: no singleton of the app's (a static instance_ of its generated
     * classes) and no event bus survives from an earlier start in this JVM.
     */
    private static void startFreshProcess() throws IOException {
        Path classes;
        try {
            classes = Path.of(ClassLoader.getSystemResource("device/Phone.class").toURI())
                    .getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> paths = Files.walk(classes)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                String name = classes.relativize(path).toString();
                if (!name.endsWith("_.class") || name.contains("$")) {
                    continue;
                }
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()).replace('/', '.'),
                            false, Phone.class.getClassLoader());
                    for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                        if (field.getName().equals("instance_")
                                && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    throw new IOException(e);
                }
            }
        }
        // Nor the event bus with the screens that an earlier start registered.
        try {
            java.lang.reflect.Field bus = Class.forName("org.greenrobot.eventbus.EventBus", false,
                    Phone.class.getClassLoader()).getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    /** Starts the manifest's launcher Activity. */
    public void launch() throws IOException {
        application = RuntimeEnvironment.getApplication();
        installPhoneApps();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        ResolveInfo launcher = application.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(application, launcher.activityInfo.name));
        installBrowser();
        installOtherApps();
        File next = folder == null ? null : new File(folder, NEXT_START);
        if (next != null && next.isFile()) {
            // The Activity the app started just before it ended its process.
            try {
                main = Intent.parseUri(Files.readString(next.toPath()), Intent.URI_INTENT_SCHEME);
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            Files.delete(next.toPath());
        }
        start(main, false);
        settle();
    }

    /** True once the app has ended its own process. */
    public boolean ended() {
        return ended;
    }

    /** True when the app ended its process and started an Activity just before. */
    public static boolean startsAgain(File folder) {
        return folder != null && new File(folder, NEXT_START).isFile();
    }

    /** The browser answers web addresses (http and https), as a phone's browser does. */
    private void installBrowser() {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(application.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = BROWSER_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BROWSER_PACKAGE;
        info.signatures = new Signature[]{new Signature("b0")};
        packages.installPackage(info);
        ComponentName activity = new ComponentName(BROWSER_PACKAGE, BROWSER_PACKAGE + ".Browser");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, filter);
    }

    /**
     * The phone's other apps and the system's chooser and permission dialog, as the system
     * resolves intents to them (handOn names the one that takes an intent). An intent that none
     * of them takes makes startActivity throw ActivityNotFoundException, as Android does.
     */
    private void installOtherApps() {
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        otherApp(packages, "org.example.mail", filter(Intent.ACTION_SENDTO, "mailto"), filter(Intent.ACTION_VIEW, "mailto"));
        IntentFilter anySend = filter(Intent.ACTION_SEND, null);
        anySend.addAction(Intent.ACTION_SEND_MULTIPLE);
        try {
            anySend.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        otherApp(packages, "org.example.messaging", filter(Intent.ACTION_SEND, null), anySend);
        otherApp(packages, "org.example.store", filter(Intent.ACTION_VIEW, "market"));
        otherApp(packages, "org.example.phone", filter(Intent.ACTION_DIAL, "tel"), filter(Intent.ACTION_VIEW, "tel"));
        otherApp(packages, "org.example.files", filter(Intent.ACTION_GET_CONTENT, null));
        IntentFilter settings = filter(android.provider.Settings.ACTION_SETTINGS, null);
        settings.addAction(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
        settings.addAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        otherApp(packages, "org.example.settings", settings,
                filter(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"));
        otherApp(packages, "android", filter(Intent.ACTION_CHOOSER, null));
        // The system's permission dialog, which answerPermissionRequests answers.
        String permissions = application.getPackageManager()
                .buildRequestPermissionsIntent(new String[]{android.Manifest.permission.CAMERA}).getPackage();
        otherApp(packages, permissions, filter(PackageManager.ACTION_REQUEST_PERMISSIONS, null));
        shadowOf(application).checkActivities(true);
    }

    /** A filter of the action (any type for ACTION_GET_CONTENT), with the data scheme if one is given. */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
        }
        return filter;
    }

    private static void otherApp(ShadowPackageManager packages, String name, IntentFilter... filters) {
        ComponentName activity = new ComponentName(name, name + ".Main");
        packages.addActivityIfNotPresent(activity);
        for (IntentFilter filter : filters) {
            packages.addIntentFilterForActivity(activity, filter);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs one command line; false after quit. */
    public boolean command(String line) throws IOException {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                tap(line.trim().substring(4).trim());
                break;
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "back":
                back();
                break;
            case "screen":
                System.out.print(screen());
                break;
            case "shot":
                shot(new File(words[1]));
                break;
            case "push":
                push(line.trim().substring(4).trim());
                break;
            case "open-notification":
                openNotification();
                break;
            case "start-intent":
                startIntent(line.trim().substring("start-intent".length()));
                break;
            case "open-link":
                openLink(words.length > 1 ? words[1] : "");
                break;
            case "backend":
                backend(words.length > 1 && words[1].equals("start"));
                break;
            case "quit":
                save();
                return false;
            case "":
                break;
            default:
                System.out.println("unknown command: " + words[0]
                        + " (tap, type, back, screen, shot, backend stop|start, push, open-notification, open-link, start-intent, quit)");
        }
        System.out.flush();
        return !ended;
    }

    /** A finger on the middle of the view: a touch down and up where it shows. */
    public void tap(String target) {
        if (ended) {
            return;
        }
        if (browser != null) {
            if (!browser.hasButton(target)) {
                System.out.println("nothing to tap: " + target);
                return;
            }
            try {
                followLink(browser.tap(target));
            } catch (IOException e) {
                System.out.println("(the page could not be loaded: " + e.getMessage() + ")");
            }
            settle();
            return;
        }
        View view = find(target);
        if (view == null && webPages.tap(windows(), target)) {
            settle();
            return;
        }
        if (view == null) {
            // Below or above the visible part of a scrolling list: the finger scrolls to it first.
            view = find(target, false);
            if (view != null) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (view == null) {
            System.out.println("nothing to tap: " + target);
            return;
        }
        // In its window's coordinates, which the window's root takes (a popup's window is not at
        // the screen's corner).
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        View root = view.getRootView();
        act(() -> {
            root.dispatchTouchEvent(down);
            root.dispatchTouchEvent(up);
        });
        down.recycle();
        up.recycle();
        settle();
    }

    /** Starts (true) or stops (false) the backend's stand-in that the app points at. */
    @SuppressWarnings("unchecked")
    public void backend(boolean serving) {
        ((java.util.function.Consumer<Boolean>) System.getProperties().get(server.Server.SWITCH_PROPERTY))
                .accept(serving);
        System.out.println("backend " + (serving ? "started" : "stopped"));
        settle();
    }

    public void type(String idName, String text) {
        if (ended) {
            return;
        }
        if (browser != null) {
            if (!browser.type(idName, text)) {
                System.out.println("no text field: " + idName);
            }
            return;
        }
        View view = find(idName);
        if (!(view instanceof EditText)) {
            System.out.println("no text field: " + idName);
            return;
        }
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        settle();
    }

    /**
     * Delivers a push message, as the push service does: an Intent with the messaging action and
     * the message's data (key=value words; a word without '=' continues the value before it),
     * started on the service that the app's manifest names for that action.
     */
    public void push(String fields) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName());
        String key = null;
        for (String word : fields.split("\\s+")) {
            int equals = word.indexOf('=');
            if (equals > 0) {
                key = word.substring(0, equals);
                intent.putExtra(key, word.substring(equals + 1));
            } else if (key != null) {
                intent.putExtra(key, intent.getStringExtra(key) + " " + word);
            }
        }
        ResolveInfo info = application.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("(the app takes no push messages)");
            return;
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        try {
            Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Opens the notification posted last, as a tap on it in the notification shade does. */
    public void openNotification() {
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        StatusBarNotification last = null;
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if (last == null || posted.getPostTime() > last.getPostTime()
                    || posted.getPostTime() == last.getPostTime() && posted.getId() > last.getId()) {
                last = posted;
            }
        }
        if (last == null) {
            System.out.println("(no notification)");
            return;
        }
        Notification notification = last.getNotification();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(last.getTag(), last.getId());
        }
        if (notification.contentIntent != null) {
            try {
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                System.out.println("(the notification's action is cancelled)");
            }
        }
        settle();
    }

    /**
     * Starts the app's Activity that takes this action, as another app's startActivity does: the
     * action, then key=value extras (a whole number is an int extra), to an Activity that the
     * manifest exports for the action with the DEFAULT category.
     */
    public void startIntent(String words) {
        String[] parts = words.trim().split("\\s+");
        Intent intent = new Intent(parts[0]).addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 1; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            if (equals > 0) {
                String value = parts[i].substring(equals + 1);
                if (value.matches("-?\\d+")) {
                    intent.putExtra(parts[i].substring(0, equals), Integer.parseInt(value));
                } else {
                    intent.putExtra(parts[i].substring(0, equals), value);
                }
            }
        }
        ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(application.getPackageName()) || !info.activityInfo.exported) {
            System.out.println("(no app takes " + parts[0] + ")");
            return;
        }
        application.startActivity(intent);
        settle();
    }

    /** Opens a link, as a tap on it in another app does: in the app when its manifest takes it. */
    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(application.getPackageName())) {
            System.out.println("(opened outside the app: " + link + ")");
            return;
        }
        application.startActivity(intent);
        settle();
    }

    public void back() {
        if (ended) {
            return;
        }
        if (browser != null) {
            // Leaving the browser brings the app back to the front.
            browser = null;
            appToFront();
            settle();
            return;
        }
        List<View> roots = windows();
        View top = roots.isEmpty() ? null : roots.get(0);
        Activity activity = current();
        act(() -> {
            if (top != null && activity != null && top != activity.getWindow().getDecorView()) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (activity != null) {
                activity.onBackPressed();
            }
        });
        settle();
    }

    /** The current Activity and the visible views of its windows, the top window first. */
    public String screen() {
        if (browser != null) {
            return browser.screen();
        }
        StringBuilder out = new StringBuilder();
        Activity activity = ended ? null : current();
        out.append("activity: ").append(activity == null ? "none" : activity.getClass().getName())
                .append('\n');
        for (View root : windows()) {
            boolean main = activity != null && root == activity.getWindow().getDecorView();
            out.append(main ? "window: activity" : "window: " + root.getClass().getSimpleName())
                    .append('\n');
            describe(root, 1, out);
        }
        for (String each : handedOn) {
            out.append(each).append('\n');
        }
        return out.toString();
    }

    public void shot(File file) throws IOException {
        if (ended) {
            System.out.println("the app is not running");
            return;
        }
        Activity activity = current();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (browser != null) {
            // The browser's page, as plain lines of text.
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(32);
            float y = 60;
            for (String line : browser.screen().split("\n")) {
                canvas.drawText(line.trim(), 24, y, paint);
                y += 48;
            }
        }
        List<View> roots = browser != null ? new ArrayList<>() : windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            int save = canvas.save();
            if (root != decor) {
                // Dialogs and popups: dimmed screen below, the window centred.
                canvas.drawColor(0x80000000);
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f,
                        (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** Keeps the app's data folder in the phone's folder. */
    public void save() throws IOException {
        if (folder == null || application == null) {
            return;
        }
        if (!ended) {
            settle();
        }
        try {
            // SharedPreferences.apply() writes in the background: wait for it.
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        Path target = new File(folder, "app-data").toPath();
        deleteTree(target);
        copyTree(application.getDataDir().toPath(), target);
    }

    /** Lets phone time pass: the main thread runs, background work gets real time. */
    public void settle() {
        int quietSteps = 0;
        for (int passed = 0; (passed < SETTLE_MILLIS || quietSteps < QUIET_STEPS) && !ended; passed += STEP_MILLIS) {
            quietSteps = requestRunning() ? 0 : quietSteps + 1;
            act(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS)));
            if (ended) {
                return;
            }
            answerPermissionRequests();
            followActivities();
            webPages.run(windows());
            drawFrame();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * What drawing a frame does to scrolling views, as the system draws one: a scroll under way
     * (a pager moving to another page) goes on.
     */
    private void drawFrame() {
        for (View root : windows()) {
            act(() -> computeScrolls(root));
        }
    }

    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScrolls(group.getChildAt(i));
            }
        }
    }

    /**
     * Runs what the app does on the main thread; when the app ends its own process there
     * (Runtime.exit, or killing its own process), the process is gone: its data stays, and the
     * Activity it started just before is what the next start opens.
     */
    private void act(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            if (!ProcessGuard.isExit(e)) {
                throw e;
            }
            ended = true;
        }
        if (!ended && org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
            ended = true;
        }
        if (ended) {
            processEnded();
        }
    }

    private void processEnded() {
        Intent next = null;
        for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
            if (next == null) {
                // The list is taken from its end: the first one is the last started.
                next = started;
            }
        }
        try {
            save();
            if (folder != null && next != null) {
                Files.writeString(new File(folder, NEXT_START).toPath(), next.toUri(Intent.URI_INTENT_SCHEME));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println(next != null ? "(the app ended its process and starts again in a new one)"
                : "(the app ended its process)");
    }

    /** An HTTP call of the app still under way: Retrofit names its thread after the call it runs. */
    private static boolean requestRunning() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            String name = threads[i].getName();
            if (name.startsWith("Retrofit-") && !name.equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent, boolean forResult) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> previous =
                    stack.isEmpty() ? null : stack.get(stack.size() - 1);
            boolean running = previous != null && !appInBackground;
            appInBackground = false;
            if (running) {
                previous.pause();
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            if (forResult) {
                startedForResult.add(controller);
            }
            if (running) {
                previous.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the Activities the app asked for, and closes the finished ones. */
    private void followActivities() {
        for (boolean changed = true; changed; ) {
            changed = false;
            takeStarted();
            ShadowActivity.IntentForResult started = pending.poll();
            if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                // The system's permission dialog, which answerPermissionRequests answers.
                changed = true;
                continue;
            }
            if (started != null) {
                changed = true;
                Intent intent = started.intent;
                ComponentName target = intent.getComponent();
                if (target == null) {
                    ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
                    if (info == null) {
                        handOn(intent);
                        continue;
                    }
                    target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
                if (target.getPackageName().equals(BROWSER_PACKAGE)) {
                    handedOn.add("handed on to the browser: " + intent.getAction() + " " + intent.getData());
                    openBrowser(intent.getData());
                    changed = true;
                    continue;
                }
                if (!target.getPackageName().equals(application.getPackageName())) {
                    if (!answerFromPhoneApp(started, target)) {
                        handOn(intent);
                    }
                    continue;
                }
                intent.setComponent(target);
                int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                int running = (intent.getFlags() & top) == top ? indexOf(intent.getComponent()) : -1;
                if (running >= 0) {
                    // The running instance gets the intent; the Activities above it close.
                    for (int i = running + 1; i < stack.size(); i++) {
                        stack.get(i).get().finish();
                    }
                    stack.get(running).newIntent(intent);
                    changed = true;
                    continue;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> below : stack) {
                        below.get().finish();
                    }
                }
                start(intent, started.requestCode >= 0);
                // What the new Activity starts at once comes before closing the finished ones.
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (!controller.get().isFinishing()) {
                    continue;
                }
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                if (top && !stack.isEmpty()) {
                    if (startedForResult.remove(controller)) {
                        ShadowActivity finished = shadowOf(controller.get());
                        shadowOf(current()).receiveResult(controller.getIntent(),
                                finished.getResultCode(), finished.getResultIntent());
                    }
                    stack.get(stack.size() - 1).restart().start().resume().topActivityResumed(true);
                }
                // Only the top one runs; one below it is stopped already and is destroyed as it is.
                (top ? controller.pause().stop() : controller).destroy();
                changed = true;
            }
        }
    }

    /**
     * Moves the starts the app made since the last look to pending, in the order it made them.
     * Robolectric lists each start twice, latest first (with and without its request code): both
     * are taken together, so no start is followed twice.
     */
    private void takeStarted() {
        List<ShadowActivity.IntentForResult> fresh = new ArrayList<>();
        while (true) {
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null
                    : shadowOf(current()).getNextStartedActivityForResult();
            Intent plain = application == null ? null : shadowOf(application).getNextStartedActivity();
            if (started == null && plain == null) {
                break;
            }
            fresh.add(0, started != null ? started : new ShadowActivity.IntentForResult(plain, -1, null));
        }
        pending.addAll(fresh);
    }

    /** The phone's own gallery and camera, which answer the app's intents with a picture. */
    private void installPhoneApps() {
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addActivityIfNotPresent(GALLERY);
        packages.addIntentFilterForActivity(GALLERY, pick);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(CAMERA);
        packages.addIntentFilterForActivity(CAMERA, capture);
        IntentFilter googleSignIn = new IntentFilter(GOOGLE_SIGN_IN_ACTION);
        googleSignIn.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(GOOGLE_SIGN_IN);
        packages.addIntentFilterForActivity(GOOGLE_SIGN_IN, googleSignIn);
    }

    /**
     * The gallery hands back a picture of its own (a content address), the camera writes the
     * picture it takes where the app asked (EXTRA_OUTPUT); either answers RESULT_OK. Google's
     * sign-in answers RESULT_CANCELED.
     */
    private boolean answerFromPhoneApp(ShadowActivity.IntentForResult started, ComponentName target) {
        if (target.equals(GOOGLE_SIGN_IN) && started.requestCode >= 0) {
            System.out.println("(Google sign-in is not available on this phone: cancelled)");
            shadowOf(current()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            return true;
        }
        boolean gallery = target.equals(GALLERY);
        if (!gallery && !target.equals(CAMERA) || started.requestCode < 0) {
            return false;
        }
        pictures++;
        Intent result = null;
        try {
            if (gallery) {
                byte[] picture = picture(Color.rgb(30, 136, 229), "Gallery picture " + pictures);
                Uri address = Uri.parse("content://media/external/images/media/" + pictures);
                shadowOf(application.getContentResolver()).registerInputStreamSupplier(address,
                        () -> new ByteArrayInputStream(picture));
                result = new Intent().setData(address);
            } else {
                Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = application.getContentResolver().openOutputStream(output)) {
                    out.write(picture(Color.rgb(67, 160, 71), "Camera picture " + pictures));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("(the phone's " + (gallery ? "gallery" : "camera") + " answered with a picture)");
        shadowOf(current()).receiveResult(started.intent, Activity.RESULT_OK, result);
        return true;
    }

    private static byte[] picture(int color, String text) {
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(240, 150, 90, paint);
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 240, 320, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A permission the app asks for is allowed when its manifest declares it (the user taps
     * Allow), and denied otherwise, as the system does.
     */
    private void answerPermissionRequests() {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = activity == null ? null
                : shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answeredPermissions.add(request)) {
            return;
        }
        List<String> declared;
        try {
            String[] names = application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            declared = names == null ? new ArrayList<>() : Arrays.asList(names);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            boolean allowed = declared.contains(permission);
            if (allowed) {
                shadowOf(application).grantPermissions(permission);
            }
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("(permission " + permission + (allowed ? " allowed)" : " denied)"));
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The stack's running instance of the component, or -1. */
    private int indexOf(ComponentName component) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && activity.getClass().getName().equals(component.getClassName())) {
                return i;
            }
        }
        return -1;
    }

    /** The browser comes to the front with the address; the app goes to the background. */
    private void openBrowser(Uri address) {
        if (browser == null && !stack.isEmpty() && !appInBackground) {
            stack.get(stack.size() - 1).pause().stop();
            appInBackground = true;
        }
        browser = new Browser();
        try {
            followLink(browser.open(address.toString()));
        } catch (IOException e) {
            System.out.println("(the page could not be loaded: " + e.getMessage() + ")");
        }
    }

    /**
     * An intent for another app goes to the phone's app for it (through the chooser, to the one
     * app that takes it), which reads what it is given; the screen lists it from then on.
     */
    private void handOn(Intent intent) {
        String chooser = "";
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())
                && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
            chooser = " (chosen in \"" + (title == null ? "" : title) + "\")";
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        String app = appFor(intent);
        if (app == null) {
            System.out.println("(the phone has no app for " + intent + ")");
            return;
        }
        StringBuilder line = new StringBuilder("handed on to the ").append(app).append(chooser)
                .append(": ").append(intent.getAction());
        if (intent.getData() != null) {
            line.append(' ').append(intent.getData());
        }
        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to != null) {
            line.append(", to ").append(String.join(", ", to));
        }
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (subject != null) {
            line.append(", subject \"").append(subject).append('"');
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            line.append(", text \"").append(text.toString().trim().replace("\n", "\\n")).append('"');
        }
        android.net.Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            line.append(", attachment ").append(stream);
            InputStream in = null;
            try {
                in = application.getContentResolver().openInputStream(stream);
                line.append(" (").append(in.readAllBytes().length).append(" bytes)");
            } catch (IOException | RuntimeException e) {
                line.append(" (unreadable: ").append(e).append(')');
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException | RuntimeException e) {
                    // Closing the provider's file fails under Robolectric on JDK 17: read anyway.
                }
            }
        }
        handedOn.add(line.toString());
        System.out.println("(" + line + ")");
    }

    /** The kind of the phone's apps that takes the intent, or null. */
    private static String appFor(Intent intent) {
        String action = String.valueOf(intent.getAction());
        String scheme = intent.getData() == null ? "" : String.valueOf(intent.getData().getScheme());
        boolean send = action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE);
        if (scheme.equals("mailto") || send && intent.hasExtra(Intent.EXTRA_EMAIL)) {
            return "mail app";
        }
        if (send) {
            return "messaging app";
        }
        if (action.equals(Intent.ACTION_VIEW) && scheme.equals("market")) {
            return "store";
        }
        if (action.equals(Intent.ACTION_VIEW) && (scheme.equals("http") || scheme.equals("https"))) {
            return "browser";
        }
        if (scheme.equals("tel")) {
            return "phone app";
        }
        if (action.startsWith("android.settings.")) {
            return "settings";
        }
        if (action.equals(Intent.ACTION_GET_CONTENT)) {
            return "files app";
        }
        return null;
    }

    /**
     * A page led to a link that is not a web address: the browser hands it to the app that
     * declares it, as a phone does; with none, the page stays.
     */
    private void followLink(Uri link) {
        if (link == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (application.getPackageManager().resolveActivity(view, 0) == null) {
            System.out.println("(the phone has no app for " + link + ")");
            return;
        }
        browser = null;
        application.startActivity(view);
    }

    /** The app's top Activity runs again. */
    private void appToFront() {
        if (appInBackground && !stack.isEmpty()) {
            appInBackground = false;
            stack.get(stack.size() - 1).restart().start().resume().topActivityResumed(true);
        }
    }

    /** Root views of the current Activity's windows, the top one first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            return roots;
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> all = new ArrayList<>((List<View>) field.get(instance));
            int from = all.indexOf(activity.getWindow().getDecorView());
            for (int i = all.size() - 1; i >= Math.max(0, from); i--) {
                if (all.get(i).isShown()) {
                    roots.add(all.get(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** The first shown view, top window first, whose id name, text or description is target. */
    private View find(String target) {
        return find(target, true);
    }

    /**
     * onScreen false: also a view scrolled out of sight, first one that scrolling up or down
     * brings in sight (before one on a pager's other page or out to a list's side).
     */
    private View find(String target, boolean onScreen) {
        View found = find(target, onScreen, !onScreen);
        return found != null || onScreen ? found : find(target, false, false);
    }

    /** across: only a view across the screen's width. */
    private View find(String target, boolean onScreen, boolean across) {
        for (View root : windows()) {
            View found = find(root, target, true, onScreen, across);
            if (found == null) {
                found = find(root, target, false, onScreen, across);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String target, boolean byId, boolean onScreen, boolean across) {
        if ((onScreen ? !visible(view) : !view.isShown() || view.getAlpha() == 0f) || across && !acrossScreen(view)) {
            return null;
        }
        if (byId ? target.equals(idName(view)) : target.equalsIgnoreCase(text(view).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, byId, onScreen, across);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean acrossScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0;
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (!visible(view)) {
            return;
        }
        String id = idName(view);
        // A page whose scripts run shows its text as they left it.
        String pageText = view instanceof WebView ? webPages.text((WebView) view) : null;
        String text = pageText != null ? pageText : text(view);
        if (id != null || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ')
                    .append(view.getClass().getSimpleName());
            if (!text.isEmpty()) {
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                out.append(" [checked]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            out.append('\n');
        }
        if (view instanceof WebView) {
            webPages.describe((WebView) view, depth + 1, out);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Shown, not fully transparent, and at least partly on the screen. */
    private static boolean visible(View view) {
        // Robolectric lays a web view out at no size; on a phone it shows its page.
        if (!view.isShown() || !(view instanceof WebView) && !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        for (View each = view; each != null; each = each.getParent() instanceof View ? (View) each.getParent() : null) {
            if (each.getAlpha() == 0f) {
                return false;
            }
        }
        return true;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(View view) {
        if (view instanceof WebView) {
            return page((WebView) view);
        }
        if (view instanceof EditText) {
            CharSequence text = ((EditText) view).getText();
            CharSequence hint = ((EditText) view).getHint();
            return text.length() > 0 ? text.toString() : hint == null ? "" : hint.toString();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        CharSequence description = view.getContentDescription();
        return description == null ? "" : description.toString();
    }

    /** What a web view shows: the text of the page it loaded (fetched as the system's web view would). */
    private static String page(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        String html;
        if (shadow.getLastLoadDataWithBaseURL() != null) {
            html = shadow.getLastLoadDataWithBaseURL().data;
        } else if (shadow.getLastLoadedUrl() != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
                int status = connection.getResponseCode();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    html = (status < 400 ? "" : "HTTP " + status + " ")
                            + (in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                html = "Web page not available: " + e.getMessage();
            }
        } else {
            return "";
        }
        return html.replaceAll("(?s)<title>.*?</title>", "").replaceAll("</(h\\d|p|li|div)>", "\n")
                .replaceAll("<[^>]*>", "").replaceAll("[ \t]+", " ").trim();
    }

    private static String packageName() throws IOException {
        Properties config = new Properties();
        try (InputStream in = Phone.class.getResourceAsStream(
                "/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return config.getProperty("android_custom_package");
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path each : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(each);
            }
        }
    }
}
