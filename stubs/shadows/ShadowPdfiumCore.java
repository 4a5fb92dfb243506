package shadows;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.*;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.*;

import java.io.*;
import java.util.*;

/**
 * Plain stand-in for Pdfium's native renderer, which runs on Android devices alone: page counts and
 * sizes come from PDFBox, and pages draw blank, as unshadowed native calls do nothing here.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {

    /** Each document's page boxes; its pointer is its place plus one. PdfiumCore's lock guards it. */
    private static final List<List<PDRectangle>> documents = new ArrayList<>();

    @RealObject
    private PdfiumCore realCore;

    /** Reads through a stream, as getNumFd and ParcelFileDescriptor.close fail on the JVM. */
    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return realCore.newDocument(in.readAllBytes(), password);
        }
    }

    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        List<PDRectangle> boxes = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(data, password)) {
            for (PDPage page : document.getPages()) boxes.add(page.getMediaBox());
        }
        documents.add(boxes);
        return documents.size();
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return documents.get((int) docPtr - 1).size();
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        PDRectangle box = documents.get((int) docPtr - 1).get(pageIndex);
        return new Size((int) (box.getWidth() * dpi / 72), (int) (box.getHeight() * dpi / 72));
    }
}
