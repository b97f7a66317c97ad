/*
 * An Item carrying text along with its font name, size and iText color.
 */
package com.garsano.word_pdf_converter;

import com.itextpdf.text.BaseColor;

public class TextItem extends Item {
    public String text;
    public String fontName;
    public float fontSize;
    public BaseColor textcolor;
}
