/*
 * Drives the command lines through a single phone started once for the class. The tests run in
 * name order and each one starts where the one before it stopped, so a_ to h_ depend on their
 * sequence. The SMS, audio and platform-request commands are checked through the device log or the
 * emulator's messages, and z_ ends the MIDlet, so it must come last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The command lines that entries and links run, with the SMS and audio stand-ins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTree();
    }

    @Test
    public void a_seekWalksToThePath() throws Exception {
        // SEEK only walks the tree to the path. The short sleep lets the walk settle before the
        // check that the tree screen is still current.
        FMScreen.executeCommands("|SEEK|\\\\FM\\Pages\\About");
        Phone.await("the entry", () -> "\\\\FM\\Pages\\About".equals(Phone.page().getPath()));
        Thread.sleep(500);
        assertTrue(FMScreen.current() instanceof TreeScreen);
    }

    @Test
    public void b_gotoWalksAndRunsTheEntry() throws Exception {
        // GOTO walks to the entry and runs it. The second GOTO then opens the About template.
        FMScreen.executeCommands("|GOTO|\\\\FM\\Go\\Reload");
        Phone.await("the entry", () -> "\\\\FM\\Go\\Reload".equals(Phone.page().getPath()));
        FMScreen.executeCommands("|GOTO|\\\\FM\\Pages\\About");
        Phone.awaitTemplate("about");
        assertEquals("\\\\FM\\Pages\\About", Phone.page().getPath());
    }

    @Test
    public void c_reqReloadsTheTemplate() throws Exception {
        Object before = Phone.current();
        // REQ reloads the current template, so a new displayable replaces the one held before.
        FMScreen.executeCommands("|REQ");
        Phone.awaitTemplate("about");
        assertNotSame(before, Phone.current());
    }

    @Test
    public void d_popGoesBack() throws Exception {
        FMScreen.executeCommands("|menu_about");
        Phone.awaitTemplate("menu_about");
        // 1|POP goes from menu_about back to about. The joined line below opens menu_about and
        // pops in one go, and is expected to land on the tree canvas.
        FMScreen.executeCommands("1|POP");
        Phone.awaitTemplate("about");
        FMScreen.executeCommands("|menu_about~~|POP");
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen && Phone.current() instanceof DoubleBufferCanvas);
    }

    @Test
    public void e_dialShowsTheNumberBox() throws Exception {
        // DIAL carries the number and then the title, which the number box shows. Back returns to
        // the tree canvas.
        FMScreen.executeCommands("|DIAL|5551234|Call the hotline");
        Phone.await("the number box", () -> Phone.current() instanceof TextBox);
        assertEquals("5551234", ((TextBox) Phone.current()).getString());
        assertEquals("Call the hotline", Phone.current().getTitle());
        Phone.command("Back");
        Phone.await("the tree", () -> Phone.current() instanceof DoubleBufferCanvas);
    }

    @Test
    public void f_smsIsSentWithTheNumberAndText() throws Exception {
        FMScreen.executeCommands("|SMS|5551234|Hello from FM");
        Phone.await("the text at the SMS stand-in", () -> Phone.deviceLog().contains("SMS sms://+5551234 Hello from FM"));
    }

    @Test
    public void g_playStartsTheTrackAndASecondPlayOrEmptyTrackStopsIt() throws Exception {
        FMScreen.executeCommands("|PLAY|fake:track.wav");
        Phone.await("the track", () -> Phone.deviceLog().contains("PLAY started audio/x-wav stream 844 bytes"));
        // A second PLAY first logs the stop of the running track, then a new start. An empty PLAY
        // only stops.
        FMScreen.executeCommands("|PLAY|fake:track.wav");
        Phone.await("the second track", () -> Phone.deviceLog().endsWith("PLAY stopped stream 844 bytes\n"
                + "PLAY started audio/x-wav stream 844 bytes\n"));
        FMScreen.executeCommands("|PLAY|");
        Phone.await("the stop", () -> Phone.deviceLog().endsWith("PLAY stopped stream 844 bytes\n"));
    }

    @Test
    public void h_joinedCommandsAllRun() throws Exception {
        // Three commands joined with ~~ all run, both SMS sends and the SEEK between them.
        FMScreen.executeCommands("|SMS|1|first~~|SEEK|\\\\FM\\Phone~~|SMS|2|second");
        Phone.await("both texts", () -> Phone.deviceLog().contains("SMS sms://+1 first")
                && Phone.deviceLog().contains("SMS sms://+2 second"));
        Phone.await("the entry", () -> "\\\\FM\\Phone".equals(Phone.page().getPath()));
    }

    @Test
    public void i_preHandsTheAddressToThePlatform() throws Exception {
        StringBuffer messages = new StringBuffer();
        // Collects the text of every emulator message, where the platform request for PRE shows
        // up.
        Message.addListener((level, title, text, error) -> messages.append(text));
        FMScreen.executeCommands("|PRE|http://localhost:" + Phone.port + "/portal/about.txt");
        Phone.await("the platform's request", () -> messages.toString()
                .contains("http://localhost:" + Phone.port + "/portal/about.txt"));
    }

    @Test
    public void z_endEndsTheMidlet() throws Exception {
        // END is checked by the current MIDlet changing. The z_ prefix keeps this test last,
        // because later tests need the MIDlet running.
        Object suite = MIDletBridge.getCurrentMIDlet();
        FMScreen.executeCommands("|END");
        Phone.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != suite);
    }
}
