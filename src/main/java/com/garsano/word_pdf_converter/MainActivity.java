/*
 * Converts a user-picked Word .docx file into a PDF and keeps a browsable list of converted and
 * recent files. Tapping the fab opens a picker whose result comes back through onActivityResult to
 * process. process records the file in the database, parses it with Apache POI on a worker thread
 * and starts language detection on the first body element. The detection callback picks a font,
 * walks the rest of the body into an iText Document written to a temp file, then calls createFile.
 * Its result returns to onActivityResult, where writeFileContent copies the temp PDF to the chosen
 * location and opens the viewer.
 */
package com.garsano.word_pdf_converter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;

/**
 * Activity with two tabs: tabIndex 0 shows every stored file and tabIndex 1 the recent files, both
 * drawn from the database helper and shown through one adapter.
 */
public class MainActivity extends AppCompatActivity  {
    /**
     * Request codes tell onActivityResult which result arrived. PICK_DOCX_FILE carries a picked
     * .docx to convert, and CREATE_REQUEST_CODE carries the save location for the finished PDF.
     */
    private static final int PICK_DOCX_FILE = 2, CREATE_REQUEST_CODE_DUP = 41,CREATE_REQUEST_CODE = 40, FILE_SELECT_CODE = 0;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * VIEW_ACTION is the action set on the intents that open the viewer, and the one it checks.
     */
    public static final String ACTION = "com.garsano.pdf_word",
            VIEW_ACTION = "viewpdf";
    /**
     * list holds the full set for the current tab, and filtered_List is the adapter's backing list
     * showing the subset that matches the search. filtered_List must be changed in place with
     * clear and addAll, never reassigned, because the adapter keeps the reference it was given in
     * onCreate.
     */
    private List<FileModel> list,filtered_List;
    private List<Item> datalst;

    FloatingActionButton fab;
    private static AdView mAdView;

    /**
     * tabIndex is 0 on the home tab and 1 on the recent tab, and swipe refresh reloads only on 0.
     * screencount is compared against 5 in onResume to decide whether to show the rating dialog.
     */
    public static int screencount = 1,tabIndex;
    private Uri uri;
    private static SharedPreferences sharedPref;
    private GridLayoutManager layoutManager;
    private FlexAdapter myAdapter;
    private SQLiteDbHelper StoreData;
    private RecyclerView listView;
    private ProgressDialog pdialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isOrderAsc = false;
    /**
     * Scratch PDF in the app's external files directory. Every conversion overwrites it, and
     * writeFileContent reads it back once the user picks a destination.
     */
    private final String tempFileName = "doctopdf.pdf";
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;
    /**
     * Maps a language code from language identification to a font file under assets. initFontList
     * fills it, and addTextParagraph and addTableText read it.
     */
    private final HashMap<String,String> availablefonts = new HashMap<>();
    private Button bthome,btrecent;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;

    /**
     * Running list counters, one per numbering format. They live across addTextToDoc calls so
     * consecutive numbered paragraphs keep counting, and the first non-numbered paragraph resets
     * all of them to 0.
     */
    int listindex = 0,listindexlroman = 0,listindexuproman=0,listindexlletter=0,listindexupletter=0;
    /**
     * Marker tables indexed by the counters above. A counter advances only while it is below
     * length - 1, so a run of list items yields at most 24 roman markers and 25 letter markers.
     */
    String[] lowRoman = new String[]{"i","ii","iii","iv","v","vi","vii","viii","ix"
            ,"x","xi","xii","xiii","xiv","xv","xvi","xvii","xviii","xix","xx","xxi","xxii","xxiii","xxiv","xxv"};
    String[] upRoman = new String[]{"I","II","III","IV","V","VI","VII","VIII","IX"
            ,"X","XI","XII","XIII","XIV","XV","XVI","XVII","XVIII","XIX","XX","XXI","XXII","XXIII","XXIV","XXV"};
    String[] upLetter = new String[]{"A","B","C","D","E","F","G","H","I","J","K"
            ,"L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    String[] lowLetter = new String[]{"a","b","c","d","e","f","g","h","i","j"
            ,"k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);
        // Span count 1 gives a single-column list, and the layout button toggles it to 2 for a
        // grid.
        layoutManager = new GridLayoutManager(this,1);

        fab.setOnClickListener((View v) -> {
            openFile();

        });

        ImageButton orderbutton = findViewById(R.id.sort);
        SearchView sr = findViewById(R.id.search);
        ImageButton setting_button = findViewById(R.id.setting);
        // One progress dialog is reused for every conversion.
        pdialog = new ProgressDialog(MainActivity.this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // sharedPref is static and is also read in onResume for the rating flag.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Database helper holding stored files and recents, used by process, refreshHistory and
        // queryStoredFiles.
        StoreData = new SQLiteDbHelper(this);

        listView = findViewById(R.id.eventlist);
        bthome = findViewById(R.id.bthome);
        btrecent = findViewById(R.id.btrecent);
        list = new ArrayList<>();
        filtered_List = new ArrayList<>();
        listView.setLayoutManager(layoutManager);
        // The adapter keeps this exact filtered_List instance, so all later updates mutate it and
        // then call notifyDataSetChanged.
        myAdapter = new FlexAdapter(this,layoutManager, filtered_List);
        listView.setAdapter(myAdapter);
//      SwipeRefreshLayout listenser and perform action
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is cleared at once because the reload below runs synchronously on the UI
            // thread. On the recent tab a pull gesture reloads nothing.
            swipeRefreshLayout.setRefreshing(false);
            if(tabIndex == 0) {
                list = queryStoredFiles();
                showList();
            }
        });
        // Each check requests its permission when missing. Because && short-circuits, the read
        // permission is checked and requested only after write is granted. When both are granted,
        // the list is read from the database off the UI thread and shown on the UI thread;
        // otherwise it stays empty until a tab switch or refresh.
        if(isWriteStoragePermissionGranted() && isReadStoragePermissionGranted()){
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    list = queryStoredFiles();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showList();
                        }
                    });
                }
            });
            // shutdown lets the queued task finish and then releases the single worker thread.
            executor.shutdown();
        }
