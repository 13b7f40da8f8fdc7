/*
 * Holds the launcher's user-visible texts as static fields with English defaults. The static
 * initializer runs once, when the class loads. If the resource exists, it overwrites the fields in
 * a fixed order, one readUTF string per field. A missing resource leaves every default in place. A
 * failed read leaves the fields already read with new values and the rest with their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class AppStrings {
    /**
     * The fields are not final so the initializer can overwrite them. Other code reads them
     * directly, so it sees resource texts only after this class has loaded.
     */
    public static String connectingText =    "Connecting...";
    public static String sendingText =       "Sending...";
    public static String responsePrefix =    "Response: ";
    public static String downloadingText =   "Downloading";
    public static String redirectingText =   "Redirecting";
    public static String clickText =         "Click";
    public static String gotoGameText =      "Goto Game";
    public static String exitText =          "Exit";
    public static String continueText =      "Continue";
    public static String loadingText =       "Loading";
    public static String loadingGameText =   "Loading Game";
    public static String errorText =         "Error";
    public static String startText =         "Start";
    public static String loginText =         "Login";
    public static String communityText =     "Community";
    public static String helpText =          "Help";
    public static String infoText =          "Info";
    public static String gameMenuText =      "Game Menu";
    public static String startupErrorText =  "Application cannot start because an exception was thrown.  ";
    public static String syncingText =       "Syncing with server.  Please wait.";
    public static String saveLoginFailedText = "Failed to save login information.";
    public static String gotoGamePromptText =  "Please press Goto Game to continue.";
    public static String networkPermissionText = "Please allow network access.";
    
    static {
        InputStream is = null;
        try {
            // Replace the default texts with the ones from the resource, if present.
            is = Class.forName("unnamed.AppStrings").getResourceAsStream("/hovr/hovr.dat");

            // A null stream means there is no resource, so nothing is read.
            if(is != null) {
                DataInputStream in = new DataInputStream(
                        is);
                // Each readUTF reads a two-byte length and then that many bytes of modified UTF-8.
                // The file's entry order must match these reads exactly. The unused 21st entry is
                // still read to keep later entries aligned. Adding or removing a read shifts every
                // field after it.
                connectingText =    in.readUTF();
                sendingText =       in.readUTF();
                responsePrefix =    in.readUTF();
                downloadingText =   in.readUTF();
                redirectingText =   in.readUTF();
                clickText =         in.readUTF();
                gotoGameText =      in.readUTF();
                exitText =          in.readUTF();
                continueText =      in.readUTF();
                loadingText =       in.readUTF();
                loadingGameText =   in.readUTF();
                errorText =         in.readUTF();
                startText =         in.readUTF();
                loginText =         in.readUTF();
                communityText =     in.readUTF();
                helpText =          in.readUTF();
                infoText =          in.readUTF();
                gameMenuText =      in.readUTF();
                startupErrorText =  in.readUTF();
                syncingText =       in.readUTF();
                // This entry is not used.
                in.readUTF();
                saveLoginFailedText = in.readUTF();
                gotoGamePromptText = in.readUTF();
                networkPermissionText = in.readUTF();
            }

        } catch (Exception e) {
            // This also catches ClassNotFoundException and an EOFException from a short resource.
            // For example, a file of 10 entries fills connectingText through loadingText, and the
            // remaining fields keep their defaults. The exception is only printed, so the class
            // still loads.
            System.out.println(e);

        } finally {
            // This runs whether reading succeeded or not. Closing the underlying stream here also
            // covers the DataInputStream wrapped around it. The variable is still null when there
            // was no resource.
            NetUtil.closeStream(is);
        }
    }
}
