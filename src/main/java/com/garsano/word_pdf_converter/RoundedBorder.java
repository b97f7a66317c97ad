/*
 * Draws a stroked rounded outline with corner radius 4 on each cell's background canvas, inset 1.5
 * units on every side: a 100 by 20 cell at 10,10 gets a 97 by 17 outline starting at 11.5,11.5.
 */
package com.garsano.word_pdf_converter;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;

public class RoundedBorder implements PdfPCellEvent {
    @Override
    public void cellLayout(PdfPCell cell, Rectangle rect,
                           PdfContentByte[] canvas) {
        PdfContentByte cb = canvas[PdfPTable.BACKGROUNDCANVAS];
        cb.roundRectangle(
                rect.getLeft() + 1.5f, rect.getBottom() + 1.5f,
                rect.getWidth() - 3, rect.getHeight() - 3, 4);
        cb.stroke();
    }
}
