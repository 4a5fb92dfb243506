package io.dcloud.uniplugin;

import static android.Manifest.permission.*;
import static io.dcloud.uniplugin.PdfPageExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXEnvironment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PDFComponentTest {

    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private byte[] pdf;
    private String url;

    /** A 3-page PDF at /doc.pdf on 127.0.0.1; the server answers 404 elsewhere. */
    @Before
    public void serve() throws Exception {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < 3; i++) document.addPage(new PDPage());
            document.save(out);
            pdf = out.toByteArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            downloads.incrementAndGet();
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
        answer(activity, component, true);
        assertEquals(3, awaitPages(component.getHostView()));
        assertArrayEquals(pdf, Files.readAllBytes(new File(WXEnvironment.getCacheDir(), "document.pdf").toPath()));
    }

    @Test
    public void showsAtOnceWhenGranted() throws Exception {
        Activity activity = startPage();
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
        mount(activity.getApplication(), url);
        assertEquals(0, awaitPages(mount(activity, url.replace("doc", "missing")).getHostView()));
        assertEquals(0, downloads.get());
    }
}
