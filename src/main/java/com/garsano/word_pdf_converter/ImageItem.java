/*
 * An Item that also holds an iText image object and a reference string.
 */
package com.garsano.word_pdf_converter;

import com.itextpdf.text.pdf.parser.PdfImageObject;

public class ImageItem extends Item {
	
	public PdfImageObject imageObject;
	public String reference;

}
