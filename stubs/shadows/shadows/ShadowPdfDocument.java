package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the host: Robolectric has no PdfDocument. Pages get a canvas that keeps the text
 * drawn on it, and writeTo writes those texts as a plain PDF, one PDF page per page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** A page's canvas: draws on a bitmap and keeps each text with its position. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final int height;

        TextCanvas(int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            this.height = height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            texts.add("BT /F1 " + Math.round(paint.getTextSize()) + " Tf " + Math.round(x) + " " + Math.round(height - y)
                    + " Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET");
        }
    }

    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<TextCanvas> pages = new ArrayList<>();

    /**
     * Unlike the platform class, which throws IllegalStateException when a page is still open or
     * the document is closed, this stub starts a page with no checks.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new TextCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight())),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pageInfos.add(page.getInfo());
        pages.add((TextCanvas) page.getCanvas());
    }

    /**
     * Only text passed to drawText reaches the output here, unlike the platform class, which
     * writes all drawn content.
     */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            String content = String.join("\n", pages.get(i).texts);
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageInfos.get(i).getPageWidth() + " "
                    + pageInfos.get(i).getPageHeight() + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * This stub's body is empty and allows later calls, while the platform class marks the
     * document closed so that further calls throw.
     */
    @Implementation
    protected void close() {
    }
}
