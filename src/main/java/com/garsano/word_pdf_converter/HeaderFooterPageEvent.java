/*
 * Draws a header and a footer on every page of a PDF written with iText, and fills in a total page
 * count once the document closes. onOpenDocument must run first, because it creates the small
 * template that addFooter places as an image on every page. onEndPage draws a one-cell header with
 * the header text and a three-cell footer with the footer text, the current page number and that
 * template. onCloseDocument then writes the number into the shared template, so every page already
 * placed shows the same value. Both tables are 527 points wide with left edges at x = 34.
 */
package com.garsano.word_pdf_converter;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

public class HeaderFooterPageEvent extends PdfPageEventHelper {
    /** The header text. */
    public String headertext = "";
    /**
     * Shown in bold Helvetica 12 in the first, widest footer cell.
     */
    public String footertext = "";
    /** The template that receives the page number when the document closes. */
    private PdfTemplate total;

    public HeaderFooterPageEvent(String header, String footer){
        this.footertext = footer;
        this.headertext = header;
    }

    /**
     * Creates the PdfTemplate used for the page number.
     * @see com.itextpdf.text.pdf.PdfPageEventHelper#onOpenDocument(
     *      com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
     */
    public void onOpenDocument(PdfWriter writer, Document document) {
        // A 30 by 16 point canvas; it stays empty until onCloseDocument draws into it.
        total = writer.getDirectContent().createTemplate(30, 16);
    }

    /**
     * Adds a header and a footer to every page
     * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(
     *      com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
     */
    public void onEndPage(PdfWriter writer, Document document) {
        addHeader(writer);
        addFooter(writer);
    }

    /**
     * The header is drawn with its top edge at the full A4 height of 842 points, so it sits at the
     * very top only on A4-sized pages.
     */
    public void addHeader(PdfWriter writer){
        PdfPTable header = new PdfPTable(1);
        try {
            // set defaults
            header.setWidths(new int[]{24});
            header.setTotalWidth(527);

            header.setLockedWidth(true);

            header.getDefaultCell().setFixedHeight(40);
            header.getDefaultCell().setBorder(Rectangle.BOTTOM);
            header.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);

            // An explicit cell does not take the default-cell settings above, so its bottom border
            // and colour are set again here.
            PdfPCell pdfPCell = new PdfPCell();
            pdfPCell.setPaddingBottom(15f);
            pdfPCell.setPaddingLeft(10f);
            pdfPCell.setBorder(Rectangle.BOTTOM);
            pdfPCell.setBorderColor(BaseColor.LIGHT_GRAY);
            pdfPCell.addElement(new Phrase(headertext, new Font(Font.FontFamily.HELVETICA, 12)));
            header.addCell(pdfPCell);
            header.writeSelectedRows(0, -1, 34, (PageSize.A4.getHeight()), writer.getDirectContent());
        } catch(DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    public void addFooter(PdfWriter writer){
        // The relative widths 24:2:1 split 527 points into about 468.4, 39.0 and 19.5 points, for
        // the text, the page number and the total template.
        PdfPTable footer = new PdfPTable(3);
        try {
            // set defaults
            footer.setWidths(new int[]{24, 2, 1});
            footer.setTotalWidth(527);
            footer.setLockedWidth(true);
            footer.getDefaultCell().setFixedHeight(40);
            footer.getDefaultCell().setBorder(Rectangle.TOP);
            footer.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);
            // add footer text
            footer.addCell(new Phrase(footertext, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));

            // add current page count
            footer.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            footer.addCell(new Phrase(String.format("Page %d", writer.getPageNumber()), new Font(Font.FontFamily.HELVETICA, 8)));

            // add the trailing cell that shows the template with the total page count
            PdfPCell totalPageCount = new PdfPCell(Image.getInstance(total));
            totalPageCount.setBorder(Rectangle.TOP);
            totalPageCount.setBorderColor(BaseColor.LIGHT_GRAY);
            footer.addCell( totalPageCount);

            PdfContentByte footerCanvas = writer.getDirectContent();
            // The artifact marker tags the footer as page decoration rather than document content
            // in tagged PDFs.
            footerCanvas.beginMarkedContentSequence(PdfName.ARTIFACT);
            // All rows are written with the table's top edge at y = 50, so the 40-point-high row
            // ends near the bottom margin.
            footer.writeSelectedRows(0, -1, 34, 50, footerCanvas);
            footerCanvas.endMarkedContentSequence();
        }
        catch(DocumentException de) {
            throw new ExceptionConverter(de);
        }

    }

    /**
     * Writes the final page number into the template before the document is closed.
     * @see com.itextpdf.text.pdf.PdfPageEventHelper#onCloseDocument(
     *      com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
     */
    public void onCloseDocument(PdfWriter writer, Document document) {
        // The x position grows by 5 points per digit, so a value of 12 gives x = 10, right-aligned
        // at y = 6 inside the template.
        int textBase = String.valueOf(writer.getPageNumber()).length() * 5;
        ColumnText.showTextAligned(total, Element.ALIGN_RIGHT,
                new Phrase(String.valueOf(writer.getPageNumber()), new Font(Font.FontFamily.HELVETICA, 8)),
                textBase, 6, 0);
    }
}
