package unnamed;

import java.io.IOException;

import survol.FM.FM;

/**
 * Reads a resource from the application JAR
 */
public final class JarResource extends DataSource {
   /**
    * @param name
    *   resource file like img/logo.png, query parameters are dropped
    */
   public JarResource(String name) {
      // Query params separator
      int extraQueryStart = name.indexOf("?");
      if (-1 < extraQueryStart) {
         // Jar does not need this
         name = name.substring(0, extraQueryStart);
      }
      this.location = name;
      // Counted even when the stream is null; close decrements it.
      FMScreen.counters[8]++;
      // Platforms starting with 'a' take the name as is, others get a root slash
      this.stream = FM.platformName.charAt(0) == 'a' ? this.getClass().getResourceAsStream(this.location) : this.getClass().getResourceAsStream("/" + this.location);
      if (SettingsParser.addressLog)
         FM.print("JAR:" + this.location);
      if (this.stream == null) {
         Util.debugPrint(1510, this.location);
         // A missing resource has state -1, so open does not call fill.
         this.state = -1;
      } else
         this.state = 0;
   }


   /**
    * Reads until the buffer is full or the stream ends
    *
    * @return the new state
    * @see DataSource.fill
    */
   public final int fill() {
      try {
         int c = 0;
         do {
            c = this.freeSpace();
            if (c > 0) {
               // Appends after bytes already read; the loop ends when the buffer is full or read
               // returns 0 or -1.
               c = this.stream.read(this.data, this.length, c);
            }
            if (c > 0) {
               this.length += c;
            }
         } while (c > 0);
         // A full buffer makes a .png an error; other files keep their first 12288 bytes.
         if (this.freeSpace() == 0) {
            Util.debug(1511);
            if (0 < this.location.indexOf(".png")) {
               this.state = -2;
               return -2;
            }
         }
      } catch (IOException e) {
         FMScreen.reportError(e, 1516);
         this.state = -2;
         return -2;
      }
      // An empty resource counts as missing.
      if (this.length == 0) {
         Util.debugPrint(1508, this.location);
         this.state = -1;
         return -1;
      }
      this.state = 1;
      return 1;
   }


   /**
    * Convenience method for getting the whole file as text
    */
   public final String readText() {
      String s = null;
      // fill always leaves state non-zero, so this loops at most once.
      while (super.isLoading()) {
         this.fill();
      }
      if (!super.isLoaded()) {
         // Local JAR error
         FM.print("no " + this.location);
      } else {
         // Tries UTF-8, then the UTF8 alias, then the platform default
         Util.check((null != (s = super.decode("UTF-8"))) || (null != (s = super.decode("UTF8"))) || (null != (s = super.decode(null))), 1504);
      }
      // Closed on every path; s stays null when not loaded.
      this.close();
      return s;
   }
}
