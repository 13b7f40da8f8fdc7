/*
 * Fetches from a local HTTP server with DownloadThread run on the calling thread, so each result
 * can be checked right after run returns. The server declares the full body length up front and,
 * for paths starting with /slow, writes it in three flushed parts 300 milliseconds apart. a_ must
 * run before b_, because it switches the emulator's network permission off and then on again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.http.Connection;

import com.sun.net.httpserver.HttpServer;

/** How pages and images are fetched over HTTP: the first open, and bodies that come in parts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FetchTest {
    private static HttpServer server;

    /** A server on this machine: ten bytes, or for /slow... three times ten, a moment apart. */
    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the fm prefix.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            int parts = exchange.getRequestURI().getPath().startsWith("/slow") ? 3 : 1;
            // The length is declared before any part is sent: 10 bytes, or 30 for /slow.
            exchange.sendResponseHeaders(200, 10 * parts);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int part = 0; part < parts; part++) {
                    Thread.sleep(part == 0 ? 0 : 300);
                    out.write("0123456789".getBytes());
                    out.flush();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        // The fm prefix points at this server's port, so fm:a.txt and fm:slow.txt reach it.
        FMScreen.browser = new Browser();
        SettingsParser.parseConfig("oem", "m");
        Browser.putVar("fm", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void a_networkRefusedAtTheFirstOpenHoldsNoLaterFetch() {
        Connection.setAllowNetworkConnection(false);
        DownloadThread refused = new DownloadThread("fm:a.txt", 1, null);
        refused.run();
        // A refused first open ends with result code 1022 and leaves no throttle behind, so the
        // allowed fetch right after it still succeeds with code 0.
        assertEquals(1022, refused.resultCode);
        assertFalse(HttpFetcher.isThrottled());
        Connection.setAllowNetworkConnection(true);
        DownloadThread allowed = new DownloadThread("fm:a.txt", 1, null);
        allowed.run();
        assertEquals(0, allowed.resultCode);
    }

    @Test
    public void b_aBodyThatComesInPartsIsWaitedFor() {
        DownloadThread slow = new DownloadThread("fm:slow.txt", 1, null);
        slow.run();
        assertEquals(0, slow.resultCode);
        // All three parts arrive as one body, even though they are written 300 milliseconds apart.
        assertEquals("012345678901234567890123456789", slow.connection.decode(null));
    }
}
