/*
 * Drives the Sign up template through key presses and commands on one phone, in name order. The
 * editor, the choices and then the submit each start from the state the previous test left. The
 * last test builds its own HtmlForm from loose markup and opens the editor through a hit test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

/** A template page with a form: the text editor, choices, and the submitting link. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTree();
        // Walks straight to the Sign up entry so every test starts on the signup template.
        FMScreen.executeCommands("|GOTO|\\\\FM\\Pages\\Sign up");
        Phone.awaitTemplate("signup");
    }

    private static HtmlForm page() throws Exception {
        // Reads the private page field of the current screen.
        return (HtmlForm) Phone.field(FMScreen.current(), "page");
    }

    @Test
    public void a_inputOpensTheEditorAndKeepsTheValue() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.await("the editor", () -> Phone.current() instanceof Form);
        TextField field = (TextField) ((Form) Phone.current()).get(0);
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste("bob");
        assertEquals("bob", field.getString());
        // MicroEmulator does not traverse into the editor's custom item: Done leads to the menu, Back returns
        Phone.command("Done");
        Phone.awaitTemplate("menu_signup");
        Phone.command("Back");
        Phone.awaitTemplate("signup");
        // The edited value is kept both as the nick variable and as the text of the selected
        // item's owner.
        assertEquals("bob", TemplateScreen.getVariable("nick"));
        assertEquals("bob", page().getSelected().owner.text);
    }

    @Test
    public void b_optionsToggle() throws Exception {
        assertEquals("l", TemplateScreen.getVariable("size"));
        Phone.press(Phone.DOWN);
        // Small selects s, replacing l, and moves the selection to index 2.
        Phone.press(Phone.FIRE); // Small
        assertEquals("s", TemplateScreen.getVariable("size"));
        assertEquals(2, page().selectedIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // News
        Phone.press(Phone.FIRE); // Tips
        // Tips then News gives "tips,news". Toggling News again drops it.
        assertEquals("tips,news", TemplateScreen.getVariable("topics"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // News again
        assertEquals("tips", TemplateScreen.getVariable("topics"));
    }

    @Test
    public void c_linkSubmitsTheForm() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Send
        Phone.awaitTemplate("sent");
        assertTrue(Phone.pageText(), Phone.pageText().contains("Thanks, bob (s)."));
        // The Send link's request carries every field after zZ=, in the order shown here.
        Phone.await("the form at the server", () -> Phone.serverLog()
                .contains("GET /fm/form/thanks_16x16.png?zZ=&topics=tips&size=s&nick=bob"));
    }

    @Test
    public void d_markupWithoutItsFieldsStillMakesAFormThatOpensItsEditor() throws Exception {
        // max="3" limits the input that holds 12345. A select with no options and a loose link
        // still make up a form.
        HtmlForm form = new HtmlForm("<select value=\"s\"></select><a act=\"|T|s\">Loose</a>"
                + "<input name=\"pin\" value=\"12345\" max=\"3\"/>", FMScreen.config, 1, null);
        // The form is painted once before its item chain is walked.
        form.paint(Image.createImage(HtmlForm.canvasWidth, HtmlForm.canvasHeight).getGraphics());
        TextItem item = (TextItem) Phone.field(form, "firstItem");
        while (!(item instanceof TextEditItem)) {
            item = item.next;
        }
        // Hitting the edit item opens the editor form.
        item.hitTest(0, 0);
        Phone.await("the editor", () -> Phone.current() instanceof Form);
        assertEquals("", ((TextField) ((Form) Phone.current()).get(0)).getString()); // 12345 is over the limit
        assertEquals("12345", TemplateScreen.getVariable("pin"));
    }
}
