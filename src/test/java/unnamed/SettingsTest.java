/*
 * Starts the emulated MIDlet at the menu tree once for the class and runs its tests in name order,
 * because the last check of b_ only means something after a_ has stored a uid. Stored settings are
 * read back after forget() clears FM's cached copy by reflection, so any value FM.getSetting still
 * returns must come from the record store "pams".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import survol.FM.FM;

/** Settings assigned on the root are kept in the record store "pams" and read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        // The device and the local HTTP server stay up for both tests, which share one session.
        Phone.startAtTree();
    }

    /** Forgets what FM read of the record store, as a new start of the MIDlet would. */
    private static void forget() throws Exception {
        // Resetting settingsLoaded makes the next FM.getSetting read the store again, and clearing
        // the table keeps old values from answering first.
        java.lang.reflect.Field loaded = FM.class.getDeclaredField("settingsLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        java.lang.reflect.Field settings = FM.class.getDeclaredField("settings");
        settings.setAccessible(true);
        ((Hashtable) settings.get(null)).clear();
    }

    @Test
    public void a_uidIsStoredSentAndReadBack() throws Exception {
        FMScreen.executeCommands("|GOTO|\\\\FM\\Pages\\Log in");
        Phone.awaitTemplate("login");
        assertTrue(Phone.pageText().contains("Signed in as 42."));
        RecordStore store = RecordStore.openRecordStore("pams", false);
        // Record 1 holds each name and value followed by a bar, here "uid|42|".
        assertEquals("uid|42|", new String(store.getRecord(1)));
        store.closeRecordStore();
        FMScreen.executeCommands("|sent|zZ=");
        // The stored uid is appended to the sent query, so "zZ=" goes out as "?zZ=&uid=42".
        Phone.await("a request with the uid", () -> Phone.serverLog().contains("?zZ=&uid=42"));
        forget();
        assertEquals("42", FM.getSetting("uid"));
    }

    @Test
    public void b_starAndUnderscoreNamesAreStoredOthersNot() throws Exception {
        // Building a TemplateScreen expands its markup at once against the current tree entry.
        new TemplateScreen("{=eve._seen=`1`=}{=eve.other=`2`=}", Phone.page());
        forget();
        assertEquals("1", FM.getSetting("_seen"));
        assertNull(FM.getSetting("other"));
        // An unstored name is still set on the root page.
        assertEquals("2", Browser.rootPage.getAttr("other"));
        new TemplateScreen("{=eve.*=`all`=}", Phone.page());
        forget();
        // Assigning to eve.* leaves neither uid nor _seen readable from the store.
        assertNull(FM.getSetting("uid"));
        assertNull(FM.getSetting("_seen"));
    }
}
