/*
 * Tests how FormField values toggle and how appendTo builds the submitted query string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How form fields keep, toggle and submit their values. */
public class FormFieldTest {
    @Test
    public void singleChoiceTogglesOneValue() {
        FormField size = new FormField(null, "size", "", 0);
        // Kind 2 toggles a single value: l turns on, s replaces l, and a second s clears the field
        // to an empty string.
        size.kind = 2;
        size.removeValue("l");
        assertTrue(size.containsValue("l"));
        size.removeValue("s");
        assertEquals("s", size.getValue());
        assertFalse(size.containsValue("l"));
        size.removeValue("s");
        assertEquals("", size.getValue());
        assertEquals("", TemplateScreen.getVariable("size"));
    }

    @Test
    public void submittedFieldsAreThoseOfTheLinksGroupEncoded() {
        FormField nick = new FormField(null, "TMPNS-nick", "a b&c", 1);
        FormField empty = new FormField(nick, "note", "", 1);
        empty.kind = 2;
        // The TMPNS- prefix is dropped from the submitted name, and the value is percent-encoded,
        // so a space becomes %20 and & becomes %26. Group 0 appends nothing, an empty kind-2 field
        // is skipped, and an empty text field still adds text=.
        assertEquals("zZ=&nick=a%20b%26c", nick.appendTo("zZ=", 1));
        assertEquals("zZ=", nick.appendTo("zZ=", 0));
        assertEquals("zZ=", empty.appendTo("zZ=", 1));
        assertEquals("zZ=&text=", new FormField(null, "text", "", 1).appendTo("zZ=", 1));
    }
}
