package unnamed;

import survol.FM.FM;

/**
 * FM Screen
 */
public abstract class FMScreen implements ResultListener
{

    /** For reporting purposes. */
    private String                   name;

    /** The current command arguments. */
    private static String[]          args = new String[32];
    private static       int         argCount;

    /** The current page metadata view. */
    public static        Frame       config;

    /** The active command line. */
    public static        String      commandLine;

    /** The screen stack. */
    private static       FMScreen[]   stack = new FMScreen[15];
    private static       int         stackTop;

    public static        Browser browser;

    public static DoubleBufferCanvas engine;

    private static boolean paused;
    private static boolean goBackPrev;
    private static String propsText;

    /** The tick count. */
    public static int tickCount;

    /** The synchronization depth. */
    private static int        syncDepth;

    /** Whether the application callback has been deferred. */
    private              boolean     pendingCallback;

    /** Whether the screen is invalid and needs repaint. */
    public               boolean     dirty = false;

    /** The command line to run on a callback instead of the next command. */
    public String pendingCommand;

    /** Numeric counters for reporting purposes. */
    public static char[] counters = {'0', '0', '0', '0', '0', '0', '0', ',', '0', '0' };

    /** The number of OOM errors tolerated before the user is warned again. */
    public static int oomReportLimit;

    /** The remaining number of OOM errors before the user is warned; negative if disabled. */
    public static int oomBudget = -1;

    /** The key repeat delay, the last-pressed key's high and low bytes, and the last key code. */
    private static int keyRepeatDelay = -1, keyHigh, keyLow, lastKey;

    /** How many fetches may run at once, used by {@link #hasSpace(int)}. */
    public static int maxFetches;

    public abstract Object getDisplayable();

    public void update() {}

    public void onLeave() {}

    public boolean keyPressed(int keyCode, int type) {
        return false;
    }

    public abstract String getNextCommand(boolean cancel);

        public abstract void onKey(int x, int y, int repeat);

    public void onEvent(Document doc) {
        browser.ensureMinPosition();
    }

    /**
     * The report name is args[1] of the most recently parsed command, so a screen must be
     * constructed right after parseCommand.
     */
    public FMScreen()
    {
        // Set the report name.
        name = args[1];
    }

    /**
     * Returns the name of the screen.
     *
     * @return the name of the screen.
     */
    public String toString()
    {
        return "S." + name;
    }

    /**
     * Sends the screen to the display.
     */
    public final void activate()
    {
        // Invoke a pending callback.
        if (pendingCallback)
        {
            onResult(null);
        }
        // Send the screen to the display.
        GraphicsUtil.showDisplayable(getDisplayable());

    }

    /**
     * Repaints the screen.
     */
    public void repaint()
    {
        // Indicate the screen is valid.
        dirty = false;

        // Get the native display object.
        BaseCanvas displayable = (BaseCanvas) getDisplayable();

        // Redraw the screen.
        if (displayable != null)
        {
            displayable.repaint();
        }
    }

    /**
     * Returns the current command arguments.
     *
     * @return the current command arguments.
     */
    private static String[] copyArgs()
    {
        // Create the array.
        final String[] commandArgs = new String[argCount];

        // Populate the array.
        for (int i = 0; i < commandArgs.length; i++)
        {
            // Command screens get their own copy because args is overwritten by the next parsed
            // command.
            commandArgs[i] = args[i];
        }

        // Return the array.
        return commandArgs;
    }

    /**
     * Returns an integer argument parsed from a command.
     *
     * @param   commandArgs     a command arguments.
     *
     * @return the integer argument, or 0 if there is none.
     */
    public static final int parseFirstInt(final String[] commandArgs)
    {
        // If there are any command arguments,
        int value;
        // Any negative parse result is reported as 0, as is an empty argument list.
        if
        (
                0 < commandArgs.length
                &&
                0 <= (value = Util.parseIntDefault(commandArgs[0]))
        )
        {
            // The first argument is a non-negative integer.
            return value;
        }
        return 0;
    }

