/*
 * Stand-in for the phone, and the app's start: starts the backend's stand-in (stubs/server),
 * points the app at it, launches the manifest's launcher Activity under Robolectric and reads one
 * command a line from standard input: tap <id name or visible text>, type <id name> <text>,
 * back, screen, shot <file.png>, backend stop|start, push <key=value...>, open-notification,
 * open-link <url>, start-intent <action> [key=value...], quit. Given a folder, it keeps the app's data and the server's state there
 * between starts. When the app ends its own process, its data stays and the Activity it started
 * just before runs in a fresh process; an app that only exits ends the session as quit does.
 */
package device;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.Server;

public final class Device {
    static final String FOLDER_PROPERTY = "device.folder";
    /** A phone in Ireland (English, in the EU) with a screen of 360 x 640 dp at mdpi. */
    public static final String SCREEN = "en-rIE-w360dp-h640dp-mdpi";

    private Device() {
    }

    public static void main(String[] args) throws Exception {
        File folder = args.length > 0 ? new File(args[0]) : null;
        Server server = Server.start(folder == null ? null : new File(folder, "server.json"));
        if (folder == null) {
            // The app's data still outlives a process of the app within this session.
            folder = java.nio.file.Files.createTempDirectory("phone").toFile();
            folder.deleteOnExit();
        }
        folder.mkdirs();
        System.setProperty(FOLDER_PROPERTY, folder.getAbsolutePath());
        Server.pointAppAt(server);
        Result result;
        do {
            result = new JUnitCore().run(DeviceSession.class);
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
        } while (result.wasSuccessful() && Phone.startsAgain(folder));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
