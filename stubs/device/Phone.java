/*
 * Stand-in for the phone (a device that can't be had here): runs the app's Activities under
 * Robolectric as a phone would, with a back stack, and acts on its screen as a user would (tap,
 * type, back), prints what the screen shows and saves it as a PNG. Like the system, it delivers
 * push messages to the app, opens the notification the app posted last, and opens links. It keeps the app's data
 * folder between starts in a folder of the user's choice. Used by Device and by the tests.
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
import android.content.pm.ResolveInfo;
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
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public final class Phone {
    /** Phone time that passes after each action, in steps of STEP_MILLIS. */
    private static final int SETTLE_MILLIS = 5000;
    private static final int STEP_MILLIS = 50;

    private final File folder;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> startedForResult = new ArrayList<>();
    private final java.util.Set<Intent> startedIntents = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private Application application;

    /** folder: where the app's data is kept between starts, or null for a fresh phone. */
    public Phone(File folder) throws IOException {
        this.folder = folder;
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
     * classes) survives from an earlier start in this JVM.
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
    }

    /** Starts the manifest's launcher Activity. */
    public void launch() {
        application = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        ResolveInfo launcher = application.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(application, launcher.activityInfo.name));
        start(main, false);
        settle();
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
            case "open-link":
                openLink(words.length > 1 ? words[1] : "");
                break;
            case "quit":
                save();
                return false;
            case "":
                break;
            default:
                System.out.println("unknown command: " + words[0]
                        + " (tap, type, back, screen, shot, push, open-notification, open-link, quit)");
        }
        System.out.flush();
        return true;
    }

    /** A finger on the middle of the view: a touch down and up where it shows. */
    public void tap(String target) {
        View view = find(target);
        if (view == null) {
            System.out.println("nothing to tap: " + target);
            return;
        }
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        int[] origin = new int[2];
        view.getRootView().getLocationOnScreen(origin);
        float x = shown.exactCenterX() - origin[0];
        float y = shown.exactCenterY() - origin[1];
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    public void type(String idName, String text) {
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
        List<View> roots = windows();
        View top = roots.isEmpty() ? null : roots.get(0);
        Activity activity = current();
        if (top != null && activity != null && top != activity.getWindow().getDecorView()) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (activity != null) {
            activity.onBackPressed();
        }
        settle();
    }

    /** The current Activity and the visible views of its windows, the top window first. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("activity: ").append(activity == null ? "none" : activity.getClass().getName())
                .append('\n');
        for (View root : windows()) {
            boolean main = activity != null && root == activity.getWindow().getDecorView();
            out.append(main ? "window: activity" : "window: " + root.getClass().getSimpleName())
                    .append('\n');
            describe(root, 1, out);
        }
        return out.toString();
    }

    public void shot(File file) throws IOException {
        Activity activity = current();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<View> roots = windows();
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
        settle();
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
        for (int passed = 0; passed < SETTLE_MILLIS; passed += STEP_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            followActivities();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void start(Intent intent, boolean forResult) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> previous =
                    stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) {
                previous.pause();
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            if (forResult) {
                startedForResult.add(controller);
            }
            if (previous != null) {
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
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null
                    : shadowOf(current()).getNextStartedActivityForResult();
            if (started == null && application != null) {
                Intent plain = shadowOf(application).getNextStartedActivity();
                started = plain == null ? null : new ShadowActivity.IntentForResult(plain, -1, null);
            }
            if (started != null && !startedIntents.add(started.intent)) {
                // Robolectric keeps each start in two lists: it starts once.
                changed = true;
                continue;
            }
            if (started != null) {
                Intent intent = started.intent;
                if (intent.getComponent() == null) {
                    ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
                    if (info == null) {
                        System.out.println("(the phone has no app for " + intent + ")");
                        continue;
                    }
                    intent.setComponent(new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name));
                }
                if (!intent.getComponent().getPackageName().equals(application.getPackageName())) {
                    System.out.println("(opened outside the app: " + intent + ")");
                    continue;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> below : stack) {
                        below.get().finish();
                    }
                }
                start(intent, started.requestCode >= 0);
                changed = true;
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
                controller.pause().stop().destroy();
                changed = true;
            }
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
        for (View root : windows()) {
            View found = find(root, target, true);
            if (found == null) {
                found = find(root, target, false);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String target, boolean byId) {
        if (!visible(view)) {
            return null;
        }
        if (byId ? target.equals(idName(view)) : target.equalsIgnoreCase(text(view).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (!visible(view)) {
            return;
        }
        String id = idName(view);
        String text = text(view);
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Shown, not fully transparent, and at least partly on the screen. */
    private static boolean visible(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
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
