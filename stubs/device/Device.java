/*
 * Stand-in for the phone, and the app's start: starts the backend's stand-in (stubs/server),
 * points the app at it, launches the manifest's launcher Activity under Robolectric and reads one
 * command a line from standard input: tap <id name or visible text>, type <id name> <text>,
 * back, screen, shot <file.png>, push <key=value...>, open-notification, open-link <url>, quit.
 * Given a folder, it keeps the app's data and the server's state there between starts.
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
        if (folder != null) {
            folder.mkdirs();
            System.setProperty(FOLDER_PROPERTY, folder.getAbsolutePath());
        }
        Server server = Server.start(folder == null ? null : new File(folder, "server.json"));
        Server.pointAppAt(server);
        Result result = new JUnitCore().run(DeviceSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
