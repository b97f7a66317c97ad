/*
 * Displays a PDF chosen inside the app or received from another app through a view or share
 * intent, and remembers where the reader stopped. onCreate resolves the URI and reads the last
 * saved page for it from SQLiteDbHelper. It then checks on a worker thread whether the document is
 * encrypted: an unlocked file loads at once through loadPDF, and a locked one loads only after a
 * password dialog. onPageChanged keeps the page fields current, onResume reapplies the night mode
 * and swipe preferences, and onStop writes a recents row and the last page keyed by the URI
 * string.
 */
package com.garsano.word_pdf_converter;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the page-change listener through onPageChange(this) in every load, so
 * onPageChanged runs for each page the viewer shows.
 */
public class PdfViewActivity extends AppCompatActivity implements OnPageChangeListener {
    /**
     * Content URI of the open document; its string form is also the key of the saved page row in
     * tblfilespa.
     */
    private Uri uri;
    private PDFView pdfView;
    /**
     * Zero-based current page, set by the viewer callback or the page box, and written to the
     * database in onStop.
     */
    private int pageNumber = 0;
    private TextView lbl;
    private EditText txtpagenum;
    private SharedPreferences sharedPref;

    private DocumentFile file;
    private FileModel fileModel;
    /**
     * Mirrors the nightmode and swipehor preferences; onResume compares the stored swipehor value
     * with isSwipeHor to decide whether a reload is needed.
     */
    private boolean isNightMode = false;
    private boolean isSwipeHor = false;

    /**
     * Zero-based page that each load opens at: read from the database in onCreate, tracked by
     * onPageChanged and carried across recreation through the saved instance state.
     */
    private int lpageNum = 0;

    /** The password the document was last loaded with, so a reload in onResume can open it. */
    private String password = "";