    // Activation/Deactivation functions

    public static void setConfig(Frame page)
    {
        config = page;
        commandLine = config.getAction();
    }

    /**
     * Parses the active command line.
     *
     * @return {@code true} if successful, {@code false} otherwise.
     */
    private static boolean parseCommand()
    {
        // Initialize the command parsing logic.
        final int commandLineLength = commandLine.length();
        // Fields are split on "|", so "|GOTO|x" gives args ["", "GOTO", "x"]. The leading "|"
        // leaves args[0] empty, and the command name is always args[1].
        int       argIndex          = 0;
        int       argStartIndex     = 0;
        argCount                    = 0;

        // Parse the command line arguments.
        while (argCount < args.length && 0 <= argIndex)
        {
            // If there is another argument,
            String arg;
            // At most args.length (32) fields are kept; any text past the 32nd separator is
            // ignored.
            if (0 <= (argIndex = Util.indexOfFrom(commandLine, "|", argStartIndex)))
            {
                // Set it as the new argument.
                arg = commandLine.substring(argStartIndex, argIndex);
                argStartIndex = argIndex + 1;
            }
            else
            {
                // Use the remainder of the line as the new argument.
                arg = commandLine.substring(argStartIndex, commandLineLength);
            }
            args[argCount++] = arg;
        }
        // Clear the remaining arguments.
        for (int i = argCount; i < args.length; i++)
        {
            // Unused slots are reset to "" so that reads of args[2] or args[3] by a short command
            // never see a field left over from an earlier command.
            args[i] = "";
        }

        // If at least two arguments were parsed,
        if (argCount >= 2)
        {
            // Fewer than two fields means there is no command name; an empty line yields a single
            // empty field and is rejected here.
            return true;
        }
        // Report an error.
        Util.debugPrint(2001, commandLine);
        return false;
    }



    private static FMScreen push(final FMScreen screen)
    {
        keyRepeatDelay = -1;
        browser.setMotionScaled(0, 0, 0);
        stackTop++;
        // When the stack is full, indices 0 and 1 are kept and index 2 is discarded with an
        // onLeave call. Entries above it shift down one place to free the top slot.
        if (stackTop >= stack.length)
        {
            // The stack is full: drop the entry at index 2.
            stackTop--;
            stack[2].onLeave();
            for (int i = 3; i < stack.length; i++)
            {
                stack[i - 1] = stack[i];
            }
        }
        stack[stackTop] = screen;
        return screen;
    }

    /**
     * Pops the current screen.
     */
    private static void pop()
    {
        stack[stackTop].onLeave(); // notify the screen being popped
        stack[stackTop] = null;
        // stackTop is decremented only while it is above 0, so index 0 is never vacated by pop.
        if (Util.check(stackTop > 0, 2006))
        {
            stackTop--;
        }
    }

    private static FMScreen back(int back)
    {
        keyRepeatDelay = -1;
        // back(0) pops until a TreeScreen is on top, so one must exist at or below the top;
        // back(n) pops at most n screens and stops at index 0.
        if (back == 0 && stackTop > 0) {
        	 browser.ensureMinPosition();
            do {
                pop();
            } while (!(current() instanceof TreeScreen));
        } else {
	        while ((back > 0) && (stackTop > 0))
	        {
	        	pop();
	        	back--;
	        }
        }
        return current();
    }

    public static FMScreen current()
    {
        if (stackTop < 0)
        {
            return null;
        }
        return stack[stackTop];
    }

    public static final void reshow()
    {
        HtmlForm.footerText = null;
        if (stackTop >= 0)
        {
            current().activate();
        }
    }

    public static void setPaused(boolean pause)
    {
        paused = pause;
    }

    public static boolean isPaused()
    {
        return paused;
    }

    /**
     * Executes a string of commands separated by "~~".
     *
     * @param   script  the command string.
     */

