package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The launcher with the portal's stand-in running: one screen leads to the next. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtPortal();
    }

    private static String title() throws Exception {
        // Reads the private title field of the current displayable.
        return (String) Phone.field(Phone.current(), "title");
    }

    @Test
    public void a_portalImageIsShownWithItsMenu() throws Exception {
        assertEquals("FM Portal", title());
        assertNotNull(Phone.field(Phone.current(), "image"));
        // Besides the entries from the page, Goto Game and Exit are added to the menu.
        assertEquals("[Top games, Goto Game, Old games page, Exit, About the portal]", labels());
        assertTrue(Phone.serverLog().contains("GET /portal/index.png"));
    }

    private static String labels() throws Exception {
        // Joins the labels of the private commands vector into the form "[a, b]".
        Vector commands = (Vector) Phone.field(Phone.current(), "commands");
        StringBuffer text = new StringBuffer("[");
        for (int i = 0; i < commands.size(); i++) {
            text.append(i > 0 ? ", " : "").append(((Command) commands.elementAt(i)).getLabel());
        }
        return text.append(']').toString();
    }

    @Test
    public void b_entryLoadsItsPage() throws Exception {
        Phone.menuEntry("Top games");
        Phone.await("the second page", () -> "Top games".equals(title()));
        Phone.menuEntry("Portal start");
        Phone.await("the first page again", () -> "FM Portal".equals(title()));
    }

    @Test
    public void c_redirectIsFollowed() throws Exception {
        // Old games page redirects: the server sees old.png, but the page shown is Top games.
        Phone.menuEntry("Old games page");
        Phone.await("the page the redirect names", () -> "Top games".equals(title()));
        assertTrue(Phone.serverLog().contains("GET /portal/old.png"));
        Phone.menuEntry("Portal start");
        Phone.await("the first page again", () -> "FM Portal".equals(title()));
    }

    @Test
    public void d_textAnswerIsShownOnTheForm() throws Exception {
        Phone.menuEntry("About the portal");
        Phone.await("the text answer", () -> Phone.current() instanceof NetUtil
                && Phone.formText().contains("Press Goto Game to play FM."));
        // The en dash arrives whole only because the body is decoded as UTF-8.
        assertTrue(Phone.formText(), Phone.formText().contains("Welcome \u2013 this portal")); // UTF-8, not byte by byte
        assertTrue(Phone.formText().startsWith(AppStrings.responsePrefix + "200"));
    }

    @Test
    public void e_gotoGameStartsTheEngine() throws Exception {
        Phone.command(AppStrings.gotoGameText);
        // Goto Game first shows the home template, then the menu tree on the double-buffered
        // canvas.
        Phone.await("the splash", () -> FMScreen.current() instanceof TemplateScreen
                && "home".equals(((TemplateScreen) FMScreen.current()).name));
        Phone.await("the menu tree", () -> Phone.current() instanceof DoubleBufferCanvas
                && FMScreen.current() instanceof TreeScreen);
    }
}
