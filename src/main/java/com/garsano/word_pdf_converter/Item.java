/*
 * A page number and rectangle; ImageItem extends this base class.
 */
package com.garsano.word_pdf_converter;

import com.itextpdf.text.Rectangle;

public class Item {

	public int pagenum;
	public Rectangle rectangle;

}
