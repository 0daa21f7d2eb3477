/*
 * Starts a loopback HTTP server that serves a JSON apps list and real icon bytes, and records
 * every requested path. The tests call AppDataLoader.loadAppInfos against it and use the recorded
 * paths to tell fresh fetches from cache hits. Rewriting the cached timestamp or an icon file
 * drives the stale, truncated and failure cases.
 */
package unnamed;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.valsalio.picture.puzzle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The apps gallery's list and icons, served by a loopback server, and AppDataLoader's four-day cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDataLoaderTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The server handler runs on its own threads while the test reads, hence a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private String dir;

    @Before
    public void serveGallery() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] icon;
        // The icon body is a real drawable's bytes, so it decodes into an icon; native graphics
        // mode makes the decoding real.
        try (InputStream in = app.getResources().openRawResource(R.drawable.puzzle_photo_1)) {
            icon = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Icon paths return the icon bytes. "/apps" returns apps 1 and 2, and any other path,
            // such as "/apps3", adds app 3, whose icon is missing.
            byte[] body = path.startsWith("/icons/") ? icon : ("[" + app(1, "Cat Puzzle", 1) + "," + app(2, "Dog Quiz", 0)
                    + ("/apps".equals(path) ? "" : "," + app(3, "Owl Maths", 0)) + "]").getBytes("UTF-8");
            // Only the missing icon answers 404; every other path answers 200.
            exchange.sendResponseHeaders(path.equals("/icons/missing.png") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        dir = app.getFilesDir() + "/katkuti/test";
    }

    /**
     * One app entry as JSON. App 3's icon points at missing.png, and is_new is sent as the string
     * "1" or "0".
     */
    private String app(int n, String name, int isNew) {
        String icon = base + "/icons/" + (n == 3 ? "missing" : n) + ".png";
        return "{\"packageId\":\"com.example.app" + n + "\",\"application_name\":[{\"english\":\"" + name + "\"}],"
                + "\"small_application_icon\":\"" + icon + "\",\"is_new\":\"" + isNew + "\"}";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Asserts every app got an icon, then gives "package name" with " new" added for new apps.
     */
    private List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            assertNotNull(app.getIcon());
            names.add(app.getPackageId() + " " + app.getDetail("english") + (app.isNewApp() ? " new" : ""));
        }
        return names;
    }

    @Test
    public void listAndIconsAreFetchedOnceAndKeptForFourDays() throws Exception {
        List<String> expected = List.of("com.example.app1 Cat Puzzle new", "com.example.app2 Dog Quiz");
        assertEquals(expected, names(AppDataLoader.loadAppInfos(base + "/apps", dir)));
        // The first load fetches the list and then each icon once: three requests.
        assertEquals(List.of("/apps", "/icons/1.png", "/icons/2.png"), requests);

        // Within four days the cache answers; after four days the list is fetched again.
        AppDataLoader.writeTextFile(dir + "/lastTimeUpdate.txt", Long.toString(System.currentTimeMillis() - 3 * DAY));
        assertEquals(expected, names(AppDataLoader.loadAppInfos(base + "/apps", dir)));
        // Three days old is inside the four-day window, so no request is made.
        assertEquals(3, requests.size());
        AppDataLoader.writeTextFile(dir + "/lastTimeUpdate.txt", Long.toString(System.currentTimeMillis() - 5 * DAY));
        assertEquals(expected, names(AppDataLoader.loadAppInfos(base + "/apps", dir)));
        // Five days old makes the list fetched again as the fourth request.
        assertEquals("/apps", requests.get(3));

        // A new list whose icon cannot be had is not taken: the cached one stays.
        AppDataLoader.writeTextFile(dir + "/lastTimeUpdate.txt", Long.toString(System.currentTimeMillis() - 5 * DAY));
        // The "/apps3" list's third icon answers 404, yet the result is still the two cached apps.
        assertEquals(expected, names(AppDataLoader.loadAppInfos(base + "/apps3", dir)));
        assertTrue(requests.contains("/icons/missing.png"));

        // An icon file cut short by a failed save is fetched again.
        AppDataLoader.writeTextFile(dir + "/lastTimeUpdate.txt", Long.toString(System.currentTimeMillis()));
        // The icon cache file is named by the icon URL's hashCode under "katkuti". Writing three
        // bytes into it stands for a save that was cut short.
        AppDataLoader.writeTextFile(dir + "/katkuti/" + (base + "/icons/1.png").hashCode(), "PNG");
        assertEquals(expected, names(AppDataLoader.loadAppInfos(base + "/apps", dir)));
        // The timestamp is fresh, so the list comes from the cache, but the cut-short icon is
        // fetched again as the last request.
        assertEquals("/icons/1.png", requests.get(requests.size() - 1));
    }

    @Test
    public void noListAndNoCacheFails() throws Exception {
        try {
            // The "/apps3" list cannot be fully loaded because of its 404 icon, and with no cache
            // this call throws.
            AppDataLoader.loadAppInfos(base + "/apps3", dir);
            fail();
        } catch (Exception e) {
            assertEquals("Failed to retrieve applications data from server", e.getMessage());
        }
    }
}
