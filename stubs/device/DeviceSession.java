/*
 * Part of the phone's stand-in: the Robolectric-run session in which the app lives while Device
 * reads commands from standard input.
 */
package device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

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
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!phone.command(line)) {
                return;
            }
        }
        phone.save();
    }
}
