package com.garsano.word_pdf_converter;

import com.itextpdf.text.pdf.PdfPCell;

/**
 * This helper class contains a PdfPCell and its number of cells
 *
 */
public class MyTableCell {
	
	public PdfPCell pdfPCell;
	public int numCells;

}
