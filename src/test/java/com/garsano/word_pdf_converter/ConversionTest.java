/*
 * Robolectric tests that run the whole Word-to-PDF conversion through the main screen. The add
 * button opens the document picker, and Host answers it with a .docx built by Docs. Host then
 * answers the save dialog with a file in a temporary folder. The saved PDF is read back with iText
 * to check text order, colour, embedded fonts and where text starts on the page.
 */
package com.garsano.word_pdf_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // tabIndex is static and outlives a single test, so it is reset to the first tab before
        // the activity starts.
        MainActivity.tabIndex = 0;
        // Granting storage before launch leaves the app no permission to request, so the add
        // button goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Host.startLauncher();
    }

    private File convert(File docx) {
        // The tap makes the app ask for a document. Host.convert answers that request and the save
        // request after it, and returns null if no save request came.
        main.findViewById(R.id.fab).performClick();
        return Host.convert(main, docx, folder.getRoot());
    }

    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        return text.toString();
    }

    /** Where each piece of text starts on the first page, by its first character's script. */
    private static Map<String, Float> starts(File pdf) throws Exception {
        Map<String, Float> starts = new HashMap<>();
        // Only page 1 is parsed, and each text chunk reports the x coordinate of its baseline
        // start.
        new PdfReaderContentParser(new PdfReader(pdf.getPath())).processContent(1, new RenderListener() {
            public void renderText(TextRenderInfo info) {
                char first = info.getText().charAt(0);
                // Keys group text by script. A first character in the Hebrew block gives hebrew,
                // and one from U+0600 to U+06FF or from U+FE70 up gives arabic. Any other chunk is
                // keyed by its own text.
                String key = Character.UnicodeBlock.of(first) == Character.UnicodeBlock.HEBREW ? "hebrew"
                        : first >= '\u0600' && first <= '\u06FF' || first >= '\uFE70' ? "arabic" : info.getText();
                // putIfAbsent keeps the x of the first chunk for each key, so later pieces of the
                // same script do not move it.
                starts.putIfAbsent(key, info.getBaseline().getStartPoint().get(0));
            }

            public void beginTextBlock() {
            }

            public void endTextBlock() {
            }

            public void renderImage(ImageRenderInfo info) {
            }
        });
        return starts;
    }

    private static void inOrder(String text, String... parts) {
        // Each part is searched only after the end of the previous match, so a repeated part must
        // really appear again. For the text "1. a 2. a" with parts "1.", "a", "2.", "a", the
        // cursor moves to 2, 4, 7 and then 9.
        int at = 0;
        for (String part : parts) {
            int found = text.indexOf(part, at);
            assertTrue(part + " missing after " + at + " in\n" + text, found >= 0);
            at = found + part.length();
        }
    }

    @Test
    public void convertsWordIntoPdfSavedWhereChosenAndOpensIt() throws Exception {
        File docx = Docs.write(Docs.sample(), folder.newFile("sample.docx"));
        File pdf = convert(docx);
        assertTrue(pdf.getName().matches("pdf\\d+\\.pdf"));
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals("viewpdf", viewer.getAction());
        assertEquals(Host.uriOf(pdf).toString(), viewer.getStringExtra("uri"));
        inOrder(text(pdf), "Head of page", "Red bold title", "Centred italic", "Struck text",
                "1.", "decimal item", "2.", "decimal item", "i.", "lowerRoman item", "ii.", "I.", "upperRoman",
                "a.", "lowerLetter", "A.", "upperLetter", "\u2022", "bullet item", "Boxed words",
                "Cell one", "Cell two", "Wide cell", "Page 1", "Foot of page");
        // In a PDF content stream, "1 0 0 rg" sets the fill colour to pure red, which is the red
        // title's colour.
        assertTrue(new String(new PdfReader(pdf.getPath()).getPageContent(1), StandardCharsets.ISO_8859_1).contains("1 0 0 rg"));
        // Embedded font subsets are named with a tag followed by a plus sign, so this finds an
        // embedded DejaVuSans subset.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("+DejaVuSans/"));
        Map<String, Float> starts = starts(pdf);
        // Left-to-right text starts near the left margin, while right-to-left text and
        // right-aligned cells must start far to the right.
        assertTrue(starts.get("Red bold title") < 100);
        assertTrue("right to left", starts.get("arabic") > 300);
        assertTrue("right to left cell", starts.get("hebrew") > 400);
        assertTrue("lone cell spans the row", starts.get("Wide cell") > 400);
        // A second conversion of the same Word file must still leave a single list row and a
        // single stored record.
        convert(docx);
        assertEquals(1, Host.rows(main).size());
        assertEquals(1, new SQLiteDbHelper(main).getFAAll().size());
    }

    @Test
    public void theDocumentIsRenderedWhileTheUiThreadStaysFree() throws Exception {
        main.findViewById(R.id.fab).performClick();
        Host.awaitRequest(main, Intent.ACTION_OPEN_DOCUMENT, 10);
        // deliver answers the picker without idling the main looper, so nothing posted to the UI
        // thread runs while this test waits.
        Host.deliver(main, Docs.write(Docs.sample(), folder.newFile("sample.docx")));
        File temp = new File(main.getExternalFilesDir(null), "doctopdf.pdf");
        // waitUntil never idles the looper, so the %%EOF end marker can only appear in the
        // temporary file if rendering runs on another thread.
        assertTrue("rendered without the UI thread", Host.waitUntil(() -> {
            try {
                return new String(Files.readAllBytes(temp.toPath()), StandardCharsets.ISO_8859_1).contains("%%EOF");
            } catch (IOException notYetWritten) {
                return false;
            }
        }, 30));
        assertNotNull(Host.awaitRequest(main, Intent.ACTION_CREATE_DOCUMENT, 10));
    }

    @Test
    public void aTableFirstInJapaneseTakesTheJapaneseFont() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createTable(1, 1).getRow(0).getCell(0).setText("これは日本語の文章です。東京は大きな都市で、多くの人が住んでいます。");
        Docs.text(doc, "after the table");
        File pdf = convert(Docs.write(doc, folder.newFile("japanese.docx")));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("+DejaVuSansMono/"));
        assertTrue(text(pdf).contains("after the table"));
    }

    @Test
    public void listMarkersCountStopAtTheirCapsAndRestartAfterPlainText() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        // Each listItem call makes its own numbering definition, yet the markers are expected to
        // keep counting across items of one format.
        for (int i = 0; i < 26; i++) {
            Docs.listItem(doc, "upperRoman", "roman");
        }
        for (int i = 0; i < 26; i++) {
            Docs.listItem(doc, "lowerLetter", "letter");
        }
        Docs.listItem(doc, "decimal", "one");
        Docs.listItem(doc, "decimal", "two");
        Docs.text(doc, "plain");
        Docs.listItem(doc, "decimal", "again");
        String text = text(convert(Docs.write(doc, folder.newFile("lists.docx"))));
        // With 26 items each, upper Roman markers reach XXIV and never XXV, and lower letters
        // reach y and never z, while the later items are still printed. Decimal counting starts at
        // 1 after the letters and starts at 1 again after the plain paragraph.
        inOrder(text, "XV.", "XVI.", "XVII.", "XXIV.", "roman", "roman", "y.", "letter", "letter",
                "1.", "one", "2.", "two", "plain", "1.", "again");
        assertFalse(text.contains("XXV."));
        assertFalse(text.contains("z."));
    }

    @Test
    public void aFileThatIsNotWordEndsInTheRedToast() throws Exception {
        File notWord = folder.newFile("notes.docx");
        Files.write(notWord.toPath(), "plain text".getBytes());
        // The file ends in .docx but holds plain text, so no save request follows, convert returns
        // null and the failure shows in the app's custom toast view.
        assertNull(convert(notWord));
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.txtsms);
        assertTrue(message.getText().toString().contains("OOXML"));
    }
}
