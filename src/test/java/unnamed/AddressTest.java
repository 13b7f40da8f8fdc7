/*
 * Checks address resolution through shared static browser state. Prefixed names resolve through
 * variables on the root page, a child frame resolves relative paths against its parent's codebase,
 * and a page whose fetch ends is either fetched again with its form data cut or marked done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** How addresses of pages and images resolve: shortcuts, codebases and form data. */
public class AddressTest {
    @Test
    public void shortcutPrefixResolvesThroughTheRoot() {
        SettingsParser.parseConfig("oem", "m");
        Browser.putVar("fm", "http://localhost:8080/fm/");
        Browser.rootPage.request = new Document(Browser.rootPage, "fake:home.xml", 0);
        assertEquals("http://localhost:8080/fm/news.xml", DataSource.resolveUrl("fm:news.xml", 0));
        // A bare name with no prefix yields an empty string rather than null.
        assertEquals("", DataSource.resolveUrl("news.xml", 0));
        assertNull(DataSource.resolveUrl("zz:news.xml", 0)); // unknown while the root is not fetched
        // With the root's request at state 2, an unknown prefix resolves to an empty string
        // instead of null.
        Browser.rootPage.request.state = 2;
        assertEquals("", DataSource.resolveUrl("zz:news.xml", 0));
        SettingsParser.parseConfig("oem", "m f(1)");
        assertNull(DataSource.resolveUrl("fm:news.xml", 0)); // no space for another fetch
    }

    @Test
    public void relativeAddressesResolveAgainstTheParentsCodebase() {
        Frame parent = new Frame();
        parent.setAttr("codebase", "fm:a/b/");
        Frame child = new Frame();
        child.parent = parent;
        // The parent's codebase fm:a/b/ is prefixed, and ../ climbs one level, giving fm:a/x.png.
        assertEquals("fm:a/b/img/x.png", child.resolveUrl("img/x.png"));
        assertEquals("fm:a/x.png", child.resolveUrl("../x.png"));
        assertEquals("fake:x.png", child.resolveUrl("fake:x.png"));
    }

    @Test
    public void refreshedPagesDropTheirFormData() {
        Document page = new Document(new Frame(), "fm:reply.xml?zZ=&nick=bob", 34);
        page.state = 1;
        // A null result puts the page back to state 0 and cuts the query after zZ=, so nick=bob is
        // dropped from the address fetched next.
        page.onResult(null);
        assertEquals(0, page.state);
        assertEquals("fm:reply.xml?zZ=", page.url);
        page.onResult("ris");
        assertEquals(0, page.state); // a short error: fetched again
        page.onResult("fris");
        assertEquals(2, page.state);
    }
}
