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
        Screen2.executeCommands("|SEEK|\\\\FM\\Pages\\About");
        Phone.await("the entry", () -> "\\\\FM\\Pages\\About".equals(Phone.page().getPath()));
        Thread.sleep(500);
        assertTrue(Screen2.current() instanceof Bridge);
    }

    @Test
    public void b_gotoWalksAndRunsTheEntry() throws Exception {
        Screen2.executeCommands("|GOTO|\\\\FM\\Go\\Reload");
        Phone.await("the entry", () -> "\\\\FM\\Go\\Reload".equals(Phone.page().getPath()));
        Screen2.executeCommands("|GOTO|\\\\FM\\Pages\\About");
        Phone.awaitTemplate("about");
        assertEquals("\\\\FM\\Pages\\About", Phone.page().getPath());
    }

    @Test
    public void c_reqReloadsTheTemplate() throws Exception {
        Object before = Phone.current();
        Screen2.executeCommands("|REQ");
        Phone.awaitTemplate("about");
        assertNotSame(before, Phone.current());
    }

    @Test
    public void d_popGoesBack() throws Exception {
        Screen2.executeCommands("|menu_about");
        Phone.awaitTemplate("menu_about");
        Screen2.executeCommands("1|POP");
        Phone.awaitTemplate("about");
        Screen2.executeCommands("|menu_about~~|POP");
        Phone.await("the tree", () -> Screen2.current() instanceof Bridge && Phone.current() instanceof DoubleBufferCanvas);
    }

    @Test
    public void e_dialShowsTheNumberBox() throws Exception {
        Screen2.executeCommands("|DIAL|5551234|Call the hotline");
        Phone.await("the number box", () -> Phone.current() instanceof TextBox);
        assertEquals("5551234", ((TextBox) Phone.current()).getString());
        assertEquals("Call the hotline", Phone.current().getTitle());
        Phone.command("Back");
        Phone.await("the tree", () -> Phone.current() instanceof DoubleBufferCanvas);
    }

    @Test
    public void f_smsIsSentWithTheNumberAndText() throws Exception {
        Screen2.executeCommands("|SMS|5551234|Hello from FM");
        Phone.await("the text at the SMS stand-in", () -> Phone.deviceLog().contains("SMS sms://+5551234 Hello from FM"));
    }

    @Test
    public void g_playStartsTheTrackAndASecondPlayOrEmptyTrackStopsIt() throws Exception {
        Screen2.executeCommands("|PLAY|fake:track.wav");
        Phone.await("the track", () -> Phone.deviceLog().contains("PLAY started audio/x-wav stream 844 bytes"));
        Screen2.executeCommands("|PLAY|fake:track.wav");
        Phone.await("the second track", () -> Phone.deviceLog().endsWith("PLAY stopped stream 844 bytes\n"
                + "PLAY started audio/x-wav stream 844 bytes\n"));
        Screen2.executeCommands("|PLAY|");
        Phone.await("the stop", () -> Phone.deviceLog().endsWith("PLAY stopped stream 844 bytes\n"));
    }

    @Test
    public void h_joinedCommandsAllRun() throws Exception {
        Screen2.executeCommands("|SMS|1|first~~|SEEK|\\\\FM\\Phone~~|SMS|2|second");
        Phone.await("both texts", () -> Phone.deviceLog().contains("SMS sms://+1 first")
                && Phone.deviceLog().contains("SMS sms://+2 second"));
        Phone.await("the entry", () -> "\\\\FM\\Phone".equals(Phone.page().getPath()));
    }

    @Test
    public void i_preHandsTheAddressToThePlatform() throws Exception {
        StringBuffer messages = new StringBuffer();
        Message.addListener((level, title, text, error) -> messages.append(text));
        Screen2.executeCommands("|PRE|http://localhost:" + Phone.port + "/portal/about.txt");
        Phone.await("the platform's request", () -> messages.toString()
                .contains("http://localhost:" + Phone.port + "/portal/about.txt"));
    }

    @Test
    public void z_endEndsTheMidlet() throws Exception {
        Object suite = MIDletBridge.getCurrentMIDlet();
        Screen2.executeCommands("|END");
        Phone.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != suite);
    }
}
