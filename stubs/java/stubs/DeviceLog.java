/*
 * STAND-IN helper for the device stand-ins (SMS network, audio device): not part of any real device.
 * Each record is printed, and appended to the file named by the system property "stubs.log" when set.
 */
package stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DeviceLog {
    private DeviceLog() {
    }

    public static synchronized void record(String line) {
        System.out.println("[stand-in] " + line);
        String file = System.getProperty("stubs.log");
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            System.out.println("[stand-in] cannot record: " + e);
        }
    }
}
