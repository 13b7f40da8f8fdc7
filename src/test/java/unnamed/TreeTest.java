/*
 * Starts the emulated device once at the launcher's portal, then drives a single session with
 * keys. Tests run in name order because each one starts where the previous one left the tree: a_
 * enters the tree, b_ works the Menu and Back commands, c_ and d_ move the cursor, and f_ relies
 * on the entry that d_ reached. The later tests check remote entries and icons, running an entry's
 * template, the debug key pairs, and the out-of-memory warning.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The FM engine's start, its menu tree, templates and menus, driven by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TreeTest {
    @BeforeClass
    public static void start() throws Exception {
        // Only the portal is reached here, so a_ can watch the splash template on the way into the
        // tree.
        Phone.startAtPortal();
    }

    private static boolean at(String label) {
        return label.equals(Phone.page().getLabel());
    }

    @Test
    public void a_startShowsTheSplashThenTheTree() throws Exception {
        Phone.menuEntry(AppStrings.gotoGameText);
        Phone.awaitTemplate("home");
        // The splash template "home" opens with a picture item.
        assertTrue(Phone.field(Phone.field(FMScreen.current(), "page"), "firstItem") instanceof PictureItem);
        Phone.await("the menu tree", () -> FMScreen.current() instanceof TreeScreen
                && Phone.current() instanceof DoubleBufferCanvas);
        assertEquals("FM", Phone.page().parent.getLabel());
        // The first tree entry sits at depth 2, under the root labelled FM.
        assertEquals(2, Phone.page().depth);
        CachedLoader[] cursors = (CachedLoader[]) Phone.field(FMScreen.browser, "cursorImages");
        // The cursor images load in the background, so both are polled until their results exist.
        Phone.await("the cursors", () -> cursors[0].getResult() != null && cursors[1].getResult() != null);
    }

    @Test
    public void b_menuKeyOpensTheMenuAndBackReturns() throws Exception {
        // The menu template depends on the screen it is opened from: menu_FM from the tree,
        // menu_about from the about page.
        Phone.command("Menu"); // first thing on the tree, before any entry is run
        Phone.awaitTemplate("menu_FM");
        assertTrue(Phone.pageText().contains("About FM"));
        Phone.press(Phone.FIRE); // its first link: |about
        Phone.awaitTemplate("about");
        Phone.command("Menu");
        Phone.awaitTemplate("menu_about");
        assertTrue(Phone.pageText().contains("Back to the menu tree"));
        // Back from a menu returns to the page the menu was opened on.
        Phone.command("Back");
        Phone.awaitTemplate("about");
        Phone.press(Phone.FIRE); // its one link: |POP
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen);
        Phone.command("Menu");
        Phone.awaitTemplate("menu_FM");
        Phone.command("Back");
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen);
    }

    @Test
    public void c_arrowKeysMoveAmongSiblingsAndZoom() throws Exception {
        // hold keeps the key down until the label matches, then releases it. UP reaches Pages
        // above and DOWN reaches Phone below.
        Phone.hold(Phone.UP, "the entry above", () -> at("Pages"));
        Phone.hold(Phone.DOWN, "the entry below", () -> at("Phone"));
        // RIGHT goes down to a child one level deeper, and LEFT goes back to the parent Phone.
        Phone.hold(Phone.RIGHT, "a child", () -> Phone.page().depth == 3);
        assertEquals("Phone", Phone.page().parent.getLabel());
        Phone.hold(Phone.LEFT, "the parent", () -> at("Phone"));
    }

    @Test
    public void d_digitsAndPointerMoveWhenTheProfileAllows() throws Exception {
        // a phone that maps the digit 8 to DOWN: only with the profile's "d" does it move
        FMScreen.dispatchKey('8', Canvas.DOWN);
        // The pause gives the digit time to act before the check that it did not move the cursor.
        Thread.sleep(500);
        FMScreen.flushKeys();
        assertTrue(at("Phone"));
        TextEditItem.digitsAsArrows = true;
        FMScreen.dispatchKey('8', Canvas.DOWN);
        // With digitsAsArrows set, the same digit moves the cursor from Phone to Go below it.
        Phone.await("the entry below by the digit", () -> at("Go"));
        FMScreen.flushKeys();
        TextEditItem.digitsAsArrows = false;
        SettingsParser.pointerDrags = true; // the profile's "g"
        Phone.display().pointerPressed(100, 150);
        // Dragging the pointer upward from y 150 to y 60 moves the cursor off Go.
        Phone.display().pointerDragged(100, 60);
        Phone.await("the entry above by the pointer", () -> !at("Go"));
        Phone.display().pointerReleased(100, 60);
        SettingsParser.pointerDrags = false;
    }

    @Test
    public void e_refFillsFromTheStandInWithIcons() throws Exception {
        // News is the first child of the root's first child, and its children come from the local
        // server.
        Frame news = Browser.rootPage.firstChild.firstChild;
        assertEquals("News", news.getLabel());
        Phone.await("the remote page", () -> news.request.state > 1 && news.firstChild != null);
        assertEquals("Headlines", news.firstChild.getLabel());
        assertEquals("Weather", news.firstChild.nextSibling.getLabel());
        // The child's icon URL uses the fm: scheme, and the server log shows it fetched under
        // /fm/img.
        assertEquals("fm:img/weather_24x24.png", news.firstChild.nextSibling.imageUrl);
        Phone.await("the icon", () -> CachedLoader.obtain("fm:img/weather_24x24.png", true).getResult() != null);
        assertTrue(Phone.serverLog().contains("GET /fm/img/weather_24x24.png"));
    }

    @Test
    public void f_fireRunsTheEntrysTemplate() throws Exception {
        // The cursor moves up from where d_ left it, one entry above Go.
        Phone.hold(Phone.UP, "Pages", () -> at("Pages"));
        Phone.hold(Phone.RIGHT, "the pages", () -> Phone.page().depth == 3);
        Phone.hold(Phone.UP, "About", () -> at("About"));
        Phone.press(Phone.FIRE);
        Phone.awaitTemplate("about");
        String text = Phone.pageText();
        // The template shows the entry's label and its backslash path from the root.
        assertTrue(text, text.contains("You are at About, \\\\FM\\Pages\\About."));
        assertTrue(text, text.contains("Stars: ***"));
        assertTrue(text, text.contains("Six times seven is 42."));
        assertTrue(text, text.contains("Counted down to 0."));
        Phone.press(Phone.FIRE); // its one link: |POP
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen);
    }

    @Test
    public void g_debugKeysPressedTwice() throws Exception {
        // Each debug action needs its key twice: 11 toggles keyLog, 33 sets addressLog, 77 shows
        // the SLOG template, 99 posts the log and shows SLOG, and *** flips hasSelectCommand.
        boolean keyLog = SettingsParser.keyLog;
        Phone.press('1');
        Phone.press('1');
        assertEquals(!keyLog, SettingsParser.keyLog);
        Phone.press('3');
        Phone.press('3');
        assertTrue(SettingsParser.addressLog);
        Phone.press('7');
        Phone.press('7');
        Phone.awaitTemplate("SLOG");
        assertTrue(Phone.pageText().contains("key55,11"));
        Phone.press(Phone.FIRE);
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen);
        Phone.press('9');
        Phone.press('9');
        // The double 9 posts the log to /fm/logger/index.asp before SLOG opens.
        Phone.await("the posted log", () -> Phone.serverLog().contains("POST /fm/logger/index.asp log="));
        Phone.awaitTemplate("SLOG");
        Phone.press(Phone.FIRE);
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen);
        boolean exitKey = SettingsParser.hasSelectCommand;
        Phone.press('*');
        Phone.press('*');
        Phone.press('*');
        assertFalse(exitKey == SettingsParser.hasSelectCommand);
    }

    @Test
    public void h_repeatedOutOfMemoryErrorsWarn() throws Exception {
        assertEquals(1, FMScreen.oomBudget); // the profile's o(3)
        // One out-of-memory error with a budget of 1 opens warn_oom and restores the budget to 3.
        FMScreen.reportError(new OutOfMemoryError(), 1);
        Phone.awaitTemplate("warn_oom");
        assertEquals(3, FMScreen.oomBudget);
        Phone.press(Phone.FIRE);
        Phone.await("the tree", () -> FMScreen.current() instanceof TreeScreen);
    }
}
