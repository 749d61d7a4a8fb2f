/*
 * Part of the phone's stand-in: the Robolectric-run session in which the app lives while Device
 * reads commands from standard input. One session is one process of the app; it ends with quit,
 * with the input, or when the app ends its own process.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceSession {
    @Test
    public void run() throws Exception {
        String folder = System.getProperty(Device.FOLDER_PROPERTY);
        Phone phone = new Phone(folder == null ? null : new File(folder));
        phone.launch();
        System.out.println("ready: " + phone.current().getClass().getName());
        for (String line; (line = readLine()) != null; ) {
            if (!phone.command(line)) {
                return;
            }
        }
        phone.save();
    }

    /**
     * One line of standard input, read without reading ahead, so that the next process of the app
     * reads the commands that follow.
     */
    private static String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = System.in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
