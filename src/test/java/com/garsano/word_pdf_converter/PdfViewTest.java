/*
 * Drives PdfViewActivity under Robolectric through its launch intents, menu, page field, lifecycle
 * and preferences. Each test gets a fresh three-page PDF. The open helper sets up the activity and
 * then idles until the title shows a page counter such as "1 / 3" or a dialog appears. That way
 * loading has either finished or stopped at a password prompt before any assertion runs. The tests
 * read back the title, the PDFView's zero-based current page, and the database helper's recents
 * and stored page.
 */
package com.garsano.word_pdf_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt before every test as a three-page PDF with no password, so no test sees another's
     * stored page or file.
     */
    private File pages;

    @Before
    public void setUp() throws Exception {
        Host.documents();
        pages = Docs.pdf(folder.newFile("pages.pdf"), 3, null);
    }

    private static Intent fromApp(File pdf) {
        // This is the in-app form of the request: a custom action with the URI as a string extra.
        // Robolectric starts the activity directly, so no intent filter has to match it.
        return new Intent("viewpdf").putExtra("uri", Host.uriOf(pdf).toString());
    }

    private static ActivityController<PdfViewActivity> open(Intent intent) {
        ActivityController<PdfViewActivity> viewer = Robolectric.buildActivity(PdfViewActivity.class, intent).setup();
        // The wait's result is ignored. If neither the counter nor a dialog shows within the
        // limit, the caller's assertions fail instead.
        Host.idleUntil(() -> viewer.get().getTitle().toString().contains("/") || ShadowDialog.getLatestDialog() != null, 10);
        return viewer;
    }

    private static String title(ActivityController<PdfViewActivity> viewer) {
        return viewer.get().getTitle().toString();
    }

    private static void type(ActivityController<PdfViewActivity> viewer, String page) {
        ((EditText) viewer.get().findViewById(R.id.txtInputPageNum)).setText(page);
        // Runs pending main-thread work so that the jump caused by the new text has happened
        // before the caller checks the title or page.
        Host.idle();
    }

    @Test
    public void opensPdfsHandedInByTheAppOrByAnotherAppAndClosesOnOtherTypes() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Host.uriOf(pages), "application/pdf");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Host.uriOf(pages));
        for (Intent intent : new Intent[]{fromApp(pages), view, send}) {
            // Only the two system actions are resolved against the manifest, and both must land on
            // PdfViewActivity.
            if (intent.getAction().startsWith("android")) {
                assertEquals(PdfViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, 0).activityInfo.name);
            }
            // The same title, name then a line break then "page / count", proves that all three
            // intent forms read the same file.
            assertEquals("pages.pdf \n1 / 3", title(open(intent)));
        }
        Intent text = new Intent(Intent.ACTION_VIEW).setDataAndType(Host.uriOf(pages), "text/plain");
        assertTrue(Robolectric.buildActivity(PdfViewActivity.class, text).create().get().isFinishing());
    }

    @Test
    public void protectedPdfAsksForThePasswordAndCancelClosesAndASwipeChangeKeepsIt() throws Exception {
        File locked = Docs.pdf(folder.newFile("locked.pdf"), 2, "secret");
        ActivityController<PdfViewActivity> viewer = open(fromApp(locked));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.get().getString(R.string.passinfo),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Cancelling the prompt must close it and leave the title without a page counter, meaning
        // no page was loaded.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertFalse(title(viewer).contains("/"));
        viewer = open(fromApp(locked));
        Host.enterPassword((AlertDialog) ShadowDialog.getLatestDialog(), "secret");
        // Copied into a variable that is never reassigned so the lambdas below can capture it,
        // since viewer was reassigned.
        ActivityController<PdfViewActivity> unlocked = viewer;
        assertTrue(Host.idleUntil(() -> title(unlocked).equals("locked.pdf \n1 / 2"), 10));
        // The swipe preference changes only after the document is open. Pausing and resuming must
        // apply it while the unlocked document keeps its two pages.
        PreferenceManager.getDefaultSharedPreferences(viewer.get()).edit().putBoolean("swipehor", true).commit();
        PDFView pdfView = unlocked.pause().resume().get().findViewById(R.id.pdfView);
        assertTrue(Host.idleUntil(() -> !pdfView.isSwipeVertical() && pdfView.getPageCount() == 2, 10));
    }

    @Test
    public void typedPageNumberJumpsOnlyWithinThePages() {
        ActivityController<PdfViewActivity> viewer = open(fromApp(pages));
        type(viewer, "3");
        assertEquals("pages.pdf \n3 / 3", title(viewer));
        // Zero, a page past the last, and a non-number must all leave the view where it was.
        for (String ignored : new String[]{"0", "4", "x"}) {
            type(viewer, ignored);
            // getCurrentPage counts from zero, so 2 is the third page, reached by typing "3".
            assertEquals(2, ((PDFView) viewer.get().findViewById(R.id.pdfView)).getCurrentPage());
        }
        type(viewer, "1");
        assertEquals("pages.pdf \n1 / 3", title(viewer));
    }

    @Test
    public void toolbarSharesThePdf() {
        ActivityController<PdfViewActivity> viewer = open(fromApp(pages));
        shadowOf(viewer.get()).clickMenuItem(R.id.share_file);
        Intent send = shadowOf(viewer.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Host.uriOf(pages), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void stopAddsToRecentOnceAndRemembersTheLastPage() throws Exception {
        SQLiteDbHelper db = new SQLiteDbHelper(RuntimeEnvironment.getApplication());
        ActivityController<PdfViewActivity> viewer = open(fromApp(pages));
        type(viewer, "3");
        // Stopping stores the zero-based page, so page 3 is kept as 2.
        viewer.pause().stop();
        assertEquals(2, db.getPage(Host.uriOf(pages).toString()));
        viewer.restart().resume();
        type(viewer, "2");
        viewer.pause().stop();
        // A second stop for the same file updates its single recents row instead of adding
        // another, and replaces the stored page with 1, the index of page 2.
        assertEquals(1, db.getRecents().size());
        assertEquals("pages.pdf", db.getRecents().get(0).getFilename());
        assertEquals(1, db.getPage(Host.uriOf(pages).toString()));
        // A fresh launch restores the remembered page, so the counter reads 2 rather than 1.
        assertEquals("pages.pdf \n2 / 3", title(open(fromApp(pages))));
        viewer = open(fromApp(pages)).recreate();
        ActivityController<PdfViewActivity> recreated = viewer;
        assertTrue(Host.idleUntil(() -> title(recreated).equals("pages.pdf \n2 / 3"), 10));
    }

    @Test
    public void nightModeAndHorizontalSwipeComeFromThePreferences() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("nightmode", true).putBoolean("swipehor", true).commit();
        ActivityController<PdfViewActivity> viewer = open(fromApp(pages));
        PDFView pdfView = viewer.get().findViewById(R.id.pdfView);
        // Read by reflection from the view's nightMode field, which must already follow the
        // preference set before loading.
        assertTrue(ReflectionHelpers.<Boolean>getField(pdfView, "nightMode"));
        assertFalse(pdfView.isSwipeVertical());
    }
}
