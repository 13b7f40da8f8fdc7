package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import survol.FM.FM;

/** The launcher with the portal's stand-in stopped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherOfflineTest {
    @BeforeClass
    public static void start() throws Exception {
        // Waits until the launcher form shows the error text.
        Phone.start(false);
        Phone.await("the error text", () -> Phone.current() instanceof NetUtil
                && Phone.formText().startsWith(AppStrings.errorText));
    }

    @Test
    public void a_errorKeepsGotoGameOffered() throws Exception {
        // The refused connection's message is part of the error text.
        assertTrue(Phone.formText(), Phone.formText().contains("Connection refused"));
        Phone.command(AppStrings.gotoGameText);
        Phone.await("the menu tree", () -> FMScreen.current() instanceof TreeScreen);
    }

    @Test
    public void b_exitEndsTheMidlet() throws Exception {
        Object suite = MIDletBridge.getCurrentMIDlet();
        // Relaunches because a_ left the launcher for the menu tree.
        FM.relaunch();
        Phone.command(AppStrings.exitText);
        Phone.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != suite);
        assertNotSame(suite, MIDletBridge.getCurrentMIDlet());
    }
}
