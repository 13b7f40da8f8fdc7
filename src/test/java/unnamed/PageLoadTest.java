package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** How an XML page fills a frame: frames, conditions, properties and templates. */
public class PageLoadTest {
    @Test
    public void pageFillsTheFrameThatRefersToIt() throws Exception {
        Screen2.browser = new Browser();
        Frame.engine = Screen2.browser;
        SettingsParser.parseConfig("oem", "m");
        Frame top = new Frame();
        top.setAttr("flag", "1");
        top.setProperty("ref", "fake:page.xml");
        Phone.await("the page", () -> top.request.state > 1);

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
    }
}