    public static final void executeCommands(final String script)
    {
        // The template is expanded once for the whole script, which is then split on "~~". For
        // example "|GOTO|a~~|PLAY|b" runs two commands in order.
        String actions = browser.currentPage.expandTemplate(script);
        while (actions.length() > 0)
        {
            // Process the next action.
            int j;

            if ((j = Util.indexOfFrom(actions, "~~", 0)) < 0)
            {
                commandLine = actions;
                actions = "";
            }
            else
            {
                commandLine = actions.substring(0, j);
                actions = actions.substring(j + 2);
            }

            // If the command can be parsed,
            if (parseCommand())
            {
                // Switch on the command.
                final String command = args[1];
                // indexOf returns the offset where the command text first occurs in this string,
                // so each case is one command name: "GOTO" gives 6, "DIAL" 16, "POP" 20, "PLAY"
                // 22. "S" and "SM..." both give 0 and are told apart by length. A name found
                // nowhere, such as "FM", gives -1 and reaches the default case.
                switch ("SMSEEKGOTOPREQENDIALPOPLAY".indexOf(command))
                {
                case 0:
                    if (command.length() == 1)
                    {
                        reshow();
                    }
                    else
                    {
                        MediaPlayer.startSms(args[2], args[3]);
                    }
                    break;

                case 2:
                    browser.navigate(args[2], false);
                    break;
                case 6:
                    browser.navigate(args[2], true);
                    break;
                case 10:
                    MediaPlayer.openPlatformUrl(args[2]);
                    break;
                case 11:
                    current().onEvent(null);
                    break;
                case 14:
                    ((WRAPPER) FM.instance).exitApp();
                    // The exit and DIAL commands return at once, so later commands in the script
                    // are skipped and the final reshow does not run.
                    return;
                case 16:
                    // This flag makes the next openMenu go back one screen instead of opening a
                    // menu.
                    goBackPrev = true;
                    GraphicsUtil.showTextBox(args[2], args[3]);
                    return;
                case 20:
                    // The pop count comes from args[0], the text before the first "|". For example
                    // "2|POP" goes back two screens, and a count of 0 returns to the nearest
                    // TreeScreen.
                    back(parseFirstInt(args));
                    break;
                case 22:
                {
                    MediaPlayer.stopSound();
                    final String track;
                    if ((track = args[2]).length() > 0)
                    {
                        MediaPlayer.startSound(track);
                    }
                    break;
                }
                default:
                    if (command.equals("FM"))
                    {
                        push(new TreeScreen());
                    }
                    else
                    {
                        push(new TemplateScreen(copyArgs()));
                    }
                    break;
                }
            }
        }
        reshow();
    }

    public static final void advanceCommand(final boolean cancel)
    {
        FMScreen screen = current();
        String command = screen.getNextCommand(cancel);
        if (null != command)
        {
            executeCommands(command);
        }
    }

    /**
     * Pans back to the start page.
     */
    public static final void returnToHome()
    {
        // Unless we're currently on the Start page,
        if (!(current() instanceof TreeScreen)) {

            // Navigate to the Start page.
            while (!(current() instanceof TreeScreen)) {
                back(1);
            }
            reshow();
        }
        // Try to advance the Start page state.
        advanceCommand(false);
    }

    private static String currentMenuName ()
    {
        String name = current().name;
        if (name.startsWith("menu_")) {
            name = null;
        }
        return name;
    }


    /**
     * Returns to the previously active screen.
     *
     */
    public static void goBack() {
        back(1).activate();
    }

    /**
     * Opens a menu.
     *
     */
    public static void openMenu() {
        String screenName = null;
        // On a menu screen, or after a DIAL, this goes back one screen instead of opening a menu.
        if ((screenName = currentMenuName()) != null) {
            if (goBackPrev) {
                goBackPrev = false;
            } else {
                String menu = "menu_" + screenName;
                // A missing screen-specific menu falls back to the generic "menu_" entry.
                if (null == config.getPropertyOrEmpty(menu)) {
                    menu = "menu_";
                }
                executeCommands("|" + menu);
                return;
            }
        }
        goBackPrev = false;
        back(1).activate();
    }

