package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: runs the suite in MicroEmulator's headless device in this JVM, with the
 * stand-in server (stubs/StandInServer.java) started as the README says, and acts as the user.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static int port;
    static File serverLog;
    static File deviceLog;
    private static Process server;

    private Phone() {
    }

    /** Starts the stand-in server (unless told not to) and the MIDlet suite. */
    static void start(boolean withServer) throws Exception {
        // Binding to port 0 yields a free port, which is released again for the server. Another
        // process could take it in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        serverLog = File.createTempFile("server", ".log");
        deviceLog = File.createTempFile("device", ".log");
        // Set before the suite starts, so the device log records go to this file.
        System.setProperty("stubs.log", deviceLog.getPath());
        if (withServer) {
            // Runs the server's single source file with this JVM's own java launcher.
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/StandInServer.java", String.valueOf(port), "stubs/www", serverLog.getPath())
                    .inheritIO().start();
            // The server is destroyed only when the test JVM exits. No test stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // The server is ready once a connection is accepted.
            await("the stand-in server", () -> {
                try (Socket probe = new Socket("localhost", port)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        }
        // The suite's properties name localhost:8080. Rewriting that to the chosen port points the
        // suite at this server.
        String properties = new String(Files.readAllBytes(new File("src/main/jad/properties.txt").toPath()),
                StandardCharsets.UTF_8).replace("localhost:8080", "localhost:" + port);
        File jad = File.createTempFile("suite", ".jad");
        Files.write(jad.toPath(), ("MIDlet-1: FM, , unnamed.WRAPPER\nMIDlet-Name: FM\nMIDlet-Vendor: Survol\n"
                + "MIDlet-Version: 1.0.0\n" + properties).getBytes(StandardCharsets.UTF_8));
        // The tests read the suite's static fields (FMScreen, Browser) directly, so the suite is
        // loaded by the system class loader.
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.WRAPPER", "--propertiesjad", jad.getPath()});
    }

    /** Starts with the stand-in server, until the portal's menu shows. */
    static void startAtPortal() throws Exception {
        start(true);
        await("the portal's menu", () -> current() instanceof MenuCanvas);
    }

    /** Starts with the stand-in server and goes on with Goto Game to the menu tree. */
    static void startAtTree() throws Exception {
        startAtPortal();
        menuEntry(AppStrings.gotoGameText);
        // page() throws NullPointerException until FMScreen.browser is set. await treats that as
        // "not yet".
        await("the menu tree", () -> FMScreen.current() instanceof TreeScreen && page() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key as the device's keypad does. */
    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        // The pauses let each key event be handled before the next one arrives.
        Thread.sleep(60);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    /** Holds a key down until the condition holds, then releases it. */
    static void hold(int key, String what, Callable<Boolean> condition) throws Exception {
        display().keyPressed(key);
        try {
            // 2000 polls of 5 ms give about ten seconds, the same as await. Unlike await, a
            // NullPointerException from the condition is not caught here.
            for (int i = 0; !condition.call(); i++) {
                if (i == 2000) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(5);
            }
        } finally {
            // Released even on timeout, so no key stays down for later steps.
            display().keyReleased(key);
        }
        Thread.sleep(100);
    }

    /** The tree's current entry. */
    static Frame page() {
        return FMScreen.browser.currentPage;
    }

    /** The texts of the current template page. */
    static String pageText() throws Exception {
        StringBuffer text = new StringBuffer();
        // Walks the linked list of text items. An item with no text adds nothing.
        for (TextItem item = (TextItem) field(field(FMScreen.current(), "page"), "firstItem"); item != null;
                item = item.next) {
            text.append(item.text == null ? "" : item.text);
        }
        return text.toString();
    }

    /** Waits for the template page of this name. */
    static void awaitTemplate(String name) throws Exception {
        await("the template " + name, () -> FMScreen.current() instanceof TemplateScreen
                && name.equals(((TemplateScreen) FMScreen.current()).name)
                && Phone.current() == field(FMScreen.current(), "page"));
    }

    /** Chooses the command of the current screen that has this label, once the screen shows it. */
    static void command(String label) throws Exception {
        // Retried until the screen offers the command. Returning true after commandAction means
        // the command is chosen only once.
        await("the command " + label, () -> {
            Vector commands = display().getCurrentUI().getCommandsUI();
            for (int i = 0; i < commands.size(); i++) {
                Command c = ((CommandUI) commands.elementAt(i)).getCommand();
                if (label.equals(c.getLabel())) {
                    display().commandAction(c, current());
                    return true;
                }
            }
            return false;
        });
    }

    /** Opens the launcher's menu and picks the entry with this label by its number key. */
    static void menuEntry(String label) throws Exception {
        Vector commands = (Vector) field(current(), "commands");
        for (int i = 0; i < commands.size(); i++) {
            if (label.equals(((Command) commands.elementAt(i)).getLabel())) {
                press(-6);
                // Entry i is chosen with the digit '1' + i: the third entry is '3'. Only the first
                // nine entries can be reached this way.
                press('1' + i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The texts of the launcher form's items. */
    static String formText() {
        Form form = (Form) current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            // Items that are not StringItems add nothing.
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones. Any other name throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static String serverLog() throws IOException {
        return new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
    }

    static String deviceLog() throws IOException {
        return new String(Files.readAllBytes(deviceLog.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits up to ten seconds for the condition, failing with its name. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // 200 polls of 50 ms give ten seconds.
        for (int i = 0; i < 200; i++) {
            try {
                // A null result counts as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // the screen is not there yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
