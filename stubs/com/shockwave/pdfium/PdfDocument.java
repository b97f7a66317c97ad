/*
 * Stand-in for pdfium's open document (see PdfiumCore): the sizes of its pages and the descriptor
 * it was opened from.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

public class PdfDocument {
    final Size[] pageSizes;
    ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument(Size[] pageSizes) {
        this.pageSizes = pageSizes;
    }
}