    /**
     * Obtains a property value.
     *
     * @param   name    the property name.
     *
     * @return the property value or {@code null} if not found.
     */
    private static final String getProperty(final String name)
    {
        // Attempt to fetch the property from the application descriptor.
        final String value;
        // A descriptor value wins, but an empty one counts as absent and falls through to the
        // property file.
        if
        (
                null != (value =
                        FM.instance.
                                getAppProperty(name)
                )
                       &&
        value.length() > 0
        )
        {
            return value;
        }

        // Entries from the property file go into the root page's attributes, and later lookups
        // read them from there.
        Frame page = Browser.rootPage;
        // If the property file has not yet been read,
        if (propsText == null)
        {
            // Read the file and cache the text or establish an empty string as a default.
            propsText = new JarResource("ps.txt").readText();
            // The file is read and parsed only once; a missing file is cached as "" so it is not
            // read again.
            if (propsText == null)
            {
                propsText = "";
            }
            // For each line after the first that ends with a line feed,
            int lineStartIndex = 0, lineEndIndex, colonIndex;
            // Each pass takes the text between two consecutive line feeds. The first line is
            // therefore never read, nor is a last line without a trailing line feed.
            while
            (
                    -1 < (lineEndIndex = propsText.indexOf('\n', lineStartIndex))
                    &&
                    -1 < (lineStartIndex = propsText.indexOf('\n', ++lineEndIndex))
            )
            {
                // Strip carriage return if present.
                if (propsText.charAt(--lineStartIndex) != '\r') {
                    // If the line ends in CR LF, the end index is left on the '\r' so that it is
                    // excluded from the value.
                    lineStartIndex++;
                }
                final String line = propsText.substring(lineEndIndex, lineStartIndex);

                // If the line contains a name-value pair of the expected type,
                if
                (
                        -1 < (colonIndex = line.indexOf(": "))
                )
                {
                    // Add it to the page settings.
                    page.setAttr(line.substring(0, colonIndex), line.substring(colonIndex + 2));
                }
            }
        }

        // Attempt to fetch the property from the page settings.
        return page.getAttr(name);
    }

    /** Passes the device platform information to the settings. */
    public static final void sendDeviceInfo()
    {
        // Extract the platform key.
        String key = getProperty("oem");
        if (key == null) {
            key = "m";
        }
        if
        (
                "rxtvuw4".equals(FM.keySignature)
                ||
                "?>=<;w4".equals(FM.keySignature)
                ||
                FM.keySignature.startsWith("6534")
        )
        {
            // For these key signatures 's' is appended, so the default "m" becomes "ms".
            key = key + 's';
        }
        // Pass the device platform information.
        SettingsParser.parseConfig("app",    getProperty("app"));
        SettingsParser.parseConfig("oem",    key);
        SettingsParser.parseConfig("oemkey", getProperty("oemkey"));
        FM.print(getProperty("stamp") + ", oem=" + key);
    }

