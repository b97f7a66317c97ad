/*
 * Builds the Word and PDF files the tests feed to the app. Most helpers add content to a POI
 * XWPFDocument, and write saves that document to a file, while pdf writes a PDF with iText. sample
 * is the full case that ConversionTest checks. listItem and text let a test assemble a smaller
 * document one paragraph at a time.
 */
package com.garsano.word_pdf_converter;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.imageio.ImageIO;

/** Word and PDF inputs, made in code. */
final class Docs {
    private Docs() {
    }

    /**
     * Adds a new paragraph with one run and returns the run so the caller can style it.
     */
    static XWPFRun text(XWPFDocument doc, String text) {
        XWPFRun run = doc.createParagraph().createRun();
        run.setText(text);
        return run;
    }

    /** Adds a list item of this Word number format ("decimal", "lowerRoman", "bullet", ...). */
    static void listItem(XWPFDocument doc, String format, String text) {
        // Each call gets its own numbering definition. Using the paragraph count as its id keeps
        // the ids distinct, because every call adds one paragraph.
        CTAbstractNum abstractNum = CTAbstractNum.Factory.newInstance();
        abstractNum.setAbstractNumId(BigInteger.valueOf(doc.getParagraphs().size()));
        CTLvl level = abstractNum.addNewLvl();
        level.setIlvl(BigInteger.ZERO);
        // Only level 0 is defined, and its number format is looked up by its Word name.
        level.addNewNumFmt().setVal(STNumberFormat.Enum.forString(format));
        BigInteger abstractId = doc.createNumbering().addAbstractNum(new XWPFAbstractNum(abstractNum));
        XWPFParagraph paragraph = doc.createParagraph();
        // A new numbering instance is made for this definition, and the paragraph joins it at
        // level 0.
        paragraph.setNumID(doc.getNumbering().addNum(abstractId));
        paragraph.setNumILvl(BigInteger.ZERO);
        paragraph.createRun().setText(text);
    }

    /** Every feature that the conversion turns into PDF. */
    static XWPFDocument sample() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        XWPFHeaderFooterPolicy policy = doc.createHeaderFooterPolicy();
        policy.createHeader(STHdrFtr.FIRST).createParagraph().createRun().setText("Head of page");
        policy.createFooter(STHdrFtr.FIRST).createParagraph().createRun().setText("Foot of page");
        // The run is red, bold and 20 point; the test looks for both the red fill and a start near
        // the left edge.
        XWPFRun red = text(doc, "Red bold title");
        red.setColor("FF0000");
        red.setBold(true);
        red.setFontSize(20);
        XWPFParagraph centred = doc.createParagraph();
        centred.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun italic = centred.createRun();
        italic.setText("Centred italic");
        italic.setItalic(true);
        text(doc, "Struck text").setStrikeThrough(true);
        // Two items each of decimal and lowerRoman let the test see the markers count up to 2. and
        // ii.
        for (String format : new String[]{"decimal", "decimal", "lowerRoman", "lowerRoman", "upperRoman",
                "lowerLetter", "upperLetter", "bullet"}) {
            listItem(doc, format, format + " item");
        }
        XWPFParagraph box = doc.createParagraph();
        // The paragraph's XML is replaced with a drawing shape that holds a text box, so "Boxed
        // words" exists only inside that box.
        box.getCTP().set(CTP.Factory.parse("<w:p xmlns:w='http://schemas.openxmlformats.org/wordprocessingml/2006/main'"
                + " xmlns:wps='http://schemas.microsoft.com/office/word/2010/wordprocessingShape'><w:r><w:drawing>"
                + "<wps:wsp><wps:txbx><w:txbxContent><w:p><w:r><w:t>Boxed words</w:t></w:r></w:p></w:txbxContent>"
                + "</wps:txbx></wps:wsp></w:drawing></w:r></w:p>"));
        // A blank 40 by 20 pixel image is encoded to PNG in memory and added at 40 by 20 points;
        // Units.toEMU converts points to EMU.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        doc.createParagraph().createRun().addPicture(new ByteArrayInputStream(png.toByteArray()),
                XWPFDocument.PICTURE_TYPE_PNG, "picture.png", Units.toEMU(40), Units.toEMU(20));
        // An Arabic paragraph left at default alignment, which the test expects to start to the
        // right of x 300.
        text(doc, "مرحبا بالعالم");
        XWPFTable table = doc.createTable(2, 3);
        table.getRow(0).getCell(0).setText("Cell one");
        table.getRow(0).getCell(1).setText("Cell two");
        table.getRow(0).getCell(2).setText("שלום");
        table.getRow(0).getCell(1).setColor("00FF00");
        // Cells are removed from the highest index down, so the next index still names a remaining
        // cell. This leaves row 1 with one cell.
        table.getRow(1).removeCell(2);
        table.getRow(1).removeCell(1);
        table.getRow(1).getCell(0).setText("Wide cell");
        // Right alignment in that lone cell is what lets the test see the cell spanning the whole
        // row.
        table.getRow(1).getCell(0).getParagraphs().get(0).setAlignment(ParagraphAlignment.RIGHT);
        return doc;
    }

    static File write(XWPFDocument doc, File file) throws IOException {
        // try-with-resources closes the stream even when writing fails, and the same file is
        // returned for chaining.
        try (FileOutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
        return file;
    }

    static File pdf(File file, int pages, String password) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        // With a password set, the PDF needs it to open. The owner password, the printing-only
        // permission and 128-bit encryption are fixed.
        if (password != null) {
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page text " + i));
        }
        document.close();
        return file;
    }
}
