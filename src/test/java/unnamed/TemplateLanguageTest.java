/*
 * Checks the {=...=} template language by building a TemplateScreen on a frame and reading its
 * name as the expanded text, which is null when the expansion is aborted. The tests cover
 * arithmetic, comparisons, backquoted strings, variables, frame properties, loops, IF blocks, and
 * the special variables $LOG, $ACT and $DELAY.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import survol.FM.FM;

/** The {=...=} language of templates and its expressions, expanded against a frame. */
public class TemplateLanguageTest {
    /**
     * JUnit makes a new instance for each test, so attributes set on one frame don't carry into
     * other tests.
     */
    private final Frame frame = new Frame();

    private String expand(String markup) {
        return new TemplateScreen(markup, frame).name;
    }

    @Test
    public void expressionsGoLeftToRightWithParentheses() {
        // There is no precedence: 1+2 gives 3, then 3*2... that is 3*3 gives 9.
        assertEquals("9", expand("{==1+2*3=}"));
        assertEquals("7", expand("{==1+(2*3)=}"));
        assertEquals("-4", expand("{==-5+1=}"));
        assertEquals("3", expand("{==7/2=}"));
        // Dividing by zero yields Integer.MAX_VALUE instead of throwing.
        assertEquals(String.valueOf(Integer.MAX_VALUE), expand("{==7/0=}"));
        // Left to right, 12&6 gives 4 and 4|2 gives 6.
        assertEquals("6", expand("{==12&6|2=}"));
    }

    @Test
    public void comparisonsAndLogic() {
        assertEquals("1", expand("{==(3<=3)&&(2>1)=}"));
        assertEquals("0", expand("{==(3>=4)||(2<1)=}"));
        assertEquals("1", expand("{==2!=3=}"));
        assertEquals("1", expand("{==!0=}"));
        assertEquals("1", expand("{==`a`==`a`=}"));
        // A string never equals a number, even when compared with ==.
        assertEquals("0", expand("{==`a`==1=}"));
    }

    @Test
    public void backquotedStringsJoinCutAndEncode() {
        assertEquals("abcd", expand("{==`ab`+`cd`=}"));
        // Subtracting a string removes only its first occurrence, so `abcb`-`b` leaves "acb".
        assertEquals("acb", expand("{==`abcb`-`b`=}"));
        assertEquals("aXc", expand("{==`abc`-`b`+`X`=}"));
        // A leading & percent-encodes the string: the space becomes %20 and the & becomes %26.
        assertEquals("a%20b%26c", expand("{==&`a b&c`=}"));
        // Adding a number to a string gives the string's length, here 3.
        assertEquals("3", expand("{==`abc`+0=}"));
    }

    @Test
    public void variablesAndNestedBlocks() {
        assertEquals("42", expand("{=$a=6*7=}{=$a=}"));
        // The inner block expands first; 43 depends on $a still being 42 from the previous
        // expansion.
        assertEquals("x43", expand("{=$b={=$a=}+1=}x{=$b=}"));
        assertEquals("", expand("{=$never=}{=0=}"));
    }

    @Test
    public void propertiesOfTheFrameAreReadAndAssigned() {
        frame.setAttr("l", "Top");
        assertEquals("at Top", expand("at {=l=}"));
        expand("{=hint=`x`+`y`=}");
        assertEquals("xy", frame.getAttr("hint"));
        assertEquals("", expand("{=nothing=}"));
        assertEquals("ok", expand("{=eve.seen=`1`=}ok")); // no codebase: the root is not reached
        assertNull(Browser.rootPage.getAttr("seen"));
    }

    @Test
    public void loopsRepeatUntilTheirTestFails() {
        // Traced, $n goes 3, 2, 1 and prints each value; when $n reaches 0 the TEST fails and the
        // loop ends.
        assertEquals("[3][2][1]", expand("{=$n=3=}{=LOOP[=}{=TEST {=$n=}>0=}[{=$n=}]{=$n={=$n=}-1=}{=]=}"));
    }

    @Test(timeout = 5000)
    public void anEmptyChildCountAbortsTheExpansion() {
        // The timeout guards against a loop that never stops. Inside the loop, a frame with no
        // children ends the loop; outside one, it aborts the whole expansion.
        assertEquals("<>", expand("<{=LOOP[=}x{=p.nkids=}{=]=}>")); // ends the loop
        assertNull(expand("before {=p.nkids=} after"));
    }

    @Test
    public void ifTakesTheFirstBranchWhoseTestHolds() {
        assertEquals("<yes>", expand("<{=IF[=}{=TEST 1=}yes{=]ELSE[=}no{=]=}>"));
        assertEquals("<no>", expand("<{=IF[=}{=TEST 0=}yes{=]ELSE[=}no{=]=}>"));
        assertEquals("<>", expand("<{=IF[=}{=TEST 0=}yes{=]=}>"));
    }

    @Test
    public void aFailingTestOutsideABlockFailsTheWholeTemplate() {
        assertNull(expand("before {=TEST 1>2=} after"));
    }

    @Test
    public void specialVariablesLogActAndDelay() {
        TemplateScreen screen = new TemplateScreen("{=$LOG=`hello log`=}{=$ACT=|POP=}{=$DELAY=300=}", frame);
        assertTrue(FM.getLog().contains("hello log"));
        assertEquals("|POP", screen.pendingCommand);
        // $DELAY puts this screen at the head of ScheduledEvent's queue, 12 ticks after the
        // current tickCount.
        assertEquals(FMScreen.tickCount + 12, ScheduledEvent.head.time);
        assertEquals(screen, ScheduledEvent.head.target);
    }
}
