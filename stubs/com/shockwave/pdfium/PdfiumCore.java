/*
 * Stand-in for pdfium (com.github.mhiew:pdfium-android), the renderer behind the PDF viewer
 * library, whose native libraries cannot load on the JVM. Plain, but true to the document: the
 * page count and page sizes (in points) come from the PDF itself through iText, a document that
 * needs a password and gets none or a wrong one raises PdfPasswordException, and pages draw as
 * blank white.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument doc = newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        doc.parcelFileDescriptor = fd;
        return doc;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PdfReader reader;
        try {
            reader = new PdfReader(data, password == null ? null : password.getBytes());
        } catch (BadPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        Size[] pageSizes = new Size[reader.getNumberOfPages()];
        for (int i = 0; i < pageSizes.length; i++) {
            Rectangle page = reader.getPageSizeWithRotation(i + 1);
            pageSizes[i] = new Size((int) page.getWidth(), (int) page.getHeight());
        }
        reader.close();
        return new PdfDocument(pageSizes);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.length;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes[index];
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    /** Blank pages hold no links. */
    public List<Object> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Closes the descriptor that the document was opened from, as pdfium does. */
    public void closeDocument(PdfDocument doc) {
        try {
            if (doc.parcelFileDescriptor != null) doc.parcelFileDescriptor.close();
        } catch (IOException ignored) {
        }
    }
}