//        setting drop down more menu
        setting_button.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, v);
            popupMenu.getMenuInflater().inflate(R.menu.pop_more, popupMenu.getMenu());
            // Returning false leaves the click unconsumed; each case starts its own dialog or
            // intent.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId())
                {
                    case R.id.rateapp:
                        RateApp rateApp = new RateApp(MainActivity.this);
                        rateApp.showRateDialog();
                        break;
                    case R.id.moreapp:
                        moreApps();
                        break;
                    case R.id.shareapp:
                        shareMe();
                        break;

                }
                return false;
            });

            popupMenu.show();

        });

        sr.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilds filtered_List from list by case-insensitive substring match on the file
                // name, so an empty query matches every file. For example, "rep" matches
                // "Report.docx".
                filtered_List.clear();
                for (FileModel item : list){
                    if (item.getFilename().toLowerCase().contains(newText.toLowerCase())){
                        filtered_List.add(item);
                        myAdapter.notifyDataSetChanged();
                    }
                }
                myAdapter.notifyDataSetChanged();
                return false;
            }
        });
        orderbutton.setOnClickListener(v -> {
            PopupMenu sortMenu = new PopupMenu(MainActivity.this, v);

            sortMenu.getMenuInflater().inflate(R.menu.popmenu_sort, sortMenu.getMenu());

            sortMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId())
                {
                    case R.id.orbydateasc:
                        // One direction flag serves both sort keys and is flipped before every
                        // sort, so each tap reverses the previous direction. The first tap sorts
                        // with isOrderAsc true.
                        isOrderAsc = !isOrderAsc;
                        sortList("date");
                        break;
                    case R.id.orbynameasc:
                        isOrderAsc = !isOrderAsc;
                        sortList("name");
                        break;
                }
                return false;
            });
            sortMenu.show();

        });
        // The home icon starts in its selected form because the home tab is shown first.
        Drawable drr = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_file_copy_sel24);
        bthome.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drr,null, null);
//        go home button
        bthome.setOnClickListener((v)->{

            fab.setVisibility(View.VISIBLE);
            // The database read runs on a new thread. The refill of filtered_List, the adapter
            // notification and the icon swap are posted to the UI thread.
            Runnable runnable = () -> {
                tabIndex = 0;
                list = queryStoredFiles();

                runOnUiThread(() -> {
                    showList();
                    Drawable drr1 = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_insert_drive_file_24);
                    btrecent.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drr1,null, null);

                    Drawable dr2 = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_file_copy_sel24);
                    bthome.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr2,null, null);
                });
            };
            Thread thread = new Thread(runnable);
            thread.start();

        });
//       switch between list and grid layout
        Button btswitchgrid = findViewById(R.id.btswitchlayout);

        btswitchgrid.setOnClickListener((v)->{

            // Toggles between one and two columns and shows the icon for the layout the next tap
            // will switch to.
            if (layoutManager.getSpanCount() == 1) {
                layoutManager.setSpanCount(2);
                Drawable dr1 = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_view_list_24);
                btswitchgrid.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr1,null, null);
            } else {
                layoutManager.setSpanCount(1);
                Drawable dr1 = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_grid_on_24);
                btswitchgrid.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr1,null, null);
            }
            myAdapter.notifyDataSetChanged();
        });
//       go history button
        btrecent.setOnClickListener((v)->{

            // Switches to the recent tab. The fab is hidden because picking a new file is offered
            // only on the home tab.
            refreshHistory();
            fab.setVisibility(View.GONE);
        });
//ads
        requestConsent();
        try {
            requestAds();
        }
        catch (Exception e) {
            e.printStackTrace();
        }




