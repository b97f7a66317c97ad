package com.garsano.word_pdf_converter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.FolderDocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the launcher (Start) and the tests: Android starting the manifest's
 * launcher activity, the user granting storage in the system dialog, and the system's document
 * picker and save dialog answering with files of this machine.
 */
final class Host {
    private Host() {
    }

    static MainActivity startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        documents();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        return main;
    }

    /** The system's document provider, serving this machine's files. */
    static void documents() {
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, FolderDocumentsProvider.AUTHORITY);
    }

    /** Grants storage as a user does in the system dialog, which the app then hears of. */
    static void grantStorage(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for the app to ask the system for an activity with this action; null when it shows a toast instead. */
    static Intent awaitRequest(Activity activity, String action, long seconds) {
        ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null, seconds);
        ShadowActivity.IntentForResult asked = shadow.peekNextStartedActivityForResult();
        return asked != null && action.equals(asked.intent.getAction()) ? asked.intent : null;
    }

    /** Answers the app's request, as the system's picker or save dialog does, with the file. */
    static void answer(Activity activity, File file) {
        deliver(activity, file);
        idle();
    }

    /** The answer alone, leaving what the app posts to the UI thread unrun. */
    static void deliver(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.uriOf(file)));
    }

    /** Picks the .docx in the app's document picker and answers its save dialog with a file in dir; null when none came. */
    static File convert(Activity main, File docx, File dir) {
        awaitRequest(main, Intent.ACTION_OPEN_DOCUMENT, 10);
        answer(main, docx);
        Intent save = awaitRequest(main, Intent.ACTION_CREATE_DOCUMENT, 120);
        if (save == null) {
            return null;
        }
        File out = new File(dir, save.getStringExtra(Intent.EXTRA_TITLE)).getAbsoluteFile();
        answer(main, out);
        return out;
    }

    /** The rows the main screen's list shows: name, then date and size. */
    static List<String> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.eventlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_filename)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txt_moddate)).getText());
        }
        return rows;
    }

    /** Taps the item with this title in the popup menu that is showing. */
    static void clickPopupItem(String title) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView items = find((ViewGroup) windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                items.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T inside = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** Types the password into the viewer's password dialog and presses OK. */
    static void enterPassword(AlertDialog dialog, String password) {
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Uri uriOf(File file) {
        return FolderDocumentsProvider.uriOf(file);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean idleUntil(BooleanSupplier done, long seconds) {
        return waitUntil(() -> {
            idle();
            return done.getAsBoolean();
        }, seconds);
    }

    /** Waits for done without running the UI thread; false when it did not come in time. */
    static boolean waitUntil(BooleanSupplier done, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (true) {
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
