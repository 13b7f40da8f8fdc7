/*
 * Checks what parseConfig sets from the oem, app and oemkey strings, by reading the static fields
 * it changes. Each test parses a fresh string, and the tests that alter shared state (host suffix,
 * connection counter) put it back at their end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The device profile: what the oem, app and oemkey values set. */
public class DeviceProfileTest {
    @Test
    public void oemFlagsAndValues() {
        // Besides the flags, p(8080) gives the host suffix :8080, f(5) gives five fetches, and
        // r(-2) gives a repeat delay of 2 with immediate keys on.
        SettingsParser.parseConfig("oem", "ms?* p(8080) g d f(5) r(-2)");
        assertTrue(SettingsParser.keyLog && SettingsParser.addressLog);
        assertTrue(SettingsParser.hasSelectCommand && SettingsParser.hasMenuCommands);
        assertFalse(SettingsParser.selectFirst);
        assertTrue(SettingsParser.pointerDrags && TextEditItem.digitsAsArrows);
        assertEquals(":8080", SettingsParser.hostSuffix);
        assertEquals(5, FMScreen.maxFetches);
        assertEquals(2, SettingsParser.repeatDelay);
        assertTrue(SettingsParser.immediateKeys);
        // The raw string is also kept as the root page's oem attribute.
        assertEquals("ms?* p(8080) g d f(5) r(-2)", Browser.rootPage.getAttr("oem"));

        // With s before m, selectFirst turns true. Codes that are left out fall back: four fetches
        // and a repeat delay of 6.
        SettingsParser.parseConfig("oem", "sm");
        assertTrue(SettingsParser.selectFirst);
        assertFalse(SettingsParser.keyLog || SettingsParser.pointerDrags || TextEditItem.digitsAsArrows);
        assertEquals(4, FMScreen.maxFetches);
        assertEquals(6, SettingsParser.repeatDelay);
    }

    @Test
    public void hostSuffixGoesIntoRootAddressesWithoutPort() {
        SettingsParser.parseConfig("oem", "m p(8080)");
        Browser.putVar("a", "http://host.example/fm/");
        Browser.putVar("b", "http://host.example:81/fm/");
        // The suffix is inserted only into a root address with no port. An address that already
        // has port 81 stays as it is, and a frame other than the root is left untouched.
        assertEquals("http://host.example:8080/fm/", Browser.rootPage.getAttr("a"));
        assertEquals("http://host.example:81/fm/", Browser.rootPage.getAttr("b"));
        Frame other = new Frame();
        other.setAttr("a", "http://host.example/fm/");
        assertEquals("http://host.example/fm/", other.getAttr("a"));
        // Cleared so later tests see addresses without the suffix.
        SettingsParser.hostSuffix = null;
    }

    @Test
    public void fetchLimitDecidesWhetherThereIsSpace() {
        SettingsParser.parseConfig("oem", "m f(2)");
        // With f(2), there is space when nothing is held but not when one more is asked for.
        // Raising counters[9] by one takes away the space as well.
        assertTrue(FMScreen.hasSpace(0));
        assertFalse(FMScreen.hasSpace(1));
        FMScreen.counters[9]++; // one connection open
        assertFalse(FMScreen.hasSpace(0));
        FMScreen.counters[9]--;
    }

    @Test
    public void appPaletteHeaderOomAndCursor() {
        // c(x04112233) puts 0x11, 0x22, 0x33 into palette entry 4, and c(x01445566) fills entry 1
        // the same way.
        SettingsParser.parseConfig("app", "c(x04112233)c(x01445566) h(20) o(3) x(4) y(6)");
        assertArrayEquals(new int[] {0x11, 0x22, 0x33}, Util.palette[4]);
        assertArrayEquals(new int[] {0x44, 0x55, 0x66}, Util.palette[1]);
        assertEquals(20, HtmlForm.headerHeight);
        assertEquals(3, FMScreen.oomReportLimit);
        assertEquals(1, FMScreen.oomBudget);
        assertEquals(4, Browser.cursorOffsetX);
        assertEquals(6, Browser.cursorOffsetY);
    }

    @Test
    public void oemkeyCodesSelectAndOpenTheMenu() {
        SettingsParser.parseConfig("oemkey", "e(-6) k(-7)");
        // e and k map their key codes to 14 and 15, and code 10 maps to 14 without being set. '5'
        // maps to 0 until toggleKey adds it, and toggling '*' flips hasSelectCommand.
        assertEquals(14, SettingsParser.mapKey(-6));
        assertEquals(15, SettingsParser.mapKey(-7));
        assertEquals(14, SettingsParser.mapKey(10));
        assertEquals(0, SettingsParser.mapKey('5'));
        SettingsParser.toggleKey('5');
        assertEquals(14, SettingsParser.mapKey('5'));
        boolean exitKey = SettingsParser.hasSelectCommand;
        SettingsParser.toggleKey('*');
        assertEquals(!exitKey, SettingsParser.hasSelectCommand);
    }
}
