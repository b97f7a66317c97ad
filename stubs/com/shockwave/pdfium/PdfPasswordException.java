/*
 * Stand-in for pdfium's error for a document that needs a password (see PdfiumCore).
 */
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}