    /**
     * Initializes the initial configuration and homepage.
     */
    public static final void init()
    {
        browser = new Browser();

        engine.ensureBuffers();
        FMScreen.tickCount = 0;
        Frame.browser = browser;

		String countryQuery = "";
        // The parameter names are "bid" through "yid".
        char[] key = { 'a', 'i', 'd' };
        // The first letter is incremented before the test, so the names run from "bid" to "yid"
        // and 'z' ends the loop.
        for (;;)
        {
            // Fetch a name-value pair from the application descriptor or property file.
            if ('z' <= ++key[0]) break;
            String name = new String(key);
            String value = getProperty(name);
            // If the parameter may be from another source,
            if (key[0] == 'u') {
                // For "uid", a stored setting overrides the descriptor, and a descriptor value is
                // stored when none is saved yet.
                String stored;
                if (null != (stored = FM.getSetting(name))) {
                    value = stored;

                } else if (value != null) {
                    FM.putSetting(name, value);
                }
                if (value != null) {
                    // countryQuery is set from "lid", which comes before "uid" in the loop, so it
                    // is already filled in here when present.
                    DataSource.extraQuery = "uid=" + value + countryQuery;
                }
            }
            // If there is a value,
            if (value != null) {
                Browser.putVar(name, value);

                // If the parameter is the country code,
                if (key[0] == 'l') {
                    countryQuery = "&forcecc=" + value;

                }
            }
            if (value != null) {
                FM.print(name + "=" + value);
            }
        }
        // Extract the platform name if present.
        String platform;
        if (null != (platform = getProperty("platform")))
        {
            FM.platformName = platform;
        }

        String fm;
        if (null != (fm = getProperty("fm"))) {
            Browser.putVar("fm", fm);
        }

        browser.initLayout();
        FMScreen.executeCommands("|home");
        // This is parsed without being executed so that args[1] is "FM" when the TreeScreen below
        // is constructed. Its name then reads as "FM", which currentMenuName and dispatchKey test
        // for.
        FMScreen.commandLine = "|FM|\\\\";
        FMScreen.parseCommand();
        // Index 0 holds the base TreeScreen; pop and back never drop below it, and a full stack
        // only discards from index 2 upward.
        stack[0] = new TreeScreen();
    }

//
// Event processing
//

    /**
     * Processes the callback data.
     *
     * @param   data    the callback data.
     */
    public final void onResult(final String data)
    {
        // Cancel any pending callback.
        pendingCallback = false;

        // Determine the command line to invoke to trigger the action state.
        String command = this.pendingCommand;
        // A pending command takes precedence over the screen's next command.
        if (null == command)
        {
            command = getNextCommand(false);
        }

        // If a command is pending, and this screen is active,
        if (null != command && this == current())
        {
            executeCommands(command);
        }
        else
        {
            // Defer the callback.
            FM.print (new StringBuffer().append (this).append (
                    ".callback DEFER ").append (command).toString ());

            // The callback is deferred even when no command exists; activate then calls
            // onResult(null) again.
            pendingCallback = true;
        }
    }

    /** Logs an error; out of memory errors are counted. */
    public static void reportError(final Throwable t, final int code)
    {
        keyRepeatDelay = -1;
        // A null throwable is counted as out of memory.
        final boolean oomError = t == null || t instanceof OutOfMemoryError;
        if (!oomError)
        {
            FM.print(new StringBuffer().append("threw ").append(t).toString());
        }
        else
        {
            // The budget never goes below 0. At -1 it stays at -1 and the warning stays off; going
            // from 1 to 0 makes the next tick show the warning.
            if (--oomBudget < 0)
            {
                oomBudget++;
            }
            FM.print(String.valueOf(oomBudget));
            FM.print("OOM@");
        }

        FM.print ("@" + String.valueOf(code));
    }