// The font map must be filled before any conversion callback looks up a language code.
initFontList();


    }
    /**
     * Keys are language codes as returned by language identification, with "und" for an
     * undetermined language. Several codes share one file; for example hi, ne and mr all use the
     * Devanagari font. Codes not listed fall back to calibri.ttf at the lookup sites.
     */
    private void initFontList(){
        availablefonts.put("und","calibri.ttf");
        availablefonts.put("km","Hanuman-Regular.ttf");
        availablefonts.put("th","Sarabun-Regular.ttf");
        availablefonts.put("my","Padauk-Regular.ttf");
        availablefonts.put("lo","NotoSansLao-Regular.ttf");
        availablefonts.put("te","Mandali-Regular.ttf");
        availablefonts.put("hi","NotoSerifDevanagari-Regular.ttf");
        availablefonts.put("ne","NotoSerifDevanagari-Regular.ttf");
        availablefonts.put("mr","NotoSerifDevanagari-Regular.ttf");
        availablefonts.put("ur","NotoNastaliqUrdu-Regular.ttf");
        availablefonts.put("so","NotoNastaliqUrdu-Regular.ttf");
        availablefonts.put("pa","NotoNastaliqUrdu-Regular.ttf");
        availablefonts.put("bn","BalooDa2-Regular.ttf");
        availablefonts.put("ta","Catamaran-VariableFont_wght.ttf");
        availablefonts.put("ja","MPLUS1p-Regular.ttf");
        availablefonts.put("ko","NanumGothicCoding-Regular.ttf");
    }
    /**
     * Switches to the recent tab: it loads recents from the database on the UI thread and swaps
     * the two tab icons. If getRecents throws ParseException, filtered_List has already been
     * cleared, so the list shows empty and the icons stay as they were.
     */
    private void refreshHistory() {
        try {
            tabIndex = 1;
            fab.setVisibility(View.GONE);
            filtered_List.clear();
            list = StoreData.getRecents();
            filtered_List.addAll(list);
            myAdapter.notifyDataSetChanged();
            Drawable dr1 = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_file_copy_24);
            bthome.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr1, null, null);

            Drawable drr1 = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_insert_drive_file_sel24);
            btrecent.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drr1, null, null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                    }
                });
    }
    public void loadForm() {

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {

                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // mAdView is static, so it is destroyed here to release the ad together with this
        // activity.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Static because it touches only the static mAdView. The "npa" = "1" network extra asks AdMob
     * for non-personalized ads. Nothing happens when the layout has no adView.
     */
    private static void loadAds() {
        if(mAdView != null) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
    }
    private void requestAds() {
         // The view is looked up on the UI thread first. MobileAds.initialize then runs on a
         // background thread, and the ad is loaded back on the UI thread only after initialization
         // returns.
         mAdView = findViewById(R.id.adView);
        try {

            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MobileAds.initialize(MainActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAds();
                        }
                    });
                 }
            });
            executor.shutdown();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the system document picker limited to the .docx MIME type. The picked URI comes back
     * to onActivityResult with PICK_DOCX_FILE.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(("application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        startActivityForResult(intent, PICK_DOCX_FILE);
    }

    /**
     * Sorts only the visible filtered_List in place with MyComparator and the current isOrderAsc.
     * list keeps its own order, so the next search change rebuilds the view in that order.
     */
    private void sortList(String orderBy) {
        Collections.sort(filtered_List,new MyComparator(orderBy,isOrderAsc));
        myAdapter.notifyDataSetChanged();
    }
    /**
     * Returns true at once when the permission is granted or on API levels below 23. Otherwise it
     * starts an asynchronous request and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Same pattern as the read check, with its own request code so onRequestPermissionsResult can
     * tell the two answers apart.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Opens the system chooser with a plain-text store link to this app.
     */
    private void shareMe(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Word To PDF Converter");
        String shareMessage= "https://play.google.com/store/apps/details?id=com.garsano.word_pdf_converter";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
    /**
     * Tries the store app first. If no activity handles the market scheme, it falls back to the
     * same search in a browser.
     */
    private void moreApps(){
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher"));
            startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SamplePublisher"));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Second leg of a conversion: the user has chosen where to save the PDF. The persistable
        // grant lets the app reopen this URI later, before the temp PDF is copied into it.
        if (requestCode == CREATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri createdUri = resultData.getData();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(createdUri, takeFlags);
//                write contents of pdf
                writeFileContent(createdUri);
            }
        }
        else if (requestCode == PICK_DOCX_FILE && resultCode == Activity.RESULT_OK && resultData != null) {
                Uri pickedUri = resultData.getData();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(pickedUri, takeFlags);
                process(pickedUri,"",this);
        }
    }


    /**
     * Builds one PDF cell from a Word cell: each paragraph's runs become chunks in one iText
     * Paragraph, with a newline after each Word paragraph. Embedded pictures are scaled to 120
     * points wide. The shared pdfFont is changed per run, so the caller receives it with the last
     * run's settings. Any exception while reading content is printed, and the cell is built from
     * what was collected.
     */
    private PdfPCell getPdfCell(XWPFTableCell cell, Font pdfFont){
        Paragraph cp = new Paragraph();
        try {
            List<XWPFParagraph> cellParagraphList = cell.getParagraphs();
            for (XWPFParagraph cellParaGraph : cellParagraphList) {
                List<XWPFRun> cellRunList = cellParaGraph.getRuns();
                for (int i = 0;i < cellRunList.size();i++) {
                    XWPFRun cellRun = cellRunList.get(i);
                    List<XWPFPicture> images = cellRun.getEmbeddedPictures();
                    for (XWPFPicture picture : images) {
                        byte[] imageBytes = picture.getPictureData().getData();

                        byte[] resizedimageBytes = null;
                        if (imageBytes != null) {
                            resizedimageBytes = resizeBitmap(imageBytes,120);
                        }
                        if (resizedimageBytes != null) {
                            Image pdfdocimage = Image.getInstance(resizedimageBytes);
                            Chunk chunk2 = new Chunk(pdfdocimage, 0, 0, true);
                            cp.add(chunk2);
                        }
                    }

                    String cellRunColor = cellRun.getColor();
                    // Word stores colours as hex without '#', or as "auto". Both null and "auto"
                    // become black; for example, "FF0000" becomes "#FF0000".
                    String colorcode = cellRunColor != null && !cellRunColor.contains("auto") ? "#" + cellRunColor : "#" + "000000";
                    int textColor = Color.parseColor(colorcode);
                    pdfFont.setSize(cellRun.getFontSize());
                    pdfFont.setColor(new BaseColor(textColor));
                    // The branches are exclusive, so strikethrough applies only to runs that are
                    // neither bold nor italic.
                    if (cellRun.isBold() && cellRun.isItalic()) {
                        pdfFont.setStyle(Font.BOLDITALIC);
                    }
                    else if (cellRun.isBold()) {
                        pdfFont.setStyle(Font.BOLD);
                    } else  if (cellRun.isItalic()) {
                        pdfFont.setStyle(Font.ITALIC);
                    }  else if(cellRun.isStrike()) {
                        pdfFont.setStyle(Font.STRIKETHRU);
                    } else {
                        pdfFont.setStyle(Font.NORMAL);
                    }
                    String ct = cellRun.getText(-1);
                    if (ct != null) {
                        boolean chhighlight = false;
                        // When the whole paragraph is a single non-letter, non-digit character,
                        // the run text is replaced by a fixed marker string drawn on a dark grey
                        // background.
                        if (cellParaGraph.getText().length() == 1 && !Character.isLetterOrDigit(ct.charAt(0))) {
                            ct = "\u00b93";
                            chhighlight = true;
                        }
                        Chunk chunk = new Chunk(ct, pdfFont);
                        if (chhighlight) {
                            chunk.setBackground(BaseColor.DARK_GRAY);
                        }
                        cp.add(chunk);
                    }
                }
                // A newline per Word paragraph keeps line breaks in multi-paragraph cells.
                cp.add(new Chunk(Chunk.NEWLINE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PdfPCell pdfPCell = new PdfPCell(cp);
        pdfPCell.setPadding(5);
        String ctColor = cell.getColor();
        // The fallback has eight hex digits, which Color.parseColor reads as #AARRGGBB, so its
        // first pair is the alpha channel.
        String ccolorcode = ctColor != null && !ctColor.contains("auto") ? "#" + ctColor : "#" + "fafafafa";
        pdfPCell.setBackgroundColor(new BaseColor(Color.parseColor(ccolorcode)));

        // Alignment comes from the first paragraph only, which assumes every cell has at least one
        // paragraph. Values that match none of the branches, such as justified or baseline, leave
        // iText's defaults.
        XWPFParagraph xwpfparagraph = cell.getParagraphs().get(0);
        if (xwpfparagraph != null) {
            int ccpalign = xwpfparagraph.getAlignment().getValue();
            // The paragraph's text alignment is mapped onto the cell's vertical alignment.
            int cvalign = xwpfparagraph.getVerticalAlignment().getValue();
            if (ccpalign == ParagraphAlignment.LEFT.getValue()) {
                pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            }  else if (ccpalign == ParagraphAlignment.CENTER.getValue()) {
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            } else if (ccpalign == ParagraphAlignment.RIGHT.getValue()) {
                pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            if (cvalign == TextAlignment.BOTTOM.getValue()) {
                pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            }  else if (cvalign == TextAlignment.TOP.getValue()) {
                pdfPCell.setVerticalAlignment(Element.ALIGN_TOP);
            }  else if (cvalign == TextAlignment.CENTER.getValue()) {
                pdfPCell.setVerticalAlignment(Element.ALIGN_CENTER);
            }
        }

        return pdfPCell;
    }
    /**
     * Runs on the UI thread. It first adds the file to the database and the visible list unless an
     * entry with the same display name exists, so converting a file again adds no second entry.
     * The document is then parsed on one worker thread; only the first body element is handled
     * here, and language detection on its text drives the rest of the conversion from a callback.
     */
    private void process(Uri inputFileUri, String outputfile, Context context) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(MainActivity.this, inputFileUri);

        if (!StoreData.isExistList(documentFile.getName())) {
            Calendar date = Calendar.getInstance();
            date.setTime(new Date(documentFile.lastModified()));
            // Size label from getFileSize; for example, 2,500,000 bytes gives 2441 Kb and then "2
            // Mb".
            final String str_file_size = getFileSize(documentFile.length());
            FileModel obj = new FileModel(date, documentFile.getName(), documentFile.getUri().toString(), str_file_size);
            StoreData.addFile(obj);
            filtered_List.add(obj);
            myAdapter.notifyDataSetChanged();
        }

                    // The dialog is shown before the worker starts and is dismissed by the
                    // worker's final step.
                    pdialog.setTitle(getString(R.string.taskinprogress));
                    pdialog.show();

        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    ContentResolver resolver = getContentResolver();
                    InputStream uriInputStream = resolver.openInputStream(inputFileUri);
                    XWPFDocument document = new XWPFDocument(uriInputStream);
                    // A4 with 36-point margins on every side.
                    Document pdfdoc = new Document(PageSize.A4, 36f, 36f, 36f, 36f);

                    pdfdoc.addTitle("Word To PDF");
                    pdfdoc.addAuthor("Author");
                    // Output goes to the fixed temp file first, because the user picks the final
                    // destination only after the PDF is complete.
                    String tf = getExternalFilesDir(null)+ File.separator+tempFileName;
                    PdfWriter pdfwriter = PdfWriter.getInstance(pdfdoc, new FileOutputStream(tf));
                    // The header and footer texts are assigned to this same event object below,
                    // after registration but before any content is added.
                    HeaderFooterPageEvent event = new HeaderFooterPageEvent("","");
                    pdfwriter.setPageEvent(event);
                    pdfdoc.open();

                    XWPFHeader header = null;
                    // Only the first-page header and footer are read. A NullPointerException from
                    // the policy lookup is caught so the conversion goes on without them.
                    try {
                        XWPFHeaderFooterPolicy headerFooterPolicy = new XWPFHeaderFooterPolicy(document);
                        header = headerFooterPolicy.getFirstPageHeader();
                        if (header != null) {
                            event.headertext = header.getText();
                        }
                        XWPFFooter footer = headerFooterPolicy.getFirstPageFooter();
                        if (footer != null) {
                            event.footertext = footer.getText();
                        }
                    } catch (NullPointerException e) {
                       e.printStackTrace();
                     }
                    // The iterator is shared with the callbacks: the first element is consumed
                    // here, and addTextParagraph or addTableText continue from the second. With an
                    // empty body, or a first element that is neither a paragraph nor a table, no
                    // callback runs, so the PDF is never closed and no save dialog appears.
                    Iterator<IBodyElement> iter = document.getBodyElementsIterator();
                    if (iter.hasNext()) {
                        IBodyElement element = iter.next();
                        if (element instanceof XWPFParagraph) {
                            XWPFParagraph paragraph = (XWPFParagraph) element;
                            String text = paragraph.getText();
                            // Identification is asynchronous, and its success listener runs off the
                            // main thread, where it renders the whole document, closes it and has
                            // createFile called on the UI thread. The failure listener shows the
                            // error in the red toast, and no PDF is made.
                            LanguageIdentification.getClient()
                                    .identifyLanguage(text)
                                    .addOnSuccessListener(Runnable::run,
                                            new OnSuccessListener<String>() {
                                                @Override
                                                public void onSuccess(String languageCode) {
                                                    addTextParagraph(paragraph, pdfdoc, languageCode,iter,pdfwriter);
                                                }
                                            })
                                    .addOnFailureListener(
                                            new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    new CustomToast(MainActivity.this, e.getMessage(), Color.RED).show();
                                                }
                                            });
                        } else if (element instanceof XWPFTable) {
                            // A table as the first element gets the same treatment, with the
                            // language detected from the whole table's text.
                            XWPFTable xwpftable = (XWPFTable) element;
                            String text = xwpftable.getText();
                            LanguageIdentification.getClient()
                                    .identifyLanguage(text)
                                    .addOnSuccessListener(Runnable::run,
                                            new OnSuccessListener<String>() {
                                                @Override
                                                public void onSuccess(String languageCode) {
                                                    addTableText(xwpftable, pdfdoc, languageCode, iter, pdfwriter);
                                                }
                                            })
                                    .addOnFailureListener(
                                            new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    new CustomToast(MainActivity.this, e.getMessage(), Color.RED).show();
                                                }
                                            });

                        }
                    }
                } catch (Exception e) {
                    // Parse and file errors appear as a red toast, posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast customToast =new CustomToast(MainActivity.this,e.getMessage(),Color.RED);
                            customToast.show();
                        }
                    });
                }
                // This runs as soon as the language request has been issued, not after rendering,
                // so the dialog can close while the callback is still converting.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdialog.dismiss();
                    }
                });
            }
        });
        executor.shutdown();

    }
    /**
     * Callback path when the first body element is a table. One font is chosen for the whole
     * document from the detected language; that table is rendered, and the rest of the shared
     * iterator is drained with a newline after each element. Closing the document finishes the
     * temp PDF, and createFile then asks where to save it. A font or PDF error shows in the red toast
     * and skips the save dialog.
     */
    private void addTableText(XWPFTable xwpfTable,Document pdfdoc,@org.jetbrains.annotations.Nullable String languageCode,Iterator<IBodyElement> iter,PdfWriter pdfwriter) {
        try {
            // A null or unmapped code falls back to calibri.ttf; for example, "ja" selects
            // MPLUS1p-Regular.ttf while "fr" selects calibri.ttf.
            String fontName = availablefonts.get(languageCode);
            if ( fontName == null) {
                fontName = "calibri.ttf";
            }
            BaseFont baseFont =
                    BaseFont.createFont("assets/" + fontName, BaseFont.IDENTITY_H, true);
            Font pdfFont = new Font(baseFont);
            addTableToPdf(xwpfTable,pdfdoc,pdfFont,languageCode );

            while (iter.hasNext()) {
                IBodyElement bodyElement = iter.next();
                if (bodyElement instanceof XWPFParagraph) {
                    addTextToDoc(pdfFont,(XWPFParagraph) bodyElement, pdfdoc, languageCode,pdfwriter);
                } else if (bodyElement instanceof XWPFTable) {
                    addTableToPdf((XWPFTable) bodyElement,pdfdoc,pdfFont,languageCode);
                }
                pdfdoc.add(new Chunk(Chunk.NEWLINE));
            }
            pdfdoc.close();
            runOnUiThread(this::createFile);
        } catch (DocumentException | IOException e ) {
            e.printStackTrace();
            runOnUiThread(() -> new CustomToast(MainActivity.this, e.getMessage(), Color.RED).show());
        }
    }

    /**
     * Collects every cell first so the widest row is known, then sets the table to that many
     * columns. Each cell's colspan is max - cellsInRow + 1: with a max of 3, cells in a 3-cell row
     * span 1 and a lone cell in a 1-cell row spans 3. Text direction is chosen per cell from its
     * own text.
     */
    private void addTableToPdf(XWPFTable xwpfTable, Document pdfdoc, Font pdfFont, String languageCode) throws DocumentException {
        // Created with one column; resetColumnCount widens it once all rows have been seen.
        PdfPTable pdfPTable = new PdfPTable(1);
        // Width is A4's 595 points less 144, that is 451 points, held fixed by setLockedWidth.
        pdfPTable.setTotalWidth(PageSize.A4.getWidth() - 72f - 72f);
        pdfPTable.setLockedWidth(true);
        pdfPTable.setSpacingBefore(5);
        pdfPTable.setSpacingAfter(5);
        List<XWPFTableRow> rows = xwpfTable.getRows();
        List<MyTableCell> myTableCellsList = new ArrayList<>();
        int maxcolspan = 0;
        for (XWPFTableRow row: rows) {
            List<XWPFTableCell> cells = row.getTableCells();
            for (XWPFTableCell cell :cells) {
                if (cell != null) {
                    // maxcolspan tracks the largest number of cells in any row. For a table with
                    // no cells it stays 0, and no cells are added.
                    if (maxcolspan < cells.size() ) {
                        maxcolspan = cells.size();
                    }
                    PdfPCell pdfPCell = getPdfCell(cell, pdfFont);
                    boolean direction = isRightToLeft(cell.getText());
                    // Cells containing Arabic or Hebrew characters are laid out right to left.
                    pdfPCell.setRunDirection(direction ? PdfWriter.RUN_DIRECTION_RTL : PdfWriter.RUN_DIRECTION_LTR);
                    MyTableCell myTableCell = new MyTableCell();
                    myTableCell.pdfPCell = pdfPCell;
                    myTableCell.numCells = cells.size();
                    myTableCellsList.add(myTableCell);
                }
            }
        }
        pdfPTable.resetColumnCount(maxcolspan);
        for (MyTableCell myTableCell : myTableCellsList) {
            myTableCell.pdfPCell.setColspan(maxcolspan - myTableCell.numCells + 1);
            pdfPTable.addCell(myTableCell.pdfPCell);
        }
        pdfdoc.add(pdfPTable);
    }

    /**
     * Counterpart of addTableText for a paragraph as the first element. It uses the same font
     * choice and renders the first paragraph with addTextToDoc. Every remaining paragraph or table
     * from the shared iterator follows with a newline after each, then the document is closed and
     * createFile is called.
     */
    private void addTextParagraph(XWPFParagraph paragraph,Document pdfdoc,@org.jetbrains.annotations.Nullable String languageCode,Iterator<IBodyElement> iter,PdfWriter pdfwriter) {
        try {
            String fontName = availablefonts.get(languageCode);
            if ( fontName == null) {
                fontName = "calibri.ttf";
            }
            BaseFont baseFont =
                    BaseFont.createFont("assets/" + fontName, BaseFont.IDENTITY_H, true);
            Font pdfFont = new Font(baseFont);
            addTextToDoc(pdfFont,paragraph, pdfdoc, languageCode ,pdfwriter);

            while (iter.hasNext()) {
                IBodyElement bodyElement = iter.next();
                if (bodyElement instanceof XWPFParagraph) {
                    addTextToDoc(pdfFont,(XWPFParagraph) bodyElement, pdfdoc, languageCode , pdfwriter);
                } else if (bodyElement instanceof XWPFTable) {
                    addTableToPdf((XWPFTable) bodyElement, pdfdoc, pdfFont, languageCode);
                }
                pdfdoc.add(new Chunk(Chunk.NEWLINE));
            }
            pdfdoc.close();
            runOnUiThread(this::createFile);
        } catch (DocumentException | IOException e ) {
            e.printStackTrace();
            runOnUiThread(() -> new CustomToast(MainActivity.this, e.getMessage(), Color.RED).show());
        }
    }
    /**
     * Renders one Word paragraph: text boxes anchored in it first, as separate boxed tables, then
     * an optional list marker, then each run's pictures and text in one iText Paragraph. Alignment
     * is copied only for left, centre and right. Because the numbering counters are fields, output
     * depends on the order of calls. languageCode must be non-null, since equals is called on it.
     */
    private void addTextToDoc(Font pdfFont, XWPFParagraph paragraph, Document pdfdoc,String languageCode,PdfWriter pdfwriter) throws DocumentException, IOException {
        List<String> txbxTextList = getContentsOfTextBox(paragraph);
        // right-to-left languages need no extra handling here
        if (languageCode.equals("ar") || languageCode.equals("fa") || languageCode.equals("iw") ||languageCode.equals("he") ){
        }
        for (String txbxtext :txbxTextList) {
            // Blank text boxes are skipped. Each remaining box becomes a single-cell table 40% of
            // the page wide, with black text and the host paragraph's alignment.
            if (!txbxtext.trim().equals("")) {
                pdfFont.setColor(BaseColor.BLACK);
                Chunk textBoxChunk = new Chunk(txbxtext);
                textBoxChunk.setFont(pdfFont);
                Paragraph txbxParagraph = new Paragraph(textBoxChunk);
                int align = paragraph.getAlignment().getValue();
                if ( align == ParagraphAlignment.LEFT.getValue()) {
                    txbxParagraph.setAlignment(Element.ALIGN_LEFT);
                 } else if ( align == ParagraphAlignment.CENTER.getValue()){
                    txbxParagraph.setAlignment(Element.ALIGN_CENTER);
                } else if (align ==  ParagraphAlignment.RIGHT.getValue()){
                    txbxParagraph.setAlignment(Element.ALIGN_RIGHT);
                }
                PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(40);
                PdfPCell cell;

                RoundedBorder roundedBorder = new RoundedBorder();
                table.getDefaultCell().setCellEvent(roundedBorder);
                cell = new PdfPCell(txbxParagraph);
                cell.setCellEvent(roundedBorder);
                // Direction comes from the box's own text, so an Arabic box inside a left-to-right
                // paragraph is still laid out right to left.
                boolean txbxdirection = isRightToLeft(txbxParagraph.getContent());
                cell.setRunDirection(txbxdirection ? PdfWriter.RUN_DIRECTION_RTL : PdfWriter.RUN_DIRECTION_LTR);
                cell.setPadding(5);
                cell.setPaddingBottom(10);
                cell.setPaddingTop(5);
                table.addCell(cell);
                pdfdoc.add(table);
            }
        }

        List<XWPFRun> paragraphList = paragraph.getRuns();
        Paragraph pdfParagraph = new Paragraph();
         int align = paragraph.getAlignment().getValue();
        if ( align == ParagraphAlignment.LEFT.getValue()) {
            pdfParagraph.setAlignment(Element.ALIGN_LEFT);
        } else if ( align == ParagraphAlignment.CENTER.getValue()){
            pdfParagraph.setAlignment(Element.ALIGN_CENTER);
        } else if (align ==  ParagraphAlignment.RIGHT.getValue()){
            pdfParagraph.setAlignment(Element.ALIGN_RIGHT);
        }
        // getNumFmt is non-null only for numbered or bulleted paragraphs. The indent is two spaces
        // per level plus two, so level 0 gives two spaces and level 2 gives six.
        String format = paragraph.getNumFmt();
        if (format != null) {
            // This chain expects the paragraph to carry its own numbering properties with an ilvl
            // element.
            BigInteger ilvl = paragraph.getCTP().getPPr().getNumPr().getIlvl().getVal();
            int headLevel = ilvl.intValue();
            String spaces = "";

            format = format.toLowerCase();
            // Markers use monospaced Courier so that the padding below lines up the text.
            Font font1 = FontFactory.getFont(FontFactory.COURIER, 14, Font.NORMAL, BaseColor.BLACK);

            // Decimal lists share one counter across all levels. Three numbered paragraphs at
            // level 0 give "  1.", "  2." and "  3.", each followed by two spaces.
            if (format.startsWith("dec")) {
                listindex++;
                for (int i = 0;i <= headLevel;i++) {
                    spaces += "  ";
                }
                Chunk chunk = new Chunk(spaces+listindex+".");
                chunk.append("  ");
                chunk.setFont(font1);
                pdfParagraph.add(chunk);
            }else if (format.startsWith("lowerrom")) {
                if (listindexlroman < lowRoman.length - 1) {
                    for (int i = 0;i <= headLevel;i++) {
                        spaces += "  ";
                    }
                    // Padded to 8 characters: at level 0, "  iii." is 6 long and gets 2 spaces,
                    // while longer markers get none.
                    String marker = spaces + lowRoman[listindexlroman] +".";
                    Chunk chunk = new Chunk(marker);
                    for(int i = 0; i < 8 - marker.length(); i++) {
                        chunk.append(" ");
                    }
                    chunk.setFont(font1);
                    pdfParagraph.add(chunk);
                    listindexlroman++;
                }
            } else if (format.startsWith("upperrom")) {
                if (listindexuproman < upRoman.length - 1) {
                    for (int i = 0;i <= headLevel;i++) {
                        spaces += "  ";
                    }
                    // Padded to 10 characters; for example, "  VII." is 6 long and gets 4 spaces.
                    String marker = spaces + upRoman[listindexuproman] +".";
                    Chunk chunk = new Chunk(marker);
                    for(int i = 0; i < 10 - marker.length(); i++) {
                        chunk.append(" ");
                    }
                    chunk.setFont(font1);
                    pdfParagraph.add(chunk);
                    listindexuproman++;
                }
            }else if (format.startsWith("lowerlet")) {
                if (listindexlletter < lowLetter.length - 1) {
                    for (int i = 0;i <= headLevel;i++) {
                        spaces += "  ";
                    }
                    // Padded to 4 characters. At level 0, "  a." is already 4 long and receives no
                    // padding.
                    String marker = spaces + lowLetter[listindexlletter] +".";
                    Chunk chunk = new Chunk(marker);
                    for(int i = 0; i < 4 - marker.length(); i++) {
                        chunk.append(" ");
                    }
                    chunk.setFont(font1);
                    pdfParagraph.add(chunk);
                    listindexlletter++;
                }
            }else if (format.startsWith("upperlet")) {
                if (listindexupletter < upLetter.length - 1) {
                    for (int i = 0;i <= headLevel;i++) {
                        spaces += "  ";
                    }
                    String marker = spaces + upLetter[listindexupletter] +".";
                    Chunk chunk = new Chunk(marker);
                    for(int i = 0; i < 4 - marker.length(); i++) {
                        chunk.append(" ");
                    }
                    chunk.setFont(font1);
                    pdfParagraph.add(chunk);
                    listindexupletter++;
                }
            }else {
                // Any other format, such as a bullet list, gets a bullet character after the
                // indent.
                for (int i = 0;i <= headLevel;i++) {
                    spaces += "  ";
                }
                Chunk chunk = new Chunk(spaces+"\u2022");
                chunk.append("  ");
                chunk.setFont(font1);
                pdfParagraph.add(chunk);
            }
        }else {
            // A paragraph without numbering ends every list, so the next numbered paragraph
            // restarts at 1, i, I, a or A.
            listindex=0;
            listindexlletter = 0;
            listindexlroman =0;
            listindexupletter = 0;
            listindexuproman = 0;
        }
        // Runs are added in order. Each run's pictures come before its text, scaled to 400 points
        // wide and followed by a line break.
        for (int i = 0;i < paragraphList.size();i++) {
            XWPFRun run = paragraphList.get(i);
            List<XWPFPicture> images = run.getEmbeddedPictures();
            for (XWPFPicture picture: images) {
                byte[] imageBytes = picture.getPictureData().getData();
                byte[] resizedimageBytes = null;
                if (imageBytes != null) {
                    resizedimageBytes = resizeBitmap(imageBytes,400);
                }
                if (resizedimageBytes != null) {
                    Image pdfdocimage = Image.getInstance(resizedimageBytes);
                    Chunk chunk = new Chunk(pdfdocimage, 0, 0, true);
                    pdfParagraph.add(chunk);
                    pdfParagraph.add(new Chunk(Chunk.NEWLINE));
                }
            }
            String runColor = run.getColor();
            // Same colour and style rules as in table cells: null or "auto" becomes black, and
            // strikethrough applies only to runs that are neither bold nor italic. The single
            // pdfFont instance is updated per run and passed to every chunk.
            String colorcode = runColor != null && !runColor.contains("auto") ? "#" + runColor : "#" + "000000";
            int textColor = Color.parseColor(colorcode);
            pdfFont.setSize(run.getFontSize());
            pdfFont.setColor(new BaseColor(textColor));
            if (run.isBold() && run.isItalic()) {
                pdfFont.setStyle(Font.BOLDITALIC);
            }
            else if (run.isBold()) {
                pdfFont.setStyle(Font.BOLD);
            } else  if (run.isItalic()) {
                pdfFont.setStyle(Font.ITALIC);
            }  else if (run.isStrike()) {
                pdfFont.setStyle(Font.STRIKETHRU);
            } else {
                pdfFont.setStyle(Font.NORMAL);
            }
             String ct = run.getText(-1);
            if (ct != null) {
                Chunk chunk = new Chunk(ct, pdfFont);
                pdfParagraph.add(chunk);
            }
        }
        // iText 5 applies run direction in table cells and column text, not to a plain Paragraph.
        // A paragraph containing Arabic or Hebrew is therefore wrapped in a borderless single-cell
        // table at 90% width with RTL direction, and other paragraphs are added directly.
        boolean direction = isRightToLeft(pdfParagraph.getContent());
        if (direction) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(90);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.getDefaultCell().setCellEvent(new RoundedBorder());
            PdfPCell cell = new PdfPCell(pdfParagraph);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cell.setPadding(5);
            cell.setPaddingBottom(10);
            cell.setPaddingTop(5);
            table.addCell(cell);
            pdfdoc.add(table);
        }else{
            pdfdoc.add(pdfParagraph);
        }
    }
    /**
     * Returns true if any character anywhere in the text falls in the listed Arabic or Hebrew
     * blocks. "Hello שלום" gives true, while "Hello" and an empty string give false. The pattern
     * is compiled again on every call.
     */
    private boolean isRightToLeft(String text) {
        boolean direction = false;
        Pattern pattern = Pattern.compile("["
                + "\u0600-\u06FF" // Arabic, Persian, Kurdish etc.
                + "\u0750-\u077F" // Arabic supplement
                + "\u0590-\u05FF" // Hebrew
                + "\uFE70-\uFEFF" // Arabic presentation forms
                + "]");
        if ( pattern.matcher(text).find()) {
            direction = true;
        }
        return direction;
    }
    /**
     * Collects the text of every text box drawn inside the paragraph, one string per box. The
     * XPath finds wps:txbx/w:txbxContent at any depth in the paragraph XML. Each w:p child is
     * reparsed as a standalone XWPFParagraph to read its text, and the lines are joined with "\n",
     * leaving a trailing newline. A box whose XML fails to parse is skipped without notice.
     */
    private List<String> getContentsOfTextBox(XWPFParagraph xwpfParagraph) {
        List<String> txbxContents = new ArrayList<>();
        XmlObject[] txbxObjs = xwpfParagraph.getCTP().
                selectPath("declare namespace w='http://schemas.openxmlformats.org/wordprocessingml/2006/main' "
                        + "declare namespace wps='http://schemas.microsoft.com/office/word/2010/wordprocessingShape' "
                        + ".//*/wps:txbx/w:txbxContent");
        for (int j = 0; j < txbxObjs.length; j++) {
            try {
                XmlObject[] xpathValues = txbxObjs[j].selectChildren(new QName(
                        "http://schemas.openxmlformats.org/wordprocessingml/2006/main", "p"));
                String textBoxPara = "";
                for (int k = 0; k < xpathValues.length; k++) {
                    textBoxPara += new XWPFParagraph(CTP.Factory.parse(xpathValues[k].xmlText()), xwpfParagraph.getBody()).getText() + "\n";
                }
                txbxContents.add(textBoxPara);
            } catch (XmlException e) {

            }
        }
        return txbxContents;
    }

    /**
     * Copies list into the adapter's list in place and redraws, so it must run on the UI thread.
     */
    private void showList() {
        filtered_List.clear();
        filtered_List.addAll(list);
        myAdapter.notifyDataSetChanged();
    }
   //     resize bitmap
    private byte[] resizeBitmap(byte[] pdata, float documentWidth) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(pdata, 0, pdata.length);
        byte[] resizedImageBytes = null;
        if (bitmap != null) {
             float scale = documentWidth / bitmap.getWidth();
             int height = (int) (bitmap.getHeight() * scale);
            if (height > 0) {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) documentWidth, height, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
                resizedImageBytes = stream.toByteArray();
            }
        }
        return resizedImageBytes;
    }


     //Read all stored files from the database
    public List<FileModel> queryStoredFiles( ) {
      // If the database read throws ParseException, the trace is printed and an empty list is
      // returned.
      List<FileModel> resultList = new ArrayList<>();
        try {
             resultList.addAll(StoreData.getFAAll());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultList;
    }
//to calculate file size in MB or KB
    public static String getFileSize(long size) {
        // Integer division truncates at each step: 900 bytes gives "0 Kb", 1,500 bytes "1 Kb",
        // 1,048,576 bytes "1 Mb" and 5,000,000 bytes "4 Mb".
        long kb = size / 1024;
        String finalSize;
        if (kb >= 1024) {
            long mb = kb / 1024;
            finalSize = mb + " Mb";
        } else {
            finalSize = kb + " Kb";
        }
        return finalSize;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is written before the dialog is shown, so the rating prompt appears at most
        // once per install, and only after screencount exceeds 5.
        boolean alreadyshown = sharedPref.getBoolean("alreadyshow",false);
        if (!alreadyshown && screencount > 5) {
            //if rate app already show then not show again
            sharedPref.edit().putBoolean("alreadyshow", true).apply();
            //show rating dialog
            RateApp rateApp = new RateApp(MainActivity.this);
            rateApp.showRateDialog();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant of either storage permission opens the document picker straight away, and a
        // denial is only logged. Other request codes go to the superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    openFile();
                }else{
                    Log.e("err=","Permission denied");
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    openFile();
                }else{
                    Log.e("err=","Permission denied");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private boolean isPasswordProtected(Uri uri) {
        boolean b = false;
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            RandomAccessSourceFactory randomAccessSourceFactory = new RandomAccessSourceFactory();
            RandomAccessSource accessSource = randomAccessSourceFactory.createSource(inputStream);
            RandomAccessFileOrArray accessFileOrArray = new RandomAccessFileOrArray(accessSource);
            PdfReader reader = new PdfReader(accessFileOrArray,null);
            reader.selectPages("1");
            b = reader.isEncrypted();
            reader.close();
        } catch (BadPasswordException e) {
            b = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Asks the user where to save the finished PDF. The suggested name embeds the current time in
     * milliseconds so repeated conversions get distinct names. The answer arrives in
     * onActivityResult with CREATE_REQUEST_CODE.
     */
    public void createFile(){
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // Create a file with the requested MIME type.
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, "pdf"+System.currentTimeMillis()+".pdf");
        startActivityForResult(intent, CREATE_REQUEST_CODE);
    }


    /**
     * Copies the content behind one uri to another uri.
     *
     * @return true if the whole content was copied
     */
    private boolean copy(Uri src, Uri dst) throws IOException {
        InputStream in = getContentResolver().openInputStream(src);
        try {
            OutputStream out = getContentResolver().openOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }catch (Exception ignored){
                return false;
            } finally {
                out.close();

            }
            return true;
        } catch (Exception ignored){
        }finally {
            in.close();

        }
        return false;
    }
    //Read bytes from a temp and write to selected pdf file from create pdf intent
    private void writeFileContent(Uri uri) {
        FileInputStream tempfileInputStream = null;
        try {
            ParcelFileDescriptor pfd =
                    this.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());
            File tfile = new File(getExternalFilesDir(null)+File.separator+tempFileName);
 //          READ
            byte[] content = new byte[0];
            // Files.readAllBytes needs API 26. Older devices read the file with a single read call
            // into a buffer sized from its length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                content = Files.readAllBytes(tfile.toPath());
            } else {
                //noinspection IOStreamConstructor
                tempfileInputStream = new FileInputStream(tfile);
                content = new byte[(int) tfile.length()];
                //noinspection ResultOfMethodCallIgnored
                tempfileInputStream.read(content);
            }
//        WRITE TO FILE
            fileOutputStream.write(content);

            fileOutputStream.close();
            pfd.close();

            // The viewer receives the destination URI as a string extra named "uri", with
            // VIEW_ACTION as its action.
            Intent intent = new Intent(this,PdfViewActivity.class);
            intent.setAction(VIEW_ACTION);
            intent.putExtra("uri",uri.toString());
            startActivity(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
//           close the temp file input stream
            if (tempfileInputStream != null) {
                try {
                    tempfileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
