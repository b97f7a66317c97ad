/*
 * Stand-in for pdfium's open document (see PdfiumCore): the sizes of its pages.
 */
package com.shockwave.pdfium;

import com.shockwave.pdfium.util.Size;

public class PdfDocument {
    final Size[] pageSizes;

    PdfDocument(Size[] pageSizes) {
        this.pageSizes = pageSizes;
    }
}