    /**
     * Periodic tick notifies the current page of an elapsed time period.
     */
    public static void tick()
    {
        counters[1]++;
        // A tick that arrives while another is running does nothing but the counter bookkeeping;
        // syncDepth is decremented on every path.
        if (++syncDepth == 1) // blocks reentrant ticks
        {
            FMScreen screen = current();
            if (null != screen)
            {
                try
                {
                    // Even ticks update and repaint. Odd ticks handle key repeat and call
                    // logMemory when tickCount & 62 is 0, as at ticks 1, 65 and 129, once every 64
                    // ticks.
                    tickCount++;
                    // If the out of memory budget is used up,
                    if (0 == oomBudget) {
                        // Show a warning about repeated out of memory errors.
                        oomBudget = oomReportLimit;
                        FM.print("nOOMs rep");
                        logMemory();
                        String s[] = { "0", "warn_oom" };
                        push(new TemplateScreen(s));
                        reshow();

                    } else {

                        // On every second tick, update the screen.
                        if (0 == (tickCount & 1)) {
                            screen.update();
                            browser.flushRender();
                            if (screen.dirty) {
                                screen.repaint();
                            }

                        } else {
                            // Otherwise if a key is held,
                            if (keyRepeatDelay >= 0) {
                                // Wait out the repeat delay,
                                if (keyRepeatDelay > 0) {
                                    // A held key waits out the delay one odd tick at a time; at 0
                                    // it repeats on every odd tick until released.
                                    keyRepeatDelay--;
                                } else {
                                    screen = current();
                                    // Or open the menu,
                                    if (15 == keyLow) {
                                        // The menu key fires once: the delay drops to -1, which
                                        // ends the repeat.
                                        keyRepeatDelay--;
                                        openMenu();
                                    } else {
                                    	// Or repeat the key.
                                        if (keyHigh == 0 && keyLow == 0) {
                                            // An all-zero key fires once as key code -33 and is
                                            // not repeated.
                                            screen.keyPressed(-33, 0);
                                            keyRepeatDelay--;
                                        } else {
                                            screen.onKey(keyHigh, keyLow, -2);
                                        }
                                    }
                                }
                            }

                            // Log the memory state periodically.
                            if (0 == (tickCount & 31 << 1)) logMemory();

                        }
                    }

                    // Run the scheduled events that are due.
                    while (ScheduledEvent.head != null && ScheduledEvent.head.time <= tickCount)
                    {
                        // The head is advanced before the callback runs, so a callback that throws
                        // is not run again. Later due events wait for the next tick.
                        final ResultListener target = ScheduledEvent.head.target;
                        final String data = ScheduledEvent.head.data;
                        ScheduledEvent.head = ScheduledEvent.head.next;
                        target.onResult(data);
                    }
                }
                catch (final Throwable t)
                {
                    try
                    {
                        reportError(t, 2010);
                    }
                    catch (final Throwable t2)
                    {
                        // Ignore failures while reporting.
                    }
                }
            }
        }
        // Indicate that all tasks have finished.
        syncDepth--;
        counters[1]--;
        if (syncDepth != 0)
        {
            FM.print(new StringBuffer().append("WSync=").append(syncDepth).toString());
        }
    }

    /**
     * Checks whether the platform name contains "t.bb".
     * @return true if it does.
     */
    public static boolean isDemo() {
        return 
            (-1 < FM.platformName.indexOf("t.bb"));
    }

    /**
     * Sets the delay before a held key is repeated.
     */
    public static void resetKeyRepeat() {
         keyRepeatDelay = 2;
    }

    public static final void flushKeys()
    {
        try {
            int h, l;
            final int key;
            h = keyHigh;
            l = keyLow;
            // The pending key is read and cleared before any handler runs, so a nested call finds
            // nothing pending.
            key = keyRepeatDelay;
            keyRepeatDelay = -1;
            keyLow = 0;
            keyHigh = 0;

            if (key < 0) return;
            if (15 != l) {
                // Unless on a demo platform, a key without remaining delay is cleared.
                if (key <= 0 && !isDemo()) {
                    // A key whose delay has reached 0 is delivered as (0, 0) except on demo
                    // platforms.
                    HtmlForm.lineHeightFor(false);
                    h = 0;
                    l = 0;
                }
                current().onKey(h, l, key);
                return;
            }
            // If the key press has been processed,
            if (current().keyPressed(0, 8)) return;

            advanceCommand(true);
        } catch (final Throwable t) {
            reportError(t, 2011);
        }
    }

