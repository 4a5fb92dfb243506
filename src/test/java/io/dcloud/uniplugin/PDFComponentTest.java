/*
 * Checks that PDFComponent asks for permissions when it needs them, then downloads a PDF, caches
 * it and shows its pages. Each test starts an Activity page and mounts the component with a URL.
 * It may answer the permission request, then runs the main looper until the view reports pages.
 * Each test gets fresh served bytes, a fresh download counter and a server started on a free port.
 */
package io.dcloud.uniplugin;

import static android.Manifest.permission.*;
import static io.dcloud.uniplugin.PdfPageExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXEnvironment;

import org.apache.pdfbox.pdmodel.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PDFComponentTest {

    /**
     * Only requests that reach /doc.pdf are counted, so loadsNothing can prove that nothing was
     * fetched.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private byte[] pdf;
    private String url;

    /** Android 12L, where storage can be granted; a 3-page PDF at /doc.pdf on 127.0.0.1, 404 elsewhere. */
    @Before
    public void serve() throws Exception {
        // Pinned to 32 so that storage permission is still requested and can be granted;
        // showsAtOnce raises it to 33 and puts it back.
        setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < 3; i++) document.addPage(new PDPage());
            document.save(out);
            pdf = out.toByteArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            downloads.incrementAndGet();
            // The declared length equals the body, so the client reads exactly the three-page
            // file.
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void asksThenShows() throws Exception {
        Activity activity = startPage();
        PDFComponent component = mount(activity, url);
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting here also forwards the results to the component, and only then is a download
        // expected.
        answer(activity, component, true);
        assertEquals(3, awaitPages(component.getHostView()));
        // The cached file must match the served bytes exactly.
        assertArrayEquals(pdf, Files.readAllBytes(new File(WXEnvironment.getCacheDir(), "document.pdf").toPath()));
    }

    /** From Android 13, where storage can't be granted, or once it is granted. */
    @Test
    public void showsAtOnce() throws Exception {
        Activity activity = startPage();
        setStaticField(Build.VERSION.class, "SDK_INT", 33);
        assertEquals(3, awaitPages(mount(activity, url).getHostView()));
        // Resets to 32 so the second mount tests the path where storage is already granted, which
        // must make no new request.
        setStaticField(Build.VERSION.class, "SDK_INT", 32);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        PDFComponent component = mount(activity, url);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(3, awaitPages(component.getHostView()));
    }

    /** A denied request and a page that is no Activity download nothing; a 404 shows no pages. */
    @Test
    public void loadsNothing() throws Exception {
        Activity activity = startPage();
        answer(activity, mount(activity, url), false);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Storage is granted, but an Application is not an Activity, so this mount must still
        // fetch nothing.
        mount(activity.getApplication(), url);
        // The missing path matches no context, so the server answers 404 and the counter stays
        // put; zero pages makes awaitPages run its full ten seconds.
        assertEquals(0, awaitPages(mount(activity, url.replace("doc", "missing")).getHostView()));
        // Zero covers all three mounts: the denied one, the Application one and the 404.
        assertEquals(0, downloads.get());
    }
}
