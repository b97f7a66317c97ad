/*
 * Robolectric tests of the main screen. Each test stores records through SQLiteDbHelper, starts
 * the launcher activity through Host, and then taps buttons, popup menus and list rows, reading
 * the list back as text rows. The home tab shows stored Word files and the recent tab shows recent
 * PDFs. The tests cover listing, search, sort, layout, opening, deleting, sharing, the settings
 * menu, the rating prompt and the ad banner. MainActivity's static counters are reset before each
 * test so every test starts from known values.
 */
package com.garsano.word_pdf_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Word document MIME type that the app must use for the picker, for viewing and for
     * sharing.
     */
    static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDbHelper db;

    @Before
    public void freshProcess() {
        // tabIndex and screencount are static, so each test starts on the first tab with the
        // counter at 1.
        MainActivity.tabIndex = 0;
        MainActivity.screencount = 1;
        db = new SQLiteDbHelper(app);
    }

    private FileModel file(String name, int month) throws Exception {
        // The date is the first of the given month, counted from 0 as Calendar does. The empty
        // file is really created in the temporary folder, and its provider URI is stored as the
        // path.
        Calendar date = Calendar.getInstance();
        date.set(2024, month, 1);
        return new FileModel(date, name, Host.uriOf(folder.newFile(name)).toString(), "2 Kb");
    }

    private MainActivity startGranted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Host.startLauncher();
        // The list may fill only after queued UI work runs, so this idles until a row shows. When
        // nothing is stored, the five-second wait runs out and the test goes on.
        Host.idleUntil(() -> !Host.rows(main).isEmpty(), 5);
        return main;
    }

    private static List<String> names(MainActivity main) {
        // A row starts with the name without its extension, so the first space-separated word is
        // the name, or the name's first word when the name contains a space.
        return Host.rows(main).stream().map(row -> row.split(" ")[0]).collect(Collectors.toList());
    }

    /**
     * Presses the positive button of the latest dialog, then runs the UI work that the press
     * queued.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static void menu(MainActivity main, int button, String item) {
        main.findViewById(button).performClick();
        Host.clickPopupItem(item);
    }

    private static void rowMenu(MainActivity main, int row, String item) {
        // Laying out the list first makes the row views exist before one is picked by position.
        Host.rows(main);
        RecyclerView list = main.findViewById(R.id.eventlist);
        list.getChildAt(row).findViewById(R.id.btmore).performClick();
        Host.clickPopupItem(item);
    }

    @Test
    public void startAsksForStorageAndTheGrantOpensThePicker() throws Exception {
        MainActivity main = Host.startLauncher();
        for (int id : new int[]{R.id.toolbar, R.id.search, R.id.sort, R.id.setting, R.id.bthome, R.id.btrecent,
                R.id.btswitchlayout, R.id.eventlist, R.id.fab}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // Without a grant, launching asks for storage, and write storage is the first permission
        // requested.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Once storage is granted, the app goes on to open the document picker for Word files.
        Host.grantStorage(main);
        assertEquals(DOCX, Host.awaitRequest(main, Intent.ACTION_OPEN_DOCUMENT, 1).getType());
    }

    @Test
    public void homeListsTheStoredWordFilesNewestFirst() throws Exception {
        db.addFile(file("first.docx", 0));
        db.addFile(file("viewed.pdf", 1));
        db.addFile(file("second.docx", 2));
        MainActivity main = startGranted();
        // Only the .docx records are listed, newest first; the .pdf record belongs to the recent
        // tab.
        assertEquals(Arrays.asList("second  Mar 01, 2024   2 Kb", "first  Jan 01, 2024   2 Kb"), Host.rows(main));
    }

    @Test
    public void searchMatchesPartOfTheNameWhateverTheCase() throws Exception {
        db.addFile(file("Yearly Report.docx", 0));
        db.addFile(file("notes.docx", 1));
        MainActivity main = startGranted();
        ((SearchView) main.findViewById(R.id.search)).setQuery("rEpO", false);
        assertEquals(Arrays.asList("Yearly"), names(main));
    }

    @Test
    public void sortByNameOrDateAndEachTapReverses() throws Exception {
        db.addFile(file("b.docx", 2));
        db.addFile(file("a.docx", 0));
        db.addFile(file("c.docx", 1));
        MainActivity main = startGranted();
        // The months are 2, 0 and 1 for b, a and c, so name order and date order differ.
        menu(main, R.id.sort, "Sort by name");
        assertEquals(Arrays.asList("a", "b", "c"), names(main));
        menu(main, R.id.sort, "Sort by name");
        assertEquals(Arrays.asList("c", "b", "a"), names(main));
        // After the two name taps, date sort gives months 0, 1, 2, which is oldest first.
        menu(main, R.id.sort, "Sort by date");
        assertEquals(Arrays.asList("a", "c", "b"), names(main));
    }

    @Test
    public void layoutButtonSwitchesBetweenListAndGrid() throws Exception {
        db.addFile(file("a.docx", 0));
        MainActivity main = startGranted();
        RecyclerView list = main.findViewById(R.id.eventlist);
        main.findViewById(R.id.btswitchlayout).performClick();
        // Grid layout uses two columns and its own item view type, which is read after a layout
        // pass.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        Host.rows(main);
        assertEquals(2, list.getAdapter().getItemViewType(0));
        main.findViewById(R.id.btswitchlayout).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tabsShowStoredAndRecentFilesAndPullRefreshesHome() throws Exception {
        db.addFile(file("word.docx", 0));
        db.addRecent(file("old.pdf", 0));
        db.addRecent(file("new.pdf", 1));
        MainActivity main = startGranted();
        main.findViewById(R.id.btrecent).performClick();
        // Recent PDFs show newest first, and the add button is hidden on that tab.
        assertEquals(Arrays.asList("new", "old"), names(main));
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        main.findViewById(R.id.bthome).performClick();
        // Switching back to home may finish later on the UI thread, so this idles until the list
        // holds only "word".
        assertTrue(Host.idleUntil(() -> names(main).equals(Arrays.asList("word")), 5));
        db.addFile(file("later.docx", 1));
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a pull gesture would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                main.findViewById(R.id.swipeRefreshLayout), "mListener");
        pull.onRefresh();
        // This is checked with no idling in between, so the refresh must update the list right
        // away, newest first.
        assertEquals(Arrays.asList("later", "word"), names(main));
    }

    @Test
    public void homeTapChangesTheListOnlyOnTheUiThreadSoScrollingMeanwhileHolds() throws Exception {
        db.addFile(file("word.docx", 0));
        for (int i = 0; i < 30; i++) {
            db.addRecent(file("r" + i + ".pdf", 0));
        }
        MainActivity main = startGranted();
        main.findViewById(R.id.btrecent).performClick();
        Host.rows(main);
        main.findViewById(R.id.bthome).performClick();
        // Waits until the home tap has queued work on the UI thread, without running that work.
        Host.waitUntil(() -> !shadowOf(Looper.getMainLooper()).isIdle(), 5);
        ((RecyclerView) main.findViewById(R.id.eventlist)).scrollBy(0, 3000);
        // The 3000-pixel scroll over the thirty recent rows happened while the home update was
        // pending. Once the update runs, the list must show home's single row.
        Host.idle();
        assertEquals(Arrays.asList("word"), names(main));
    }

    @Test
    public void openHandsWordToAViewerAndPdfToOurs() throws Exception {
        FileModel word = file("word.docx", 0);
        FileModel pdf = file("seen.pdf", 0);
        db.addFile(word);
        db.addRecent(pdf);
        MainActivity main = startGranted();
        ((RecyclerView) main.findViewById(R.id.eventlist)).getChildAt(0).performClick();
        // Tapping the first home row handed the Word file to an outside viewer, by its URI and
        // MIME type.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(DOCX, viewer.getType());
        assertEquals(word.getFilepath(), viewer.getData().toString());
        main.findViewById(R.id.btrecent).performClick();
        // For a recent PDF, Open starts the app's own PdfViewActivity and passes the URI as a
        // string extra.
        rowMenu(main, 0, "Open");
        Intent ours = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), ours.getComponent().getClassName());
        assertEquals("viewpdf", ours.getAction());
        assertEquals(pdf.getFilepath(), ours.getStringExtra("uri"));
    }

    @Test
    public void deleteAsksThenRemovesTheRowFromListAndTable() throws Exception {
        db.addFile(file("keep.docx", 0));
        db.addFile(file("gone.docx", 1));
        db.addRecent(file("seen.pdf", 0));
        MainActivity main = startGranted();
        // Row 0 is gone.docx, the newer file. Delete first shows a dialog, and confirm presses its
        // positive button.
        rowMenu(main, 0, "Delete");
        confirm();
        assertEquals(Arrays.asList("keep"), names(main));
        assertFalse(db.isExistList("gone.docx"));
        main.findViewById(R.id.btrecent).performClick();
        rowMenu(main, 0, "Delete");
        confirm();
        // Deleting on the recent tab removes the recent record and leaves the stored Word files
        // alone.
        assertFalse(db.isExistRecent("seen.pdf"));
        assertTrue(db.isExistList("keep.docx"));
    }

    @Test
    public void shareSendsTheDocumentWithItsType() throws Exception {
        FileModel word = file("word.docx", 0);
        db.addFile(word);
        MainActivity main = startGranted();
        rowMenu(main, 0, "Share");
        // The started activity is a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(DOCX, send.getType());
        assertEquals(word.getFilepath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void rateDialogOpensTheStoreOrAnEmailOrCloses() throws Exception {
        MainActivity main = startGranted();
        menu(main, R.id.setting, "Rate app");
        // btok opens the app's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btok).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.garsano.word_pdf_converter"),
                shadowOf(main).getNextStartedActivity().getData());
        menu(main, R.id.setting, "Rate app");
        ShadowDialog.getLatestDialog().findViewById(R.id.btdislike).performClick();
        // btdislike starts a chooser wrapping an email intent whose subject comes from the sugtext
        // string.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getDataString());
        assertEquals(main.getString(R.string.sugtext), email.getStringExtra(Intent.EXTRA_SUBJECT));
        menu(main, R.id.setting, "Rate app");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btnothank closes the dialog and starts nothing.
        dialog.findViewById(R.id.btnothank).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void moreAppsFallsBackToTheBrowserAndShareAppSendsTheStoreLink() throws Exception {
        MainActivity main = startGranted();
        // With activity checking on, Robolectric fails any start whose intent resolves to no
        // installed activity, so only the browser intent registered below can succeed.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SamplePublisher"));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser";
        browserApp.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, browserApp);
        menu(main, R.id.setting, "More apps");
        assertEquals(browser.getData(), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(main.getApplication()).checkActivities(false);
        menu(main, R.id.setting, "Share app");
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the store details link with the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.garsano.word_pdf_converter"));
    }

    @Test
    public void ratePromptShowsOnceAfterMoreThanFiveScreenStarts() throws Exception {
        File pdf = Docs.pdf(folder.newFile("a.pdf"), 1, null);
        Intent view = new Intent("viewpdf").putExtra("uri", Host.uriOf(pdf).toString());
        startGranted();
        assertNull(ShadowDialog.getLatestDialog());
        ActivityController<PdfViewActivity> viewer = Robolectric.buildActivity(PdfViewActivity.class, view).create();
        // Five start and stop cycles of the PDF viewer, on top of the first main screen, bring the
        // prompt on at the next main screen start.
        for (int i = 0; i < 5; i++) {
            viewer.start().stop();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt.findViewById(R.id.btok));
        prompt.dismiss();
        Robolectric.buildActivity(MainActivity.class).setup();
        // It is the same dialog object as before, so no second prompt was created.
        assertTrue(prompt == ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerAsksForNonPersonalisedAdsAfterConsent() throws Exception {
        MainActivity main = startGranted();
        AdView banner = main.findViewById(R.id.adView);
        // The ad request comes only after the consent flow, so this idles until the banner has
        // one.
        assertTrue(Host.idleUntil(() -> banner.getAdRequest() != null, 5));
        Bundle extras = banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // npa set to 1 in the AdMob network extras asks for non-personalised ads.
        assertEquals("1", extras.getString("npa"));
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(main).getConsentStatus());
    }
}