    /**
     * Leaves the key dispatch scope.
     * @return the new scope counter.
     */
    private static final int exitKeyScope() { return --counters[6]; }
    /**
     * Process a key pressed event.
     *
     * @param   code    key code
     * @param   type    key event type
     */
    public static final int dispatchKey(int code, int type)
    {
        if (FM.paused)
        {
            FM.instance.resumeRequest();
            return 0;
        }

        // Increment the scope counter.
        counters[6]++;
        // Every return from here on goes through exitKeyScope so that counters[6] is restored; the
        // paused check returns before the increment.
        try
        {
            // If key logging is enabled,
            if (SettingsParser.keyLog)
            {
                FM.print("  key" +
                        code +
                        "," +
                        type);
            }

            // Treat key code -8 without a type as key code 8.
            if
            (
                    type == 0
                    &&
                    code == -8
            )
            {
                code = 8;
            }

            // On demo platforms, key code 8 of type 5 has no type.
            if (isDemo()
                    &&
                    type == 5
                    &&
                    code == 8
            )
            {
                type = 0;
            }

            int action = 0;

            // Get the active screen.
            FMScreen screen;
            if (null == (screen = current()))
            {
                return exitKeyScope();
            }

            // If the key press is handled by the current screen,
            if (screen.keyPressed(code, type))
            {
                // Clear the last key press.
                keyLow = 0;
                keyHigh = 0;
                keyRepeatDelay = SettingsParser.repeatDelay;

                return exitKeyScope();
            }

            // Digit keys have no type unless they act as arrows.
            if
            (
                    code >= '0' && code <= '9' && !TextEditItem.digitsAsArrows
            )
            {
                type = 0;
            }

            // Translate the key event to an action.
            switch (type)
            {
            // Types map to high and low bytes of the action. For example 0xFF splits into (0, -1),
            // 0xFF00 into (-1, 0), 0x100 into (1, 0), type 6 into (0, 1), and 0xFE00 into (-2, 0).
            case 1:
                action = 0xFF;
                break;

            case 2:
                action = 0xFF00;
                break;

            case 5:
                action = 0x100;
                break;

            case 6:
                action++;
                break;

            case 8:
                action = 14;
                break;

            case 15:
                action = type;
                break;

            default:
                if (code == 8)
                {
                    action = 0xFE00;
                    break;
                }
                if (code != 0)
                {
                    action = SettingsParser.mapKey(code);
                }
                break;
            }

            // Perform the action for the key press.
            switch (action)
            {
            // Action 0 covers plain keys; outside the FM menu, '2' and '8' scroll by 4 units.
            case 0 :
            {
                final String menuName;
                boolean fmMenu = "FM".equals(menuName = currentMenuName());
                if (!fmMenu) {
                    // Scroll with keys 2 and 8.
                    if (code == '2') {
                        screen.onKey(0, -4, -1);
                    } else if (code == '8') {
                        screen.onKey(0, 4, -1);
                    }
                }

                if (null == menuName || fmMenu)
                {
                    // Pressing the same key twice activates development tools.
                    if (code == lastKey)
                    {
                        switch (code)
                        {
                        // Setting code to -1 stores -1 in lastKey, so the following key is passed
                        // to toggleKey.
                        case '*':
                            code = -1;
                            break;

                        case '1':
                            SettingsParser.keyLog = !SettingsParser.keyLog;
                            code = 0;
                            break;

                        case '3':
                            SettingsParser.addressLog = !SettingsParser.addressLog;
                            code = 0;
                            break;

                        case '7':
                            executeCommands ("|SLOG");
                            code = 0;
                            break;

                        case '9':
                            String uri =
                                    "!fm:logger/index.asp?log=" + Util.urlEncode(FM.getLog());
                            new DownloadThread(uri, 1, null).start();
                            FM.print("sent log " + DataSource.extraQuery);
                            executeCommands ("|SLOG");
                            code = 0;
                            break;

                        default:
                            break;
                        }
                    }
                    // After '*' twice, the next key toggles a setting.
                    else if (lastKey == -1)
                    {
                        // Clearing code here and in the cases above stops a third press from
                        // counting as another repeat.
                        SettingsParser.toggleKey(code);
                        code = 0;
                    }
                }

                // Update the last key press.
                lastKey = code;

                break;
            }

            case 14:
                advanceCommand(true);
                break;

            case 15:
                openMenu();
                break;

            // A repeat of the key already pending is dropped, so holding a key does not queue it
            // twice.
            default:
            {
                // Split the action into its high and low bytes.
                final byte  high = (byte) (action / 256);
                final byte  low  = (byte)  action;

                // If the same key is already pending, ignore it.
                if (0 <= keyRepeatDelay && high == keyHigh && low == keyLow)
                {
                    return exitKeyScope();
                }

                // Remember the key.
                keyHigh = high;
                keyLow = low;

                // A key is held back for repeat handling unless immediate keys are enabled, or
                // unless on a demo platform with a non-zero low byte and type equal to code.
                if (!SettingsParser.immediateKeys && (low == 0 || type != code || !isDemo()))
                {
                    // Process the event later.
                    keyRepeatDelay = SettingsParser.repeatDelay;
                    break;
                }

                // Process the event immediately.
                screen.onKey(high, low, -1);
                keyRepeatDelay = -1;
                break;
            }
            }
        }
        catch (final Throwable t)
        {
            reportError(t, 2012);
        }

        // Decrement the scope counter.
        return exitKeyScope();
    }

