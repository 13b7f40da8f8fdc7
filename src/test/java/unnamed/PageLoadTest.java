package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** How an XML page fills a frame: frames, conditions, properties and templates. */
public class PageLoadTest {
    /** A new frame, with the property flag set, that refers to a page of the jar, once the load has ended. */
    private static Frame load(String page) throws Exception {
        // A fresh Browser, shared by FMScreen and Frame, and a fresh parse of the settings keep
        // one load's state out of the next.
        FMScreen.browser = new Browser();
        Frame.browser = FMScreen.browser;
        SettingsParser.parseConfig("oem", "m");
        Frame top = new Frame();
        top.setAttr("flag", "1");
        top.setProperty("ref", page);
        // A request state above 1 is taken as the end of the load.
        Phone.await("the end of the load", () -> top.request.state > 1);
        return top;
    }

    @Test
    public void pageFillsTheFrameThatRefersToIt() throws Exception {
        Frame top = load("fake:page.xml");
        Frame a = top.firstChild;
        assertEquals("A & B", a.getLabel());
        assertEquals("first", a.getAttr("hint"));
        assertEquals("A1", a.firstChild.getLabel());
        assertEquals("|about", a.firstChild.getAction());
        assertEquals("A2", a.firstChild.nextSibling.getLabel());
        assertEquals("Shown", a.nextSibling.getLabel());
        assertEquals("42", a.nextSibling.nextSibling.getLabel());
        assertNull(a.nextSibling.nextSibling.nextSibling);
        assertEquals(5, top.request.rank);
        assertEquals("<b>raw</b> {=1=} <a act=\"|POP\">back</a>", top.getAttr("tpl"));
        assertEquals("fake:", top.getAttr("codebase"));
        // "hint" lands on the child that declares it, not on the frame that refers to the page.
        assertNull(top.getAttr("hint"));
    }

    @Test
    public void propertyWithoutANameEndsTheLoad() throws Exception {
        Frame top = load("fake:noname.xml");
        // A property without a name stops the load, so only the entries before it exist.
        assertEquals("A", top.firstChild.getLabel());
        assertNull(top.firstChild.nextSibling);
    }
}
