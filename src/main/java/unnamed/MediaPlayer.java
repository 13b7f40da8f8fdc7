/*
 * Plays sounds and sends text messages on background threads, and passes URLs to the platform. A
 * static block asks the platform which audio content types it supports over http and rtp, and
 * fills contentTypes and typeCodes from the suffix table. startSound makes a new instance current
 * and runs it on its own thread. playSound starts the player only if that instance is still
 * current, so stopSound, which clears current, also cancels a sound still being prepared.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import survol.FM.FM;

public final class MediaPlayer implements Runnable
{
    /**
     * One character is appended per matched content type, in probe order.
     */
    public static String typeCodes = "";

    private String url;
    private String phone;
    private String message;
    private Player player;


    /**
     * In each entry, characters 0-1 are matched against the content type, character 0 is the type
     * code, and the rest is the file ending used by playSound.
     */
    static private String[] suffixes = new String[] {
        "toton",
        "dimid",
        "egmp3",
        "si.au",
        "wawav",
    };

    /**
     * Parallel to suffixes; an entry stays null when no supported type matched it.
     */
    static private String[] contentTypes = new String[suffixes.length];

    private static MediaPlayer current;


    static {
        probeProtocol("http");
        probeProtocol("rtp");
    }


    private static void probeProtocol(String protocol) {
        String[] list = Manager.getSupportedContentTypes(protocol);
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.length; i++) {
            if (list[i].startsWith("audio/")) {
                // The length check keeps substring(8,10) in range; it takes the third and fourth
                // characters after "audio/", so "audio/abcd" gives "cd", which must begin the
                // suffix entry.
                if (list[i].length() >= 10) {
                    for (int k = 0; k < suffixes.length; k++) {
                        if (suffixes[k].startsWith(list[i].substring(8, 10))) {
                            FM.print(suffixes[k].substring(2) + protocol.charAt(0));
                            contentTypes[k] = list[i];
                            char code = suffixes[k].charAt(0);
                            // Shifting by 32 turns a lowercase letter into an uppercase one, so
                            // codes found through rtp differ from those found through http.
                            if (!protocol.equals("http")) {
                                code -= 32;
                            }
                            typeCodes += code;
                        }
                    }
                }
            }
        }
    }


    private MediaPlayer(String url, String phone, String message)
    {
        this.url = url;
        this.phone = phone;
        this.message = message;
    }



    public final void run()
    {
        // "data" remains the error when neither a url nor both phone and message are set.
        String err = "data";
        if (url != null) {
            err = playSound(url);
        }
        else
        if (phone != null && message != null) {
            err = sendSms(phone, message);
        }
        if(err != null)
            FM.print("Midp2 err: "+err);
    }


    public static boolean openPlatformUrl(String url)
    {
        try
        {
            // When platformRequest returns true the application relaunches; otherwise it is marked
            // paused. Any exception makes the method return false.
            if(
                FM.instance.platformRequest(url)
                )
                FM.relaunch();
            else
                FM.instance.notifyPaused();
            return true;
        }
        catch(Exception ex)
        {
            FM.print("ConnectionNotFound:"+url);
            return false;
        }
    }


    public static void startSms(String phone, String text)
    {
        new Thread(new MediaPlayer(null, phone, text)).start(); // the sound playing stays current
    }


      private static String sendSms(String dest, String text)
      {
              MessageConnection conn = null;
              TextMessage msg;
              try {
                      // A "+" is prepended, so dest is expected without one. The method returns
                      // null on success and a message otherwise; errors from close are ignored.
                      conn = (MessageConnection) Connector.open("sms://+" + dest);
                      msg = (TextMessage) conn.newMessage(
                              MessageConnection.TEXT_MESSAGE);
                      msg.setPayloadText(text);
                      conn.send(msg);
                      return null;
              } catch(Throwable e) {
                return "smsSend threw "+e;
              } finally {
                try {
                  if (conn != null)
                    conn.close();
                } catch(Throwable e) {
                }
              }
      }





    public static void stopSound()
    {
        if (current != null) {
            if (current.player != null) {
                current.player.close();
                current.player = null;
            }
            current = null;
        }
    }



    public static void startSound(String url)
    {
        // current is assigned before the thread starts, so the check in playSound sees this
        // instance.
        current = new MediaPlayer(url, null, null);
        new Thread(current).start();
    }





        private String playSound(String url)
        {
             try
             {
                 if (url.startsWith("fake:")) {
                     url = url.substring("fake:".length());
                 }

                 // A URL without a colon names a bundled resource; contentType stays null when no
                 // suffix ending matches.
                 if (0 > url.indexOf(':')) {
                     String contentType = null;
                     for (int i = 0; i < suffixes.length; i++) {
                         if (url.endsWith(suffixes[i].substring(2))) {
                             contentType = contentTypes[i];
                             break;
                         }
                     }
                     FM.print("file="+url+", typ="+contentType);
                     InputStream mediaStream = getClass().getResourceAsStream("/" + url);
                     player = Manager.createPlayer(mediaStream, contentType);
                 } else {
                     // A null result and an empty result give different error messages.
                     String resolved = DataSource.resolveUrl(url, 1);
                     if (resolved == null) {
                         return "playSound: no socket";
                     }
                     if (resolved.length() == 0) {
                         return "playSound: bad URL";
                     }
                     FM.print("sound URL=" + resolved);

                     player = Manager.createPlayer(resolved);
                 }
                 player.realize();
                 // current changes when stopSound or a later startSound runs while realize is in
                 // progress.
                 if (current != this) { // stopped meanwhile
                     player.close();
                     return null;
                 }

                 player.start();
                 return null;
             }
             catch(Throwable t)
             {
                 return t.toString();
             }
        }


}