    /**
     * Returns the active frame.
     *
     * @return The frame associated with the page of the current screen.
     */
    public static final Frame getCurrentPage()
    {
        return browser.currentPage;
    }


//
// Private class methods
//

    /**
     * Logs the memory state and frees memory when it is low.
     */
    private static final void logMemory() {

        final int freeKb = FM.updateFreeMemory();

        boolean threshold;

        // If the memory is not low,
        if (!(threshold = FM.isMemoryLow())) {
            // Return immediately.
            return;
        }

        final StringBuffer sb = new StringBuffer("GC").append(freeKb);

        threshold = FM.gcAndCheckLow();

        if (threshold) {
            if (browser.currentPage != null) {
                synchronized (browser)
                {
                    // Report the refnum count before and after trimming the page.
                    final int beforeRemove = Frame.liveCount;
                    sb.append(" Ns").append(beforeRemove);

                    browser.currentPage.reclaimMemory(FM.highMemLimit);

                    if (Frame.liveCount != beforeRemove)
                    {
                        sb.append(">").append(Frame.liveCount);
                    }
                }
            }

            threshold = FM.gcAndCheckLow();

            if (threshold) {
                // Report the number of cached views.
                sb.append(" Vs" + CachedView.viewList.count);

                // Report the number of cached images.
                sb.append(" Is" + CachedLoader.cache.count);

                // Lower the memory thresholds, down to a minimum.
                if (FM.lowMemLimit > 60) {
                    // Each low-memory pass lowers both limits by 2 until the low limit is no
                    // longer above 60.
                    FM.lowMemLimit  -= 2;
                    FM.highMemLimit -= 2;
                    sb.append(" min=").append(FM.lowMemLimit);
                }
            }
        }
        sb.append('>').append(FM.freeKb);

        // Report the amount of remaining free memory.
        FM.print(sb.toString());
    }

    /**
     * Checks whether the counters leave room for more items within the memory limit.
     *
     * @return {@code true} if there is room, or {@code false} otherwise.
     */

    public static boolean hasSpace(final int priority)
    {
        int memoryLimit = maxFetches;
        int measured;
        // If memory is low, reduce the limit by up to a half.
        if (FM.isMemoryLow() && 80 > (measured = FM.gcAndMeasure()))
        {
            final int half = memoryLimit / 2;
            // With a limit of 10 and 40 measured, this gives 5 + 5 * 40 / 80 = 7.
            memoryLimit = half + half * measured / 80;
        }

        // Counters hold digit characters, so subtracting '0' gives the count. For example
        // counters[9] '1' and priority 2 give 2 * 3 = 6, which is below a limit of 7.
        return
                        counters[8] - '0' < memoryLimit
                                && (((counters[9] - '0' + 1) * (priority + 1)) < memoryLimit);
    }
}