    private SQLiteDbHelper StoreData;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        showToolbar();
        progressBar = findViewById(R.id.progress);
        StoreData = new SQLiteDbHelper(PdfViewActivity.this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(PdfViewActivity.this);

        pdfView = findViewById(R.id.pdfView);
        lbl = findViewById(R.id.lbl);
        txtpagenum = findViewById(R.id.txtInputPageNum);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Inside the app the URI travels as a string extra named uri; the FileModel built here
        // holds the display name, URI text and a size string from getFileSize for the recents
        // list.
        if (action != null && action.equals(MainActivity.VIEW_ACTION)) {
            uri = Uri.parse(intent.getStringExtra("uri"));
            file = DocumentFile.fromSingleUri(this, uri);
            fileModel = new FileModel(Calendar.getInstance(), file.getName(), file.getUri().toString(), getFileSize(file.length()));

        } else {
            String type = intent.getType();

            // Only MIME types ending in "pdf" set uri and file; with any other the screen closes. An
            // external view passes the URI as intent data, and a share passes it as EXTRA_STREAM.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.endsWith("pdf")) {
                    uri = intent.getData();
                    file = DocumentFile.fromSingleUri(this, uri);
                }
            } else if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.endsWith("pdf")) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    file = DocumentFile.fromSingleUri(this, uri);
                }
            }
            if (file == null) {
                finish();
                return;
            }
            fileModel = new FileModel(Calendar.getInstance(), file.getName(), file.getUri().toString(), getFileSize(file.length()));

        }

        // A database failure here is only printed, so the document then opens at page 0; getPage
        // also returns 0 when no row exists for this URI.
        try {
            if (lpageNum == 0) {
                lpageNum = StoreData.getPage(uri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The encryption check reads the content stream off the main thread. Its result is handled
        // through runOnUiThread because the progress bar, viewer and dialog may only be touched
        // there, and is dropped once the screen is finishing or gone.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(() -> {
                    boolean isLocked = isPasswordProtected();
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // An unlocked file loads with an empty password. A locked one waits for
                        // the dialog: OK loads with whatever was typed, and Cancel only closes the
                        // dialog, which leaves the viewer empty.
                        if (!isLocked) {
                            loadPDF("");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PdfViewActivity.this);
                            builder.setTitle(getString(R.string.passinfo));
                            final EditText input = new EditText(PdfViewActivity.this);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);
                            builder.setPositiveButton("OK", (dialog, which) -> {
                                String inputPassword = input.getText().toString();
                                loadPDF(inputPassword);
                            });
                            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                            builder.show();
                        }
                    });
                }
        );
        // shutdown accepts no new tasks but lets the queued check finish, after which the pool's
        // single thread ends.
        executor.shutdown();

        txtpagenum.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The typed number is one-based: with 10 pages, typing 5 sets pageNumber to 4 and
            // jumps there. Empty text becomes 0 and, like any number above the page count, is
            // ignored; text that is not a number throws NumberFormatException, which is caught and
            // printed.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int newpage = 0;
                    if (!s.toString().equals("")) {
                        newpage = Integer.parseInt(s.toString());
                    }

                    if (pdfView != null) {
                        if ((newpage <= pdfView.getPageCount()) && newpage > 0) {
                            pageNumber = (newpage) > 0 ? (newpage - 1) : newpage;
                            pdfView.jumpTo(pageNumber);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when iText reports the file as encrypted or refuses to open it with
     * BadPasswordException. An IOException is printed and any other failure shows its message in a
     * red toast on the UI thread; both return false, so the load is then tried without a password.
     */
    private boolean isPasswordProtected() {
        boolean isProtected = false;
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            final RandomAccessSourceFactory randomAccessSourceFactory = new
                    RandomAccessSourceFactory();
            final RandomAccessSource randomAccessSource =
                    randomAccessSourceFactory.createSource(inputStream);
            final RandomAccessFileOrArray randomAccessFileOrArray = new
                    RandomAccessFileOrArray(randomAccessSource);
            // The null argument offers no owner password, so a file that needs a password raises
            // BadPasswordException here.
            final PdfReader pdfReader = new PdfReader(randomAccessFileOrArray, null);
            pdfReader.selectPages("1");
            isProtected = pdfReader.isEncrypted();
            pdfReader.close();
        } catch (BadPasswordException exception) {
            isProtected = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CustomToast(PdfViewActivity.this, e.getMessage(), Color.RED).show();

                }
            });
        }
        return isProtected;
    }

    /**
     * Both branches build the same viewer configuration; only a non-empty pass adds password().
     */
    private void loadPDF(String pass) {
        password = pass;
        PDFView.Configurator view;
        if (!pass.equals("")) {
            view =  pdfView.fromUri(uri).
                    defaultPage(lpageNum).
                    onPageChange(this).
                    enableSwipe(true).
                    swipeHorizontal(isSwipeHor).
                    nightMode(isNightMode).
                    scrollHandle(new DefaultScrollHandle(PdfViewActivity.this)).
                    enableAntialiasing(true).
                    pageFling(true)
                    .password(pass).
                    enableAnnotationRendering(true);
        } else {
            view =  pdfView.fromUri(uri).
                    defaultPage(lpageNum).
                    onPageChange(this).
                    enableSwipe(true).
                    swipeHorizontal(isSwipeHor).
                    nightMode(isNightMode).
                    scrollHandle(new DefaultScrollHandle(PdfViewActivity.this)).
                    enableAntialiasing(true).
                    pageFling(true)
                    .enableAnnotationRendering(true);
        }

        view.load();

        // The page box and its label become visible only once a load has been started.
        txtpagenum.setVisibility(View.VISIBLE);
        lbl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Increments the static screencount on MainActivity on each start of this screen.
        MainActivity.screencount++;
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the resolver returns for uri.
     */
    private String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uri != null) {
            if (pdfView != null) {
                // Night mode is applied to the loaded view in place. Swipe direction is only set
                // through the load configurator, so a change of direction reloads the document at
                // lpageNum, with the password it was last loaded with.
                isNightMode = sharedPref.getBoolean("nightmode", false);
                pdfView.setNightMode(isNightMode);
                // The reload runs only when the stored preference differs from isSwipeHor, for
                // example false in the field and true in preferences; after that the field
                // matches, so later resumes skip it.
                if (isSwipeHor != sharedPref.getBoolean("swipehor", false)) {
                    isSwipeHor = sharedPref.getBoolean("swipehor", false);

                    pdfView.fromUri(uri).defaultPage(lpageNum).onPageChange(this).
                            enableSwipe(true).
                            swipeHorizontal(isSwipeHor).
                            nightMode(isNightMode).scrollHandle(new DefaultScrollHandle(PdfViewActivity.this)).
                            enableAntialiasing(true).
                            pageFling(true).
                            enableAnnotationRendering(true).
                            password(password).
                            load();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // The recents row is written first, then the page row; both run on every stop, including
        // when another screen covers this one.
        super.onStop();
        addToRecents();
        rememberLastPageView();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based, so page 0 of 12 shows as the file name, a line break, then 1 / 12.
        pageNumber = page;
        setTitle(String.format("%s \n%s / %s", file.getName(), page + 1, pageCount));
        lpageNum = pageNumber;
    }

    private void showToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            try {
                // requireNonNull throws when no action bar was set; that is caught and printed so
                // the screen still opens.
                Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only the share item is handled here; any other id goes to the default handling.
        switch (id) {
            case R.id.share_file: {
                shareFile();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception while building or starting the chooser shows a red toast instead of crashing
     * the screen.
     */
    private void shareFile() {
        //Send file via the shared intent
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // let the receiving app read and write the shared uri
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share file via"));
        } catch (Exception e) {
            new CustomToast(PdfViewActivity.this, getString(R.string.sharefail), Color.RED).show();
        }

    }

    /**
     * Integer division truncates at each step: 500,000 bytes gives 488 Kb, and 3,500,000 bytes
     * gives 3417, which is at least 1024, so 3 Mb. Anything under 1024 bytes shows 0 Kb.
     */
    public static String getFileSize(long size) {
        long shownSize = (size / 1024);
        if (shownSize >= 1024) {
            shownSize = shownSize / 1024;
            return String.valueOf(shownSize) + " Mb";
        } else return String.valueOf(shownSize) + " Kb";
    }

    /**
     * Duplicates are judged by display name, not URI, so a second file with the same name is not
     * added. An IllegalArgumentException from the helper is printed and ignored.
     */
    private void addToRecents() {
        try {
            if (fileModel != null) {
                if (!StoreData.isExistRecent(fileModel.getFilename())) {
                    StoreData.addRecent(fileModel);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the page keyed by the URI string when no row exists and updates it otherwise, so
     * getPage in onCreate finds it next time.
     */
    private void rememberLastPageView() {
        if (!StoreData.isExistPage(uri.toString())) {
            StoreData.addPage(uri.toString(), pageNumber);
        } else {
            StoreData.updatePage(uri.toString(), pageNumber);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState, which the framework calls after onStart, so onCreate
        // has already read the database value; later loads read lpageNum as their default page.
        outState.putInt("lpagenum", lpageNum);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lpageNum = savedInstanceState.getInt("lpagenum");
    }
}
